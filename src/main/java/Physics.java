/**
 * Velocity with a steady push for SpriteActor. Units are thousandths of a pixel; getDx and getDy
 * are called once per tick and return that tick's displacement.
 */
final class Physics
{
    /** Current velocity; the sign of dy tells rising from falling. */
    int dx;
    int dy;
    /** Push added to the velocity every tick while mode is 1 (gravity). */
    int pushX;
    int pushY;
    int mode;
    /** Vertical part of the last launch vector given to launch. */
    int startY;
    /** A launch vector is the distance covered in this many ticks at the launch speed. */
    int steps;

    Physics(int steps)
    {
        this.steps = steps;
    }

    /** Stops the motion and drops the push; the mode is kept. */
    final void clear()
    {
        dx = 0;
        dy = 0;
        pushX = 0;
        pushY = 0;
    }

    final void addPush(int x, int y)
    {
        pushX += x;
        pushY += y;
    }

    final void setMode(int m)
    {
        mode = m;
    }

    /** Launches along (x, y): the velocity becomes that vector spread over steps ticks. */
    final void launch(int x, int y)
    {
        // startY keeps the unscaled vertical vector.
        startY = y;
        // Integer division truncates toward zero, so launch(1000, -2500) with steps 10 gives dx
        // 100 and dy -250, and a component smaller than steps gives 0.
        dx = x / steps;
        dy = y / steps;
    }

    final int getDx()
    {
        // The push is added before returning, so the first tick after a launch already includes
        // it; calling twice in a tick would add it twice.
        if (1 == mode)
            dx += pushX;
        return dx;
    }

    final int getDy()
    {
        if (1 == mode)
            dy += pushY;
        return dy;
    }
}
