import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndSpritesTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void aStringIsReadFromTheShippedPack() {
        assertEquals("Loading...", TextRenderer.getString(40));
    }

    @Test
    public void aShippedSpriteRunsAnAnimationToItsEnd() {
        SpriteSheet sheet = new SpriteSheet(GameUtil.loadResource(36, true));
        sheet.setAnimSequence(0, 4, false);
        assertFalse(sheet.isAnimAtEnd(0));
        int ticks = 0;
        while (!sheet.isAnimAtEnd(0) && ticks < 1000) {
            sheet.advanceAnim(0);
            ticks++;
        }
        assertTrue(sheet.isAnimAtEnd(0));
        assertEquals(sheet.getAnimFrameCount(0) - 1, sheet.getAnimFrame(0));
    }

    @Test
    public void aButtonBarValueEasesToItsTarget() {
        ButtonBar bar = new ButtonBar(2);
        bar.setButton(1, 0, 100, 20, 90, 60);
        bar.tick();
        assertTrue(bar.getValue(1) > 0 && bar.getValue(1) != 100);
        for (int i = 0; i < 100; i++) {
            bar.tick();
        }
        assertEquals(100, bar.getValue(1));
    }
}
