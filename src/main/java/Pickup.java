import javax.microedition.lcdui.Graphics;

/**
 * Coin pickup of GameController: it moves by vx each tick, leaves at the left edge and is
 * collected when the board touches it.
 */
public final class Pickup extends Sprite
{
    GameController parent;
    int vx;

    public Pickup(GameController parent, int x, int y, int vx)
    {
        this.parent = parent;
        // Logical and drawn position start equal.
        drawX = posX = x;
        drawY = posY = y;
        this.vx = vx;
        state = 0;
    }

    public final void update()
    {
        // With a negative vx it drifts left toward the -20 removal line.
        posX += vx;
        drawX = posX;
        // Removed once it is 20 pixels past the left edge.
        if(drawX < -20)
        {
            state = -1;
        }
    }

    /**
     * Drawn as the parent's target; the list advances that animation once per frame.
     */
    public final void paint(Graphics g, int x, int y)
    {
        // Only the camera y is subtracted; x is passed unchanged.
        parent.drawTarget(drawX, drawY - y);
    }

    /**
     * A touch within 20 pixels collects the pickup, which then leaves the list.
     */
    public final boolean isHit(int x, int y)
    {
        // Within 20 pixels of (x, y) counts as a touch.
        if(GameUtil.withinDistance(drawX, drawY, x, y, 20))
        {
            state = -1;
            return true;
        }
        return false;
    }
}
