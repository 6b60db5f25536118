import javax.microedition.lcdui.Graphics;

//  Board scene: striped band with edge sprites and scrolling waves
final class BoardScene extends DrawableLayer {
    SpriteSheet sprites = new SpriteSheet(GameUtil.loadResource(60, true));
    // Waves drawn below the band
    ItemQueue waves;

    public BoardScene() {
        viewWidth = GameUtil.screenWidth;
        viewHeight = GameUtil.screenHeight;
    }

    final void reset() {
        offsetX = 0;
        offsetY = 0;
        populate();
    }

    final void step() {
    }

    final void paint(Graphics g, int screenX, int screenY) {
        graphics = g;
        offsetX = screenX;
        offsetY = screenY;
        drawBand();
        drawWaves();
    }

    //  Draw the band strips and edge sprites
    private void drawBand() {
        graphics.setColor(47871);
        graphics.fillRect(0, offsetY, viewWidth, 57);
        graphics.setColor(55551);
        graphics.fillRect(0, 63 + offsetY, viewWidth, 63);
        sprites.drawFrameModules(graphics, 10, 7 + offsetX, 69 + offsetY);
        sprites.drawFrameModules(graphics, 10, 176 + offsetX, 69 + offsetY);
        for (int i = 0; i < 12; i++) {
            sprites.drawFrameModules(graphics, 0, -14 + i * 18 + offsetX - 1, 57 + offsetY);
        }
        // Edge sprites at x 0 and 146, raised 8 pixels above the strip row.
        sprites.drawFrameModules(graphics, 9, 0 + offsetX, 69 + offsetY - 8);
        sprites.drawFrameModules(graphics, 9, 146 + offsetX, 69 + offsetY - 8);
    }

    private void populate() {
        waves = new ItemQueue();
        // Waves are configured before the first one is created, so the loop below starts from this
        // setting.
        Wave.configure(120, sprites, 1);
        // Keeps adding waves until Wave.nextBaseY plus offsetY reaches the screen height; it ends
        // only if creating a Wave advances Wave.nextBaseY.
        while (Wave.nextBaseY + offsetY < viewHeight) {
            waves.add(new Wave());
        }
    }

    //  Draw waves and clean up off-screen ones
    private void drawWaves() {
        // At most one wave is added per paint.
        if (Wave.nextBaseY + offsetY < viewHeight) {
            waves.add(new Wave());
        }
        waves.rewind();
        Wave w;
        while (waves.hasNext()) {
            w = (Wave) waves.next();
            // A wave whose draw returns false is removed from the queue.
            if (!w.draw(graphics, offsetX - 9, offsetY)) {
                waves.remove();
            }
        }
    }
}
