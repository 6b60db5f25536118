import javax.microedition.lcdui.Graphics;

/**
 * The player's character, which can jump.
 */
public final class Board extends Sprite
{
    /** Animated sprite drawn for the character. */
    Turret sprite;
    int offsetY;
    int baseY;
    int jumpBoost;
    int velocity;
    int gravity;
    int airTime;

    /**
     * Creates the sprite with the graphics, loads it and
     * places the character at its default position.
     *
     * @param gfx current graphics context
     */
    public Board(Graphics gfx)
    {
        // The sprite must exist before resetPosition, which calls into it.
        sprite = new Turret(gfx, SaveData.selectedCostume);
        sprite.loadSprites();
        resetPosition();
    }

    /** Cleans up resources. */
    public final void reset()
    {
        sprite = null;
    }

    /**
     * Event 3 moves the character to the given position.
     *
     * @param type event code
     * @param px new X
     * @param py new Y
     * @param flags unused
     * @return always 0
     */
    public final int handleEvent(int type, int px, int py, int flags)
    {
        switch(type)
        {
        case 3:
            posX = px;
            posY = py;
            break;
        }
        return 0;
    }

    /** Handles the movement of the sprite, in case it is jumping. Landing
     * sets state back to 0.
     */
    public final void update()
    {
        if(state == 1)
        {
            airTime++;
            // jumpBoost decays by 3 per airborne tick but does not change the current arc. Its
            // remainder is added to the power of a jump made in mid-air.
            if(jumpBoost < -3)
            {
                jumpBoost += 3;
            }
            if(velocity < -15)
            {
                velocity = -15;
            }
            // Negative is upward. Velocity -12 with gravity 3 gives -11 at tick 1, -24 at tick 4
            // and +13 at tick 9, which lands.
            offsetY = velocity * airTime + (gravity * airTime * airTime) / 2;
            if(offsetY + baseY > 0)
            {
                baseY = 0;
                offsetY = 0;
                state = 0;
                sprite.applyState(8);
            }
        } else
        if(state == 0)
        {
            jumpBoost = 0;
            offsetY = 0;
            baseY = 0;
        }
        // 138 is the ground line that resetPosition uses.
        drawY = 138 + offsetY + baseY;
    }

    /** Displays the sprite at the coordinates of the sprite. */
    public final void paint(Graphics g, int camX, int camY)
    {
        // camX is added to the X here and is also passed to paint.
        sprite.resetAndUpdate(drawX + camX, drawY);
        sprite.paint(g, camX, camY);
    }

    /**
     * Let the Sprite jump.
     * @param power the power
     */
    public final void jump(int power)
    {
        // A mid-air jump starts from the current height, because the current offset is folded into
        // baseY.
        baseY += offsetY;
        jumpBoost += power;
        airTime = 0;
        gravity = 3;
        velocity = jumpBoost;
        state = 1;
        sprite.applyState(8);
    }

    /**
     * Applies an effect to the sprite.
     * @param effect the effect flag
     * @param duration the duration
     */
    public final void setSpriteEffect(int effect, int duration)
    {
        sprite.setEffect(effect, duration);
    }

    /** Applies state 256 to the sprite. */
    public final void flashSprite()
    {
        sprite.applyState(256);
    }

    public final boolean isReady()
    {
        return sprite.isReady();
    }

    public final void setLookRight()
    {
        sprite.setEffect(256, 20);
    }

    public final void setLookLeft()
    {
        sprite.setEffect(16, 20);
    }

    /**
     * Resets the user and places it at default position.
     */
    public final void resetPosition()
    {
        state = 0;
        drawX = 45;
        posX = 45;
        drawY = 138;
        posY = 138;
        sprite.reset();
        sprite.setShowTrail(true);
        sprite.setMode(16);
        sprite.applyState(8);
    }
}
