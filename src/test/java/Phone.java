import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: runs the GameMidlet MIDlet in MicroEmulator without a window (in-memory record
 * stores) and steps GameView one frame at a time instead of on its own timer.
 */
final class Phone {
    static GameView view;
    static Graphics graphics;
    static Image screen;

    static void start() {
        // The emulator is shared by every test class, so a second call returns here instead of
        // booting it again.
        if (view != null) {
            return;
        }
        // The view's own loop only paints once; the tests paint each frame themselves.
        GameView.frameDelay = Integer.MAX_VALUE;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game.jad", "GameMidlet"});
        view = GameMidlet.display;
        // Tests paint into this offscreen image, so pixel() sees only frames painted by frames(),
        // not the emulator's own display.
        screen = Image.createImage(176, 205);
        graphics = screen.getGraphics();
        // lets the emulator's own first paints end before the tests paint
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.paint(graphics);
            if (GameView.currentScreen instanceof LoadingScreen) {
                // gives the loading thread time to build the next screen
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static void press(int key) {
        // Both key events come before the frame, so the painted frame follows the release.
        view.keyPressed(key);
        view.keyReleased(key);
        frames(1);
    }

    /** Steps until LoadingScreen's worker has built the next screen and handed over to it. */
    static Screen settle() {
        // 4000 frames with a 5 ms sleep each caps the wait at about 20 s. A screen still loading
        // is returned as is, so callers must check it.
        for (int i = 0; i < 4000 && GameView.currentScreen instanceof LoadingScreen; i++) {
            frames(1);
        }
        return GameView.currentScreen;
    }

    /** Steps frames until the current screen's state is the given one, at most limit frames. */
    static boolean until(int state, int limit) {
        for (int i = 0; i < limit; i++) {
            // The state is checked before stepping, so a screen already in it returns true without
            // a frame. It gives false only after limit frames.
            if (GameView.currentScreen != null && GameView.currentScreen.screenId == state) {
                return true;
            }
            frames(1);
        }
        return false;
    }

    /** Boots to the main menu (GameState state 5), answering the key and sound prompts. */
    static void boot() {
        start();
        GameView.changeScreen(12, false);
        for (int i = 0; i < 2000 && GameView.currentScreen.screenId != 5; i++) {
            int state = GameView.currentScreen.screenId;
            frames(1);
            // 53 is KEY_NUM5. It is pressed on every tenth frame so a prompt has frames to appear
            // before it is answered. The loop stops at 2000 frames even if the menu never came.
            if (i % 10 == 9 && (state == 1 || state == 3 || state == 4)) {
                press(53);
            }
        }
    }

    /**
     * From the main menu, starts minigame id at level 1 as the game select does, and steps it
     * through loading and instructions into play (1001).
     */
    static Screen enterGame(int id) {
        boot();
        // the name that the menu asks for before a first game
        SaveData.playerName = "TEST";
        // These statics outlive a game, so they are cleared to keep an earlier test from changing
        // this one.
        SaveData.pendingFlags = 0;
        CheatScreen.cheatInvincible = false;
        SaveData.scoreLevel = id;
        GameView.changeScreen(id, true);
        settle();
        // The result is ignored: the key is pressed even if the instructions never showed.
        until(1000, 500);
        press(53);
        until(1001, 500);
        return GameView.currentScreen;
    }

    /** Steps through the game-over banner (1002) until the results screen opens over the game. */
    static boolean results(Screen game) {
        until(1002, 400);
        for (int i = 0; i < 100 && !(game.subScreen instanceof ExponentScreen); i++) {
            frames(1);
        }
        return game.subScreen instanceof ExponentScreen;
    }
}
