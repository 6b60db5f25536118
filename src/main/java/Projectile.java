import javax.microedition.lcdui.Graphics;

/**
 * Represents a thrown or fired projectile in the game world.
 * Supports multiple movement behaviors (straight, zigzag, homing) and
 * sprite-based rendering.
 */
public final class Projectile extends Sprite
{
    int targetX;
    int targetY;
    /** Velocity in world units per tick in the current direction. */
    int speed;
    int acceleration;
    /** Movement direction in degrees. */
    int angle;
    /** Current alternating step direction for ZigZag shots. */
    int angleStep;
    int tickCounter;
    /** Vertical drawing offset. */
    int yOffset;
    SpriteSheet sprite;
    int spriteId;
    int delay;


    /**
     * Creates a projectile at the right edge in the given lane.
     * @param lane the lane index
     * @param type the movement pattern
     * @param startSpeed the start speed
     * @param speedIncrease the speed increase
     * @param startDelay the delay in ticks before it starts
     */
    public Projectile(int lane, int type, int startSpeed, int speedIncrease, int startDelay)
    {
        // X always starts at 205. Y is 205 * lane / 11, so lane 3 gives 55.
        this.posX = 205;
        drawY = this.posY = 205 * lane / 11;
        drawX = this.posX;
        kind = type;
        speed = startSpeed;
        acceleration = speedIncrease;
        angle = 180;
        tickCounter = 0;
        angleStep = 10;
        yOffset = 0;
        delay = startDelay;
        state = 0;
    }

    /**
     * Nothing to release.
     */
    public final void reset()
    {
    }

    /**
     * Set the sprite value for the pellet.
     * @param sheet the sprite sheet
     * @param id the frame index within the sheet
     */
    public final void setSprite(SpriteSheet sheet, int id)
    {
        this.sprite = sheet;
        this.spriteId = id;
    }

    /**
     * Event 16 sets the target, event 3 moves the projectile.
     * @param type event code
     * @param px X value
     * @param py Y value
     * @param flags unused
     * @return always 0
     */
    public final int handleEvent(int type, int px, int py, int flags)
    {
        switch(type)
        {
        case 16:
            targetX = px;
            targetY = py;
            break;

        case 3:
            posX = px;
            posY = py;
            break;
        }
        return 0;
    }

    /**
     * State 0 counts the delay down, state 1 moves the projectile
     * according to its kind.
     */
    public final void update()
    {
        switch(state)
        {
        case 1:
            // Sprites 990 to 993 hold still while the controller's screenId is 1008. The cast
            // requires the current screen to be a GameController.
            if((spriteId == 993
                    || spriteId == 992
                    || spriteId == 991
                    || spriteId == 990)
                    && ((GameController)(GameView.currentScreen)).screenId == 1008)
            {
                break;
            }
            tickCounter++;
            // The counter must exceed 6, so speed grows on every 7th tick.
            if(6 < tickCounter)
            {
                tickCounter = 0;
                speed += acceleration;
            }
            switch(kind)
            {
            case 0:
                angle = 180;
                break;

            case 1:
                angle = 200;
                break;

            case 2:
                angle = 160;
                break;

            // Starting at 180, the angle swings between 110 and 250, because each limit is checked
            // before the step is applied.
            case 3:
                if(angle > 240)
                {
                    angleStep = -10;
                }
                if(angle < 120)
                {
                    angleStep = 10;
                }
                angle += angleStep;
                break;

            case 4:
                // Steers only while the target is to the left, clamped to 150..210; otherwise the
                // last angle is kept.
                if(targetX < posX)
                {
                    angle = GameUtil.angleTo(posX, posY, targetX, targetY);
                    if(210 < angle)
                    {
                        angle = 210;
                    }
                    if(150 > angle)
                    {
                        angle = 150;
                    }
                }
                break;
            }
            // Table indexes stay within 110..250 for every kind. Positions here are in pixels,
            // since paint draws drawX directly.
            posX += GameUtil.cosTable[angle] * speed / 1000;
            posY += GameUtil.sinTable[angle] * speed / 1000;
            drawX = posX;
            drawY = posY;
            if(spriteId != 993
                    && spriteId != 992
                    && spriteId != 991
                    && spriteId != 990)
            {
                sprite.advanceAnim(spriteId);
            }
            yOffset = 0;
            // Removed once more than 75 pixels past the left edge.
            if(drawX < -75)
            {
                state = -1;
            }
            break;

        // Movement starts after delay + 1 ticks; a delay of 0 waits one tick.
        case 0:
            delay--;
            if(0 > delay)
            {
                state = 1;
            }
            break;
        }
    }

    /**
     * Draws the projectile; sprites 990 to 993 pick their frame
     * from the horizontal position.
     *
     * @param g current graphics context
     * @param x   X offset
     * @param y   Y offset
     */
    public final void paint(Graphics g, int x, int y)
    {
        if(0 == state)
        {
            return;
        }
        switch(spriteId)
        {
        case 990:
        case 991:
        case 992:
        case 993:
            // The frame grows as the shot moves left. With screen width 176, the step is 16 and
            // drawX 170 gives frame 1; drawX below 10 is forced to frame 10.
            int frame = Math.abs((GameUtil.screenWidth - (drawX - 10)) / (GameUtil.screenWidth / 11));
            if(GameUtil.screenWidth - (drawX - 10) > GameUtil.screenWidth)
            {
                frame = 10;
            }
            sprite.drawFrameModules(g, 29 + frame, drawX, drawY + yOffset - y);
            return;

        default:
            sprite.drawAnim(g, spriteId, drawX, drawY - y, 20);
            break;
        }
    }

    /**
     * Tests a point for a hit, depending on the sprite.
     * @param x the x
     * @param y the y
     * @return true, if successful
     */
    public final boolean isHit(int x, int y)
    {
        if(0 == state)
        {
            return false;
        }
        switch(spriteId)
        {
        case 3:
        case 4:
        case 5:
            // Two circles 8 pixels either side of the centre, each of squared radius 456 (about 21
            // pixels), checked against the point shifted up by 7.
            y -= 7;
            if(distanceSquared(drawX - 8, drawY, x, y) < 456)
            {
                return true;
            }
            if(distanceSquared(drawX + 8, drawY, x, y) < 456)
            {
                return true;
            }
            break;

        case 990:
        case 991:
        case 992:
        case 993:
            // A hit is a squared radius of 156 (about 12 pixels), or any point below the shot
            // within 30 pixels horizontally.
            if(distanceSquared(drawX, drawY + yOffset, x, y) < 156)
            {
                return true;
            }
            if((drawX - x) * (drawX - x) < 900 && drawY + yOffset < y)
            {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Returns the squared distance between two points.
     * @param x1 first point X
     * @param y1 first point Y
     * @param x2 second point X
     * @param y2 second point Y
     * @return squared distance
     */
    private static int distanceSquared(int x1, int y1, int x2, int y2)
    {
        // int arithmetic; it overflows once the summed squares pass Integer.MAX_VALUE.
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }
}
