/*
 * Boots the emulated phone to the main menu, then checks through both SaveData.menuCursor and
 * screen pixels that the -2 key moves the highlight one row down and -1 brings it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    /** Whether the menu's row (0..3 on screen) is lit: its highlight differs from the backdrop beside it. */
    static boolean lit(int row) {
        // Samples three pixels below the row's top, with rows 23 pixels apart starting at y 102,
        // so row 1 is sampled at y 128.
        int y = 102 + row * 23 + 3;
        return Phone.pixel(88, y) != Phone.pixel(8, y);
    }

    @Test
    public void theBootRunsToTheMainMenuWhichTheArrowsMove() {
        Phone.boot();
        assertTrue(GameView.currentScreen instanceof GameState);
        assertEquals(5, GameView.currentScreen.screenId);
        Phone.frames(20);
        int first = SaveData.menuCursor;
        assertTrue(lit(first) && !lit(first + 1));
        Phone.press(-2);
        Phone.frames(5);
        assertEquals(first + 1, SaveData.menuCursor);
        assertTrue(lit(first + 1) && !lit(first));
        Phone.press(-1);
        Phone.frames(5);
        assertEquals(first, SaveData.menuCursor);
        assertTrue(lit(first) && !lit(first + 1));
    }
}
