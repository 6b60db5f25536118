/*
 * Runs the popup events drawn from sheet 73, kept in a linked chain. enqueue reuses the first
 * event in state 0 or appends a new one, update advances each event and drops those reaching state
 * -1, and render paints the rest at an offset. release nulls the chain, so any later call throws
 * NullPointerException.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenManager {
   SpriteSheet popupSheet;
   SpriteList eventChain;

   ScreenManager(Graphics g) {
      this.popupSheet = new SpriteSheet(GameUtil.loadResource(73, true));
      this.eventChain = new SpriteList();
   }

   public final void release() {
      this.eventChain.removeAll();
      this.eventChain = null;
      this.popupSheet = null;
   }

   public final void reset() {
      this.eventChain.removeAll();
   }

   /**
    * Events in state 0 are reused before a new one is created, so the chain grows only when all
    * are busy.
    */
   public final void enqueue(int kind, int x, int y) {
      for(this.eventChain.toFirst(); null != this.eventChain.cursor; this.eventChain.next()) {
         if (0 == this.eventChain.cursor.state) {
            this.eventChain.cursor.handleEvent(100, kind, x, y);
            return;
         }

         if (this.eventChain.cursor == this.eventChain.tail) {
            break;
         }
      }

      SpriteEvent event = new SpriteEvent(this.popupSheet);
      event.handleEvent(100, kind, x, y);
      this.eventChain.append(event);
   }

   /**
    * After a removal the cursor is not advanced here; removeCurrent is relied on to move it on.
    */
   public final void update() {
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

   public final void render(Graphics g, int offsetX, int offsetY) {
      for(this.eventChain.toFirst(); null != this.eventChain.cursor; this.eventChain.next()) {
         this.eventChain.cursor.paint(g, offsetX, offsetY);
         if (this.eventChain.cursor == this.eventChain.tail) {
            break;
         }
      }

   }
}
