import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static base of the screens: screen size, input state, random numbers, fixed-point maths,
 * resource loading, the shared byte cursor, save packing, sound hooks and the shared text renderer.
 */
abstract class GameUtil {
    static Graphics graphics;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static boolean shaking;
    static int shakeCount;
    static int shakeMax = 6;
    static boolean shakeDir;
    static boolean showFps;
    static boolean pausedInGame;

    static int keyCode;
    static boolean keyDown;
    static boolean keyUp;
    static boolean keyHeld;
    static boolean firePressed;
    // soft-key labels last set: 1 and 2 are pause/back, 3 is ok, 4 and 0 are none
    static int softKeyLeft;
    static int softKeyRight;
    static boolean softKeysVisible = true;
    static boolean softKeysEnabled = true;

    static final Random rand = new Random();
    // 360 entries each, scaled by 1000
    static final int[] sinTable = new int[360];
    static final int[] cosTable = new int[360];

    // shared cursor of readByte/readShort/readInt/readUnsigned
    static int readPos;

    static TextRenderer textRenderer;

    // shared sheets, loaded when left null (menuSheet, itemSheet and labelSheet by the menu screens)
    static SpriteSheet menuSheet;
    static SpriteSheet itemSheet;
    static SpriteSheet labelSheet;
    static SpriteSheet iconSheet;
    static SpriteSheet hudSheet;
    static SpriteSheet effectSheet;
    // background of fillBackground
    static Image backgroundImage;

    static boolean returningFromScreen;
    static boolean menuReady;
    static boolean transitionLock;
    static int transitionFrames;
    static int transitionTarget;
    static boolean storyVisible;
    static int pendingFlag;
    static int noticeY;
    static int mirrorX;
    // screen x that GameScene3 keeps its flying ship at between world x 53 and 135 (it meets the
    // fixed offsets 37 and -45 at both ends of that band)
    static int shipScreenX = 90;
    static int orbitSpeed;
    static int turnStep;
    static int aimOffset;
    static int playerVelocity;
    static int hudY;

    static {
        for (int i = 0; i < 360; i++) {
            double a = Math.toRadians(i);
            // y grows down the screen and angles turn the other way: 90 points up, 270 down
            sinTable[i] = (int) Math.floor(-Math.sin(a) * 1000 + 0.5);
            cosTable[i] = (int) Math.floor(Math.cos(a) * 1000 + 0.5);
        }
    }

    static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        centerX = width / 2;
        centerY = height / 2;
    }

    static void shakeScreen() {
        shaking = true;
        shakeCount = 0;
    }

    //== input

    /**
     * Runs on key press; the key is also copied to keyCode at the next paint.
     */
    static void handleKey() {
        keyCode = GameView.lastKey;
    }

    static void setSoftKeys(int left, int right) {
        softKeyLeft = left;
        softKeyRight = right;
        softKeysVisible = true;
    }

    static void setKeysVisible(boolean visible) {
        softKeysVisible = visible;
    }

    static void setSoftKeysEnabled(boolean enabled) {
        softKeysEnabled = enabled;
    }

    /**
     * 1 if the pressed soft key is labelled back/menu, 2 if it is labelled ok, else 0.
     */
    static int getSoftKey() {
        int label = 0;
        if (!softKeysEnabled) {
            return 0;
        }
        // Only -6 (left) and -7 (right) read a label; any other key gives 0.
        if (keyCode == -6) {
            label = softKeyLeft;
        } else if (keyCode == -7) {
            label = softKeyRight;
        }
        if (label == 1 || label == 2) {
            return 1;
        }
        if (label == 3) {
            return 2;
        }
        return 0;
    }

    static void resetInput() {
        keyCode = 0;
        keyDown = false;
        keyUp = false;
    }

    /**
     * Per-frame hook of the game updates; there is no shared per-frame state to prepare.
     */
    static void beginFrame() {
    }

    //== random

    /**
     * 0..n-1; 0 when n is 0 (RoadStage's top row asks for random(0) extra speed).
     */
    static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        // Masking the sign bit keeps the result non-negative, which Math.abs could not do for
        // Integer.MIN_VALUE.
        return (rand.nextInt() & 0x7FFFFFFF) % n;
    }

    /**
     * min..max, both included.
     */
    static int randomInt(int min, int max) {
        // When max < min the range is empty, random returns 0, and the result is min.
        return min + random(max - min + 1);
    }

    static boolean chance(int percent) {
        return random(100) < percent;
    }

    //== fixed-point maths

    static int wrapAngle(int angle) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 and taking %
        // again gives 330. This holds for any int.
        return ((angle % 360) + 360) % 360;
    }

    static int addAngle(int angle, int delta) {
        return wrapAngle(angle + delta);
    }

    /**
     * Heading 0..359 from (x1,y1) to (x2,y2), in the tables' convention: x follows cos, y sin.
     */
    static int angleTo(int x1, int y1, int x2, int y2) {
        // All 360 headings are scanned on each call. A zero vector gives every heading a dot of 0
        // and returns 0.
        int dx = x2 - x1;
        int dy = y2 - y1;
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        long bestCross = 0;
        // the table angle closest in direction; rounding ties go to the smaller cross product
        for (int a = 0; a < 360; a++) {
            // The long products keep large deltas from overflowing. For dx 0, dy -10 (straight
            // up), heading 90 gives dot 10000 and wins.
            long dot = (long) cosTable[a] * dx + (long) sinTable[a] * dy;
            long cross = Math.abs((long) cosTable[a] * dy - (long) sinTable[a] * dx);
            if (dot > bestDot || (dot == bestDot && cross < bestCross)) {
                bestDot = dot;
                bestCross = cross;
                best = a;
            }
        }
        return best;
    }

    static int projectX(int base, int angle, int radius) {
        // The angle must already be in 0..359. At 45 degrees with radius 10, 707 * 10 / 1000
        // truncates to 7.
        return base + cosTable[angle] * radius / 1000;
    }

    static int projectY(int base, int angle, int radius) {
        return base + sinTable[angle] * radius / 1000;
    }

    static int scaleTable(int[] table, int angle, int radius) {
        return table[angle] * radius / 1000;
    }

    static int isqrt(int n) {
        // A negative n gives NaN, which casts to 0.
        return (int) Math.sqrt(n);
    }

    static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Each delta must stay below 46341, or its square overflows int.
        return isqrt(dx * dx + dy * dy);
    }

    static boolean withinDistance(int x1, int y1, int x2, int y2, int radius) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy <= radius * radius;
    }

    static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so rectangles that only touch edges do not overlap, and a
        // zero-size rectangle never overlaps anything.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * from..to over steps 0..total; stays at to once step reaches total.
     */
    static int interpolate(int step, int total, int from, int to) {
        // This also keeps total 0 from dividing by zero whenever step is 0 or more.
        if (step >= total) {
            return to;
        }
        // Step 1 of 4 from 0 to 100 gives 25.
        return from + (to - from) * step / total;
    }

    static int wrapNext(int index, int count) {
        // count must be positive. wrapPrev takes index 0 to count - 1.
        return (index + 1) % count;
    }

    static int wrapPrev(int index, int count) {
        return (index - 1 + count) % count;
    }

    static int scrollUp(int value, int max) {
        // The result never exceeds max - 1.
        return value + 1 < max ? value + 1 : value;
    }

    static int scrollDown(int value, int min) {
        // The result never goes below min; a value under min comes back as min.
        return value > min ? value - 1 : min;
    }

    /**
     * Sets px[x + y * width] to color and returns true when (x,y) lies within radius of (cx,cy).
     */
    static boolean plotRing(int x, int y, int radius, int width, int cx, int cy, int[] pixels, int color) {
        if (!withinDistance(x, y, cx, cy, radius)) {
            return false;
        }
        // No bounds check: (x, y) must lie inside the pixel buffer.
        pixels[x + y * width] = color;
        return true;
    }

    static boolean canAfford(int cost, int balance) {
        return balance >= cost;
    }

    static boolean isUnlocked(int slot) {
        return SaveData.getSlot(slot) == 1;
    }

    /**
     * Digit strings are shown as they are.
     */
    static String formatDigits(String digits) {
        return digits;
    }

    /**
     * Triangle wave over tick: 0 up to period - 1 and back down; getAnimOffset(3, t) gives 0, 1,
     * 2, 1, 0...
     */
    static int getAnimOffset(int period, int tick) {
        // period must be at least 2; period 1 makes the modulus 0 and throws ArithmeticException.
        int t = tick % (2 * period - 2);
        return t < period ? t : 2 * period - 2 - t;
    }

    /**
     * A copy of src with each colour channel scaled by r, g, b / 255; alpha is kept.
     */
    static Image tintImage(Image src, int r, int g, int b) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] argb = new int[w * h];
        src.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Each channel is truncated. A factor of 255 keeps a channel as it is, and 0 clears
            // it.
            argb[i] = c & 0xFF000000 | ((c >> 16 & 0xFF) * r / 255) << 16 | ((c >> 8 & 0xFF) * g / 255) << 8 | (c & 0xFF) * b / 255;
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    //== resources

    /**
     * Bytes of resource /res/&lt;id&gt;.bin, or null if it is missing. Each id is its own file, so
     * there is no pack to keep open and close only documents the caller's last read.
     */
    static byte[] loadResource(int id, boolean close) {
        InputStream in = null;
        try {
            in = GameUtil.class.getResourceAsStream("/res/" + id + ".bin");
            if (in == null) {
                log("missing resource " + id);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            log("resource " + id + " " + e);
            return null;
        } finally {
            // A failure to close is ignored because the bytes have already been read.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            log("image " + name + " " + e);
            return null;
        }
    }

    /**
     * Loads the shared sheets that no earlier screen has left loaded.
     */
    static void loadSharedSheets() {
        if (iconSheet == null) {
            iconSheet = new SpriteSheet(loadResource(69, true));
        }
        if (hudSheet == null) {
            hudSheet = new SpriteSheet(loadResource(71, true));
        }
        if (effectSheet == null) {
            effectSheet = new SpriteSheet(loadResource(36, true));
        }
    }

    /**
     * Loads the string table and the bitmap font (sprite 82, char map 83) that textRenderer
     * draws with.
     */
    static void initText() {
        TextRenderer.loadStrings();
        textRenderer = new TextRenderer(82, 83);
    }

    /**
     * Runs the collector after a load step or a release.
     */
    static void clearCache() {
        System.gc();
    }

    static void releaseResources() {
        menuSheet = null;
        itemSheet = null;
        labelSheet = null;
        iconSheet = null;
        hudSheet = null;
        effectSheet = null;
        backgroundImage = null;
        // The references are dropped before the collector runs so it can reclaim the sheets.
        System.gc();
    }

    static int readByte(byte[] data) {
        // The result is signed, -128..127. readPos is shared by all readers, so each caller sets
        // it before reading a new array.
        return data[readPos++];
    }

    static int readUnsigned(byte[] data) {
        return data[readPos++] & 0xFF;
    }

    /**
     * Little-endian, signed.
     */
    static int readShort(byte[] data) {
        // Only the high byte sign-extends. Bytes FF FF give -1 and 00 80 give -32768.
        int value = (data[readPos] & 0xFF) | (data[readPos + 1] << 8);
        readPos += 2;
        return value;
    }

    /**
     * Little-endian.
     */
    static int readInt(byte[] data) {
        int value = (data[readPos] & 0xFF) | (data[readPos + 1] & 0xFF) << 8
                | (data[readPos + 2] & 0xFF) << 16 | data[readPos + 3] << 24;
        readPos += 4;
        return value;
    }

    //== save packing: names are at most 8 bytes, 4 per int

    static String encodeName(String name) {
        // This cuts by characters, while packBytes counts bytes.
        return name.length() > 8 ? name.substring(0, 8) : name;
    }

    static int[] packBytes(byte[] bytes) {
        int[] codes = new int[2];
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            // Byte i goes into int i / 4, with the first byte of each group in the top 8 bits, and
            // bytes past 8 are dropped. Bytes 1, 2 give codes[0] = 0x01020000.
            codes[i / 4] |= (bytes[i] & 0xFF) << (24 - (i % 4) * 8);
        }
        return codes;
    }

    /**
     * The up to 4 non-zero bytes of one code.
     */
    static byte[] unpackName(int code) {
        byte[] bytes = new byte[4];
        int n = 0;
        for (int i = 0; i < 4; i++) {
            byte b = (byte) (code >>> (24 - i * 8));
            // Every zero byte is dropped, including one inside a name, not only the padding.
            if (b != 0) {
                bytes[n++] = b;
            }
        }
        byte[] name = new byte[n];
        System.arraycopy(bytes, 0, name, 0, n);
        return name;
    }

    static byte[] decodeName(int[] codes) {
        byte[] first = unpackName(codes[0]);
        byte[] second = unpackName(codes[1]);
        byte[] name = new byte[first.length + second.length];
        System.arraycopy(first, 0, name, 0, first.length);
        System.arraycopy(second, 0, name, first.length, second.length);
        return name;
    }

    /**
     * Swaps each of the first count entries with a random entry.
     */
    static void shuffleFirst(String[] names, int count) {
        for (int i = 0; i < count; i++) {
            // j may be any index, including one already swapped or one beyond count.
            int j = random(names.length);
            String t = names[i];
            names[i] = names[j];
            names[j] = t;
        }
    }

    /**
     * Writes value as 4 bytes, big-endian, and returns the offset after them.
     */
    static int writePacked(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
        return offset + 4;
    }

    /**
     * This reverses writePacked and throws if the stream ends before 4 bytes.
     */
    static int readPacked(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("end of save data");
            }
            value = (value << 8) | b;
        }
        return value;
    }

    static void log(String message) {
        System.out.println(message);
    }

    static void setLoading(boolean loading) {
        LoadingScreen.loading = loading;
    }

    //== sound

    static void playSound(int id, boolean loop) {
        SoundManager.play(id);
    }

    static void stopMusic() {
        SoundManager.stopMusic();
    }

    /**
     * Holds the current sfx player and marks it paused, for resumeSfx to restart.
     */
    static void pauseSfx() {
        SoundManager.pauseSfx();
    }

    static void resumeSfx() {
        SoundManager.resumeSfx();
    }

    static void stopSounds() {
        SoundManager.stopAll();
    }

    static void setSoundEnabled(boolean enabled) {
        if (!enabled) {
            SoundManager.stopAll();
        }
        SoundManager.sfxEnabled = enabled;
        SoundManager.musicEnabled = enabled;
    }

    /**
     * Entering play of a game (or of its screen): stops the menu sounds, because no effect plays
     * over a running track.
     */
    static void stopMenuSounds(int game) {
        SoundManager.stopAll();
    }

    /**
     * A cut-scene's per-frame sound hook (StageScene, while sfx is on): once an interruption has
     * paused the sound, it hands over to stopMenuSounds, as GameMenuScreen does for a game.
     */
    static void updateLevelAudio(int level) {
        if (SoundManager.musicPaused) {
            stopMenuSounds(level);
            // The flag is cleared so the hand-over happens once per interruption.
            SoundManager.musicPaused = false;
        }
    }

    static boolean isSfxOn() {
        return SoundManager.sfxEnabled;
    }

    static void setSfxOn(boolean on) {
        if (!on) {
            SoundManager.stopSfx();
        }
        SoundManager.sfxEnabled = on;
    }

    static boolean isMusicOn() {
        return SoundManager.musicEnabled;
    }

    static void setMusicOn(boolean on) {
        if (!on) {
            SoundManager.stopMusic();
        }
        SoundManager.musicEnabled = on;
    }

    static boolean isVibrateOn() {
        return SoundManager.vibrateEnabled;
    }

    static void setVibrateOn(boolean on) {
        SoundManager.setVibrate(on);
    }

    /**
     * Steps the hint setting in save slot 0 through 0, 1 and 2; left keys step back.
     */
    static void cycleOption(int key) {
        // Adding 2 modulo 3 is the same as stepping back one, so 0 goes to 2.
        int step = (key == -3 || key == Canvas.KEY_NUM4) ? 2 : 1;
        SaveData.saveData[0] = (SaveData.saveData[0] + step) % 3;
    }

    /**
     * 20 for the music ids 680..696, 21 for the sfx ids 697..704, else -1.
     */
    static int getResourceGroup(int id) {
        if (id >= 680 && id <= 696) {
            return 20;
        }
        if (id >= 697 && id <= 704) {
            return 21;
        }
        return -1;
    }

    //== drawing

    /**
     * Builds the menu background: a vertical gradient the size of the screen.
     */
    static void initBackground() {
        // The image is built once, so a later setScreenSize keeps the old size.
        if (backgroundImage != null) {
            return;
        }
        backgroundImage = Image.createImage(screenWidth, screenHeight);
        Graphics g = backgroundImage.getGraphics();
        for (int y = 0; y < screenHeight; y++) {
            // Rows fade from (0x2B, 0xDC, 0xF0) at the top toward (0x10, 0x60, 0xA0), which the
            // last row only nears.
            int r = 0x2B - 0x1B * y / screenHeight;
            int gr = 0xDC - 0x7C * y / screenHeight;
            int b = 0xF0 - 0x50 * y / screenHeight;
            g.setColor(r, gr, b);
            g.drawLine(0, y, screenWidth, y);
        }
    }

    /**
     * The backdrop's tile layer, laid over the gradient. The placeholder backdrop has no tile art,
     * so there is nothing to lay.
     */
    static void initBackgroundTiles(boolean tiled) {
    }

    static void fillBackground(int x, int y, int w, int h, boolean tiled, boolean gradient) {
        initBackground();
        // The clip limits the full-screen image to the rectangle. It is reset to the whole screen
        // afterwards, so any earlier clip is lost.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills the rectangle with a colour whose top byte is its alpha.
     */
    static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        // Kept on the screen, and drawn as an RGB image: MicroEmulator's drawRGB neither clips nor
        // blends (its fills came out opaque).
        w = Math.min(x + w, screenWidth) - Math.max(x, 0);
        h = Math.min(y + h, screenHeight) - Math.max(y, 0);
        // x -10 with w 30 becomes x 0 with w 20. A rectangle wholly off the screen ends with w or
        // h at 0 or below and draws nothing.
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        // 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 20);
    }

    /**
     * A menu panel; style 0 is plain, any other style is framed.
     */
    static void drawBox(int x, int y, int w, int h, int style) {
        fillAlphaRect(graphics, 0xB0103060, x, y, w, h);
        if (style != 0) {
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    /**
     * Two choices side by side, 0 on the left; the selected one is lit.
     */
    static void drawChoice(int x, int y, int w, int selected) {
        int half = w / 2;
        // selected must be 0 or 1; any other value lights a cell outside the pair.
        fillAlphaRect(graphics, 0x60FFFFFF, x + selected * half, y, half, 14);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(x, y, half - 1, 13);
        graphics.drawRect(x + half, y, half - 1, 13);
    }

    static void drawContinueIcon(int x, int y) {
        graphics.setColor(0xFFFFFF);
        graphics.fillTriangle(x, y, x + 8, y + 5, x, y + 10);
    }

    static void drawCursor(int x, int y) {
        graphics.setColor(0xFFFFFF);
        graphics.fillTriangle(x - 5, y, x + 5, y, x, y + 6);
    }

    static void drawHighlight(int x, int y, String s, TextRenderer f, boolean centered) {
        int w = f.measureText(s) + 8;
        // The highlight extends 4 pixels past the text on each side.
        fillAlphaRect(graphics, 0x60FFFFFF, centered ? x - w / 2 : x - 4, y - 1, w, f.measureLineHeight() + 2);
    }

    static void drawUnderline(int x, int y, int w, TextRenderer f, boolean thick) {
        int ly = y + f.measureLineHeight();
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(x, ly, x + w, ly);
    }

    /**
     * The soft-key labels last set: a right arrow for ok (3), a left arrow for pause and back (1, 2).
     */
    static void drawSoftKeys() {
        if (!softKeysVisible) {
            return;
        }
        drawSoftKey(softKeyLeft, 2);
        drawSoftKey(softKeyRight, screenWidth - 12);
    }

    private static void drawSoftKey(int label, int x) {
        int y = screenHeight - 12;
        graphics.setColor(0xFFFFFF);
        if (label == 3) {
            graphics.fillTriangle(x, y, x + 10, y + 5, x, y + 10);
        } else if (label == 1 || label == 2) {
            graphics.fillTriangle(x + 10, y, x, y + 5, x + 10, y + 10);
        }
    }

    /**
     * Ends a paint: the clip goes back to the whole screen.
     */
    static void endPaint() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws value with the digit frames firstFrame..firstFrame+9, aligned by anchor; returns its
     * width.
     */
    static int drawNumber(SpriteSheet sheet, int value, int firstFrame, int x, int y, int anchor) {
        String digits = String.valueOf(value);
        int width = 0;
        for (int i = 0; i < digits.length(); i++) {
            // value must not be negative, because a '-' would give a frame before firstFrame.
            width += sheet.getFrameWidth(firstFrame + digits.charAt(i) - '0');
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        // x has already been moved for the alignment, so each digit is drawn from its left edge.
        anchor = anchor & ~(Graphics.RIGHT | Graphics.HCENTER) | Graphics.LEFT;
        for (int i = 0; i < digits.length(); i++) {
            int frame = firstFrame + digits.charAt(i) - '0';
            sheet.drawFrameModules(graphics, frame, x, y, anchor);
            x += sheet.getFrameWidth(frame);
        }
        return width;
    }
}
