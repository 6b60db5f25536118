import javax.microedition.lcdui.Graphics;

/**
 * An obstacle placed in the game world with a short frame animation.
 */
public final class MovingPlatform extends Sprite
{
    /** Sprite sheet holding the animation. */
    SpriteSheet frames;
    /** Index of the currently displayed animation frame. */
    int frame;
    /** Total ticks needed to complete the current animation frame. */
    int frameDuration;
    /** Internal tick accumulator for frame pacing. */
    int frameTimer;


    public MovingPlatform(int x, int y)
    {
        frameDuration = 0;
        frameTimer = 0;
        posX = x;
        drawX = x;
        // Both Y values are set 22 above the given y.
        drawY = posY = y - 22;
    }

    /**
     * Nothing to release.
     */
    public final void reset()
    {
    }

    /**
     * Sets the animation for this obstacle.
     * @param descriptor the sprite sheet
     * @param initialFrame which frame index to start with
     */
    public final void setAnimation(SpriteSheet descriptor, int initialFrame)
    {
        frames = descriptor;
        frame = initialFrame;
        // Must be called before update or render, which dereference frames.
        frameDuration = frames.getSeqFrameDuration(frame, 0);
        frameTimer = 0;
    }

    /**
     * Ignores all events.
     * @param type event code
     * @param px pointer X
     * @param py pointer Y
     * @param flags unused
     * @return always 0
     */
    public final int handleEvent(int type, int px, int py, int flags)
    {
        return 0;
    }

    /**
     * Advances the animation.
     * Call once per game tick.
     */
    public final void update()
    {
        frameTimer++;
        // Only frame 2 moves on, to frame 3; every other frame, including 3, repeats its duration
        // forever.
        if(frameTimer >= frameDuration)
        {
            if(frame == 2)
            {
                frame++;
                frameDuration = frames.getSeqFrameDuration(frame, 0);
            }
            frameTimer = 0;
        }
    }

    /**
     * Render onto the current graphics context.
     * @param g active Graphics target
     * @param camX scroll offset X
     * @param camY scroll offset Y
     */
    public final void paint(Graphics g, int camX, int camY)
    {
        // Nothing is drawn more than 225 to the right of the camera.
        if(camX + 225 < posX)
        {
            return;
        }
        frames.animTick[frame] = frameTimer;
        frames.drawAnim(g, frame, drawX - camX, drawY - camY, 20);
        // Removal is checked only when render runs past the early return.
        if(camX - 75 > drawX)
        {
            state = -1;
        }
    }

    /**
     * Check whether a point overlaps this platform.
     * @param px point X
     * @param py point Y
     * @return true if the point is inside this obstacle
     */
    public final boolean isHit(int px, int py)
    {
        // The point becomes a box from px - 4 to px + 4 and py - 2 to py + 7. It must strictly
        // overlap the platform box drawX ± 15, drawY - 8 to drawY + 4.
        int rect[] = (new int[] {
            px - 4, py - 2, px + 4, py + 7
        });
        if(rect[0] < drawX + 15 && rect[2] > drawX - 15)
        {
            if(rect[1] < drawY + 4 && rect[3] > drawY - 8)
            {
                return true;
            }
        }
        return false;
    }
}
