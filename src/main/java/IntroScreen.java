import javax.microedition.lcdui.Graphics;

/**
 * Static intro backdrop: a cyan fill, a tile scene and one sprite from sheet 57.
 */
final class IntroScreen extends DrawableLayer {
    public IntroScreen() {
        sheet = new SpriteSheet(GameUtil.loadResource(57, true));
        viewWidth = GameUtil.screenWidth;
        viewHeight = GameUtil.screenHeight;
    }

    void step() {

    }

    void paint(Graphics g, int xOff, int yOff) {
        graphics = g;
        // The scene is redrawn at the origin every paint; reset must run first, or tileLayer is
        // null.
        tileLayer.setOffset(0, 0);
        g.setColor(0x00FAFF);
        g.fillRect(0, 0, viewWidth, viewHeight);
        tileLayer.paint(g);
        sheet.drawFrameModules(g, 5, 88, 185);
    }

    final void reset() {
        offsetX = 0;
        offsetY = 0;
        buildScene();
    }

    private void buildScene() {
        int firstFrames[] = { 0, 1, 2 };
        int secondFrames[] = { -1, 3, 4 };
        int fixedX[] = { -1, -1, -1 };
        int parallax[] = { 100, 100, -1 };
        int steps[] = { 0, 2, 1 };
        int periods[] = { 1, 1, 1 };
        // Four objects over three kinds, at random x; speed 0 keeps them in place, and each
        // paint swaps kinds 1 and 2 between their first and second frames.
        tileLayer = new TileLayer(4, 0, true, periods, 1);
        tileLayer.setFrames(sheet, firstFrames, secondFrames, fixedX, parallax, steps);
        tileLayer.setStartArea(0, 20, viewWidth, 170);
        tileLayer.setEndArea(0, 20, viewWidth, 170);
        tileLayer.setBounds(0, 0, viewWidth, viewHeight);
        tileLayer.init();
    }
}
