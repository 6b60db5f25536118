import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the GameView once and shows it; pause and destroy hand on to the view.
 * view is the shown GameView, which paint asks isShown().
 */
public final class GameMidlet extends MIDlet {
    static GameView view;

    protected void startApp() {
        if (view == null) {
            view = new GameView(this);
        }
        Display.getDisplay(this).setCurrent(view);
    }

    protected void pauseApp() {
        if (view != null) {
            view.hideNotify();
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
