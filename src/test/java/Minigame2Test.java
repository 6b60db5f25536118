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
        game.bulletList.removeAll();

        // The board rides its waiting balloon at about y 121; an enemy in lane 6 (y 111) runs at
        // that height. Balloons launched before it arrives lift the board over it.
        Projectile enemy = send(game);
        int boardYAtPass = 0;
        for (int i = 0; i < 60 && enemy.drawX > -20; i++) {
            if (enemy.drawX < 130 && i % 3 == 0) {
                Phone.press(53);
            } else {
                Phone.frames(1);
            }
            if (Math.abs(enemy.drawX - game.board.drawX) < 8) {
                boardYAtPass = game.board.drawY;
            }
            assertEquals(1001, game.screenId);
        }
        assertTrue(enemy.drawX <= -20);
        assertTrue(boardYAtPass > 0 && boardYAtPass < 90);

        // With no balloon launched the board settles back on its balloon, and the next enemy runs
        // into it: crash, then game over.
        Phone.frames(40);
        int distance = game.lives;
        send(game);
        assertTrue(Phone.until(1008, 60));
        assertTrue("results", Phone.results(game));
        assertTrue(ExponentScreen.baseValue >= game.scaleByLevel(distance));
    }

    private static Projectile send(GameController game) {
        Projectile enemy = new Projectile(6, 0, 8, 0, 0);
        enemy.setSprite(game.spriteSheet, 3);
        game.enemyList.append(enemy);
        return enemy;
    }
}
