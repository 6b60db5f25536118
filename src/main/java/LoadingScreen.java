/**
 * Builds the next screen on a background thread while this screen draws a loading label. The
 * thread's run stores the new screen in subScreen. The next update sees it and calls setState(1),
 * which records the previous and current screen ids and installs the new screen as
 * GameView.currentScreen. For ids below 12 it also calls onStart, stopMenuSounds and resetCheats.
 * Clearing the static loading flag lets Screen.paintScreen draw soft keys again.
 */
final class LoadingScreen extends Screen implements Runnable {
    public LoadingScreen(boolean keyRepeat, int screen) {
        setSoftKeys(4, 4);
        loading = true;
        this.keyRepeat = keyRepeat;
        nextScreen = screen;
        setState(0);
        resetInput();
        loaded = 0;
        loadThread = null;
        loadThread = new Thread(this);
        loadThread.start();
    }

    final void handleKeys() {
    }

    public void run() {
        // The loaded flag keeps a second run from building the screen again.
        if (loaded == 0) {
            subScreen = null;
            subScreen = GameView.createScreen(nextScreen);
            loaded = 1;
        }
    }

    final void release(int mode) {
        if (mode == 1) {
            loadThread = null;
            System.gc();
        }
    }

    final void setState(int s) {
        stage = s;
        if (s == 0) {
            panelWidth = 180;
            panelHeight = 150;
            panelX = centerX - (panelWidth >> 1);
            textRenderer.clearLayoutCache();
            setSoftKeys(0, 4);
        }
        else if (s == 1) {
            SaveData.previousScreen = SaveData.currentScreen;
            SaveData.currentScreen = nextScreen;
            GameView.currentScreen = subScreen;
            if (SaveData.currentScreen < 12) {
                GameView.currentScreen.onStart();
                stopMenuSounds(SaveData.currentScreen);
                CheatScreen.resetCheats();
            }
            loading = false;
            release(1);
        }
    }

    final void update() {
        // subScreen is written by the loader thread; the first tick that finds it set installs the
        // new screen.
        if (subScreen != null) {
            setState(1);
        }
    }

    final void render() {
        textRenderer.clearLayoutCache();
        fillBackground(0, 0, screenWidth, screenHeight, false, true);
        if (stage == 1) {
            textRenderer.drawIndexedText(graphics, 41, centerX, labelY, 17);
            drawSpinner(panelX + (panelWidth >> 1) , labelY - 15);
        } else {
            textRenderer.drawIndexedText(graphics, 40, centerX, labelY, 17);
        }
    }

    /**
     * Eight dots on a circle of radius 8; the lit one moves on with tickCount.
     */
    private static void drawSpinner(int x, int y) {
        for (int i = 0; i < 8; i++) {
            // tickCount wraps at 10, so after dots 0 to 7 are lit in turn, dots 0 and 1 light
            // again before the cycle restarts.
            graphics.setColor(i == tickCount % 8 ? 0xFFFFFF : 0x808080);
            graphics.fillRect(projectX(x, i * 45, 8) - 1, projectY(y, i * 45, 8) - 1, 3, 3);
        }
    }

    Thread loadThread;
    int nextScreen;
    int labelY = screenHeight - 23;
    int panelWidth = 0;
    int panelHeight = 0;
    int panelX = 0;
    int stage = 0;
    static boolean loading;
    int loaded = 0;
}
