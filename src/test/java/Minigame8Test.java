import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 8 (GameScreen2): a press while the ring is on the disc defuses; rings that run out cost health until the game ends. */
public class Minigame8Test {

    /** The phase-0 bomb the fire key picks (smallest ring), if its ring is within reach of the disc. */
    private static Bomb readyBomb(GameScreen2 game) {
        Bomb best = null;
        // Stops at the tail itself rather than waiting for the cursor to turn null.
        for (game.entities.toFirst(); game.entities.cursor != null; game.entities.next()) {
            Bomb b = (Bomb) game.entities.cursor;
            // Among phase 0 bombs the smallest fuse wins, the one the fire key picks.
            if (b.phase == 0 && (best == null || b.fuse < best.fuse)) {
                best = b;
            }
            if (game.entities.cursor == game.entities.tail) {
                break;
            }
        }
        // Ready when state 1 and the fuse is within radius + 4 but more than two shrink steps:
        // radius 10 and step 3 give fuses 7 to 14.
        return best != null && best.state == 1 && best.fuse <= best.radius + 4 && best.fuse > 2 * best.shrinkStep ? best : null;
    }

    private static Bomb exploded(GameScreen2 game) {
        for (game.entities.toFirst(); game.entities.cursor != null; game.entities.next()) {
            if (((Bomb) game.entities.cursor).exploded) {
                return (Bomb) game.entities.cursor;
            }
            if (game.entities.cursor == game.entities.tail) {
                break;
            }
        }
        return null;
    }

    @Test
    public void aTimelyPressDefusesAndExpiredRingsEndTheGame() {
        GameScreen2 game = (GameScreen2) Phone.enterGame(8);
        assertEquals(1001, game.screenId);

        Bomb bomb = null;
        for (int i = 0; i < 300 && bomb == null; i++) {
            Phone.frames(1);
            bomb = readyBomb(game);
        }
        assertNotNull("a ring closes in on its disc", bomb);
        Phone.press(53);
        assertEquals("defused", 2, bomb.phase);
        // A defuse scores 2 and adds 1 to progress.
        assertEquals(2, game.points);
        assertEquals(1, game.progress);

        // No more presses: each ring that reaches its disc explodes and costs health.
        int health = game.health;
        // Up to 300 frames for the first ring to run out.
        for (int i = 0; i < 300 && exploded(game) == null; i++) {
            Phone.frames(1);
        }
        assertNotNull("a ring ran out", exploded(game));
        assertTrue(game.health < health);

        // Up to 2000 frames for health to run out.
        assertTrue("health runs out", Phone.until(1008, 2000));
        assertTrue("results", Phone.results(game));
    }
}
