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
        palette = new SpriteSheet(GameUtil.loadResource(62, true));
        scrollX = GameUtil.screenWidth;
        scrollY = GameUtil.screenHeight;
        cloudXA = GameUtil.randomInt(40, 80);
        cloudXB = GameUtil.randomInt(140, 190);
        cloudXC = GameUtil.randomInt(70, 130);
        arcXA = GameUtil.randomInt(-40, 80);
        arcXB = GameUtil.randomInt(140, 190);
        arcXC = GameUtil.randomInt(70, 130);
        balloonX = GameUtil.randomInt(-70, scrollX + 80);
        balloonY = scrollY + 10 + 80;
    }

    final void reset() {
        buildLayers();
        // Zero makes the next paint draw the background and clouds.
        priority = 0;
    }

    final void step() {
        // Each cloud shape moves 9 per step and each arc 3, so the layers drift upward at
        // different speeds.
        cloudOffsetA -= 9;
        cloudOffsetB -= 9;
        cloudOffsetC -= 9;
        arcYA -= 3;
        arcYB -= 3;
        arcYC -= 3;
        // Balloons rise 54 per step, far faster than the clouds.
        balloonY -= 54;
    }

    final void paint(Graphics g, int screenX, int screenY) {
        graphics = g;
        // Paint alternates. Even calls clear the screen and draw clouds, odd calls add the
        // balloons on top, so balloons only show on every second frame.
        if (priority == 0) {
            effect.setOffset(0, 0);
            g.setColor(9558527);
            g.fillRect(0, 0, scrollX, scrollY);
            drawClouds();
            priority++;
        } else {
            drawBalloons();
            priority = 0;
        }
    }

    //  Draw cloud layer
    // Clouds wrap vertically and respawn with random X
    private void drawClouds() {
        graphics.setColor(11395839);
        // Once a shape's top edge is more than 10 pixels above the screen, it restarts just below
        // the bottom at a new random x.
        if (40 + arcYA < -10) {
            arcYA = scrollY + 10 - 40;
            arcXA = GameUtil.randomInt(-40, 80);
        }
        if (40 + cloudOffsetA < -10) {
            cloudOffsetA = scrollY + 10 - 40;
            cloudXA = GameUtil.randomInt(40, 80);
        }
        if (140 + arcYB < -10) {
            arcYB = scrollY + 10 - 140;
            arcXB = GameUtil.randomInt(140, 190);
        }
        if (140 + cloudOffsetB < -10) {
            cloudOffsetB = scrollY + 10 - 140;
            cloudXB = GameUtil.randomInt(140, 190);
        }
        if (250 + arcYC < -10) {
            arcYC = scrollY + 10 - 250;
            arcXC = GameUtil.randomInt(70, 130);
        }
        if (250 + cloudOffsetC < -10) {
            cloudOffsetC = scrollY + 10 - 250;
            cloudXC = GameUtil.randomInt(70, 130);
        }
        graphics.fillArc(arcXA, 40 + arcYA, 152, 23, 0, 360);
        graphics.fillArc(arcXC, 250 + arcYC, 152, 23, 0, 360);
        graphics.fillArc(arcXB, 140 + arcYB, 152, 23, 0, 360);
        palette.drawFrameModules(graphics, 0, cloudXA, 40 + cloudOffsetA);
        palette.drawFrameModules(graphics, 5, cloudXB, 140 + cloudOffsetB);
        palette.drawFrameModules(graphics, 5, cloudXC, 250 + cloudOffsetC);
    }

    //  Draw balloon cluster (4 images)
    // Y-axis scrolling with wrap
    private void drawBalloons() {
        // Balloons wrap only after rising three screen heights above the top, which leaves a long
        // gap before they reappear.
        if (balloonY < -(scrollY * 3)) {
            balloonY = scrollY + 10 + 80;
            balloonX = GameUtil.randomInt(-70, scrollX);
        } else {
            graphics.drawImage(balloonImage, balloonX, balloonY, 0);
            // The cluster is four copies at fixed offsets: two level and two 30 pixels lower.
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
        effect = new TileLayer(5, 2, true, layerIds, 2);
        effect.setFrames(palette, firstFrames, secondFrames, offsetsX, sizes, steps);
        effect.setStartArea(0, 20, scrollX, 170);
        effect.setEndArea(0, 20, scrollX, 170);
        effect.setBounds(0, 0, scrollX, scrollY);
        effect.init();
        // 130 x 130 = 16900 pixels, one circle shaded per pixel.
        int[] pixels = new int[16900];
        for (int i = 0; i < 130; i++) {
            for (int j = 0; j < 130; j++) {
                GameUtil.plotRing(i, j, 65, 130, 65, 65, pixels, 1442708479);
            }
        }
        // true keeps the alpha channel, so the shaded circle blends over the clouds.
        balloonImage = Image.createRGBImage(pixels, 130, 130, true);
    }
}
