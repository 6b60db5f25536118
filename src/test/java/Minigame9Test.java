import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 9 (GameScene): launch from the swing, orbit, flip at the bottom of each turn to descend; level 1's first row holds a bonus and then an obstacle below the launch. */
public class Minigame9Test {

    @Test
    public void launchOrbitFlipScoreAndCrash() {
        GameScene game = (GameScene) Phone.enterGame(9);
        assertEquals(1, game.level);
        // The obstacle whose record says "sideways" patrols along its row.
        int mover = -1;
        // Searches all 60 obstacle slots; the last sideways mover is kept.
        for (int i = 0; i < 60; i++) {
            if (game.obstacleActive[i] && game.obstacleMotion[i] == 1) {
                mover = i;
            }
        }
        assertTrue(mover >= 0);
        int x = game.obstacleX[mover];

        // Launch only when the swing is centred on screen.
        for (int i = 0; i < 400 && game.swingX != GameUtil.centerX; i++) {
            Phone.frames(1);
        }
        assertEquals(0, game.phase);
        Phone.press(53);
        assertEquals("launched", 1, game.phase);
        for (int i = 0; i < 20 && game.phase != 2; i++) {
            Phone.frames(1);
        }
        assertEquals("orbiting", 2, game.phase);
        assertTrue("the sideways obstacle moved", game.obstacleX[mover] != x);

        int flips = 0;
        int startY = game.shotY;
        for (int i = 0; i < 400 && game.screenId == 1001; i++) {
            // The press window is the 15 degrees just short of 270 in the turn's direction: the
            // angle rises normally and falls when reversed.
            boolean bottom = game.reversed ? game.angle > 270 && game.angle <= 285 : game.angle >= 255 && game.angle < 270;
            if (bottom) {
                boolean reversed = game.reversed;
                Phone.press(53);
                // A press can also end the run at once, so a game-over screen passes too.
                assertTrue("a press flips the turn", game.reversed != reversed || game.screenId != 1001);
                flips++;
            } else {
                Phone.frames(1);
            }
        }
        assertTrue(flips > 2);
        // shotY grows downward, so 100 more is a descent.
        assertTrue("flipping descends", game.shotY > startY + 100);
        assertEquals("the obstacle crashes", 1008, game.screenId);
        assertEquals("the bonus above it scored", 1, game.carrots);
        assertTrue("results", Phone.results(game));
    }
}
