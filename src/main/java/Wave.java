/*
 * Draws a stack of horizontal colored bands. configure sets a shared starting y, sheet and tile
 * base. Each new Wave takes the next y, a height of 100 plus ten times a random value, and the
 * next of eight colors in turn. draw fills the band below a row of twelve edge sprites.
 */
import javax.microedition.lcdui.Graphics;

final class Wave
{
    static final int[] waveColors = {50943, 47871, 43263, 38655, 43263, 47871, 50943, 55551};
    static int nextBaseY;
    static int nextColor;
    static SpriteSheet sheet;
    static int spriteBase;
    int baseY;
    int waveHeight;
    int colorIndex;

    /**
     * Must be called before any Wave is built, because the constructor stacks bands starting at
     * startY.
     */
    static void configure(int startY, SpriteSheet sheetData, int baseTile)
    {
        sheet = sheetData;
        nextBaseY = startY;
        spriteBase = baseTile;
        nextColor = 0;
    }

    public Wave()
    {
        this.baseY = nextBaseY;
        this.waveHeight = 100 + GameUtil.random(5) * 10;
        this.colorIndex = nextColor;
        nextBaseY += this.waveHeight;
        nextColor = (this.colorIndex + 1) % 8;
    }

    final boolean draw(Graphics g, int xOff, int yOff)
    {
        // Bands wholly above the screen are skipped: baseY 0, height 120 and yOff -130 give -10,
        // so draw returns false.
        if (yOff + this.baseY + this.waveHeight < 0)
            return false;

        g.setColor(waveColors[this.colorIndex]);
        g.fillRect(0, this.baseY + 28 + yOff, GameUtil.screenWidth, this.waveHeight - 28);

        // Twelve tiles 18 pixels apart, starting at x -14, span -14 to 184 before xOff is added.
        for (int i = 0; i < 12; i++)
            sheet.drawFrameModules(g, spriteBase + this.colorIndex, -14 + i * 18 + xOff, this.baseY + yOff);

        return true;
    }
}
