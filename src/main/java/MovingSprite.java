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
    
    public MovingSprite(int worldX, int worldY, int range, int velocity)
    {
        moving = false;
        this.worldX = worldX;
        screenX = worldX;
        this.worldY = worldY;
        screenY = worldY;
        this.velocity = velocity;
        minY = worldY;
        maxY = minY + range;
    }
    
    final public void setAnimation(SpriteSheet sheet,int animationId)
    {
        this.sheet = sheet;
        this.animationId = animationId;
        frameCount = this.sheet.getFrameCount(this.animationId);
        frame = 0;
    }

    final public void clear()
    {
    }

    final public int handleEvent(int event,int x,int y,int value)
    {
        return 0;
    }

    /**
     * Motion starts only after the first draw sets moving; velocity flips at each bound, so y
     * stays in minY..maxY.
     */
    final public void update()
    {
        // Bounces between minY and maxY once it has been on screen
        if(true == moving)
            {
                worldY += velocity;
                if(maxY < worldY)
                    {
                        worldY = maxY;
                        velocity *= -1;
                    }
                if(minY > worldY)
                    {
                        worldY = minY;
                        velocity *= -1;
                    }
            }
        frame++;
        if(frame >= frameCount)
            frame = 0;
        screenX = worldX;
        screenY = worldY;
    }
    
    final public void draw(Graphics g,int offsetX,int offsetY)
    {
        // Sprites more than 300 pixels ahead of the view are not drawn and stay still.
        if(offsetX + 300 < worldX)
            return;
        moving = true;
       
        g.setColor(5789784);
        g.drawLine(screenX - offsetX, 0, screenX - offsetX, screenY - offsetY);
        sheet.selectFrame(animationId,frame);
        sheet.paintFrame(g,animationId,screenX - offsetX,screenY - offsetY,20);
        // Once 100 pixels behind the view the sprite is marked -1 so the owning list drops it.
        if(offsetX - 100 > screenX)
            type = -1;
    }
    
       
    final public boolean isWithinRange(int x, int y)
    {
    	// A hit is anything closer than 19 pixels, compared squared to avoid a root.
    	if (19 * 19 > squaredDistance(screenX, screenY, x, y)){
            return true;
    	}else{
    		return false;
    	}
    }

	private static int squaredDistance(int x, int y, int z, int u) {
		int sum = 0;
        sum += (z - x) * (z - x);
        sum += (u - y) * (u - y);
        return sum;
	}
}
