/*
 * A stationary target that its scene draws while in state 2. A close enough hit point switches it
 * to state 15, a hit effect, and after five updates of that effect its state becomes -1.
 */
import javax.microedition.lcdui.Graphics;

public final class Target2 extends Sprite {

    GameScene2 scene;
    int frameCount;

    Target2(GameScene2 scene, int startX, int startY) {
        this.scene = scene;
        drawX = startX;
        posX = startX;
        drawY = startY;
        posY = startY;
        state = 2;
        frameCount = 0;
    }

    final void reset() {
    }

    public final void update() {
        if (15 == state) {
            frameCount++;
            if (frameCount >= 5) {
                state = -1;
            }
        }
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        // Skips drawing once posX lies more than 300 pixels right of cameraX.
        if (cameraX + 300 < posX) {
            return;
        }

        if (15 == state) {
            scene.drawHitEffect(posX - cameraX, posY - cameraY, frameCount);
        } else if (2 == state) {
            scene.drawTarget(posX - cameraX, posY - cameraY);
        }
    }

    public final boolean isHit(int hitX, int hitY) {
        if (2 != state) {
            return false;
        } else if (625 > distanceSquared(posX, posY - 10, hitX, hitY)) {
            state = 15;
            return true;
        }
        return false;
    }

    private static int distanceSquared(int ax, int ay, int bx, int by) {
        int dx = bx - ax;
        int dy = by - ay;
        return 0 + dx * dx + dy * dy;
    }
}
