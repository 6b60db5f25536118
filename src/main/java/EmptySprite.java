/*
 * Places an invisible sprite at a world position: update and paint do nothing and priority is
 * always 0, so it only holds coordinates.
 */
import javax.microedition.lcdui.Graphics;

public final class EmptySprite extends Sprite
{

    public EmptySprite(final int worldX, final int worldY)
    {
        posX = worldX;
        drawX = worldX;
        posY = worldY;
        drawY = worldY;
    }

    public final void reset()
    {
    }

    public final int getPriority(final int period, final int mode, final int groundY, final int camera)
    {
        return 0;
    }

    public final void update()
    {
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
    }
}
