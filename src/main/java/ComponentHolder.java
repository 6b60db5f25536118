/*
 * Wraps one DrawableLayer chosen by an integer type code and forwards reset, step and paint calls
 * to it; GameController builds one with type 2 and drives it from its own update and render.
 */
import javax.microedition.lcdui.Graphics;

public final class ComponentHolder
{
    int type;
    DrawableLayer layer;
    
    public ComponentHolder(Graphics g,int type)
    {
        this.type = type;
        layer = createLayer(g,this.type);
    }
	
    /**
     * Maps each code from 0 to 11 to a layer class, passing the Graphics only to the constructors
     * that take it; any other code returns null.
     */
    private static DrawableLayer createLayer(Graphics g, int type)
    {
        switch(type)
            {
            case 1:
            	return new GridScene();
            case 0:
            	return new CloudScene();
            case 3:
            	return new AsteroidScene();
            case 9:
            		return new BoardScene();
            case 4:
            	return new BackgroundLayer(g); 
            case 7:
            	return new WaterScene();
            case 8:
            	return new WaterScene2();
            case 11:
                return new HillScene();
            case 2:
                return new TileLayer2(g);
            case 10: 
            	return new TiledBackground(g);
            case 5:
                return new IntroScreen();
            case 6:
            	return new ObstacleScene(g); 
  
            }
        return null;
    }
    
    final public void initialize()
    {
    	layer.reset();
    }
   
   final public void update()
    {
    	layer.step();
    }
   
    final public void render(Graphics g, int x, int y)
    {
    	layer.paint(g,x, y);
    }
}
