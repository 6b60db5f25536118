/*
 * Drives game 10 for up to 600 frames, pressing act only when the player is on the ground, the
 * next 75-pixel column has no slope piece and that column's edge is 12 or fewer pixels ahead. It
 * keeps the smallest on-ground drawY seen and counts jumps, then checks them with the score and
 * the end of the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 10 (GameScene2): the run climbs the start section's hill and takes its star, a jump clears the next gap, and the wall after it ends the run. */
public class Minigame10Test {

    /**
     * True if any slope piece's posX falls in the column; the walk stops at the tail or a null
     * cursor.
     */
    private static boolean groundAt(GameScene2 game, int column) {
        for (game.slopeList.toFirst(); game.slopeList.cursor != null; game.slopeList.next()) {
            if (game.slopeList.cursor.posX / 75 == column) {
                return true;
            }
            if (game.slopeList.cursor == game.slopeList.tail) {
                break;
            }
        }
        return false;
    }

    @Test
    public void runClimbJumpAGapAndHitAWall() {
        GameScene2 game = (GameScene2) Phone.enterGame(10);
        Player2 player = game.player;
        int highest = player.drawY;
        int gaps = 0;
        for (int i = 0; i < 600 && game.screenId == 1001; i++) {
            int next = player.posX / 75 + 1;
            // For example, posX 140 gives next column 2, whose edge at 150 is 10 away, so a press
            // comes if column 2 has no ground.
            if (player.state == 1 && !groundAt(game, next) && next * 75 - player.posX <= 12) {
                Phone.press(53);
                assertEquals("jumping", 2, player.state);
                gaps++;
            } else {
                Phone.frames(1);
            }
            if (player.state == 1) {
                highest = Math.min(highest, player.drawY);
            }
        }
        assertEquals("the run went over the hill top on the ground", 150 - 24 - 7, highest);
        assertEquals("the star scored", 1, game.carrots);
        assertEquals("one gap jumped", 1, gaps);
        assertTrue("the wall after it ends the run", game.gameOver);
        assertEquals(1008, game.screenId);
        assertTrue("results", Phone.results(game));
    }
}
