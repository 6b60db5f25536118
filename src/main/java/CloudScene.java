/*
 * Paints a sky with ovals, clouds and a cluster of translucent circles. step moves the clouds and
 * ovals up by a fixed amount on each call and moves the cluster faster. paint alternates two
 * passes through paintPass: one call fills the sky and draws the ovals and clouds, and the next
 * call draws only the cluster. Any element that scrolls off the top is moved back below the screen
 * with a new random X. reset must run before paint, since it builds the tile layer and the circle
 * image that drawBalloons uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Cloud scene; clouds and balloons are drawn on alternating frames
final class CloudScene extends DrawableLayer {
    int cloudOffsetA;
    int cloudOffsetB;
    int cloudOffsetC;
    int arcYA;
    int arcYB;
    int arcYC;
    int balloonY;
    int cloudXA;
    int cloudXB;
    int cloudXC;
    int arcXC;
    int arcXA;
    int arcXB;
    int balloonX;
    Image balloonImage;

    public CloudScene() {
        sheet = new SpriteSheet(GameUtil.loadResource(62, true));
        viewWidth = GameUtil.screenWidth;
        viewHeight = GameUtil.screenHeight;
        cloudXA = GameUtil.randomInt(40, 80);
        cloudXB = GameUtil.randomInt(140, 190);
        cloudXC = GameUtil.randomInt(70, 130);
        arcXA = GameUtil.randomInt(-40, 80);
        arcXB = GameUtil.randomInt(140, 190);
        arcXC = GameUtil.randomInt(70, 130);
        balloonX = GameUtil.randomInt(-70, viewWidth + 80);
        balloonY = viewHeight + 10 + 80;
    }

    final void reset() {
        buildLayers();
        paintPass = 0;
    }

    final void step() {
        // Clouds rise 9 pixels and ovals 3 pixels per step, while the cluster rises 54, so the
        // layers move at different speeds.
        cloudOffsetA -= 9;
        cloudOffsetB -= 9;
        cloudOffsetC -= 9;
        arcYA -= 3;
        arcYB -= 3;
        arcYC -= 3;
        balloonY -= 54;
    }

    final void paint(Graphics g, int screenX, int screenY) {
        graphics = g;
        // paintPass toggles between 0 and 1, so the sky and clouds pass and the cluster pass run
        // on alternate paint calls.
        if (paintPass == 0) {
            tileLayer.setOffset(0, 0);
            g.setColor(9558527);
            g.fillRect(0, 0, viewWidth, viewHeight);
            drawClouds();
            paintPass++;
        } else {
            drawBalloons();
            paintPass = 0;
        }
    }

    //  Draw cloud layer
    // Clouds wrap vertically and respawn with random X
    private void drawClouds() {
        graphics.setColor(11395839);
        // Each element is drawn at a fixed base Y (40, 140 or 250) plus its offset; once that sum
        // is more than 10 pixels above the top, the offset is reset so the element reappears 10
        // pixels below the bottom, e.g. with a viewHeight of 208 the A offset becomes 178 and it
        // draws at 218.
        if (40 + arcYA < -10) {
            arcYA = viewHeight + 10 - 40;
            arcXA = GameUtil.randomInt(-40, 80);
        }
        if (40 + cloudOffsetA < -10) {
            cloudOffsetA = viewHeight + 10 - 40;
            cloudXA = GameUtil.randomInt(40, 80);
        }
        if (140 + arcYB < -10) {
            arcYB = viewHeight + 10 - 140;
            arcXB = GameUtil.randomInt(140, 190);
        }
        if (140 + cloudOffsetB < -10) {
            cloudOffsetB = viewHeight + 10 - 140;
            cloudXB = GameUtil.randomInt(140, 190);
        }
        if (250 + arcYC < -10) {
            arcYC = viewHeight + 10 - 250;
            arcXC = GameUtil.randomInt(70, 130);
        }
        if (250 + cloudOffsetC < -10) {
            cloudOffsetC = viewHeight + 10 - 250;
            cloudXC = GameUtil.randomInt(70, 130);
        }
        graphics.fillArc(arcXA, 40 + arcYA, 152, 23, 0, 360);
        graphics.fillArc(arcXC, 250 + arcYC, 152, 23, 0, 360);
        graphics.fillArc(arcXB, 140 + arcYB, 152, 23, 0, 360);
        sheet.drawFrameModules(graphics, 0, cloudXA, 40 + cloudOffsetA);
        sheet.drawFrameModules(graphics, 5, cloudXB, 140 + cloudOffsetB);
        sheet.drawFrameModules(graphics, 5, cloudXC, 250 + cloudOffsetC);
    }

    //  Draw balloon cluster (4 images)
    // Y-axis scrolling with wrap
    private void drawBalloons() {
        // The cluster keeps rising until it is three screen heights above the top, which leaves a
        // gap before it re-enters 90 pixels below the bottom; nothing is drawn on the call that
        // wraps it.
        if (balloonY < -(viewHeight * 3)) {
            balloonY = viewHeight + 10 + 80;
            balloonX = GameUtil.randomInt(-70, viewWidth);
        } else {
            // Four copies form the cluster: one at the anchor, two 50 pixels to each side and 30
            // lower, and one 100 pixels to the left.
            graphics.drawImage(balloonImage, balloonX, balloonY, 0);
            graphics.drawImage(balloonImage, balloonX - 50, balloonY + 30, 0);
            graphics.drawImage(balloonImage, balloonX + 50, balloonY + 30, 0);
            graphics.drawImage(balloonImage, balloonX - 100, balloonY, 0);
        }
    }

    // Build tile layer and the translucent balloon image
    private void buildLayers() {
        int[] firstFrames = {1, 2};
        int[] secondFrames = {-1, 3};
        int[] offsetsX = {-1, -1};
        int[] sizes = {100, 100, -1};
        int[] steps = {1, 0};
        int[] layerIds = {1, 1};
        tileLayer = new TileLayer(5, 2, true, layerIds, 2);
        tileLayer.setFrames(sheet, firstFrames, secondFrames, offsetsX, sizes, steps);
        tileLayer.setStartArea(0, 20, viewWidth, 170);
        tileLayer.setEndArea(0, 20, viewWidth, 170);
        tileLayer.setBounds(0, 0, viewWidth, viewHeight);
        tileLayer.init();
        // The 130 by 130 pixel buffer (16900 entries) is filled point by point through
        // GameUtil.plotRing around the centre 65,65, and createRGBImage keeps its alpha because
        // processAlpha is true.
        int[] pixels = new int[16900];
        for (int i = 0; i < 130; i++) {
            for (int j = 0; j < 130; j++) {
                GameUtil.plotRing(i, j, 65, 130, 65, 65, pixels, 1442708479);
            }
        }
        balloonImage = Image.createRGBImage(pixels, 130, 130, true);
    }
}
