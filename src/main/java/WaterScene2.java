/*
 * Paints a layered backdrop: rows of sheet frames, a water body with a light-to-blue gradient,
 * three red arcs, and two rows of yellow ellipses with generated glow images over them. All sizes
 * come from the screen size at class load, and cameraY shifts most layers vertically. The glow
 * image is built once in the constructor. reset and step do nothing, so paint is where the sheet
 * animations advance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaterScene2 extends DrawableLayer {

    /**
     * On a screen 320 pixels tall, skyHeight is 224, waterHeight is 96 and gradientHeight is 9,
     * because each integer division truncates (9.6 becomes 9).
     */
    public static final int skyHeight = GameUtil.screenHeight * 70 / 100;
    public static final int waterHeight = GameUtil.screenHeight - skyHeight;
    public static final int gradientHeight = waterHeight * 10 / 100;
    public static final int arcBaseY = skyHeight - ((GameUtil.screenHeight * 16) / 100);
    public static final int arcSpacing = (GameUtil.screenHeight * 5) / 100;
    public static final int arcHeight = (GameUtil.screenHeight * 3) / 100;
    public static final int stripY = (GameUtil.screenHeight * 13) / 100;
    public static final int ballTop = (GameUtil.screenHeight * 19) / 100;
    public static final int ballWidth = (GameUtil.screenWidth * 13) / 100;
    public static final int ballHeight = (GameUtil.screenHeight * 10) / 100;
    public static final int lineSpacing = (GameUtil.screenWidth * 13) / 100;
    Image bubbleImage;
    public static final int cloudY = (GameUtil.screenHeight * 53) / 100;

    public WaterScene2() {
        super.sheet = new SpriteSheet(GameUtil.loadResource(40, true));
        super.sheet.initAnims(0, 4, true);
        viewWidth = GameUtil.screenWidth;
        viewHeight = GameUtil.screenHeight;
        // The glow buffer is square with sides of twice ballWidth. The index py + px * bubbleW
        // treats py as the column, which only works because width and height match.
        int bubbleW = ballWidth * 2;
        int bubbleH = ballWidth * 2;
        int[] bubblePixels = new int[bubbleW * bubbleH];
        // Builds a round glow sprite from concentric rings of rising alpha
        for (int py = 0; py < bubbleW; py++) {
            for (int px = 0; px < bubbleH; px++) {
                int curColor = 0x00ffff99;
                short alpha = 0;
                // Ring radii shrink by step from half the width. For example, bubbleW 62 gives a
                // half of 31 and a step of 2, so the radii are 31, 29 and so on. When the half is
                // below 15, step is 0 and every try uses the same radius.
                int step = (bubbleW >> 1) / 15;
                int radius = 0;
                for (; radius < 15; radius++) {
                    // Each true result from GameUtil.plotRing raises alpha by 0x10, so the next
                    // ring is tried with a more opaque yellow; the first false ends the search for
                    // this pixel.
                    if (GameUtil.plotRing(py, px, (bubbleW >> 1) - radius * step, bubbleW, bubbleW >> 1, bubbleH >> 1, bubblePixels, curColor)) {
                        alpha += 0x10;
                        if (alpha > 244) {
                            alpha = 244;
                        }
                        curColor = alpha << 24 | 0xff << 16 | 0xff << 8 | 0x99;
                    } else if (radius == 0) {
                        bubblePixels[py + px * bubbleW] = 0;
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        bubbleImage = Image.createRGBImage(bubblePixels, bubbleW, bubbleH, true);
    }

    final void reset() {
    }

    final void step() {
    }

    final void paint(Graphics g, int cameraX, int cameraY) {
        // Resets the clip to the whole view and clears it to black, then draws the layers back to
        // front, so later calls overdraw earlier ones.
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);

        drawClouds(g, cameraY);
        drawGround(g, cameraY);
        drawSun(g, cameraY);
        drawWater(g,cameraY);
        drawBalls(g,cameraY);
    }

    private void drawClouds(Graphics g, int cameraY) {
        int cloudX = 5;
        int cloudCount = viewWidth / 35 + 1;
        for (int layer = 1; layer < 4; layer++) {
            super.sheet.setPaletteIndex(layer);
            for (int col = 0; col < cloudCount; col++) {
                super.sheet.drawFrameModules(g, GameUtil.randomInt(0, 1), col * 35 + cloudX, skyHeight - 30 + layer * 5 + cameraY, 0, 0, 0);
            }
            // The layers draw at x offsets 5, 10 and 0: after layer 1 the offset doubles to 10,
            // after layer 2 it cancels to 0, and doubling 0 leaves 0.
            cloudX += (layer % 2 == 0 ? -1 : 1) * cloudX;
        }
        // Roughly one paint in twenty-one flashes the glow at a random x and a random y near
        // cloudY. Subtracting half its size centres it there, and it ignores cameraY.
        if (GameUtil.randomInt(0, 20) == 1) {
            g.drawImage(bubbleImage, GameUtil.randomInt(0, viewWidth) - (bubbleImage.getWidth() >> 1), GameUtil.randomInt(cloudY, cloudY + 15) - (bubbleImage.getHeight() >> 1), 0);
        }
    }

    private void drawGround(Graphics g, int cameraY) {
        super.sheet.advanceAnim(0);
        super.sheet.advanceAnim(1);
        int tileCount = viewWidth / 40 + 1;
        super.sheet.setPaletteIndex(0);
        // col also steps inside the loop, so each pass draws a frame 0 and frame 1 pair. With
        // viewWidth 240, tileCount is 7 and the pairs land at x 0/40, 80/120, 160/200 and 240/280.
        for (int col = 0; col < tileCount; col++) {
            super.sheet.drawFrameModules(g, 0, col * 40, skyHeight - 10 + cameraY);
            col++;
            super.sheet.drawFrameModules(g, 1, col * 40, skyHeight - 10 + cameraY);
        }
        // The 0x55000000 band covers the 90 pixels above skyHeight and does not move with cameraY.
        GameUtil.fillAlphaRect(g, 0x55000000, 0, skyHeight - 90, viewWidth, 90);
    }

    private void drawSun(Graphics g, int cameraY) {
        super.sheet.advanceAnim(4);
        super.sheet.drawFrameModules(g, 4, viewWidth >> 1, skyHeight - 6 + cameraY);
    }

    private void drawWater(Graphics g, int cameraY) {
        g.setColor(0, 0, 180);
        g.fillRect(0, skyHeight + gradientHeight + cameraY, viewWidth, waterHeight);
        // shade spreads 180 across the band. A gradientHeight of 9 gives a shade of 20, so the top
        // row (i = 9) is (180, 180, 180) and the row at skyHeight + 9 is (0, 0, 180).
        int shade = 180 / gradientHeight;
        for (int i = gradientHeight; i >= 0; i--) {
            g.setColor(i * shade, i * shade, 180);
            g.fillRect(0, skyHeight + gradientHeight - i + cameraY, viewWidth, 1);
        }

        int arcY = arcBaseY + cameraY;
        g.setColor(0xff0000);
        // A start of 180 with an extent of 180 traces the lower half of the ellipse. Each arc gets
        // a darker copy one pixel lower, and the three arcs step down by arcSpacing.
        g.drawArc(0, arcY, viewWidth, arcHeight, 180, 180);
        g.setColor(0x880000);
        g.drawArc(0, arcY + 1, viewWidth, arcHeight, 180, 180);
        arcY += arcSpacing;

        g.setColor(0xff0000);
        g.drawArc(0, arcY, viewWidth, arcHeight, 180, 180);
        g.setColor(0x880000);
        g.drawArc(0, arcY + 1, viewWidth, arcHeight, 180, 180);
        arcY += arcSpacing;

        g.setColor(0xff0000);
        g.drawArc(0, arcY, viewWidth, arcHeight, 180, 180);
        g.setColor(0x880000);
        g.drawArc(0, arcY + 1, viewWidth, arcHeight, 180, 180);
    }

    private void drawBalls(Graphics g, int cameraY) {
        int ballY = ballTop + cameraY;
        int lineY = ballTop + (ballHeight >> 1) + cameraY;
        g.setColor(0x444444);
        g.fillRect(0, lineY, viewWidth, 3);

        // The ellipses in the ballTop row are narrower than ballWidth by 3% of the view width and
        // shorter than ballHeight by 2% of the view height, centred at one third and two thirds of
        // the width.
        int upperW = ballWidth - (viewWidth * 3) / 100;
        int upperH = ballHeight - (viewHeight * 2) / 100;

        int leftX = viewWidth / 3 - (upperW >> 1);
        int rightX = viewWidth / 3 * 2 - (upperW >> 1);

        int stripYPos = stripY + (upperH >> 1) + cameraY;
        g.setColor(0x777777);
        g.fillRect(0, stripYPos, viewWidth, 5);

        // Starting one spacing left of the edge and adding two extra lines covers the full width.
        // Each line is six 1-pixel strokes side by side, and each stroke runs 25 pixels to the
        // right.
        int startX = -lineSpacing;
        int lineCount = viewWidth / lineSpacing + 2;
        g.setColor(0x555555);
        for (int line = 0; line < lineCount; line++) {
            for (int offset = 0; offset < 6; offset++) {
                g.drawLine(startX + offset + line * lineSpacing, ballTop + (ballHeight >> 1), startX + offset + line * lineSpacing + 25, stripY + (ballHeight >> 1) + 2);
            }
        }

        // Each ellipse is a darker fill with a lighter fill inset by 2 pixels, which leaves a
        // 2-pixel rim.
        g.setColor(0xBBBB00);
        g.fillArc(leftX, ballY, upperW, upperH, 0, 360);
        g.setColor(0xFFFF00);
        g.fillArc(leftX + 2, ballY + 2, upperW - 4, upperH - 4, 0, 360);

        g.setColor(0xBBBB00);
        g.fillArc(rightX, ballY, upperW, upperH, 0, 360);
        g.setColor(0xFFFF00);
        g.fillArc(rightX + 2, ballY + 2, upperW - 4, upperH - 4, 0, 360);

        ballY = stripY + cameraY;

        leftX = viewWidth / 4 - (ballWidth >> 1);
        int midX = viewWidth / 4 * 2 - (ballWidth >> 1);
        int rightX2 = viewWidth / 4 * 3 - (ballWidth >> 1);

        g.setColor(0xEEEE00);
        g.fillArc(leftX, ballY, ballWidth, ballHeight, 0, 360);
        g.setColor(0xFFFF77);
        g.fillArc(leftX + 2, ballY + 2, ballWidth - 4, ballHeight - 4, 0, 360);

        g.setColor(0xF3F300);
        g.fillArc(midX, ballY, ballWidth, ballHeight, 0, 360);
        g.setColor(0xFFFF77);
        g.fillArc(midX + 2, ballY + 2, ballWidth - 4, ballHeight - 4, 0, 360);

        g.setColor(0xF3F300);
        g.fillArc(rightX2, ballY, ballWidth, ballHeight, 0, 360);
        g.setColor(0xFFFF77);
        g.fillArc(rightX2 + 2, ballY + 2, ballWidth - 4, ballHeight - 4, 0, 360);

        // The glow images are twice ballWidth wide, so subtracting ballWidth from each ellipse's
        // centre x centres them horizontally. Their top sits half a ballHeight above the row.
        g.drawImage(bubbleImage, viewWidth / 3 - ballWidth, ballTop - (ballHeight >> 1) + cameraY, 0);
        g.drawImage(bubbleImage, viewWidth / 3 * 2 - ballWidth, ballTop - (ballHeight >> 1) + cameraY, 0);

        g.drawImage(bubbleImage, viewWidth / 4 - ballWidth, stripY - (ballHeight >> 1) + cameraY, 0);
        g.drawImage(bubbleImage, viewWidth / 4 * 2 - ballWidth, stripY - (ballHeight >> 1) + cameraY, 0);
        g.drawImage(bubbleImage, viewWidth / 4 * 3 - ballWidth, stripY - (ballHeight >> 1) + cameraY, 0);
    }
}
