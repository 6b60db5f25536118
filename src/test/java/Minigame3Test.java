import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 3 (GameScene3, the orbit jumper) played from the select screen to the results with keys. */
public class Minigame3Test {
    @Test
    public void aTimedLaunchIsCapturedAndAMissEndsTheGame() {
        GameScene3 game = (GameScene3) Phone.enterGame(3);
        assertEquals(1001, game.screenId);
        assertEquals(1, game.level);

        // The ship circles the start body (enemy 0); body 1 is the next one up the level. The act
        // key, pressed while the ship points at it, sends the ship there and it is captured.
        assertEquals(0, game.phase);
        assertEquals(0, game.targetIndex);
        assertTrue(game.enemyY[1] < game.enemyY[0]);
        // Angle from body 0 to body 1, on the same scale as heading.
        int toNext = GameUtil.angleTo(game.enemyX[0], game.enemyY[0], game.enemyX[1], game.enemyY[1]);
        launchAt(game, toNext);
        assertEquals(1, game.phase);
        for (int i = 0; i < 60 && game.phase == 1; i++) {
            Phone.frames(1);
        }
        assertEquals(0, game.phase);
        assertEquals(1, game.targetIndex);
        assertTrue(game.points > 0);

        // Launched straight down, away from every body, the ship falls off the screen and is
        // lost: the game ends and the results follow.
        launchAt(game, 270);
        assertTrue(Phone.until(1002, 100));
        assertEquals(3, game.phase);
        assertTrue("results", Phone.results(game));
    }

    @Test
    public void aBodysShotRingGoesWithTheBody() {
        GameScene3 game = (GameScene3) Phone.enterGame(3);
        // From level 3 some bodies are circled by a ring of shots.
        game.setLevel(3);
        // setLevel restarts play; wait for the play screen before reading shots.
        assertTrue(Phone.until(1001, 100));
        int shot = 0;
        // Assumes level 3 starts with at least one live shot; the scan has no bound of its own.
        while (!game.shotAlive[shot]) {
            shot++;
        }
        int body = game.shotSource[shot];
        // The body dies: once its slot is freed, its shots are freed with it.
        game.enemyState[body] = 1;
        game.enemyAge[body] = 0;
        Phone.frames(8);
        assertFalse(game.enemyAlive[body]);
        assertFalse(game.shotAlive[shot]);
    }

    /** Lets the ship orbit until its heading is within 4 degrees of the angle, then presses act. */
    private static void launchAt(GameScene3 game, int angle) {
        // After 200 frames without alignment it returns with no press, and the next assert fails.
        for (int i = 0; i < 200; i++) {
            // Wraps the heading difference into -180..179 so the test holds across 0: heading 358
            // against 2 gives -4.
            if (Math.abs(((game.heading - angle) % 360 + 540) % 360 - 180) <= 4) {
                Phone.press(53);
                return;
            }
            Phone.frames(1);
        }
    }
}
