/*
 * A sprite hanging from a vertical line drawn down from the top of the screen, which bounces
 * between its start y and start y plus range. It stays still until paint first finds it no more
 * than 300 pixels right of the x offset; after that, update moves it by velocity each frame and
 * reverses at either bound while cycling its animation frames. paint marks it for removal with
 * state -1 once it lies more than 100 pixels left of the offset, and isHit tests a 19-pixel
 * radius.
 */
import javax.microedition.lcdui.Graphics;

public final class MovingSprite extends Sprite {
	
    SpriteSheet sheet;
    boolean moving;
    int velocity;
    int animationId;
    int minY;
    int maxY;
    int frameCount = 0;
    int frame = 0;
    
    /**
     * The sign of velocity sets the first direction; e.g. worldY 40, range 30 and velocity 3 move
     * down from 40 to 70 and back.
     */
    public MovingSprite(int worldX, int worldY, int range, int velocity)
    {
        moving = false;
        this.posX = worldX;
        drawX = worldX;
        this.posY = worldY;
        drawY = worldY;
        this.velocity = velocity;
        minY = worldY;
        maxY = minY + range;
    }
    
    final public void setAnimation(SpriteSheet sheet,int animationId)
    {
        this.sheet = sheet;
        this.animationId = animationId;
        frameCount = this.sheet.getAnimFrameCount(this.animationId);
        frame = 0;
    }

    final public void reset()
    {
    }

    final public int handleEvent(int event,int x,int y,int value)
    {
        return 0;
    }

    final public void update()
    {
        // Bounces between minY and maxY once it has been on screen
        if(true == moving)
            {
                posY += velocity;
                // An overshoot is clamped to the bound and velocity flips: posY 69 with velocity 3
                // becomes 70, and velocity becomes -3.
                if(maxY < posY)
                    {
                        posY = maxY;
                        velocity *= -1;
                    }
                if(minY > posY)
                    {
                        posY = minY;
                        velocity *= -1;
                    }
            }
        // The frame counter runs even while the sprite is not moving, and wraps at the frameCount
        // set by setAnimation.
        frame++;
        if(frame >= frameCount)
            frame = 0;
        drawX = posX;
        drawY = posY;
    }
    
    final public void paint(Graphics g,int offsetX,int offsetY)
    {
        if(offsetX + 300 < posX)
            return;
        moving = true;
       
        g.setColor(5789784);
        g.drawLine(drawX - offsetX, 0, drawX - offsetX, drawY - offsetY);
        sheet.setAnimFrame(animationId,frame);
        sheet.drawAnim(g,animationId,drawX - offsetX,drawY - offsetY,20);
        if(offsetX - 100 > drawX)
            state = -1;
    }
    
       
    final public boolean isHit(int x, int y)
    {
    	// The hit must lie strictly inside 19 pixels: dx 12 and dy 15 give 144+225 = 369, which is
    	// not below 361, so there is no hit.
    	if (19 * 19 > squaredDistance(drawX, drawY, x, y)){
            return true;
    	}else{
    		return false;
    	}
    }

	private static int squaredDistance(int x1, int y1, int x2, int y2) {
		int sum = 0;
        sum += (x2 - x1) * (x2 - x1);
        sum += (y2 - y1) * (y2 - y1);
        return sum;
	}
}
