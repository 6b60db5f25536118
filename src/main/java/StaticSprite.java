import javax.microedition.lcdui.Graphics;

// Animated sprite at a fixed world position
public final class StaticSprite extends Sprite {
    /**
     * Frame index into sprite; setSprite must run before update or draw, or sprite is still null.
     */
    int frame;
    SpriteSheet sprite;

    StaticSprite() {
    }

    StaticSprite(int x, int y) {
        posX = x;
        posY = y;
    }

    // Configure which sprite frame to animate
    public final void setSprite(SpriteSheet sprite, int frame) {
        this.frame = frame;
        this.sprite = sprite;
    }

    final void onExit() {
    }

    // Advance animation
    public final void update() {
        sprite.advanceAnim(frame);
    }

    // Draw animated sprite at world coordinates
    public final void paint(Graphics g, int worldX, int worldY) {
        // World coordinates are in thousandths; anchor 20 is TOP|LEFT.
        sprite.drawAnim(g, frame, (posX - worldX) / 1000, (posY - worldY) / 1000, 20);
    }
}
