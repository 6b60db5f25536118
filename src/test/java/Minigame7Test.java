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
        // A smaller posY is higher; ten presses should climb more than 50.
        assertTrue(game.posY < y - 50);
        assertTrue(game.offsetY > 0);
        assertTrue(game.points > 0);

        // Climbing past the level's stacked rows levels up without leaving play, passing a bonus
        // dropper (kind 2) that patrols up and down beside the start column.
        int dropper = 0;
        // Tracks the first type 1 slot; the level is expected to hold one.
        while (game.enemyType[dropper] != 1) {
            dropper++;
        }
        int dropperY = game.enemyY[dropper];
        boolean patrolled = false;
        for (int i = 0; i < 300 && game.level == 1; i++) {
            Phone.press(53);
            // The type is checked again so a slot taken by another enemy does not count as
            // patrolling.
            patrolled |= game.enemyType[dropper] == 1 && game.enemyY[dropper] != dropperY;
        }
        assertTrue("the dropper patrolled", patrolled);
        assertEquals(2, game.level);
        assertEquals(1001, game.screenId);

        // From level 2 a deadly enemy stands on the start column: flying into it ends the run.
        assertFalse(game.showBonus);
        for (int i = 0; i < 300 && game.screenId == 1001; i++) {
            Phone.press(53);
        }
        assertEquals(1008, game.screenId);
        // showBonus is off in play and on once the crash ends the run.
        assertTrue(game.showBonus);
        assertTrue("results", Phone.results(game));
    }
}
