/*
 * Base for every screen: subclasses give setState, handleKeys, update, render and release, and may
 * override the empty hooks. processInput, tick and paintScreen either serve this screen (state 0)
 * or hand off to an overlaid subScreen (state 1). A sub-screen asks to close by setting its own
 * state to 2. screenId 1000 routes to the intro hooks and 1002 to the game-over hooks, and other
 * ids use handleKeys, update and render.
 */
import javax.microedition.lcdui.Canvas;

public abstract class Screen extends GameUtil {
    abstract void setState(int state);

    abstract void handleKeys();

    abstract void update();

    abstract void render();

    abstract void release(int mode);

    void updateEvents() {

    }

    void updateGameOver() {

    }

    void drawGameOver() {

    }

    void handleIntroKeys() {

    }

    void updateIntro() {

    }

    void drawIntro() {

    }

    void continueGame() {

    }

    void startNewGame() {

    }

    void onBack() {

    }

    void updateHint() {

    }

    void drawHint() {

    }

    void setLevel(int level) {

    }

    void onStart() {

    }

    void onLeave() {

    }

    /**
     * In state 1 the whole call is handed to the open sub-screen, which runs this same method on
     * itself.
     */
    final void processInput() {
        switch (state) {
            case 0: {
                // Without key repeat, keyDown is cleared as soon as the key is handled.
                if (!keyRepeat) {
                    keyDown = false;
                }
                // Every key handled here, on any screen but id 16, feeds the cheat sequence; a
                // complete match opens the cheat overlay as a sub-screen.
                if (SaveData.currentScreen != 16 && CheatScreen.matchCheatKey(keyCode)) {
                    openCheatScreen();
                }
                // On screens below 12, except id 1007, soft key 2 becomes -5 and soft key 1
                // becomes 126, and 126 then calls onBack before the normal dispatch.
                if (SaveData.currentScreen < 12 && screenId != 1007) {
                    if (getSoftKey() == 2) {
                        keyCode = -5;
                    } else if (getSoftKey() == 1) {
                        keyCode = 126;
                    }
                    switch (keyCode) {
                        case 126: {
                            keyDown = false;
                            onBack();
                            break;
                        }
                    }
                }
                // Id 1000 routes keys to handleIntroKeys and id 1002 drops them; every other id
                // uses handleKeys.
                switch (screenId) {
                    case 1000: {
                        keyDown = false;
                        handleIntroKeys();
                        break;
                    }
                    case 1002: {
                        keyDown = false;
                        break;
                    }
                    default: {
                        handleKeys();
                        break;
                    }
                }
                break;
            }
            case 1: {
                subScreen.processInput();
                break;
            }
        }
        // The star key also clears the message overlay.
        if (keyCode == Canvas.KEY_STAR) {
            Screen.message = "";
        }
    }

    /**
     * A new CheatScreen is built each time; its cheat fields are static, so they outlast it.
     */
    final void openCheatScreen() {
        state = 1;
        subScreen = new CheatScreen(false);
    }

    /**
     * Returns input, ticks and painting to this screen.
     */
    final void closeSubScreen() {
        subScreen.release(-1);
        subScreen = null;
        state = 0;
    }

    /**
     * The frame counters are static and shared: blinkFrame cycles 0 to 1, animFrame 0 to 2 and
     * tickCount 0 to 9, advanced by whichever screen's tick runs in state 0.
     */
    final void tick() {
        switch (state) {
            case 0: {
                blinkFrame += 1;
                if (blinkFrame == 2) {
                    blinkFrame = 0;
                }
                animFrame += 1;
                if (animFrame == 3) {
                    animFrame = 0;
                }
                tickCount += 1;
                if (tickCount == 10) {
                    tickCount = 0;
                }
                switch (screenId) {
                    case 1000: {
                        hintShowing = false;
                        updateIntro();
                        break;
                    }
                    case 1002: {
                        updateGameOver();
                        break;
                    }
                    default: {
                        // updateEvents runs before update, only on screens below 12 other than id
                        // 1007.
                        if (SaveData.currentScreen < 12 && screenId != 1007) {
                            updateEvents();
                        }
                        update();
                        break;
                    }
                }
                if (hintShowing) {
                    updateHint();
                }
                break;
            }
            case 1: {
                subScreen.tick();
                // A sub-screen that has set its state to 2 is closed in the same tick.
                switch (subScreen.state) {
                    case 2: {
                        closeSubScreen();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * screenId is swapped to 1001 or 1008 only around render, so the normal view is drawn under
     * the intro or game-over layer. It is then restored, because tick and processInput dispatch on
     * it.
     */
    final void paintScreen() {
        switch (screenId) {
            case 1000: {
                screenId = 1001;
                render();
                screenId = 1000;
                drawIntro();
                break;
            }
            case 1002: {
                // This cast assumes the current screen is a GameScreen3 whenever the game-over id
                // 1002 is used.
                if (null != subScreen && ((GameScreen3) GameView.currentScreen).stateTimer == 0) {
                    // While a sub-screen is open and stateTimer is 0, this screen draws nothing of
                    // its own; the sub-screen is still painted below.
                    break;
                }
                screenId = 1008;
                render();
                screenId = 1002;
                drawGameOver();
                break;
            }
            default: {
                render();
                break;
            }
        }
        if (hintShowing) {
            drawHint();
        }
        switch (state) {
            case 1: {
                subScreen.paintScreen();
                break;
            }
        }
        // Soft key labels are hidden while a LoadingScreen is still loading.
        if (SaveData.currentScreen < 12 && screenId != 1007 && !LoadingScreen.loading) {
            drawSoftKeys();
        }
        // Message text is drawn line by line; '|' separates the lines.
        if (Screen.message != null) {
            graphics.setColor(0xDD0000);
            int lineHeight = 15;
            String remaining = Screen.message;
            int line = 0;
            int lineBreak;
            while ((lineBreak = remaining.indexOf('|')) > -1) {
                graphics.drawString(remaining.substring(0, lineBreak), 0, line * lineHeight, 0);
                remaining = remaining.substring(lineBreak + 1);
                ++line;
            }
            graphics.drawString(remaining, 0, line * lineHeight, 0);
        }
    }

    /**
     * 0 while this screen handles input and ticks itself, 1 while subScreen does.
     */
    int state;
    int loadStep;
    int screenId;
    int ticksInState;
    /**
     * Shared by all screens and drawn in red from the top left corner.
     */
    static String message = "";
    boolean keyRepeat;
    /**
     * A level-up hint is showing: updateHint runs on each tick and drawHint on each paint.
     */
    boolean hintShowing;
    static int blinkFrame;
    static int animFrame;
    static int tickCount;
    Screen subScreen;
}
