import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: runs the GloftRRR3 MIDlet in MicroEmulator without a window (in-memory record
 * stores) and steps GameView one frame at a time instead of on its own timer.
 */
final class Phone {
    static GameView view;
    static Graphics graphics;

    static void start() {
        if (view != null) {
            return;
        }
        // The view's own loop only paints once; the tests paint each frame themselves.
        GameView.frameDelay = Integer.MAX_VALUE;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GloftRRR3"});
        view = (GameView) GloftRRR3.display;
        graphics = Image.createImage(176, 205).getGraphics();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.paint(graphics);
        }
    }

    static void press(int key) {
        view.keyPressed(key);
        view.keyReleased(key);
        frames(1);
    }

    /** Steps frames until the current screen is the given id, at most limit frames. */
    static boolean until(int screenId, int limit) {
        for (int i = 0; i < limit; i++) {
            if (GameView.currentScreen != null && GameView.currentScreen.screenId == screenId) {
                return true;
            }
            frames(1);
        }
        return false;
    }
}
