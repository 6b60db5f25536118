/*
 * Builds the asteroid stage background from one image, loaded once at construction, and a tile
 * layer that reset creates. reset must run before paint, because paint uses the tile layer. paint
 * stores the graphics and scroll in the shared fields, moves the tiles at half the scroll, then
 * draws the image, a mirrored copy and finally the tiles on top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Asteroid scene: background image, its mirror and a tile layer
final class AsteroidScene extends DrawableLayer {
    Image asteroidImage;

    public AsteroidScene() {
        try {
            asteroidImage = Image.createImage("/img/aster/0.png");
        } catch (Exception e) {
        }
        sheet = new SpriteSheet(GameUtil.loadResource(53, true));
    }

    final void reset() {
        offsetX = 0;
        offsetY = 0;
        buildLayers();
    }

    final void step() {
    }

    // Draws the background image and its mirrored copy, then the tile layer
    final void paint(Graphics g, int screenX, int screenY) {
        graphics = g;
        offsetX = screenX;
        offsetY = screenY;
        // Halving the scroll moves the tiles at half the screen speed for parallax, e.g. screenY
        // 100 gives a tile offset of 50.
        tileLayer.setOffset(screenX / 2, screenY / 2);
        g.drawImage(asteroidImage, 0, 0, 0);
        // Transform 2 is the MIDP horizontal mirror; the copy spans the whole image and is placed
        // at GameUtil.mirrorX with anchor 0.
        g.drawRegion(asteroidImage, 0, 0, asteroidImage.getWidth(), asteroidImage.getHeight(), 2, GameUtil.mirrorX, 0, 0);
        tileLayer.paint(g);
    }

    private void buildLayers() {
        int[] firstFrames = {0, 1};
        int[] secondFrames = {-1, -1};
        int[] fixedX = {-1, -1};
        int[] parallax = {100, 100};
        int[] steps = {1, 0};
        int[] periods = {0, 0};
        tileLayer = new TileLayer(5, 3, false, periods, 1);
        tileLayer.setFrames(sheet, firstFrames, secondFrames, fixedX, parallax, steps);
        // The start area, end area and bounds all use the same 176 by 205 region, so the tile
        // layer covers one fixed rectangle.
        tileLayer.setStartArea(0, 20, 176, 205);
        tileLayer.setEndArea(0, 20, 176, 205);
        tileLayer.setBounds(0, 0, 176, 205);
        tileLayer.init();
    }
}
