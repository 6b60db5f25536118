/*
 * Draws a scrolling background and keeps a chain of events on top of it. Tiles from one
 * sprite-sheet frame are drawn over a 176 by 205 area, shifted vertically by the scroll value
 * passed to paint. step counts timer down and updates each event in the chain, dropping those
 * whose state reaches -1. paint draws the tiles first and then every event that is left.
 */
import javax.microedition.lcdui.Graphics;

public final class BackgroundLayer extends DrawableLayer {
   SpriteList eventChain;
   SpriteSheet tiles;
   int timer;

   public BackgroundLayer(Graphics g) {
      this.eventChain = new SpriteList();
      this.tiles = new SpriteSheet(GameUtil.loadResource(38, true));
   }

   private void resetTimer() {
      this.timer = 15;
   }

   public final void reset() {
      this.timer = 15;
      this.eventChain.removeAll();
   }

   /**
    * timer cycles 15, 14, …, 0, and below zero it returns to 15. After a removal the loop does not
    * call next, so it relies on removeCurrent to move the cursor on.
    */
   public final void step() {
      --this.timer;
      if (0 > this.timer) {
         this.resetTimer();
      }

      this.eventChain.toFirst();

      while(null != this.eventChain.cursor) {
         this.eventChain.cursor.update();
         if (-1 == this.eventChain.cursor.state) {
            this.eventChain.removeCurrent();
         } else {
            if (this.eventChain.cursor == this.eventChain.tail) {
               break;
            }

            this.eventChain.next();
         }
      }

   }

   private void drawTiles(Graphics g, int scroll) {
      int tileWidth = this.tiles.getFrameWidth(0);
      int tileHeight = this.tiles.getFrameHeight(0);

      // Rows and columns get one extra tile of cover. For a 16 by 16 tile, 205/16+2 gives 14 rows
      // (224 px) and 176/16+1 gives 12 columns (192 px). A scroll of -5 wraps to 11, so the first
      // row starts at y -11.
      for(int row = 0; row < 205 / tileHeight + 2; ++row) {
         for(int column = 0; column < 176 / tileWidth + 1; ++column) {
            // Wrapping the scroll into 0..tileHeight-1 starts the grid at most one tile above the
            // top edge, so both edges stay covered whatever the scroll value.
            this.tiles.drawFrameModules(g, 0, column * tileWidth, row * tileHeight - (scroll % tileHeight + tileHeight) % tileHeight);
         }
      }

   }

   /**
    * Only y shifts the tiles; x and y both go to each event.
    */
   public final void paint(Graphics g, int x, int y) {
      this.drawTiles(g, y);

      for(this.eventChain.toFirst(); null != this.eventChain.cursor; this.eventChain.next()) {
         this.eventChain.cursor.paint(g, x, y);
         if (this.eventChain.cursor == this.eventChain.tail) {
            break;
         }
      }

   }
}
