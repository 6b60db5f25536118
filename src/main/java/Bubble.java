/*
 * Draws one animated frame of a shared sprite sheet at a fixed world position and reports hits
 * within a small radius. The kind given to the constructor picks that frame once setSprite
 * supplies the sheet.
 */
import javax.microedition.lcdui.Graphics;

public final class Bubble extends Sprite
{

    public Bubble(final int xPos, final int yPos, final int style)
    {
        posX = xPos;
        drawX = xPos;
        posY = yPos;
        drawY = yPos;
        kind = style;
    }

    public final void reset()
    {
    }

    /**
     * Kinds 8 to 11 map to frames 12 to 15; any other kind keeps frame 0, the field's default
     * value.
     */
    public final void setSprite(final SpriteSheet image)
    {
        sprite = image;
        switch (kind)
        {
        case 8:
            frame = 12;
            break;

        case 9:
            frame = 13;
            break;

        case 10:
            frame = 14;
            break;

        case 11:
            frame = 15;
            break;
        }
    }

    public final int getPriority(final int period, final int mode, final int groundY, final int camera)
    {
        return 0;
    }

    public final void update()
    {
        sprite.advanceAnim(frame);
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
        sprite.drawFrameModules(graphics, frame, toScreenX(drawX - cameraX, drawY - cameraY), drawY - cameraY, 20);
    }

    public final boolean isHit(final int xPos, final int yPos)
    {
        // A hit is a squared distance under 300, a radius of about 17 pixels: an offset of (10,
        // 10) gives 200 and hits, while (15, 10) gives 325 and misses.
        if (300 > distanceSquared(drawX, drawY, xPos, yPos))
            return true;
        return false;
    }

    private static int distanceSquared(final int x1, final int y1, final int x2, final int y2)
    {
        int distance = 0;
        distance += (x2 - x1) * (x2 - x1);
        distance += (y2 - y1) * (y2 - y1);
        return distance;
    }

    private static int toScreenX(final int dx, final int dy)
    {
        return GameScreen.toScreenX(dx, dy);
    }

    SpriteSheet sprite;
    int frame;
}
