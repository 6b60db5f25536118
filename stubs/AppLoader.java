import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the "more games" promotion portal, an outside ad service that is not rebuilt. It
 * reports itself not enabled, so the main menu leaves its item out; the other members do nothing
 * but let the callers run.
 */
final class AppLoader {
    static void init(MIDlet midlet, Canvas canvas, int width, int height) {
    }

    static boolean isEnabled() {
        return false;
    }

    static int getVariant() {
        return 0;
    }

    static void open(String loadingText, int mode) {
    }

    /**
     * Reports the portal finished, so the caller returns to its menu at once.
     */
    static boolean handleKey(int action) {
        return true;
    }

    static void paint(Graphics g) {
    }

    static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }
}
