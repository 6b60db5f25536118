/*
 * Draws the hill stage background in three layers on each paint. First come coloured bands with
 * triangular edges that scroll at a quarter of the vertical scroll. Next a tile layer moves at a
 * third of that scroll. Last come repeating edge columns and a ground strip that shows only near
 * the start. paint stores only the vertical scroll, and reset zeroes offsetX, so the horizontal
 * phase of the triangles stays fixed. reset must run before paint, because it creates the tile
 * layer.
 */
import javax.microedition.lcdui.Graphics;

//  Hills background: animated triangle wave band, a tile layer and tiled foreground.
final class HillScene extends DrawableLayer {
    // Vertical scroll offset from the last paint
    int scrollOffset;

    public HillScene() {
        sheet = new SpriteSheet(GameUtil.loadResource(55, true));
        viewWidth = GameUtil.screenWidth;
        viewHeight = GameUtil.screenHeight;
    }

    final void reset() {
        offsetX = 0;
        offsetY = 0;
        buildLayers();
    }

    final void step() {
    }

    final void paint(Graphics g, int screenX, int screenY) {
        graphics = g;
        offsetY = screenY;
        scrollOffset = screenY;
        // The tile layer moves at a third of the vertical scroll, e.g. screenY 90 gives an offset
        // of 30.
        tileLayer.setOffset(0, screenY / 3);
        drawWaves();
        drawForeground();
    }

    //  Draw tile columns at the left and right edges
    private void drawTileRows(int phaseY) {
        // Three copies of each column, 164 pixels apart, are placed around the phase so that the
        // edges stay covered while scrolling.
        sheet.drawFrameModules(graphics, 2, 0, phaseY - 164);
        sheet.drawFrameModules(graphics, 0, viewWidth, phaseY - 164);
        sheet.drawFrameModules(graphics, 2, 0, phaseY);
        sheet.drawFrameModules(graphics, 0, viewWidth, phaseY);
        sheet.drawFrameModules(graphics, 2, 0, phaseY + 164);
        sheet.drawFrameModules(graphics, 0, viewWidth, phaseY + 164);
    }

    //  Draw tile layer, edge tiles and the ground near the start
    private void drawForeground() {
        tileLayer.paint(graphics);
        // The phase repeats every 164 pixels, and Java's % keeps the sign, so scrollOffset 0 gives
        // a phase of -10 and copies at -174, -10 and 154.
        drawTileRows((scrollOffset - 10) % 164);
        // The ground strip sits at scrollOffset + 205 and stops being drawn once scrollOffset
        // reaches 80; it has 15 pieces 12 pixels apart, end pieces at 0 and 176 and a piece at 88.
        if (scrollOffset < 80) {
            for (int i = 0; i < 15; i++) {
                sheet.drawFrameModules(graphics, 9, i * 12, scrollOffset + 205);
            }
            sheet.drawFrameModules(graphics, 3, 0, scrollOffset + 205);
            sheet.drawFrameModules(graphics, 1, 176, scrollOffset + 205);
            sheet.drawFrameModules(graphics, 8, 88, scrollOffset + 205);
        }
    }

    //  Build tile layer
    private void buildLayers() {
        int[] firstFrames = {6, 4};
        int[] secondFrames = {7, 5};
        int[] offsetsX = {-1, -1};
        int[] sizes = {66, 53};
        int[] steps = {0, 1};
        int[] layerIds = {1, 2};
        tileLayer = new TileLayer(5, 2, true, layerIds, 1);
        tileLayer.setFrames(sheet, firstFrames, secondFrames, offsetsX, sizes, steps);
        tileLayer.setStartArea(26, 20, 211, 200);
        tileLayer.setEndArea(26, 20, 211, 270);
        tileLayer.setBounds(26, 0, 211, viewHeight);
        tileLayer.init();
    }

    //  Draw animated triangle wave band
    private void drawWaves() {
        graphics.setColor(6285823);
        // Each row gives a band height in column 0, a triangle height at its top edge in column 1
        // and one at its bottom edge in column 3; these helpers do not read columns 2 and 4. The
        // bands total 219 pixels.
        int[][] laneData = {
                {41, 0, 0, 0, 1},
                {28, 10, 0, 0, 0},
                {43, -6, 0, 0, 1},
                {50, -8, 0, 0, 0},
                {57, -23, 0, 0, 1}
        };
        // The bands scroll at a quarter of offsetY and wrap every screen height, e.g. offsetY 400
        // with viewHeight 208 gives 100, with a second copy starting at -108.
        int scroll = offsetY / 4 % viewHeight;
        drawLaneFill(scroll, laneData, 61142, 6291431);
        drawLaneWaves(scroll, laneData, 61142, 6291431);
        // At zero scroll the start is 0 and one copy is drawn; otherwise the copy one screen
        // height above covers the top.
        if (offsetY != 0) {
            drawLaneFill(scroll - viewHeight, laneData, 61142, 6291431);
            drawLaneWaves(scroll - viewHeight, laneData, 61142, 6291431);
        }
    }

    private void drawLaneFill(int startHeight, int[][] laneData, int waterColor, int foamColor) {
        int laneY = startHeight;
        for (int i = 0; i < 5; i++) {
            // Even bands take the first colour and odd bands the second, so neighbouring bands
            // always contrast.
            if (i % 2 == 0) {
                graphics.setColor(waterColor);
            } else {
                graphics.setColor(foamColor);
            }
            graphics.fillRect(0, laneY, viewWidth, laneData[i][0]);
            laneY += laneData[i][0];
        }
    }

    private void drawLaneWaves(int startHeight, int[][] laneData, int waterColor, int foamColor) {
        int laneY = startHeight;
        for (int i = 0; i < 5; i++) {
            if (i % 2 == 0) {
                graphics.setColor(waterColor);
            } else {
                graphics.setColor(foamColor);
            }
            if (laneData[i][1] != 0) {
                // Each triangle is 144 wide and starts at 16 plus a quarter of offsetX; a negative
                // height makes it point upward into the band above.
                drawTriangle(16 + offsetX / 4, laneY, 144, laneData[i][1]);
            }
            laneY += laneData[i][0];
            if (laneData[i][3] != 0) {
                drawTriangle(16 + offsetX / 4, laneY, 144, laneData[i][3]);
            }
        }
    }

    private void drawTriangle(int x, int y, int width, int height) {
        // The right angle is at the top-right corner: the top edge runs from x to x + width, and
        // the third vertex lies height pixels below or above the right end.
        graphics.fillTriangle(x, y, x + width, y, x + width, y + height);
    }
}
