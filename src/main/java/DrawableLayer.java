import javax.microedition.lcdui.Graphics;

/**
 * Base for layers that are reset, stepped once per frame and then painted.
 */
public abstract class DrawableLayer {
   int priority;
   SpriteSheet palette;
   Graphics graphics;
   TileLayer effect;
   int offsetX;
   int offsetY;
   int scrollX;
   int scrollY;

   abstract void reset();

   abstract void step();

   abstract void paint(Graphics g, int x, int y);
}
