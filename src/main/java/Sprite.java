import javax.microedition.lcdui.Graphics;

/**
 * Base class for all game sprites.
 * Holds state and position and provides the hooks for events,
 * updates, drawing and hit tests.
 */
public class Sprite
{
    /** Kind id given by the creator: a frame or obstacle id, a popup kind, a level row kind or a
     * projectile's movement pattern. */
    int kind;
    /** Current X position (world coordinates). */
    int posX;
    /** Current Y position (world coordinates). */
    int posY;
    /** X position used for drawing and hit tests. */
    int drawX;
    /** Y position used for drawing and hit tests. */
    int drawY;
    /** Entity state code. */
    int state;
    /** Previous sprite in its SpriteList. */
    Sprite prev;
    /** Next sprite in its SpriteList. */
    Sprite next;

    /**
     * Returns the current state code.
     */
    public final int getState()
    {
        // Subclasses set state -1 once finished; Enemy, MovingPlatform and Projectile all do so.
        return state;
    }

    /**
     * Releases resources; does nothing here.
     */
    void reset()
    {
    }

    /**
     * Handles an event; does nothing here.
     * @param type event code
     * @param px pointer X
     * @param py pointer Y
     * @param flags extra value
     * @return always 0
     */
    public int handleEvent(int type, int px, int py, int flags)
    {
        return 0;
    }

    /**
     * Advances the sprite by one tick.
     */
    public void update()
    {
    }

    /**
     * Draws the sprite; does nothing here.
     * @param g active rendering context
     * @param x   X offset
     * @param y   Y offset
     */
    public void paint(Graphics g, int x, int y)
    {
    }

    /**
     * Check whether a point overlaps this obstacle.
     * @param px point X
     * @param py point Y
     * @return true if the point is inside this obstacle
     */
    public boolean isHit(int px, int py)
    {
        // Sprites that do not override this never report a hit.
        return false;
    }

}
