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

    void paint(Graphics f, int xOff, int yOff) {
        graphics = f;
        // The scene is redrawn at the origin every paint; reset must run first, or tileLayer is
        // null.
        tileLayer.setOffset(0, 0);
        f.setColor(0x00FAFF);
        f.fillRect(0, 0, viewWidth, viewHeight);
        tileLayer.paint(f);
        sheet.drawFrameModules(f, 5, 88, 185);
    }

    final void reset() {
        offsetX = 0;
        offsetY = 0;
        buildScene();
    }

    private void buildScene() {
        int visual[] = { 0, 1, 2 };
        int secondary[] = { -1, 3, 4 };
        int collision[] = { -1, -1, -1 };
        int anchor[] = { 100, 100, -1 };
        int drawOrder[] = { 0, 2, 1 };
        int collisionFlags[] = { 1, 1, 1 };
        // Three tiles are built; drawOrder paints tile 2 before tile 1, and only the first two
        // carry anchors.
        tileLayer = new TileLayer(4, 0, true, collisionFlags, 1);
        tileLayer.setFrames(sheet, visual, secondary, collision, anchor, drawOrder);
        tileLayer.setStartArea(0, 20, viewWidth, 170);
        tileLayer.setEndArea(0, 20, viewWidth, 170);
        tileLayer.setBounds(0, 0, viewWidth, viewHeight);
        tileLayer.init();
    }
}
