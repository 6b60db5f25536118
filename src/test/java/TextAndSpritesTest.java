/*
 * Exercises text, sprite and widget helpers against the shipped resources and small hand-made
 * inputs, with Phone.start bringing up the emulator first so resource loads work.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndSpritesTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void aStringIsReadFromTheShippedPack() {
        // String 40 is also the string the font test spells out, so both tests rest on the same
        // entry.
        assertEquals("Loading...", TextRenderer.getString(40));
    }

    @Test
    public void aTwoByteCharacterIsOneCharOfTheString() {
        // width 2, one string at offset 0: "A", the two-byte 0x0410, "B"
        byte[] pack = {2, 0, 1, 0, 0, 'A', 0x04, 0x10, 'B', 0};
        // The two bytes 0x04 0x10 must come back high byte first as the single char U+0410,
        // between A and B.
        assertEquals("A\u0410B", TextRenderer.readString(pack, 0));
    }

    @Test
    public void aSpriteRemovedAndAppendedAgainLeavesTheListWhole() {
        SpriteList list = new SpriteList();
        Sprite a = new EmptySprite(0, 0), b = new EmptySprite(0, 0), c = new EmptySprite(0, 0);
        list.append(a);
        list.append(b);
        list.append(c);
        // After b is removed, appended again and removed a second time, b is the tail when it
        // leaves, so the list must move its tail back to c and clear c's next link.
        list.setCurrent(b);
        list.removeCurrent();
        list.append(b);
        list.setCurrent(b);
        list.removeCurrent();
        assertEquals(c, list.tail);
        assertEquals(null, c.next);
        assertEquals(c, a.next);
    }

    @Test
    public void aShippedSpriteRunsAnAnimationToItsEnd() {
        SpriteSheet sheet = new SpriteSheet(GameUtil.loadResource(36, true));
        sheet.setAnimSequence(0, 4, false);
        assertFalse(sheet.isAnimAtEnd(0));
        int ticks = 0;
        // The tick cap makes an animation that never ends fail the assertion instead of hanging
        // the test.
        while (!sheet.isAnimAtEnd(0) && ticks < 1000) {
            sheet.advanceAnim(0);
            ticks++;
        }
        assertTrue(sheet.isAnimAtEnd(0));
        assertEquals(sheet.getAnimFrameCount(0) - 1, sheet.getAnimFrame(0));
    }

    /**
     * A module's first draw turns its decoded pixels (transformPixels); later draws turn the cached
     * image (drawRegion). Both must give the same clipped picture, here of the font's "F".
     */
    @Test
    public void aFirstDrawIsTurnedAndClippedAsACachedOne() {
        for (int transform = 0; transform < 8; transform++) {
            // The loop runs twice: with a clip that ends at 21, then with the full width of 40.
            for (int clipWidth = 21; clipWidth <= 40; clipWidth += 19) {
                // A new Font each pass, so the first drawF call always meets an uncached module
                // and the second a cached one.
                Font font = new Font(GameUtil.loadResource(82, false), 0);
                font.setCaching(0, true);
                assertArrayEquals("transform " + transform, drawF(font, transform, clipWidth), drawF(font, transform, clipWidth));
            }
        }
    }

    private static int[] drawF(Font font, int transform, int clipWidth) {
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        // The black fill makes untouched pixels equal in both images, so only the drawn glyph can
        // differ.
        g.fillRect(0, 0, 40, 40);
        g.setClip(0, 0, clipWidth, 40);
        font.drawFrameModules(g, 38, 20, 20, transform, 0, 0);
        int[] pixels = new int[40 * 40];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 40);
        return pixels;
    }

    @Test
    public void aButtonBarValueEasesToItsTarget() {
        ButtonBar bar = new ButtonBar(2);
        bar.setButton(1, 0, 100, 20, 90, 60);
        bar.tick();
        // After one tick the value is above 0 but not yet 100, so it eases rather than jumps; the
        // next 100 ticks must land it exactly on 100.
        assertTrue(bar.getValue(1) > 0 && bar.getValue(1) != 100);
        for (int i = 0; i < 100; i++) {
            bar.tick();
        }
        assertEquals(100, bar.getValue(1));
    }
}
