import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 7 (FlightGame, the vertical flyer) played from the select screen to the results with keys. */
public class Minigame7Test {
    @Test
    public void thrustClimbsTheLevelEndLevelsUpAndAnEnemyCrashEndsTheRun() {
        FlightGame game = (FlightGame) Phone.enterGame(7);
        assertEquals(1001, game.screenId);
        assertEquals(1, game.level);

        // Each act key press adds thrust along the heading, straight up from the start floor.
        int y = game.posY;
        for (int i = 0; i < 10; i++) {
            Phone.press(53);
        }
        assertTrue(game.posY < y - 50);
        assertTrue(game.offsetY > 0);
        assertTrue(game.lives > 0);

        // Climbing past the level's stacked rows levels up without leaving play; the dropper on the
        // start column, bumped on the way, drops bonus items.
        boolean dropped = false;
        for (int i = 0; i < 300 && game.level == 1; i++) {
            Phone.press(53);
            for (int j = 0; j < 30; j++) {
                dropped |= game.itemActive[j] && game.itemType[j] == 1;
            }
        }
        assertTrue("bonus items dropped", dropped);
        assertEquals(2, game.level);
        assertEquals(1001, game.screenId);

        // From level 2 a deadly enemy stands on the start column: flying into it ends the run.
        assertFalse(game.showBonus);
        for (int i = 0; i < 300 && game.screenId == 1001; i++) {
            Phone.press(53);
        }
        assertEquals(1008, game.screenId);
        assertTrue(game.showBonus);
        assertTrue("results", Phone.results(game));
    }
}
