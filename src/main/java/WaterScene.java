/*
 * Draws the water stage background on each paint. First come five alternating-colour bands with
 * triangular edges that scroll at a quarter of the scroll. Next a tile layer moves at half the
 * scroll. Last comes a row of frame-5 tiles along the bottom. paint stores the graphics and scroll
 * in the shared fields that every helper reads, so the helpers work only when called from paint.
 * reset zeroes the scroll and builds the tile layer, and it must run before the first paint.
 */
import javax.microedition.lcdui.Graphics;

//  Water background: striped wave lanes, a tile layer and a row of tiles at the bottom.
final class WaterScene extends DrawableLayer {
    // Number of wave lanes drawn
    int rowCount;

    public WaterScene() {
        sheet = new SpriteSheet(GameUtil.loadResource(48, true));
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
        offsetX = screenX;
        offsetY = screenY;
        tileLayer.setOffset(screenX / 2, screenY / 2);
        drawWaterLanes();
        tileLayer.paint(g);
        drawTiles();
    }

    // Draw tile row along the bottom
    private void drawTiles() {
        int tileWidth = sheet.getFrameWidth(5);
        // The row spans 231 pixels plus two spare tiles, e.g. a frame 22 pixels wide gives 231 /
        // 22 + 2 = 12 tiles.
        int tileCount = 231 / tileWidth + 2;
        int bottomY = viewHeight;
        for (int i = 0; i < tileCount; i++) {
            // The row sits at viewHeight + offsetY, 49 pixels left of offsetX, so it moves one to
            // one with the scroll, unlike the bands and the tile layer.
            sheet.drawFrameModules(graphics, 5, i * tileWidth - 21 + offsetX - 28, bottomY + offsetY);
        }
    }

    // Animated wave lanes
    // Each wave lane = flat area + triangular wave shapes
    // Data: {laneHeight, topWaveHeight, -, bottomWaveHeight, -}
    private void drawWaterLanes() {
        graphics.setColor(11395839);
        // Both lane helpers use rowCount as their loop bound and index laneData by it, so it must
        // not exceed the five rows in laneData.
        rowCount = 5;
        int[][] laneData = {
                {64, 0, 0, 0, 1},
                {44, -40, 0, 0, 0},
                {68, -6, 0, 0, 1},
                {79, -8, 0, 0, 0},
                {90, -41, 0, 0, 1}
        };
        int totalHeight = viewHeight;
        // Double modulo keeps the start in 0..totalHeight-1 even for a negative scroll, so the
        // first copy reaches the bottom edge and the copy above covers the top.
        int startHeight = (offsetY / 4 % totalHeight + totalHeight) % totalHeight;
        drawLaneFill(startHeight, laneData, 9558527, 11395839);
        drawLaneWaves(startHeight, laneData, 9558527, 11395839);
        // At zero scroll one copy is drawn; otherwise a second copy one screen height above fills
        // the top, e.g. offsetY -40 with viewHeight 208 gives a start of 198 and a second copy at
        // -10.
        if (offsetY != 0) {
            drawLaneFill(startHeight - totalHeight, laneData, 9558527, 11395839);
            drawLaneWaves(startHeight - totalHeight, laneData, 9558527, 11395839);
        }
    }

    //  Build tile layer
    private void buildLayers() {
        int[] firstFrames = {0, 2};
        int[] secondFrames = {1, 3};
        int[] offsetsX = {-1, -1};
        int[] sizes = {100, 100};
        int[] steps = {1, 0};
        int[] layerIds = {1, 2};
        tileLayer = new TileLayer(5, 1, true, layerIds, 1);
        tileLayer.setFrames(sheet, firstFrames, secondFrames, offsetsX, sizes, steps);
        tileLayer.setStartArea(0, 20, viewWidth, 296);
        tileLayer.setEndArea(0, 20, viewWidth, 296);
        tileLayer.setBounds(0, 0, viewWidth, viewHeight);
        tileLayer.init();
    }

    private void drawLaneFill(int startHeight, int[][] laneData, int waterColor, int foamColor) {
        int y = startHeight;
        for (int i = 0; i < rowCount; i++) {
            // Bands alternate between the two colours by index, and the wave triangles reuse the
            // same choice, so each triangle matches the band it starts from.
            if (i % 2 == 0) {
                graphics.setColor(waterColor);
            } else {
                graphics.setColor(foamColor);
            }
            graphics.fillRect(0, y, viewWidth, laneData[i][0]);
            y += laneData[i][0];
        }
    }

    private void drawLaneWaves(int startHeight, int[][] laneData, int waterColor, int foamColor) {
        int y = startHeight;
        for (int i = 0; i < rowCount; i++) {
            if (i % 2 == 0) {
                graphics.setColor(waterColor);
            } else {
                graphics.setColor(foamColor);
            }
            if (laneData[i][1] != 0) {
                // The triangle is 297 wide and starts at -36 plus a quarter of offsetX; a negative
                // height makes it rise from the band's top edge into the band above.
                drawTriangle(-36 + offsetX / 4, y, 297, laneData[i][1]);
            }
            y += laneData[i][0];
            if (laneData[i][3] != 0) {
                drawTriangle(-36 + offsetX / 4, y, 297, laneData[i][3]);
            }
        }
    }

    private void drawTriangle(int x, int y, int width, int height) {
        // The right angle is at the top-right corner, and the third vertex lies height pixels
        // below or above the right end.
        graphics.fillTriangle(x, y, x + width, y, x + width, y + height);
    }
}
