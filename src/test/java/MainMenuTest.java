/*
 * Exercises the main menu's jobs from GameState: options that survive a restart, the title painted
 * over the sound prompt, the reset confirmation, keypad name entry, the one-time welcome bonus,
 * the high-score tables, the help and about pages, and the exit question after an interruption. A
 * restart is imitated by zeroing SaveData.saveData and reading it back, so a value survives only
 * if it was written to the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The main menu's jobs, driven with keys from GameState state 5 (cursor: SaveData.menuCursor). */
public class MainMenuTest {
    /** Moves the main-menu cursor to the item with string id item and selects it. */
    static void open(int item) {
        // Finds the item by its string id, not by position. The last match wins, and an id that is
        // absent leaves the cursor where it was.
        for (int i = 0; i < GameState.menuItems.length; i++) {
            if (GameState.menuItems[i] == item) {
                SaveData.menuCursor = i;
            }
        }
        Phone.press(53);
        Phone.frames(2);
    }

    static void menu() {
        // Set before boot so that the boot enters GameState, ready for open; leaveNoPendingEntry
        // clears it afterwards so other tests boot normally.
        GameState.pendingState = 1;
        Phone.boot();
    }

    /** As a new start would find it: the slots read back from the store. */
    static void reload() {
        // Zeroing first makes any slot missing from the store read back as 0 rather than keep the
        // value left in memory.
        Arrays.fill(SaveData.saveData, 0);
        SaveData.readData();
    }

    static GameState state() {
        return (GameState) GameView.currentScreen;
    }

    @After
    public void leaveNoPendingEntry() {
        GameState.pendingState = 0;
    }

    @Test
    public void theOptionsAreSavedAndKeptOverARestart() {
        menu();
        // Starts from no save, sound on and vibration off, so every toggle below has a known
        // starting value.
        SaveData.deleteSave();
        GameUtil.setSoundEnabled(true);
        SoundManager.vibrateEnabled = false;
        open(5);
        assertEquals(8, state().subMenu.screenId);
        Phone.press(-2); // music
        // Key 6 flips the option on the current row: music goes off, then vibration on.
        Phone.press(54);
        Phone.press(-2); // vibration
        Phone.press(54);
        Phone.press(-2); // cut-scenes
        // Left on the cut-scene row sets saveData[0] to 2, while sfx stays on.
        Phone.press(-3);
        assertTrue(SoundManager.sfxEnabled);
        assertFalse(SoundManager.musicEnabled);
        assertTrue(SoundManager.vibrateEnabled);
        assertEquals(2, SaveData.saveData[0]);

        // a restart: the flags start off, the slots come from the store, the sound prompt is answered "yes"
        GameUtil.setSoundEnabled(false);
        SoundManager.vibrateEnabled = false;
        reload();
        GameState.pendingState = 0;
        GameView.changeScreen(12, false);
        // Waits up to 2000 frames for sound prompt 3. Left and select answer it and reach screen 4
        // with the saved options in force again.
        assertTrue(Phone.until(3, 2000));
        Phone.press(-3);
        Phone.press(53);
        assertEquals(4, GameView.currentScreen.screenId);
        assertTrue(SoundManager.sfxEnabled);
        assertFalse(SoundManager.musicEnabled);
        assertTrue(SoundManager.vibrateEnabled);
        assertEquals(2, SaveData.saveData[0]);
    }

    @Test
    public void theTitlePaintsOverTheSoundPrompt() {
        Phone.start();
        GameView.changeScreen(12, false);
        assertTrue(Phone.until(3, 2000));
        // Sampled while the prompt is up; a different value after select shows the title repainted
        // that spot.
        int prompt = Phone.pixel(88, 90);
        Phone.press(53);
        assertEquals(4, GameView.currentScreen.screenId);
        assertTrue(prompt != Phone.pixel(88, 90));
    }

    @Test
    public void theResetConfirmClearsTheSave() {
        menu();
        SaveData.saveName("ROBIN");
        SaveData.setSlot(2, 1);
        SaveData.setCarrots(500);
        open(5);
        Phone.press(50); // up wraps to the last row, "Reset game"
        Phone.press(53);
        assertEquals(12, state().subMenu.screenId);
        Phone.press(53); // "no" is the default
        assertEquals(8, state().subMenu.screenId);
        assertEquals(500, SaveData.getCarrots());
        // Up, select, then left to "yes" and select carry out the reset and show screen 13.
        Phone.press(50);
        Phone.press(53);
        Phone.press(-3);
        Phone.press(53);
        assertEquals(13, state().subMenu.screenId);
        // Reading back from the store shows the reset was written: the carrots and the name slot
        // are both 0.
        reload();
        assertEquals(0, SaveData.getCarrots());
        assertEquals(0, SaveData.getSlot(2));
        Phone.press(53);
        assertEquals(5, GameView.currentScreen.screenId);
    }

    @Test
    public void aNameIsTypedOnTheKeypadAndSaved() {
        menu();
        SaveData.setSlot(2, 0);
        SaveData.playerName = null;
        open(4);
        assertEquals(20, GameView.currentScreen.screenId);
        int[] keys = {50, 50, 51, 52, 53, 54, 55, 56, 57, 50}; // B by two taps, then D G J M P T W; a ninth is refused
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        assertEquals("BDGJMPTW", GameState.committedText);
        // Key * deletes the last letter.
        Phone.press(42);
        assertEquals("BDGJMPT", GameState.committedText);
        Phone.press(-2); // to the confirm choice, where 5 confirms
        Phone.press(53);
        // The reload and restoreName show that both the name and its slot reached the store.
        reload();
        SaveData.restoreName();
        assertEquals(1, SaveData.getSlot(2));
        assertEquals("BDGJMPT", SaveData.playerName);
    }

    @Test
    public void theWelcomeBonusIsGivenOnce() {
        Phone.start();
        GameState.pendingState = 5; // as the opening cut-scene returns
        GameView.changeScreen(12, false);
        // Set after the screen change but before the bonus press: no bonus taken yet, a name
        // already entered.
        SaveData.setSlot(1, 0);
        SaveData.setSlot(2, 1);
        int carrots = SaveData.getCarrots();
        assertEquals(21, GameView.currentScreen.screenId);
        Phone.press(53);
        assertEquals(carrots + 150, SaveData.getCarrots());
        for (int i = 0; i < 500 && !(GameView.currentScreen instanceof MenuScreen); i++) {
            Phone.frames(1); // the loading thread builds the game select
        }
        assertTrue(GameView.currentScreen instanceof MenuScreen);
        // Opening item 4 again no longer stays in GameState, and the carrots stay at the bonus
        // total, so the bonus was not paid twice.
        menu();
        open(4);
        assertEquals(carrots + 150, SaveData.getCarrots());
        assertFalse(GameView.currentScreen instanceof GameState);
    }

    @Test
    public void theHighScoreTablesAreReadGameByGame() {
        menu();
        int game = MenuScreen.levelOrder[1];
        SaveData.insertScore(game, 999999, "ROBIN");
        open(12);
        MenuScreen table = (MenuScreen) GameView.currentScreen;
        assertEquals(4, table.screenId);
        // Right from the first table opens levelOrder[1]'s table, which shows the inserted score
        // at rank 0.
        Phone.press(-4);
        assertEquals(999999, SaveData.scores[0]);
        assertEquals("ROBIN", SaveData.names[0]);
        Phone.press(-2);
        assertEquals(1, table.scroll);
        // Eight more downs after the first bring the scroll to 7 and no further.
        for (int i = 0; i < 8; i++) {
            Phone.press(-2);
        }
        assertEquals(7, table.scroll); // ranks 8-10 are the last rows
        // Key code 126 leaves the table for menu screen 5.
        Phone.press(126);
        assertEquals(5, GameView.currentScreen.screenId);
    }

    @Test
    public void theHelpPagesRunOnIntoTheGamePages() {
        menu();
        open(6);
        // Four rights run past the help pages into page 17, and one left goes back to 16 with
        // pageCursor at 3.
        for (int i = 0; i < 4; i++) {
            Phone.press(-4);
        }
        assertEquals(17, state().subMenu.screenId);
        Phone.press(-3);
        assertEquals(16, state().subMenu.screenId);
        assertEquals(3, SaveData.pageCursor);
        Phone.press(126);
        assertEquals(5, GameView.currentScreen.screenId);
    }

    @Test
    public void theAboutPageShowsTheVersion() {
        menu();
        open(7);
        assertEquals(18, state().subMenu.screenId);
        // the first page's placeholder, filled from game.jad (MicroEmulator's --propertiesjad)
        assertEquals("Version 1.0", TextRenderer.cachedString.toString());
    }

    @Test
    public void anInterruptionTurnsTheExitQuestionBackToNo() {
        menu();
        open(8);
        assertEquals(11, GameView.currentScreen.screenId);
        Phone.press(-3); // "yes"
        assertEquals(0, SaveData.rowCursor);
        // The interruption resets the question to "no", so the select press after it keeps the
        // game running and returns to menu screen 5.
        Phone.view.hideNotify();
        Phone.frames(2);
        Phone.press(53);
        assertEquals(5, GameView.currentScreen.screenId);
    }
}
