import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the GameView once and shows it; pause and destroy hand on to the view.
 * display is the shown GameView, which paint asks isShown().
 */
public final class GameMidlet extends MIDlet {
    static GameView display;

    protected void startApp() {
        // startApp runs again after every pause, so the view is built only once and keeps its
        // state.
        if (display == null) {
            display = new GameView(this);
        }
        // The same view is shown again on resume.
        Display.getDisplay(this).setCurrent(display);
    }

    protected void pauseApp() {
        if (display != null) {
            display.hideNotify();
        }
    }

    /**
     * Releases as GameView.exitGame does, without notifyDestroyed: the MIDlet is already being
     * destroyed.
     */
    protected void destroyApp(boolean unconditional) {
        GameUtil.releaseResources();
        SoundManager.unload();
    }
}
