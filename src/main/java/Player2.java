/*
 * Models the runner: it moves right by 9 plus boost on every update, follows a jump arc while in
 * state 2, and hands drawing to a Turret animator loaded for the selected costume. GameScene2
 * drives it through jump, setFloor and startDeath, with state 1 for running, 2 for airborne and 3
 * for dying.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2 extends Sprite
{

    public Player2(final Graphics graphics)
    {
        animator = new Turret(graphics, SaveData.selectedCostume);
        animator.loadSprites();
        restart();
    }

    public final void restart()
    {
        animator.reset();
        animator.setShowTrail(false);
        animator.setShowParticles(true);
        animator.setPeriod(6);
        animator.setMode(16);
        animator.applyState(2);
        boost = 0;
        jumpCount = 0;
        jumpOffset = 0;
        state = 1;
        drawX = 60;
        posX = 60;
        drawY = 120;
        posY = 120;
    }

    public final void reset()
    {
        animator = null;
    }

    public final int getPriority(final int period, final int mode, final int groundY, final int camera)
    {
        return 0;
    }

    public final void update()
    {
        // Forward motion is applied in every state, including while dying.
        posX += 9 + boost;
        switch (state)
        {
        case 2:
            airTime++;
            // This is the offset from posY after airTime frames. With jump(-18) and gravity 4 it
            // goes -16, -28, -36, -40, -40, -36, so the peak is 40 pixels up.
            jumpOffset = jumpSpeed * airTime + gravity * airTime * airTime / 2;
            break;
        }
        drawX = posX;
        drawY = posY + jumpOffset;
    }

    public final void setFloor(final int floorY)
    {
        // Landing needs more than two airborne frames; earlier calls only pin the height, and the
        // next update rebuilds the arc from airTime.
        if (2 == state && 2 < airTime)
        {
            airTime = 0;
            jumpCount = 0;
            state = 1;
            animator.applyState(2);
            animator.setShowParticles(true);
        }
        jumpOffset = 0;
        posY = floorY;
        drawY = floorY;
    }

    public final void jump(final int impulse)
    {
        // At most two jumps are allowed before setFloor clears jumpCount. A second jump restarts
        // the arc from the current height, since posY takes drawY.
        if (1 < jumpCount)
            return;
        if (0 < jumpCount)
            posY = drawY;
        GameUtil.playSound(687, false);
        airTime = 0;
        gravity = 4;
        jumpSpeed = impulse;
        state = 2;
        if (1 == jumpCount)
            animator.triggerEffect(512);
        jumpCount++;
        animator.applyState(16);
        animator.setShowParticles(false);
    }

    public final void startDeath()
    {
        animator.applyState(256);
        state = 3;
        jumpOffset = 0;
    }

    public final boolean isDeathFinished()
    {
        if (state == 3)
            return animator.isReady();
        return true;
    }

    public final void playAnim(final int mode, final int period)
    {
        animator.setEffect(mode, period);
    }

    public final void startSpringAnim()
    {
        animator.setEffect(256, 20);
    }

    public final void startIdleAnim()
    {
        animator.setEffect(16, 20);
    }

    public final void startFlyAnim()
    {
        animator.setEffect(1024, 20);
    }

    public final void setBoost(final int speed)
    {
        boost = speed;
    }

    public final void paint(final Graphics graphics, final int cameraX, final int cameraY)
    {
        animator.resetAndUpdate(posX, drawY);
        animator.paint(graphics, cameraX, cameraY);
    }

    Turret animator;
    int jumpSpeed;
    int gravity;
    int airTime;
    public int jumpCount;
    int jumpOffset;
    int boost;
}
