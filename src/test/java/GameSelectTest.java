/*
 * Covers the game select grid: unlocking a game for fifty carrots, the refusals when carrots are
 * short, buying a costume that then starts its game through the cut-scene, replaying or skipping a
 * scene already seen, and the first play's opening followed by the welcome bonus. Each test boots
 * the phone, sets slots and carrots directly, and drives the screens with key presses, checking
 * the menu's screen id and cursor after each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Game select (MenuScreen 14), its unlock and costume shops, and the cut-scenes (StageScene 15). */
public class GameSelectTest {
    /** The other tests start their games directly: no instructions page, the first costume, cut-scenes per game. */
    @After
    public void leaveTheDefaults() {
        // These statics persist between tests in the same JVM, so they are put back after every
        // test.
        GameUtil.storyVisible = false;
        SaveData.selectedCostume = 0;
        SaveData.saveData[0] = 0;
        GameState.pendingState = 0;
    }

    /** Opens the game select with this many carrots, game 10 (grid cell 1) locked or not, and its cursor on cell 1. */
    private static MenuScreen openSelect(int carrots, boolean game10Unlocked) {
        Phone.boot();
        SaveData.setCarrots(carrots);
        // Game 10's unlock flag is slot 6 + 10, and isUnlocked(16) reads the same slot later.
        SaveData.setSlot(6 + 10, game10Unlocked ? 1 : 0);
        GameView.changeScreen(14, false);
        MenuScreen menu = (MenuScreen) GameView.currentScreen;
        Phone.frames(2);
        if (menu.screenId == 5) {
            Phone.press(53);     // the "you have carrots" notice
        }
        // One right from cell 0 puts the cursor on cell 1, game 10.
        Phone.press(-4);
        assertEquals(1, menu.selected);
        return menu;
    }

    /** Steps a cut-scene: 5 starts it, 5 moves each line on; returns when the scene has left. */
    private static int playScene(StageScene scene) {
        int lines = 0;
        // Capped at 500 steps so a scene that never leaves fails instead of hanging. Only presses
        // made while the scene is paused are counted as lines; the press at phase 10 only starts
        // the scene.
        for (int i = 0; i < 500 && GameView.currentScreen == scene; i++) {
            if (scene.phase == 10 || scene.paused) {
                lines += scene.paused ? 1 : 0;
                Phone.press(53);
            } else {
                Phone.frames(1);
            }
        }
        return lines;
    }

    @Test
    public void anUnlockSpendsFiftyCarrotsAndOpensTheGame() {
        MenuScreen menu = openSelect(120, false);
        // The moves trace a grid six cells wide: down from 1 to 7, left to 6, up to 0.
        Phone.press(-2);
        assertEquals(7, menu.selected);
        Phone.press(-3);
        assertEquals(6, menu.selected);
        Phone.press(-1);
        assertEquals(0, menu.selected);
        Phone.press(-4);
        // Select on the locked game asks first with screen 1. Confirming spends 50 of 120 carrots,
        // leaving 70, and shows screen 7.
        Phone.press(53);
        assertEquals(1, menu.screenId);
        Phone.press(53);
        assertEquals(7, menu.screenId);
        assertEquals(70, SaveData.getCarrots());
        assertTrue(GameUtil.isUnlocked(16));
        // Screen 7 returns to 0 on its own within 40 frames; a further select then picks game 10
        // as scoreLevel and reaches screen 6.
        Phone.until(0, 40);
        assertEquals(0, menu.screenId);
        Phone.press(53);
        assertEquals(6, menu.screenId);
        assertEquals(10, SaveData.scoreLevel);
    }

    @Test
    public void withoutFiftyCarrotsAGameAndACostumeAreRefused() {
        MenuScreen menu = openSelect(30, false);
        // 30 carrots is below the price, so select shows refusal screen 2, and one more select
        // returns to 0 with the game still locked.
        Phone.press(53);
        assertEquals(2, menu.screenId);
        Phone.press(53);
        assertEquals(0, menu.screenId);
        assertFalse(GameUtil.isUnlocked(16));

        // Game 10 is now open but costume 11 is not; select, right and select reach the costume,
        // which is refused on screen 16 with the carrots untouched.
        SaveData.setSlot(16, 1);
        SaveData.setSlot(392 + 11, 0);
        Phone.press(53);
        Phone.press(-4);
        Phone.press(53);
        assertEquals(16, menu.screenId);
        assertFalse(GameUtil.isUnlocked(392 + 11));
        assertEquals(30, SaveData.getCarrots());
    }

    @Test
    public void aBoughtCostumeStartsTheGameThroughItsCutSceneTheFirstTime() {
        MenuScreen menu = openSelect(80, true);
        SaveData.setSlot(392 + 11, 0);
        // A saveData[0] of 0 and the scene marked unseen make the cut-scene play this time.
        SaveData.saveData[0] = 0;
        SaveData.setCutsceneSeen(10, false);
        Phone.press(53);
        Phone.press(-4);
        Phone.press(-2);
        assertEquals(4, menu.pageOffset);
        Phone.press(-1);
        assertEquals(1, menu.cellIndex);
        // Screen 15 offers the costume. Confirming takes 50 of 80 carrots, and the next select
        // wears costume 11 and starts the scene.
        Phone.press(53);
        assertEquals(15, menu.screenId);
        Phone.press(53);
        assertTrue(GameUtil.isUnlocked(392 + 11));
        assertEquals(30, SaveData.getCarrots());
        Phone.press(53);
        assertEquals(11, SaveData.selectedCostume);

        StageScene scene = (StageScene) GameView.currentScreen;
        // The scene shows two lines, finishes, hands over to GameScene2 and marks scene 10 as
        // seen.
        assertEquals(2, playScene(scene));
        assertTrue(scene.finished);
        assertTrue(Phone.settle() instanceof GameScene2);
        assertTrue(SaveData.isCutsceneSeen(10));
    }

    @Test
    public void theAlwaysOptionReplaysASeenSceneAndKeyZeroSkipsIt() {
        MenuScreen menu = openSelect(0, true);
        SaveData.setCutsceneSeen(10, true);
        // The scene is already seen, but saveData[0] at 1 makes it replay anyway.
        SaveData.saveData[0] = 1;
        SaveData.setSlot(392, 1);
        Phone.press(53);
        Phone.press(53);
        StageScene scene = (StageScene) GameView.currentScreen;
        // Waits up to 20 frames for phase 10, where 5 starts the script; key 0 then leaves the
        // scene while its first script counter is still under 5.
        for (int i = 0; i < 20 && scene.phase < 10; i++) {
            Phone.frames(1);
        }
        Phone.press(53);
        Phone.press(48);
        assertTrue(GameView.currentScreen != scene);
        assertTrue(scene.scriptTicks[0] < 5);
        assertTrue(Phone.settle() instanceof GameScene2);
    }

    @Test
    public void theFirstPlayShowsTheOpeningThenTheWelcomeBonus() {
        Phone.boot();
        // With slots 1 and 2 cleared the save has no bonus and no name, so select on the first row
        // opens name screen 20, where key 2 types a letter and -5 confirms.
        SaveData.setSlot(1, 0);
        SaveData.setSlot(2, 0);
        SaveData.setCarrots(0);
        SaveData.menuCursor = 0;
        Phone.press(53);
        assertEquals(20, GameView.currentScreen.screenId);
        Phone.press(50);
        Phone.press(-5);
        StageScene scene = (StageScene) GameView.currentScreen;
        // After the opening's two lines, screen 21 pays the bonus: 0 carrots become 150.
        assertEquals(12, scene.levelIndex);
        assertEquals(2, playScene(scene));
        assertEquals(21, GameView.currentScreen.screenId);
        Phone.press(53);
        assertEquals(150, SaveData.getCarrots());
    }

    @Test
    public void aNameSetInTheOptionsFirstStillGetsTheOpeningBeforeTheBonus() {
        Phone.boot();
        SaveData.setSlot(1, 0);
        // Even with a name already saved, select still goes to the opening scene before the bonus
        // screen.
        SaveData.setSlot(2, 1);
        SaveData.menuCursor = 0;
        Phone.press(53);
        StageScene scene = (StageScene) GameView.currentScreen;
        assertEquals(12, scene.levelIndex);
        playScene(scene);
        assertEquals(21, GameView.currentScreen.screenId);
    }
}
