import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 4 (GameScreen, the rail run) played from the select screen to the results with keys. */
public class Minigame4Test {
    @Test
    public void driftScoresATargetAndLeavingTheRailsEndsTheRun() {
        GameScreen game = (GameScreen) Phone.enterGame(4);
        assertEquals(1001, game.screenId);
        assertEquals(1, game.level);
        // The start block's missile, beside the left rail, moves once the player has passed it.
        Sprite missile = game.missileList.head;
        // A larger posY later shows the missile moved down after the player passed.
        int y = missile.posY;

        // The act key turns the drift; steering it between x 72 and 92 keeps the body and the
        // tether off the rails until the first target is taken.
        for (int i = 0; i < 100 && game.carrots == 0; i++) {
            int direction = game.player.direction;
            // Direction 1 moves right: turn back when it passes x 92, and turn direction 0 back
            // when below x 72.
            if (game.player.posX > 92 && direction == 1 || game.player.posX < 72 && direction == 0) {
                Phone.press(53);
                // The press flips the direction at once.
                assertEquals(1 - direction, game.player.direction);
            } else {
                Phone.frames(1);
            }
            assertEquals(1001, game.screenId);
        }
        assertEquals(1, game.carrots);
        assertEquals(1, game.level);
        assertTrue("the passed missile moved", missile.posY > y);

        // Without the key the drift runs into a rail: the life ends and the results follow.
        assertTrue(Phone.until(1008, 100));
        assertTrue("results", Phone.results(game));
    }
}
