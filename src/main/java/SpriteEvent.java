import javax.microedition.lcdui.Graphics;

/**
 * One-shot score popup queued by ScreenManager: handleEvent(100, kind, x, y) starts it, it rises
 * for 15 updates showing frame kind + 1 of its sheet, then sets state -1 so the list drops it.
 */
final class SpriteEvent extends Sprite
{
    SpriteSheet sheet;
    int timer;

    SpriteEvent(SpriteSheet sheet)
    {
        this.sheet = sheet;
    }

    public final int handleEvent(int type, int kind, int x, int y)
    {
        // Other event types are ignored, and the return is always 0.
        if (100 == type)
        {
            this.kind = kind;
            posX = x;
            posY = y;
            timer = 0;
            state = 1;
        }
        return 0;
    }

    public final void update()
    {
        if (1 == state)
        {
            // Rises one pixel per update, 15 pixels in all before state -1.
            posY--;
            if (++timer >= 15)
                state = -1;
        }
    }

    public final void paint(Graphics g, int x, int y)
    {
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centring the frame on posX; kind 0 shows
        // frame 1.
        if (1 == state)
            sheet.drawFrameModules(g, kind + 1, posX - x, posY - y, 17);
    }
}
