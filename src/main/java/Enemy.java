import javax.microedition.lcdui.Graphics;

/**
 * An enemy with a swinging arm made of five segments.
 */
public final class Enemy extends Sprite
{
    /** Index of the facing/angle direction. */
    int sector;
    /**
     * First frame index; render adds the arm sector to it.
     */
    int baseFrame;
    /** Tick counter for the current state. */
    int timer;
    /** Timer value set when the enemy is hit. */
    int hitTime;
    int speedUp;
    int speedDown;
    /** Frame step of the blinking overlay. */
    int blink;
    /** Horizontal displacement of the head relative to the body. */
    int xOffset;
    /** Vertical displacement of the head relative to the body. */
    int yOffset;
    SpriteSheet bodySheet;
    SpriteSheet overlaySheet;
    /** Long arm whose angle drives the segments. */
    Orbit arm;
    /** Bounce step given to the arm when hit. */
    int armStep;
    /** Colour used to draw the arm segments. */
    int color;
    /** X position where the last segment starts. */
    int endX;
    /** Y position where the last segment starts. */
    int endY;
    /** X position recorded while moving. */
    int prevX;
    /** Y position, 20 units above the body, recorded while moving. */
    int prevY;
    /** The five short segments drawn along the arm. */
    Orbit[] segments;

    /**
     * blink starts at 100, so the overlay, which needs blink below 6, stays hidden until a hit
     * counts the timer down.
     */
    Enemy(int x, int y, int colour)
    {
        posX = x;
        posY = y;
        color = colour;
        blink = 100;
        state = 0;
    }

    /**
     * Sets the kind.
     *
     * @param value the kind
     */
    public final void setKind(int value)
    {
        kind = value;
    }

    /**
     * Creates the long arm and its five segments.
     *
     * @param length the length of the arm
     * @param bounceStep the bounce step used when hit
     * @param spin the third value passed to the arm
     */
    public final void initSegments(int length, int bounceStep, int spin)
    {
        armStep = bounceStep;
        // The arm starts at angle 270, the rest angle handleEvent checks before starting a swing.
        arm = new Orbit(270, length, spin);
        segments = new Orbit[5];
        for(int i = 0; i < 5; i++)
        {
            // All segments are length / 5 long, which is why updateSegments can use
            // segments[0].radius for each one.
            segments[i] = new Orbit(270, length / 5, 20 * i);
        }
    }

    /**
     * Sets the timer value used when the enemy is hit.
     * @param time the value
     */
    public final void setHitTime(int time)
    {
        hitTime = time;
    }

    /**
     * Sets the speed used in the normal moving state.
     * @param speed the speed
     */
    public final void setSpeedUp(int speed)
    {
        // Scales by 205/400, about 0.51, with truncation: speed 400 gives 205, and speed 1 gives
        // 0.
        speedUp = speed * 205 / 400;
    }

    /**
     * Sets the speed used after the enemy was hit.
     * @param speed the speed
     */
    public final void setSpeedDown(int speed)
    {
        speedDown = speed * 205 / 400;
    }

    /**
     * Sets the sprite sheets and the first frame index.
     * @param bodySheet the body sprite sheet
     * @param overlaySheet the overlay sprite sheet
     * @param firstFrame the first frame index
     */
    final void bind(SpriteSheet bodySheet, SpriteSheet overlaySheet, int firstFrame)
    {
        baseFrame = firstFrame;
        this.bodySheet = bodySheet;
        this.overlaySheet = overlaySheet;
    }

    /** Drops the arm. */
    final void reset()
    {
        arm = null;
    }

    /**
     * Handles the event.
     * <ul>
     * <li>1: the enemy is hit; it moves down, starts the timer, sets the arm
     *    swinging if it rests and switches to state 7.</li>
     * <li>2: unless in state 14, the enemy moves up and returns to state 1.</li>
     * <li>16: the enemy moves down.</li>
     * </ul>
     *
     * @param event the event
     * @param x the x
     * @param y the y
     * @param flags unused
     * @return always 0
     */
    public final int handleEvent(int event, int x, int y, int flags)
    {
        // initSegments must run first, since event 1 reads arm and segments.
        switch(event)
        {
        case 1:
            // Positions are in thousandths of a pixel (render divides by 1000), so 7000 is 7
            // pixels.
            posY += 7000;
            timer = hitTime;
            // A swing starts only from rest; a hit during a swing keeps the current motion. The
            // sign of x picks the direction for the arm and all segments.
            if(0 == arm.velocity && 270 == arm.angle)
            {
                if(0 < x)
                {
                    arm.setBounce(armStep);
                    for(int i = 0; i < 5; i++)
                    {
                        segments[i].setBounce(Orbit.lookupStep(10 * i));
                    }

                } else
                {
                    arm.setBounce(-armStep);
                    for(int i = 0; i < 5; i++)
                    {
                        segments[i].setBounce(-Orbit.lookupStep(10 * i));
                    }
                }
            }
            state = 7;
            break;

        case 2:
            // The end animation cannot be cancelled by event 2.
            if(14 == state)
            {
                break;
            }
            posY -= 7000;
            timer = 40;
            state = 1;
            break;

        case 16:
            posY += 9000;
            break;
        }
        return 0;
    }

    /**
     * Updates the enemy dependent on its state.
     * <ul>
     * <li>0: waits for the sprite sheet, then switches to state 1.</li>
     * <li>1: moves, wraps around at the top and swings the arm.</li>
     * <li>7: moves, swings the arm and counts the timer down to state 14.</li>
     * <li>14: plays the end animation and then marks the enemy for removal.</li>
     * </ul>
     */
    public final void update()
    {
        switch(state)
        {
        case 0:
            timer = 0;
            if(null != bodySheet)
            {
                // bind and initSegments must have run before this, since arm is read once bodySheet
                // is set.
                sector = updateDirection(arm.angle);
                timer = 300;
                state = 1;
            }
            break;

        case 1:
            posY += speedUp;
            // An enemy more than 150 pixels above the origin re-enters at 350 plus
            // GameUtil.random(50) pixels.
            if(-150000 > posY)
            {
                posY = (350 + GameUtil.random(50)) * 1000;
            }
            arm.update();
            sector = updateDirection(arm.angle);
            updateSegments();
            prevX = posX;
            prevY = posY - 20000;
            break;

        case 6:
        default:
            break;

        case 7:
            posY += speedDown;
            arm.update();
            timer--;
            // The overlay shows only while blink is below 6, that is timer below 48. Timer 47
            // gives blink 5 and overlay frame 27.
            blink = timer / 8;
            sector = updateDirection(arm.angle);
            // timer is zeroed so state 14 can count up from 0.
            if(0 > timer)
            {
                timer = 0;
                state = 14;
            }
            updateSegments();
            break;

        case 14:
            timer++;
            bodySheet.advanceAnim(0);
            // timer runs from 1 to 12, so the end frame lasts 12 updates before state -1.
            if(11 < timer)
            {
                state = -1;
                return;
            }
            break;
        }
    }

    /**
     * Draws the enemy. States 1, 6 and 7 draw the body and the arm, states 6
     * and 7 also the blinking overlay; state 14 draws only the end frame.
     * @param g the g
     * @param offX the off X
     * @param offY the off y
     */
    public final void paint(Graphics g, int offX, int offY)
    {
        switch(state)
        {
        case 1:
            bodySheet.drawFrameModules(g, baseFrame + sector, (posX - offX) / 1000, (posY - offY) / 1000, 20);
            break;

        case 6:
        case 7:
            bodySheet.drawFrameModules(g, baseFrame + sector, (posX - offX) / 1000, (posY - offY) / 1000, 20);
            if(6 > blink)
            {
                // The overlay is drawn on 5 of every 8 timer values.
                if(5 > timer % 8)
                {
                    overlaySheet.drawFrameModules(g, 22 + blink, ((posX - offX) / 1000 + xOffset), (posY - offY) / 1000 + yOffset, 20);
                }
            }
            break;

        case 14:
            bodySheet.drawAnim(g, 0, ((posX - offX) / 1000 + xOffset), (posY - offY) / 1000 + yOffset, 20);
            return;

        default:
            return;
        }
        // Only states 1, 6 and 7 reach this point; the others return before the arm is drawn.
        g.setColor(color);
        drawSegments(g, offX, offY);
    }

    /**
     * Picks one of three 60 degree sectors from the arm angle and sets the
     * matching head offset.
     *
     * @param angle the angle
     * @return the sector index
     */
    private int updateDirection(int angle)
    {
        // Example: angle 270 gives 90 and sector 1, and angle 200 gives 20 and sector 0. Sectors 3
        // to 5 get the third offset but are still returned and added to the frame index.
        int i = (angle + 180) % 360;
        int sector;
        if(0 == (sector = i / 60))
        {
            xOffset = 6;
            yOffset = -28;
        } else
        if(1 == sector)
        {
            xOffset = -5;
            yOffset = -32;
        } else
        {
            xOffset = -16;
            yOffset = -28;
        }
        return sector;
    }

    /** Updates the segments so that they bend along with the long arm. */
    private void updateSegments()
    {
        for(int index = 0; index < 5; index++)
        {
            segments[index].update();
        }
        // Segment i bends by (5 + i) / 10 of seg. Arm angle 260 gives seg 20 and segment angles
        // 260, 258, 256, 254 and 252. The arm angle must stay at 120 or above, or the table index
        // goes negative.
        int seg = (270 - arm.angle) * 2;
        segments[0].offsetX = GameUtil.cosTable[(270 - ((seg * 5) / 10)) % 360] * segments[0].radius / 1000;
        segments[0].offsetY = GameUtil.sinTable[(270 - ((seg * 5) / 10)) % 360] * segments[0].radius / 1000;
        segments[1].offsetX = GameUtil.cosTable[(270 - ((seg * 6) / 10)) % 360] * segments[0].radius / 1000;
        segments[1].offsetY = GameUtil.sinTable[(270 - ((seg * 6) / 10)) % 360] * segments[0].radius / 1000;
        segments[2].offsetX = GameUtil.cosTable[(270 - ((seg * 7) / 10)) % 360] * segments[0].radius / 1000;
        segments[2].offsetY = GameUtil.sinTable[(270 - ((seg * 7) / 10)) % 360] * segments[0].radius / 1000;
        segments[3].offsetX = GameUtil.cosTable[(270 - ((seg * 8) / 10)) % 360] * segments[0].radius / 1000;
        segments[3].offsetY = GameUtil.sinTable[(270 - ((seg * 8) / 10)) % 360] * segments[0].radius / 1000;
        segments[4].offsetX = GameUtil.cosTable[(270 - ((seg * 9) / 10)) % 360] * segments[0].radius / 1000;
        segments[4].offsetY = GameUtil.sinTable[(270 - ((seg * 9) / 10)) % 360] * segments[0].radius / 1000;
        // endX and endY are the start of the last segment; drawX and drawY, the tip, are what hit
        // tests use.
        endX = posX + (segments[0].offsetX + segments[1].offsetX) + (segments[2].offsetX + segments[3].offsetX);
        endY = posY + (segments[0].offsetY + segments[1].offsetY) + (segments[2].offsetY + segments[3].offsetY);
        drawX = endX + segments[4].offsetX;
        drawY = endY + segments[4].offsetY;
    }

    /**
     * Draws the segments one after another, starting at the body.
     *
     * @param g the g
     * @param offX the offset x
     * @param offY the offset y
     */
    private void drawSegments(Graphics g, int offX, int offY)
    {
        // Each offset is divided by 1000 separately, so rounding is applied per segment.
        int x = (posX - offX) / 1000;
        int y = (posY - offY) / 1000;
        for(int i = 0; i < 5; i++)
        {
            int tx = x;
            int ty = y;
            x = tx + segments[i].offsetX / 1000;
            y = ty + segments[i].offsetY / 1000;
            g.drawLine(tx, ty, x, y);
        }
    }
}
