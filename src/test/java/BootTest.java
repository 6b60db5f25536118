import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    @Test
    public void theBootRunsToTheMainMenuWhichTheArrowsMove() {
        Phone.boot();
        assertTrue(GameView.currentScreen instanceof GameState);
        assertEquals(5, GameView.currentScreen.screenId);
        Phone.frames(20);
        int first = SaveData.lives;
        Phone.press(-2);
        Phone.frames(5);
        assertEquals(first + 1, SaveData.lives);
        Phone.press(-1);
        Phone.frames(5);
        assertEquals(first, SaveData.lives);
    }
}
