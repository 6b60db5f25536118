import javax.microedition.lcdui.Graphics;

//  Board scene: striped band with edge sprites and scrolling waves
final class BoardScene extends DrawableLayer {
    SpriteSheet hudSprites = new SpriteSheet(GameUtil.loadResource(60, true));
    // Waves drawn below the band
    ItemQueue objects;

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
        drawHud();
        drawEntities();
    }

    //  Draw the band strips and edge sprites
    private void drawHud() {
        graphics.setColor(47871);
        graphics.fillRect(0, offsetY, viewWidth, 57);
        graphics.setColor(55551);
        graphics.fillRect(0, 63 + offsetY, viewWidth, 63);
        hudSprites.drawFrameModules(graphics, 10, 7 + offsetX, 69 + offsetY);
        hudSprites.drawFrameModules(graphics, 10, 176 + offsetX, 69 + offsetY);
        for (int i = 0; i < 12; i++) {
            hudSprites.drawFrameModules(graphics, 0, -14 + i * 18 + offsetX - 1, 57 + offsetY);
        }
        // Edge sprites at x 0 and 146, raised 8 pixels above the strip row.
        hudSprites.drawFrameModules(graphics, 9, 0 + offsetX, 69 + offsetY - 8);
        hudSprites.drawFrameModules(graphics, 9, 146 + offsetX, 69 + offsetY - 8);
    }

    private void populate() {
        objects = new ItemQueue();
        // Waves are configured before the first one is created, so the loop below starts from this
        // setting.
        Wave.configure(120, hudSprites, 1);
        // Keeps adding waves until Wave.scrollX plus offsetY reaches the screen height; it ends
        // only if creating a Wave advances Wave.scrollX.
        while (Wave.scrollX + offsetY < viewHeight) {
            objects.add(new Wave());
        }
    }

    //  Draw waves and clean up off-screen ones
    private void drawEntities() {
        Wave newWave = null;
        // At most one wave is added per paint.
        if (Wave.scrollX + offsetY < viewHeight) {
            newWave = new Wave();
            objects.add(newWave);
        }
        objects.rewind();
        Wave w;
        while (objects.hasNext()) {
            w = (Wave) objects.next();
            // A wave whose draw returns false is removed from the queue.
            if (!w.draw(graphics, offsetX - 9, offsetY)) {
                objects.remove();
            }
        }
    }
}
