import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 1 (HelpScreen, the ring toss) played from the select screen to a score in its table. */
public class Minigame1Test {
    @Test
    public void ringsOnThePegPlayToAScoreInTheTable() {
        HelpScreen game = (HelpScreen) Phone.enterGame(1);
        assertEquals(1001, game.screenId);
        // The instructions page (text 81 + game) tells the keys that the play below uses.
        assertTrue(TextRenderer.getString(81 + 1).startsWith("Press 4 and 6 to move the ring, 5 to throw it"));

        // Each throw is aimed where the peg will be when the ring lands (20 frames later), until
        // the total of the results screen makes the lowest rank of the table.
        SaveData.loadScores(1);
        // Index 9 is taken as the lowest rank of the table.
        int lowest = SaveData.scores[9];
        // Same total as the results screen: scaled points plus 2 per carrot; 5000 frames at most.
        for (int i = 0; i < 5000 && game.scalePoints(game.points) + game.carrots * 2 < lowest; i++) {
            assertEquals(1001, game.screenId);
            throwAt(game, landing(game));
        }
        assertTrue(game.level > 1);

        // A ring thrown far from the peg misses: the run ends and the results enter the score.
        int wide = landing(game) > 0 ? -60 : 60;
        for (int i = 0; i < 100 && game.phase == 0; i++) {
            throwAt(game, wide);
        }
        assertTrue(Phone.until(1008, 30));
        assertTrue(Phone.until(1002, 60));
        for (int i = 0; i < 100 && game.state == 0; i++) {
            Phone.frames(1);
        }
        ExponentScreen results = (ExponentScreen) game.subScreen;
        assertTrue(results.ranked);
        // The entered total sits in the table at the rank it won.
        assertEquals(results.total, SaveData.scores[results.rank]);
    }

    /** The peg's position 20 frames from now, turning at 60 either side. */
    private static int landing(HelpScreen game) {
        // The peg moves 1 + min(level, 20) / 4 per frame for 20 frames: level 9 gives 3 per frame,
        // 60 in all.
        int aim = game.pegX + game.pegDir * (1 + Math.min(game.level, 20) / 4) * 20;
        // Reflects the aim at ±60: 70 becomes 50 and -75 becomes -45.
        return aim > 60 ? 120 - aim : aim < -60 ? -120 - aim : aim;
    }

    /** One frame: steps the held ring toward x, or throws it once it is there. */
    private static void throwAt(HelpScreen game, int x) {
        if (game.phase != 0) {
            Phone.frames(1);
        } else if (game.ringX < x - 6) {
            Phone.press(54);
        } else if (game.ringX > x + 6) {
            Phone.press(52);
        } else {
            Phone.press(53);
        }
    }
}
