/*
 * Runs the game as a full-screen canvas. The constructor loads the save data, opens screen 12 and
 * starts a thread that calls repaint about every frameDelay ms. Each paint is one frame: it may
 * first wait out pause frames or blank the screen after a hide. Otherwise it checks for a stall,
 * passes any held key to the current screen, ticks and then draws it. Key callbacks only set
 * static flags that paint reads on the next frame, and changeScreen, createScreen, hideNotify and
 * showNotify change which screen is shown and how the frame loop resumes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

final class GameView extends Canvas implements Runnable, GameData {

    /**
     * Kept so that exitGame can call notifyDestroyed.
     */
    static MIDlet midlet;
    /**
     * Replaced only by changeScreen; paint calls it without a null check, and the constructor sets
     * it before the thread starts.
     */
    static Screen currentScreen;
    /**
     * Written by keyPressed and copied into GameUtil.keyCode by paint while keyDown is set.
     */
    static int lastKey;
    static Thread gameThread;
    /**
     * Target frame period in milliseconds; run sleeps whatever is left of it after calling
     * repaint.
     */
    static int frameDelay = 100;
    /**
     * Time of the previous frame while the FPS display is on; 0 means no frame has been timed yet.
     */
    public static long fpsStartTime = 0L;
    /**
     * Limits updates of the FPS message to one every 500 ms.
     */
    public static long fpsLastReport = 0L;
    /**
     * -1 means there is no reference time yet, so the next paint outside state 1007 takes the
     * current time instead of finding a gap.
     */
    static long lastPaintTime = -1L;
    /**
     * Set by hideNotify only when sfx was playing, and cleared when the last pause frame resumes
     * it.
     */
    static boolean resumeSfxPending;
    static boolean painting;
    /**
     * Number of frames left that each sleep 50 ms before drawing.
     */
    static int pauseFrames;
    /**
     * Set by hideNotify; the next paint while the display is shown only blanks the screen.
     */
    boolean needsClear;

    /**
     * The loader receives this canvas and the 176x205 size before the save is read, and readData
     * writes fresh defaults when no store exists yet.
     */
    public GameView(MIDlet midlet) {
        setFullScreenMode(true);
        GameView.midlet = midlet;
        AppLoader.init(midlet, this, 176, 205);
        SaveData.readData();
        GameUtil.setScreenSize(176, 205);
        GameUtil.initText();
        changeScreen(12, false);
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void run() {
        while (true) {

            // A gap of more than 3 s since the last paint is taken as a lost suspend notification,
            // and the audio is cycled outside the loading state 1007.
            if (currentScreen != null && currentScreen.screenId != 1007
                    && System.currentTimeMillis() - lastPaintTime > 3000L) {
                if (SoundManager.musicEnabled) {
                    GameUtil.stopMusic();
                }
                if (SoundManager.sfxEnabled) {
                    GameUtil.pauseSfx();
                }
            }
            // The start time is taken before repaint, so the sleep covers the whole loop pass.
            long startTime = System.currentTimeMillis();
            repaint();
            long sleepTime;
            // repaint only queues a paint, so little time is subtracted: with frameDelay 100 and 5
            // ms elapsed, the loop sleeps 95 ms. Math.max keeps the sleep at 0 when more than
            // frameDelay has passed, and a frameDelay of 0 or less skips the sleep.
            if (GameView.frameDelay > 0
                    && (sleepTime = Math.max(0L,
                    GameView.frameDelay - (System.currentTimeMillis() - startTime))) >= 0L) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

        }
    }

    /**
     * The key code is recorded at once, but the screen's processInput only sees it in the next
     * paint, on the paint thread.
     */
    protected final void keyPressed(int key) {
        GameView.lastKey = key;
        GameUtil.keyDown = true;
        GameUtil.handleKey();
    }

    /**
     * Only a flag is set; paint clears keyDown after that frame's input, so a press and release
     * between two frames still gives one processInput call.
     */
    protected final void keyReleased(int key) {
        GameUtil.keyUp = true;
    }

    public final void paint(Graphics g) {

        // Every pending pause frame costs 50 ms, and the sfx comes back on the last one only for
        // screen ids 12 and above other than 14 and 15.
        if (GameView.pauseFrames == 1) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            if (SaveData.currentScreen >= 12 && SaveData.currentScreen != 15 && SaveData.currentScreen != 14) {
                if (resumeSfxPending) {
                    resumeSfxPending = false;
                    GameUtil.resumeSfx();
                }
            }
            GameView.pauseFrames--;
        } else if (GameView.pauseFrames != 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            GameView.pauseFrames--;
        }
        // After hideNotify the first visible paint only blanks the screen and schedules 5 pause
        // frames. It returns before input or tick so no game step runs on that frame. The time
        // spent hidden is not a gap in painting: hideNotify has already run for it.
        if (needsClear) {
            // While the display is not shown, needsClear stays true and every paint returns at
            // once.
            if (GameMidlet.display.isShown()) {
                painting = true;
                pauseFrames = 5;
                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                needsClear = false;
                GameView.lastPaintTime = System.currentTimeMillis();
            }
            try {
                Thread.yield();
                return;
            } catch (Exception ex) {
                return;
            }
        }
        // State 1007 is excluded from the stall check, and lastPaintTime is reset so that leaving
        // it does not look like a long gap.
        if (GameView.currentScreen.screenId != 1007) {
            // This is the first frame after start-up or after leaving state 1007.
            if (GameView.lastPaintTime == -1L) {
                GameView.lastPaintTime = System.currentTimeMillis();
            }
            // a long gap between frames means the app was suspended without a notification
            if (System.currentTimeMillis() - GameView.lastPaintTime > 3000L) {
                // hideNotify sets needsClear, so the next frame is the blank one; this frame still
                // goes on to handle input, tick and draw.
                hideNotify();
                showNotify();
            }
            GameView.lastPaintTime = System.currentTimeMillis();
        } else {
            GameView.lastPaintTime = -1L;
        }
        // keyDown stays set until a release is seen, so a held key calls processInput once per
        // frame.
        if (GameUtil.keyDown) {
            GameUtil.keyCode = GameView.lastKey;
            GameView.currentScreen.processInput();
        }
        if (GameUtil.keyUp) {
            GameUtil.keyUp = false;
            GameUtil.keyDown = false;
        }
        GameView.currentScreen.tick();
        // The Graphics object is only valid during this paint call, so the shared reference is
        // renewed every frame.
        GameUtil.graphics = g;
        // The view moves +1 and -1 pixel on alternate frames. With shakeMax 4, frames with
        // shakeCount 0 to 3 are shifted and the frame with count 4 ends the shake.
        if (GameUtil.shaking) {
            if (GameUtil.shakeCount < GameUtil.shakeMax) {
                if (GameUtil.shakeDir) {
                    g.translate(1, 0);
                    GameUtil.shakeDir = false;
                } else {
                    g.translate(-1, 0);
                    GameUtil.shakeDir = true;
                }
            } else {
                GameUtil.shaking = false;
            }
            GameUtil.shakeCount++;
        }
        if (GameUtil.showFps) {
            long now = System.currentTimeMillis();
            if (GameView.fpsStartTime == 0L) {
                GameView.fpsStartTime = System.currentTimeMillis();
            } else if (now - GameView.fpsStartTime > 0L) {
                // Shifting left by one and dividing 2000 gives 1000 divided by the last frame gap:
                // a 50 ms gap shows FPS 20. A gap of 0 ms is skipped, which avoids a division by
                // zero.
                long fps = 2000L / (now - GameView.fpsStartTime << 1);
                if (now - GameView.fpsLastReport > 500L) {
                    GameView.fpsLastReport = now;
                    Screen.message = new StringBuffer().append("FPS ").append(fps).toString();
                }
                GameView.fpsStartTime = now;
            }
        }
        GameView.currentScreen.paintScreen();
        GameView.painting = false;
    }

    /**
     * Resources and sounds are released before the MIDlet reports itself destroyed.
     */
    static void exitGame() {
        GameUtil.releaseResources();
        SoundManager.unload();
        midlet.notifyDestroyed();
    }

    /**
     * The old screen is always released, but onLeave runs only while SaveData.currentScreen is
     * below 12. With loading set, a LoadingScreen holding the target id is shown, and the SaveData
     * ids are not updated here.
     */
    static void changeScreen(int screen, boolean loading) {
        if (currentScreen != null) {
            if (SaveData.currentScreen < 12) {
                currentScreen.onLeave();
            }
            currentScreen.release(-1);
        }
        // Dropping the old screen first leaves it unreachable when createScreen calls System.gc.
        currentScreen = null;
        if (loading) {
            currentScreen = new LoadingScreen(false, screen);
            return;
        }
        SaveData.previousScreen = SaveData.currentScreen;
        SaveData.currentScreen = screen;
        currentScreen = createScreen(screen);
    }

    /**
     * Ids 13 and 16, and any id above 17, have no case and return null, so changeScreen must only
     * be given ids that appear here. Id 7 is the only case that passes true.
     */
    static Screen createScreen(int id) {

        System.gc();
        switch (id) {
            case 0:
                return new GameLevel(false);
            case 1:
                return new HelpScreen(false);
            case 2:
                return new GameController(false);
            case 3:
                return new GameScene3(false);
            case 4:
                return new GameScreen(false);
            case 5:
                return new RoadStage(false);
            case 6:
                return new LevelScreen(false);
            case 7:
                return new FlightGame(true);
            case 8:
                return new GameScreen2(false);
            case 9:
                return new GameScene(false);
            case 10:
                return new GameScene2(false);
            case 11:
                return new TowerGameCanvas(false);
            case 12:
                return new GameState(false);
            case 14:
                return new MenuScreen(false);
            case 15:
                return new StageScene(false);
            case 17:
                return MenuScreen.create(false);
        }
        return null;
    }

    /**
     * Input is reset so that no key stays held: keyUp makes the next paint clear keyDown. Music
     * always stops, while sfx is paused and flagged for resume only if it was playing.
     */
    protected final void hideNotify() {
        needsClear = true;
        GameUtil.keyCode = -1;
        GameUtil.keyDown = false;
        GameUtil.keyUp = true;
        resumeSfxPending = false;
        GameUtil.stopMusic();
        if (SoundManager.isSfxPlaying()) {
            resumeSfxPending = true;
            GameUtil.pauseSfx();
        }
        Thread.yield();
        // For screen ids below 12, a hide either goes back one step or, when a subScreen is open,
        // sets GameMenuScreen.dialogChoice to 1. This is skipped in state 1007, or in state 1000
        // when the game is already paused.
        if (SaveData.currentScreen < 12 && GameView.currentScreen != null
                && currentScreen.screenId != 1007
                && (GameView.currentScreen.screenId != 1000 || !GameUtil.pausedInGame)) {
            if (GameView.currentScreen.subScreen == null) {
                GameView.currentScreen.onBack();
                return;
            }
            GameMenuScreen.dialogChoice = 1;
            return;
        }
        // On screen 12, hiding sets one choice or cursor to 1 according to the state id: 11, 8 or
        // 3. Other states are left as they are.
        if (SaveData.currentScreen == 12 && GameView.currentScreen != null) {
            if (GameView.currentScreen.screenId == 11) {
                SaveData.rowCursor = 1;
                return;
            } else if (GameView.currentScreen.screenId == 8) {
                SaveData.pageCursor = 1;
                return;
            } else if (GameView.currentScreen.screenId == 3) {
                GameState.soundChoice = 1;
                return;
            }
        }
    }

    /**
     * Only a 50 ms delay for screen ids 12 and above; the actual resume happens through needsClear
     * and the pause frames in paint.
     */
    protected final void showNotify() {
        if (SaveData.currentScreen >= 12) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    static {
        final int[][] levelScoreTemplates = {
            {100, 100, 100},
            {500, 500, 500},
            {2500, 2000, 2500},
            {4000, 3000, 4000}
        };
    }
}
