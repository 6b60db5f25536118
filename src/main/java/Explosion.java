/*
 * Shows a target marker while state is 2, the starting state, and a hit effect once state is 15,
 * both at world coordinates divided by 1000 relative to the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Explosion extends Sprite
{

    Explosion(final LevelScreen parent, final int worldX, final int worldY)
    {
        screen = parent;
        posX = worldX;
        drawX = worldX;
        posY = worldY;
        drawY = worldY;
        state = 2;
        frameTimer = 0;
    }

    final void reset()
    {
    }

    public final void update()
    {
        if (15 == state)
        {
            // Five updates after state becomes 15, state goes to -1, which the list loops in
            // GameScene2 treat as removal.
            frameTimer++;
            if (frameTimer >= 5)
                state = -1;
        }
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
        if (15 == state)
            screen.drawHitEffect((posX - cameraX) / 1000, (posY - cameraY) / 1000, frameTimer);
        else
        if (2 == state)
            screen.drawTarget((posX - cameraX) / 1000, (posY - cameraY) / 1000);
    }

    LevelScreen screen;
    int frameTimer;
}
