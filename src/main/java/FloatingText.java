/*
 * Draws a frame of a given sprite sheet at a world position and advances that frame's animation on
 * each update. Only posX and posY are set here, and the ignored argument is dropped.
 */
import javax.microedition.lcdui.Graphics;

public final class FloatingText extends Sprite
{

    public FloatingText(final int worldX, final int worldY, final SpriteSheet sprite, final int ignored, final int kind, final int frameIndex)
    {
        posX = worldX;
        posY = worldY;
        this.kind = kind;
        this.frameIndex = frameIndex;
        this.textSprite = sprite;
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
        textSprite.advanceAnim(frameIndex);
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
        // Nothing is drawn while the text is more than 50 pixels above the camera top; once it is
        // more than 350 below, it marks itself -1 for removal.
        if (posY < cameraY - 50)
            return;
        textSprite.drawFrameModules(graphics, frameIndex, toScreenX(posX - cameraX, posY - cameraY), posY - cameraY, 20);
        if (cameraY + 350 < posY)
            state = -1;
    }

    private static int toScreenX(final int dx, final int dy)
    {
        return GameScreen.toScreenX(dx, dy);
    }

    int frameIndex;
    SpriteSheet textSprite;
}
