/*
 * Abstract base for layers that can be reset, stepped and painted at an x,y offset, with drawing
 * fields that subclasses may use.
 */
import javax.microedition.lcdui.Graphics;

public abstract class DrawableLayer {
   int paintPass;
   SpriteSheet sheet;
   Graphics graphics;
   TileLayer tileLayer;
   int offsetX;
   int offsetY;
   int viewWidth;
   int viewHeight;

   abstract void reset();

   abstract void step();

   abstract void paint(Graphics g, int x, int y);
}
