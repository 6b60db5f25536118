/*
 * Paints six frames of one loaded sprite sheet as a fixed grid of two columns and three rows,
 * ignoring the camera; reset and step do nothing.
 */
import javax.microedition.lcdui.Graphics;

final class GridScene extends DrawableLayer {

    SpriteSheet sprite = new SpriteSheet(GameUtil.loadResource(51, true));

    public GridScene() {
    }

    final void reset() {
    }

    final void step() {
    }

    final void paint(Graphics g, int cameraX, int cameraY) {
        graphics = g;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                // Row 2, column 1 draws frame 5 at (88, 220).
                sprite.drawFrameModules(g, 0 + row * 2 + col, col * 88, row * 110, 0);
            }
        }
    }
}
