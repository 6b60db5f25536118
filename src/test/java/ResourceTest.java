/*
 * Checks GameUtil's cursor-based readers on a hand-built record and the font's serialized
 * character table against the shipped resources, with Phone.start bringing up the emulator first
 * so resources can load.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void theReadersTakeALevelStyleRecordApart() {
        // count 1, 49 header bytes with the length at 36, then a kind byte and seven ints
        byte[] data = new byte[50 + 1 + 7 * 4];
        // readUnsigned must give 200 here, not the signed byte value -56.
        data[0] = (byte) 200;
        // The four bytes 9C FF FF FF, read low byte first, make 0xFFFFFF9C, which is -100.
        data[36] = (byte) 0x9C;
        data[37] = (byte) 0xFF;
        data[38] = (byte) 0xFF;
        data[39] = (byte) 0xFF;
        data[50] = (byte) -3;
        // The two bytes 34 12, read low byte first, give 0x1234.
        data[51] = 0x34;
        data[52] = 0x12;
        GameUtil.readPos = 0;
        assertEquals(200, GameUtil.readUnsigned(data));
        GameUtil.readPos = 36;
        assertEquals(-100, GameUtil.readInt(data));
        GameUtil.readPos = 50;
        assertEquals(-3, GameUtil.readByte(data));
        assertEquals(0x1234, GameUtil.readShort(data));
        // Each reader moves readPos on by its width: 50, plus one byte, plus two for the short,
        // ends at 53.
        assertEquals(53, GameUtil.readPos);
    }

    @Test
    public void theFontsCharacterTableLoadsThroughSerialReader() {
        short[] map = (short[]) SerialReader.load(83);
        SpriteSheet font = new SpriteSheet(GameUtil.loadResource(82, true));
        String text = TextRenderer.getString(40);
        for (int i = 0; i < text.length(); i++) {
            // Shift binds looser than + and %, so the index is (1 + char mod map[0]) times 2.
            int frame = map[1 + text.charAt(i) % map[0] << 1];
            assertTrue(frame >= 0 && frame < font.frameModuleCounts.length);
        }
        // Two different letters must not share a frame, which a table of all zeros would still
        // pass above.
        assertTrue(map[1 + 'L' % map[0] << 1] != map[1 + 'o' % map[0] << 1]);
    }
}
