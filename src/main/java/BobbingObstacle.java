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
        this.posX = x;
        this.drawX = x;
        this.posY = y;
        this.drawY = y;
        this.speed = speed;
        this.kind = spriteIndex;
        // bobOffset starts at -70 and moves 5 per update. It turns at 75 and -75, so it swings
        // between -75 and 75.
        this.bobStep = 5;
        this.bobOffset = -70;
    }

    public final void reset() {
    }

    // No collision
    public final int hitTest(int worldX, int worldY, int scrollX, int scrollY) {
        return 0;
    }

    // Moves horizontally; kinds 4 and 6 also bob up and down
    public final void update() {
        posX += speed;
        if (4 == kind || 6 == kind) {
            bobOffset += bobStep;
            if (70 < bobOffset) bobStep = -5;
            if (-70 > bobOffset) bobStep = 5;
        }
        drawX = posX;
        if (4 == kind) {
            // 75/5 gives a swing of up to 15 units.
            drawY = posY + bobOffset / 5;
        } else if (6 == kind) {
            // 75/10 gives a swing of up to 7 units.
            drawY = posY + bobOffset / 10;
        }
    }

    public final void paint(Graphics g, int scrollX, int scrollY) {
        // rendering done by ObstacleScene.paint
    }
}
