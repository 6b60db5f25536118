/*
 * Drives the shared minigame framework through GameView using game 0, and game 7 for held keys:
 * the loading hand-over, the instructions page and countdown, pausing, the results with their
 * continues, the random pool and the cheat sequence. Each test starts from Phone.boot or
 * Phone.start and moves the game on only with key presses and frames. Static state in SaveData,
 * CheatScreen, ExponentScreen and GameUtil carries from step to step and from test to test, so
 * each test sets what it later checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The minigame framework (GameScreen3 and its screens), driven with game 0 through GameView. */
public class FrameworkTest {
    /** Game 0 from the loading screen into play, instructions already seen. */
    private static GameLevel play() {
        Phone.start();
        SaveData.scoreLevel = 0;
        // With storyVisible cleared, one select press after loading goes straight into the
        // countdown, and play reaches screen 1001 without stopping at the instructions.
        GameUtil.storyVisible = false;
        GameView.changeScreen(0, true);
        GameLevel game = (GameLevel) Phone.settle();
        // Waits at most 20 frames for the loader to reach step 8 and stops early once it does; a
        // slow load then fails the until check rather than hanging.
        for (int i = 0; i < 20 && game.loadStep < 8; i++) {
            Phone.frames(1);
        }
        Phone.press(53);
        assertTrue(Phone.until(1001, 100));
        return game;
    }

    private static void enterCheat() {
        // The key codes of * 1 9 7 3, pressed with no frames between them.
        int[] keys = {42, 49, 57, 55, 51};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
    }

    @Test
    public void theGameSelectLoadsTheGameShowsItsInstructionsAndCountsIntoPlay() {
        Phone.boot();
        // Name entered, bonus taken, game 0 unlocked, its cutscene seen, its instructions not yet.
        SaveData.setSlot(2, 1);
        SaveData.setSlot(1, 1);
        SaveData.setSlot(6, 1);
        SaveData.setCutsceneSeen(0, true);
        SaveData.setInstructionsSeen(0, false);
        // Set to true so that the later assertFalse shows the loading hand-over turned the cheat
        // off.
        CheatScreen.cheatInvincible = true;
        SaveData.menuCursor = 0;
        Phone.press(-5);
        MenuScreen select = (MenuScreen) Phone.settle();
        // When the notice with screen id 5 appears first, one extra select dismisses it before the
        // cursor is used.
        if (select.screenId == 5) {
            Phone.press(-5);
        }
        Phone.press(-5);
        assertEquals(6, select.screenId);
        Phone.press(-5);
        // LoadingScreen hands over: the screen ids, the scene manager (onStart) and the cheats.
        GameLevel game = (GameLevel) Phone.settle();
        assertEquals(14, SaveData.previousScreen);
        assertEquals(0, SaveData.currentScreen);
        assertNotNull(game.sceneManager);
        assertFalse(CheatScreen.cheatInvincible);

        for (int i = 0; i < 20 && game.loadStep < 8; i++) {
            Phone.frames(1);
        }
        Phone.press(53);
        // Because game 0's instructions are marked unseen, the select press that ends loading
        // stops on screen 1000 instead of going into play.
        assertEquals(1000, game.screenId);
        // The instructions (text 81 + game) scroll and hold the countdown until select.
        assertTrue(GameUtil.storyVisible);
        Phone.frames(30);
        assertEquals(1000, game.screenId);
        // A positive scroll offset after 30 frames shows that the text moves while the screen id
        // stays at 1000.
        assertTrue(MenuScreen2.creditScrollY > 0);
        Phone.press(53);
        assertFalse(GameUtil.storyVisible);
        // Dismissing the instructions is expected to set slot 408, the flag that
        // setInstructionsSeen cleared earlier.
        assertEquals(1, SaveData.getSlot(408));

        int frames = 0;
        // Counts the countdown's frames, with a cap of 60. Requiring more than 20 shows the
        // countdown is timed rather than an immediate jump, and it must end at sequenceIndex 3.
        while (game.screenId == 1000 && frames < 60) {
            Phone.frames(1);
            frames++;
        }
        assertEquals(3, game.sequenceIndex);
        assertTrue(frames > 20);
        assertEquals(1001, game.screenId);
    }

    @Test
    public void theHeldKeyThatEndsLoadingLeavesTheInstructionsUp() {
        // Game 7 repeats held keys, so its loading's 5 is still down on the following frames.
        Phone.start();
        SaveData.scoreLevel = 7;
        GameUtil.storyVisible = true;
        GameView.changeScreen(7, true);
        FlightGame game = (FlightGame) Phone.settle();
        for (int i = 0; i < 20 && game.loadStep < 7; i++) {
            Phone.frames(1);
        }
        // The key goes to the view directly and is held for three frames, so game 7 delivers it
        // again after loading ends; the instructions must still be up after those repeats.
        Phone.view.keyPressed(53);
        Phone.frames(3);
        Phone.view.keyReleased(53);
        Phone.frames(1);
        assertEquals(1000, game.screenId);
        assertTrue(GameUtil.storyVisible);
    }

    @Test
    public void backPausesTheGameAndThePauseMenuResumesOrQuitsThroughItsDialogs() {
        Phone.boot();
        GameLevel game = play();
        // The -6 key opens the pause menu as the game's subScreen, and ticksInState staying
        // unchanged over five frames shows the game is frozen.
        Phone.press(-6);
        assertTrue(game.subScreen instanceof GameMenuScreen);
        int ticks = game.ticksInState;
        Phone.frames(5);
        assertEquals(ticks, game.ticksInState);
        // Select resumes play: state returns to 0 and ticksInState advances again.
        Phone.press(-5);
        assertEquals(0, game.state);
        Phone.frames(5);
        assertTrue(game.ticksInState > ticks);

        // An interruption opens the same menu, and showing the game again after four seconds
        // hidden does not count as a second one.
        Phone.view.hideNotify();
        // Moving lastPaintTime back 4000 ms makes the gap look like four seconds hidden without
        // waiting for them.
        GameView.lastPaintTime -= 4000;
        GameMenuScreen menu = (GameMenuScreen) game.subScreen;
        assertNotNull(menu);
        Phone.frames(1);
        // Three downs and select open dialog 4 of the menu; select there returns the menu to 0
        // with the game still current.
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals(4, menu.screenId);
        Phone.press(-5);
        assertEquals(0, menu.screenId);
        assertEquals(game, GameView.currentScreen);
        // One down and select open dialog 3. Left and select then leave for GameState, which
        // settles on screen 5 with SaveData.currentScreen at 12.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(3, menu.screenId);
        Phone.press(-3);
        Phone.press(-5);
        assertTrue(Phone.settle() instanceof GameState);
        assertTrue(Phone.until(5, 100));
        assertEquals(12, SaveData.currentScreen);
    }

    @Test
    public void gameOverShowsTheResultsWhichRankTheScoreAddTheCarrotsAndContinueOrQuit() {
        Phone.boot();
        SaveData.saveName("RABBIT");
        GameLevel game = play();
        // The score is set directly. attempts at 2 makes the coming continue the third, which is
        // the last one.
        game.points = 1000;
        game.carrots = 7;
        game.level = 2;
        ExponentScreen.attempts = 2;
        int carrots = SaveData.getCarrots();

        // Without the fire key a bomb ends the game: the banner, then the results.
        assertTrue(Phone.until(1002, 400));
        // Read after the game ends because carrots can change during play; the total is points + 2
        // * carrots, 1014 if the count is still 7.
        int score = game.carrots;
        // The rank is worked out before the results exist, so the later checks show that the
        // results inserted the total at exactly this rank under the saved name.
        int rank = SaveData.findRank(0, 1000 + score * 2);
        assertNotNull(game.banner);
        // Waits up to 30 frames for state to leave 0, the point at which the results are the
        // game's subScreen.
        for (int i = 0; i < 30 && game.state == 0; i++) {
            Phone.frames(1);
        }
        ExponentScreen results = (ExponentScreen) game.subScreen;
        assertEquals(1000 + score * 2, results.total);
        assertEquals(rank, results.rank);
        assertEquals(1000 + score * 2, SaveData.scores[rank]);
        assertEquals("RABBIT", SaveData.names[rank]);
        // The game's carrots are added to the saved total, and hasBonus shows a continue is still
        // on offer.
        assertEquals(carrots + score, SaveData.getCarrots());
        assertTrue(results.hasBonus);

        // Restart asks first; back leaves its dialog, then continue replays level 2.
        Phone.frames(10);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-6);
        // Up from the restart row back to continue, then select.
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(0, game.state);
        assertEquals(1000, game.screenId);
        assertEquals(2, game.level);
        // Continuing raised attempts from 2 to 3 and replays level 2 from screen 1000.
        assertEquals(3, ExponentScreen.attempts);

        // The third continue was the last one: the next results offer restart and quit only.
        assertTrue(Phone.until(1001, 100));
        assertTrue(Phone.until(1002, 400));
        for (int i = 0; i < 30 && game.state == 0; i++) {
            Phone.frames(1);
        }
        assertFalse(((ExponentScreen) game.subScreen).hasBonus);
        Phone.frames(10);
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.settle() instanceof MenuScreen);
        // Quitting after the last continue resets attempts to 0.
        assertEquals(0, ExponentScreen.attempts);
    }

    @Test
    public void thePoolHandsOutEachEntryOnceInARandomOrder() {
        // Ten rounds of five picks from a pool of five. Marking each pick fails on the first
        // repeat, and five distinct picks out of five entries must cover every entry.
        GameLevel game = play();
        for (int round = 0; round < 10; round++) {
            game.initPool(5);
            boolean[] picked = new boolean[5];
            for (int i = 0; i < 5; i++) {
                int pick = game.pickFromPool();
                assertFalse("entry " + pick + " picked twice", picked[pick]);
                picked[pick] = true;
            }
        }
    }

    @Test
    public void theCheatSequenceOpensTheCheatScreenOverAnyScreen() {
        Phone.boot();
        GameState menu = (GameState) GameView.currentScreen;
        enterCheat();
        assertTrue(menu.subScreen instanceof CheatScreen);
        int carrots = SaveData.getCarrots();
        // Key 3 then select adds 1000 carrots and closes the cheat screen, so the menu is back in
        // state 0.
        Phone.press(51);
        Phone.press(-5);
        assertEquals(carrots + 1000, SaveData.getCarrots());
        assertEquals(0, menu.state);

        GameLevel game = play();
        enterCheat();
        // Key 1 then 5 turns invincibility on.
        Phone.press(49);
        Phone.press(53);
        assertTrue(CheatScreen.cheatInvincible);
        enterCheat();
        // Keys 2, 0 and 3, then select, take the game to level 3, back through screen 1000 and
        // then into play.
        Phone.press(50);
        Phone.press(48);
        Phone.press(51);
        Phone.press(-5);
        assertEquals(1000, game.screenId);
        assertTrue(Phone.until(1001, 100));
        assertEquals(3, game.level);
    }
}
