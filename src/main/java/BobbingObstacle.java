import javax.microedition.lcdui.Graphics;

//  Obstacle sprite; moves in world coordinates and is drawn by ObstacleScene.
public final class BobbingObstacle extends Sprite {
    /**
     * Added to x in thousandths on every update.
     */
    int speed;
    int bobStep;
    int bobOffset;

    public BobbingObstacle(int x, int y, int speed, int spriteIndex) {
        this.x = x;
        this.drawX = x;
        this.y = y;
        this.drawY = y;
        this.speed = speed;
        this.frame = spriteIndex;
        // bobOffset starts at -70 and moves 5 per update. It turns at 75 and -75, so it swings
        // between -75 and 75.
        this.bobStep = 5;
        this.bobOffset = -70;
    }

    public final void onExit() {
    }

    // No collision
    public final int hitTest(int worldX, int worldY, int scrollX, int scrollY) {
        return 0;
    }

    // Moves horizontally; kinds 4 and 6 also bob up and down
    public final void update() {
        x += speed;
        if (4 == frame || 6 == frame) {
            bobOffset += bobStep;
            if (70 < bobOffset) bobStep = -5;
            if (-70 > bobOffset) bobStep = 5;
        }
        drawX = x;
        if (4 == frame) {
            // 75/5 gives a swing of up to 15 units.
            drawY = y + bobOffset / 5;
        } else if (6 == frame) {
            // 75/10 gives a swing of up to 7 units.
            drawY = y + bobOffset / 10;
        }
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        // rendering done by ObstacleScene.paint
    }
}
