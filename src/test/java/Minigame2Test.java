import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game 2 (GameController, the balloon jumper) played from the select screen to the results with keys. */
public class Minigame2Test {
    @Test
    public void aBalloonClearsAnEnemyAndACollisionEndsTheGame() {
        GameController game = (GameController) Phone.enterGame(2);
        Phone.frames(1);
        assertEquals(1001, game.screenId);
        // The stage's own spawns are held back: the test sends its enemies itself.
        game.rowCountdown = game.cellTimer = game.spawnTimer = 100000;
        game.enemyList.removeAll();
        game.pickupList.removeAll();

        // The board rides its waiting balloon at about y 121; an enemy in lane 6 (y 111) runs at
        // that height. Balloons launched before it arrives lift the board over it.
        Projectile enemy = send(game);
        int boardYAtPass = 0;
        // Up to 60 frames, until the enemy has passed x -20.
        for (int i = 0; i < 60 && enemy.drawX > -20; i++) {
            // Once the enemy is within x 130, a press every third frame keeps balloons going up.
            if (enemy.drawX < 130 && i % 3 == 0) {
                Phone.press(53);
            } else {
                Phone.frames(1);
            }
            // The board's y is sampled while the enemy is within 8 px of it horizontally.
            if (Math.abs(enemy.drawX - game.board.drawX) < 8) {
                boardYAtPass = game.board.drawY;
            }
            assertEquals(1001, game.screenId);
        }
        assertTrue(enemy.drawX <= -20);
        // A y under 90 puts the board above the enemy's lane at y 111.
        assertTrue(boardYAtPass > 0 && boardYAtPass < 90);

        // With no balloon launched the board settles back on its balloon, and the next enemy runs
        // into it: crash, then game over.
        Phone.frames(40);
        int distance = game.points;
        send(game);
        assertTrue(Phone.until(1008, 60));
        assertTrue("results", Phone.results(game));
        // At least, since distance keeps growing after it was read.
        assertTrue(ExponentScreen.points >= game.scalePoints(distance));
    }

    @Test
    public void aRestartAfterACrashMidRowStartsTheStageAtItsFirstRow() {
        GameController game = (GameController) Phone.enterGame(2);
        // An enemy runs into the board early in the stage's first row (150 frames long); the
        // results' first choice plays the level again.
        Phone.frames(20);
        send(game);
        assertTrue(Phone.until(1008, 60));
        assertTrue("results", Phone.results(game));
        // A short wait before the act key takes the results' first choice.
        Phone.frames(10);
        Phone.press(53);
        assertTrue(Phone.until(1001, 100));
        // As on the first attempt, the first play frame loads the first row afresh.
        Phone.frames(1);
        assertEquals(1, game.column);
        // Row stage * 5 of stageData holds the first row's countdown in its first entry.
        assertEquals(game.stageData[game.stage * 5][0], game.rowCountdown);
    }

    private static Projectile send(GameController game) {
        Projectile enemy = new Projectile(6, 0, 8, 0, 0);
        // Frame 3 of the game's sheet; the enemy joins the list the game moves and tests for
        // collision.
        enemy.setSprite(game.spriteSheet, 3);
        game.enemyList.append(enemy);
        return enemy;
    }
}
