import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 11 (TowerGameCanvas): a walker sent up over the tower lands on it, stacks and scores; one left to walk off drops and the tower collapses. */
public class Minigame11Test {

    @Test
    public void aJumpStacksAndAMissEndsTheGame() {
        TowerGameCanvas game = (TowerGameCanvas) Phone.enterGame(11);
        assertEquals(1, game.towerCount);

        int walker = -1;
        for (int i = 0; i < 200 && walker < 0; i++) {
            Phone.frames(1);
            // Scans all 12 slots for a walker (kind 0, state 0) within 3 px of tower 0's x.
            for (int e = 0; e < 12; e++) {
                if (game.enemyAlive[e] && game.enemyState[e] == 0 && game.enemyKind[e] == 0
                        && Math.abs(game.enemyScreenX[e] - game.towerX[0]) <= 3) {
                    walker = e;
                }
            }
        }
        assertTrue("a walker passes the tower", walker >= 0);
        Phone.press(53);
        // The press starts the jump at once: state 1 is set before any frame runs.
        assertEquals("it jumps", 1, game.enemyState[walker]);
        // Up to 40 frames for the jumper to land and raise towerCount.
        for (int i = 0; i < 40 && game.towerCount == 1; i++) {
            Phone.frames(1);
        }
        assertEquals("it landed on the tower", 2, game.towerCount);
        assertEquals("a centred landing scores 10", 10, game.points);
        assertTrue("the target above the tower was taken", game.carrots >= 1);

        // No more presses: the next walker reaches the edge, drops, and the tower collapses.
        for (int i = 0; i < 300 && game.phase != 2; i++) {
            Phone.frames(1);
        }
        assertEquals("defeat", 2, game.phase);
        assertTrue("results", Phone.results(game));
    }

    @Test
    public void withInvincibilityAWalkerThatDropsIsClearedAway() {
        TowerGameCanvas game = (TowerGameCanvas) Phone.enterGame(11);
        // The cheat flag is static and outlives the test, so it is turned off again before the
        // asserts.
        CheatScreen.cheatInvincible = true;
        // No presses: the first walker reaches the edge and drops to the ground.
        for (int i = 0; i < 100 && game.enemyState[0] != 2; i++) {
            Phone.frames(1);
        }
        assertEquals(2, game.enemyState[0]);
        Phone.frames(10);
        CheatScreen.cheatInvincible = false;
        assertEquals("no collapse", 0, game.phase);
        // A later walker may take the freed slot, but not lie in it.
        assertFalse("its slot is freed", game.enemyAlive[0] && game.enemyState[0] == 2);
    }
}
