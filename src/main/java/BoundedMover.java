/**
 * Moves a point by a fixed velocity on each call, then keeps it within set margins of a lock
 * point, and finally clamps it to a rectangle. The rectangle's edges are the constructor bounds
 * pulled inward by the offsets. The position starts at the origin.
 */
final class BoundedMover {

    int x = 0;
    int y = 0;
    int dx;
    int dy;
    int minX;
    int maxX;
    int minY;
    int maxY;
    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;

    public BoundedMover(int speedX, int speedY, int left, int right, int top, int bottom,
            int leftOffset, int rightOffset, int topOffset, int bottomOffset,
            int marginLeft, int marginRight, int marginTop, int marginBottom) {
        dx = speedX;
        dy = speedY;
        minX = left + leftOffset;
        maxX = right - rightOffset;
        minY = top + topOffset;
        maxY = bottom - bottomOffset;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    /**
     * The rectangle clamps run after the margin pull, so the rectangle wins. For example, with
     * marginRight 20, x of 0 after the step and lockX of 50, the pull sets x to 30, and a maxX of
     * 25 then cuts it to 25.
     */
    final void moveWithinBounds(int lockX, int lockY) {
        x += dx;
        y += dy;
        if (lockX > marginRight + x) {
            x = lockX - marginRight;
        }
        if (lockX < -marginLeft + x) {
            x = lockX + marginLeft;
        }
        if (lockY > marginBottom + y) {
            y = lockY - marginBottom;
        }
        if (lockY < -marginTop + y) {
            y = lockY + marginTop;
        }
        if (x < minX) {
            x = minX;
        }
        if (x > maxX) {
            x = maxX;
        }
        if (y < minY) {
            y = minY;
        }
        if (y > maxY) {
            y = maxY;
        }
    }
}
