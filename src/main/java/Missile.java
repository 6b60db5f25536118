import javax.microedition.lcdui.Graphics;

/**
 * An obstacle of the rail run. Types 3 to 7 use animations 0 to 4 of the missile sheet. GameScreen
 * updates it once the player has passed it; it then drops 8 pixels per update and is marked for
 * removal when more than 350 below the camera top, like the other rail objects.
 */
public final class Missile extends Sprite
{

    public Missile(final int xPos, final int yPos, final int type)
    {
        posX = xPos;
        drawX = xPos;
        posY = yPos;
        drawY = yPos;
        // Types 3 to 7 map to animations 0 to 4.
        frame = type - 3;
    }

    public final void setSprite(final SpriteSheet image)
    {
        sprite = image;
    }

    public final void update()
    {
        sprite.advanceAnim(frame);
        // It falls 8 pixels per update, and drawY follows posY with no smoothing.
        posY += 8;
        drawY = posY;
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
        // Marked -1 and not drawn that frame.
        if (cameraY + 350 < posY)
        {
            state = -1;
            return;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        sprite.drawAnim(graphics, frame, GameScreen.toScreenX(drawX - cameraX, drawY - cameraY), drawY - cameraY, 20);
    }

    SpriteSheet sprite;
    int frame;
}
