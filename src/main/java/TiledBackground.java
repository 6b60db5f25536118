/*
 * Fills the view with copies of frame 0 from sprite resource 45, scrolled by the given offset;
 * reset and step do nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class TiledBackground extends DrawableLayer {

    int tileWidth = 0;
    int tileHeight = 0;

    public TiledBackground(Graphics graphics) {
        super.sheet = new SpriteSheet(GameUtil.loadResource(45, true));
        this.tileWidth = super.sheet.getFrameWidth(0);
        this.tileHeight = super.sheet.getFrameHeight(0);
    }

    public final void reset() {
    }

    public final void step() {
    }

    public final void paint(Graphics g, int x, int y) {
        int tilesAcross = 176 / this.tileWidth + 2;
        int tilesDown = 205 / this.tileHeight + 3;
        // For example, tile height 16 and y -5 give 11, so the first row starts 11 pixels above
        // the top edge.
        y = y % this.tileHeight + this.tileHeight;
        x = x % this.tileWidth;

        for (int row = 0; row < tilesDown; ++row) {
            for (int col = 0; col < tilesAcross; ++col) {
                // Anchor 20 is Graphics.TOP | LEFT.
                super.sheet.drawFrameModules(g, 0, col * this.tileWidth - x, row * this.tileHeight - y, 20);
            }
        }

    }
}
