import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 5 (RoadStage, the catcher) played from the select screen to the results with keys. */
public class Minigame5Test {
    @Test
    public void aCaughtItemScoresAndAHazardEndsTheRun() {
        RoadStage game = (RoadStage) Phone.enterGame(5);
        assertEquals(1001, game.screenId);
        // Every carrier now brings a hazard too, and the collectibles keep bouncing, so only a
        // hazard can end this run.
        for (int row = 0; row < 20; row++) {
            // Applied to all 20 level rows so any level the run reaches keeps the change.
            game.levelTable[row][6] = 0;
            game.levelTable[row][7] = 100;
        }
        game.initialHits = 99;

        // The act key reverses the runner; it is turned towards the first collectible in play,
        // with the invincibility cheat on until it is caught.
        assertEquals(1, game.phase);
        Phone.press(53);
        assertEquals(2, game.phase);
        // The static cheat flag is turned off again once an item is caught, so it does not reach
        // later tests.
        CheatScreen.cheatInvincible = true;
        for (int i = 0; i < 1000 && game.points == 0; i++) {
            steerTowards(game, false);
        }
        CheatScreen.cheatInvincible = false;
        // A hazard that met the turret under the cheat still holds the next hazard carrier back.
        game.hazardInPlay = false;
        assertTrue(game.points > 0);
        assertEquals(1001, game.screenId);

        // Run into a hazard: the run ends, then the results follow.
        for (int i = 0; i < 1000 && game.screenId == 1001; i++) {
            steerTowards(game, true);
        }
        assertEquals(1008, game.screenId);
        boolean hazardBurst = false;
        for (int slot = 0; slot < 20; slot++) {
            // A hazard (type 6) in state 1 counts as the one that burst.
            hazardBurst |= game.active[slot] && game.types[slot] == 6 && game.states[slot] == 1;
        }
        assertTrue(hazardBurst);
        assertTrue("results", Phone.results(game));
    }

    /** One frame: reverses the runner when it heads away from the first item of the kind. */
    private static void steerTowards(RoadStage game, boolean hazard) {
        for (int slot = 0; slot < 20; slot++) {
            // Only the first matching item in play (state 0) is steered for; the press is skipped
            // if it is already ahead.
            if (game.active[slot] && game.states[slot] == 0 && (game.types[slot] == 6) == hazard) {
                int dx = game.xs[slot] - game.playerX;
                // Phase 1 heads towards larger x; no turn within 30, so the runner does not flip
                // back and forth over the item.
                if ((game.phase == 1) != (dx > 0) && Math.abs(dx) > 30) {
                    Phone.press(53);
                    return;
                }
                break;
            }
        }
        Phone.frames(1);
    }
}
