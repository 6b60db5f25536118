/*
 * Runs a balloon sprite through numeric states. 999 idles and bobs, 1000 rises ever faster until
 * clamped at y 45, 1001 plays sequence 6 after event 19, and -1 ends it. update moves drawY and
 * copies it into posY. paint draws either the idle balloon with its string or a short timed frame
 * sequence chosen by drawTicks.
 */
import javax.microedition.lcdui.Graphics;

public final class Balloon extends Sprite
{
    SpriteSheet sheet;
    int animFrame;
    int riseSpeed = 0;
    /**
     * Counts paints since the balloon last drew in state 999; it selects the frames of the end
     * sequence.
     */
    int drawTicks;

    public Balloon()
    {
        this.posX = this.drawX = 45;
        this.posY = this.drawY = 141;
        this.riseSpeed = 0;
        this.kind = 0;
        this.state = 999;
        this.animFrame = 0;
        this.drawTicks = 0;
    }

    public final void reset()
    {
    }

    public final void setSheet(SpriteSheet s)
    {
        this.sheet = s;
    }

    public final int handleEvent(int ev, int px, int py, int extra)
    {
        switch (ev)
        {
        // Event 19 starts the end sequence, which update finishes by setting state -1 once
        // animFrame passes 4, five ticks later.
        case 19:
            this.state = 1001;
            this.sheet.setAnimSequence(6, 6, false);
            this.animFrame = 0;
            break;
        // Event 3 places the balloon, keeping the drawn and logical positions equal.
        case 3:
            this.drawX = px;
            this.drawY = py;
            this.posX = this.drawX;
            this.posY = this.drawY;
            break;
        }
        return 0;
    }

    public final void update()
    {
        // Checked before moving, so a balloon clamped to 45 on one tick is ended on the next.
        if (45 == this.drawY)
            this.state = -1;

        if (1000 == this.state)
        {
            // Speed grows by 3 per tick and drawY drops by its square, 9, then 36, then 81, so the
            // rise accelerates.
            this.riseSpeed += 3;
            this.drawY -= this.riseSpeed * this.riseSpeed;
            this.sheet.advanceAnim(this.kind);
        }
        else
        if (999 == this.state)
        {
            // animFrame cycles 0 to 4 and shifts the string drawn in paint down by that many
            // pixels.
            this.animFrame = (this.animFrame + 1) % 5;
            this.sheet.advanceAnim(this.kind);
        }

        if (45 > this.drawY)
            this.drawY = 45;

        if (1001 == this.state)
        {
            this.sheet.advanceAnim(6);
            this.animFrame++;
            if (4 < this.animFrame)
                this.state = -1;
        }

        this.posX = this.drawX;
        this.posY = this.drawY;
    }

    public final void paint(Graphics g, int cx, int cy)
    {
        this.drawTicks++;

        if (999 == this.state)
        {
            this.drawTicks = 0;
            this.sheet.drawFrameModules(g, this.kind, this.posX, this.posY - cy - 15, 20);

            this.sheet.drawFrameModules(g, 8, this.posX, this.posY + 10 - cy + this.animFrame, 20);
        }
        else if (2 < this.drawTicks)
        {
            int y = this.posY + 10;
            // After leaving 999, paints 1 and 2 pick frames by animFrame parity. Paints 3 to 6
            // draw frames 7 to 10 with string frames 12 to 15, and later paints draw nothing.
            int idx = this.drawTicks - 3;
            if (3 < idx)
                return;
            this.sheet.drawFrameModules(g, 7 + idx, this.posX, y - cy, 20);
            // Draws at least one string segment, then one more every 30 pixels down while y stays
            // at or below 164.
            do
            {
                this.sheet.drawFrameModules(g, 12 + idx, this.posX, y - cy, 20);
                y += 30;
            }
            while (164 >= y);
        }
        else
        {
            int y = this.posY + 10;
            this.sheet.drawFrameModules(g, 7 + this.animFrame % 2, this.posX, y - cy, 20);
            do
            {
                this.sheet.drawFrameModules(g, 12 + this.animFrame % 2, this.posX, y - cy, 20);
                y += 30;
            }
            while (164 >= y);
        }
    }
}
