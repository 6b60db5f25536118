import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Game 6 (LevelScreen, swing and grab) played from the select screen to the results with keys. */
public class Minigame6Test {
    @Test
    public void aGrabHoldsAReleaseFliesACollectableScoresAndAFallEndsTheRun() {
        LevelScreen game = (LevelScreen) Phone.enterGame(6);
        assertEquals(1001, game.screenId);
        // The start wave's hook at x 240 rises while nobody holds it.
        Enemy riser = null;
        for (Sprite s = game.sprites.head; riser == null && s != null; s = s.next) {
            // The one sprite rising while nobody holds it has a negative speedUp.
            if (s instanceof Enemy && ((Enemy) s).speedUp < 0) {
                riser = (Enemy) s;
            }
        }
        int riserY = riser.posY;

        // The run starts hanging from the first swinger's arm, and the grab holds while it swings.
        Sprite first = game.lockedTarget;
        assertNotNull(first);
        Phone.frames(10);
        assertEquals(first, game.lockedTarget);
        // While held, the player sits at the arm's drawn position.
        assertEquals(first.drawX, game.player.posX);
        assertEquals(first.drawY, game.player.posY);

        // The act key lets go with a jump up and to the right, timed for when the arm hangs straight.
        for (int i = 0; i < 60 && Math.abs(first.drawX - first.posX) >= 6000; i++) {
            Phone.frames(1);
        }
        int x = game.player.posX;
        int y = game.player.posY;
        Phone.press(53);
        // The press lets go at once.
        assertNull(game.lockedTarget);
        Phone.frames(3);
        assertTrue(game.player.posX > x);
        assertTrue(game.player.posY < y);

        // Letting go so each time lands the jumps on the next arms, past a collectable at the top
        // of a jump.
        for (int i = 0; i < 300 && game.carrots == 0; i++) {
            jumpOn(game, first);
        }
        assertEquals(1, game.carrots);
        assertEquals(1, game.level);
        assertTrue("the free hook rose", riser.posY < riserY);
        assertEquals(1001, game.screenId);

        // Hanging on until the swinger gives out drops the player off the bottom: the results follow.
        assertTrue(Phone.until(1008, 200));
        assertTrue("results", Phone.results(game));
    }

    /** Lets go of an arm other than first when it hangs straight, else steps a frame. */
    private static void jumpOn(LevelScreen game, Sprite first) {
        Sprite arm = game.lockedTarget;
        // Skipping the starting arm keeps the jumps moving on to new arms.
        if (arm != null && arm != first && Math.abs(arm.drawX - arm.posX) < 6000) {
            Phone.press(53);
        } else {
            Phone.frames(1);
        }
    }

    /** Jumping on into level 2: the ground keeps its place in the world, and the distance score grows on after the handoff. */
    @Test
    public void theGroundAndTheDistanceFollowTheWorldIntoLevelTwo() {
        LevelScreen game = (LevelScreen) Phone.enterGame(6);
        final int[] lastX = new int[1];
        // The placeholder ground frame is empty, so game 4's visible tile sheet stands in. The
        // ground row is drawn last: its last tile's x plus the camera's is a fixed world place,
        // modulo the 22-pixel tile.
        ((ObstacleScene) game.scene.layer).sprites = new SpriteSheet(GameUtil.loadResource(38, true));
        // A Graphics that draws nothing and keeps the x of the last image drawn.
        Graphics g = new Graphics() {
            public void setColor(int c) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void fillArc(int x, int y, int w, int h, int from, int arc) {}
            public void drawImage(Image image, int x, int y, int anchor) {
                lastX[0] = x;
            }
            public void drawRegion(Image image, int sx, int sy, int w, int h, int turn, int x, int y, int anchor) {
                lastX[0] = x;
            }
        };
        int place = -1;
        for (int i = 0; i < 600 && game.level == 1; i++) {
            jumpOn(game, null);
            game.scene.render(g, game.camX, game.camY);
            // The double modulo keeps the result in 0..21 for negative x too: -5 gives 17.
            int p = ((lastX[0] + game.camX / 1000) % 22 + 22) % 22;
            // place is -1 until the first frame is measured.
            assertTrue("the ground stays put", place < 0 || p == place);
            place = p;
        }
        assertEquals(2, game.level);

        int x = game.player.posX;
        // Distance is counted as points plus carriedDistance, so it stays whole across the level
        // handoff.
        int distance = game.points + game.carriedDistance;
        // A move of 50000 in posX, 50 px, should add at least 50 to the distance.
        for (int i = 0; i < 100 && game.player.posX < x + 50000; i++) {
            Phone.frames(1);
        }
        assertTrue("the distance grows", game.points + game.carriedDistance >= distance + 50);
    }
}
