/*
 * A target is live in state 2. isHit switches it to state 15 when a point falls within a distance
 * of 25, after which update counts five frames and sets state -1. paint asks the GameScreen to
 * draw either the target or the hit effect for the current frame count, and it draws nothing in
 * any other state.
 */
import javax.microedition.lcdui.Graphics;

// Collectable target; plays a short burst when hit
public final class Target extends Sprite {
    GameScreen screen;
    int frameCounter;

    Target(GameScreen screen, int worldX, int worldY) {
        this.screen = screen;
        this.posX = worldX;
        this.drawX = worldX;
        this.posY = worldY;
        this.drawY = worldY;
        this.state = 2;
        frameCounter = 0;
    }

    final void onExit() {
    }

    public final void update() {
        if (15 == state) {
            frameCounter++;
            if (frameCounter >= 5) {
                state = -1;
            }
        }
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        if (15 == state) {
            screen.drawHitEffect(drawX - scrollX, drawY - scrollY, frameCounter);
        } else if (2 == state) {
            screen.drawTarget(drawX - scrollX, drawY - scrollY);
        }
    }

    // Returns true if the point hits the live target
    public final boolean isHit(int bx, int by) {
        if (2 != state) return false;
        // 625 is 25 squared, so comparing squared distances avoids a square root, e.g. an offset
        // of 15 and 20 gives 225 + 400 = 625, which is not below 625 and misses.
        if (625 > distanceSquared(drawX, drawY, bx, by)) {
            state = 15;
            return true;
        }
        return false;
    }

    private static int distanceSquared(int x1, int y1, int x2, int y2) {
        int sum = 0;
        sum += ((x2 - x1) * (x2 - x1));
        sum += ((y2 - y1) * (y2 - y1));
        return sum;
    }
}
