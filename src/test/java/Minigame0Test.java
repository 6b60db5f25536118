import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 0 (GameLevel, the shooter) played from the select screen to the results with keys. */
public class Minigame0Test {
    @Test
    public void aShotThatHitsScoresAndALandedBombEndsTheGame() {
        GameLevel game = (GameLevel) Phone.enterGame(0);
        assertEquals(1001, game.screenId);
        assertEquals(1, game.level);

        // One bomb hangs in the path of the upper shot (it starts 25 above the turret and
        // drifts 9 px on its first frame); the act key fires.
        clearBombs(game);
        // fixedX is divided by 75 to give the turret's x on the scale the bomb arrays use.
        int x = game.fixedX / 75;
        game.bombActive[0] = true;
        game.bombType[0] = 0;
        // The bomb starts 9 against the way it drifts, so its first frame's move brings it over
        // the turret.
        game.bombX[0] = x + (game.moveDir == 2 ? -9 : 9);
        game.bombY[0] = game.screenY - 32;
        game.bombFall[0] = 0;
        game.bombState[0] = 0;
        game.bombRadius[0] = 12;
        // 53 is the 5 key, the act key in every game here.
        Phone.press(53);
        Phone.frames(2);
        // One hit scores 10 and marks the struck bomb with state 1.
        assertEquals(10, game.points);
        assertEquals(1, game.bombState[0]);

        // A bomb left to fall lands on the ground line and ends the game, then the results show.
        clearBombs(game);
        game.bombActive[0] = true;
        game.bombType[0] = 0;
        game.bombX[0] = 20;
        game.bombY[0] = 225;
        game.bombFall[0] = 3;
        game.bombState[0] = 0;
        assertTrue(Phone.until(1008, 10));
        assertTrue(game.killed[0]);
        assertTrue("results", Phone.results(game));
        // The results store the one hit's 10 points after scaling.
        assertEquals(game.scalePoints(10), ExponentScreen.points);
    }

    /**
     * All 15 slots are cleared so only the planted bomb can hit or land.
     */
    private static void clearBombs(GameLevel game) {
        for (int i = 0; i < 15; i++) {
            game.bombActive[i] = false;
        }
    }
}
