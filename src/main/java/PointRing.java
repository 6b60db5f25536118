/*
 * Builds a closed ring of 20 points spaced 18 degrees apart on a circle of placedRadius, all at
 * one depth. Coordinates come from HelpScreen's sine and cosine tables. transformPoints hands the
 * points to HelpScreen.rotatePoints to fill their screen coordinates, and drawRing joins each
 * point to the next. The call order is construct or reposition, then transformPoints, then
 * drawRing.
 */
import javax.microedition.lcdui.Graphics;

final class PointRing {
   int phase;
   int placedRadius;
   int radius;
   Rect[] points;
   int offset;

   public PointRing(int radius, int placedRadius, int depth, int phase) {
      this.phase = 0;
      this.points = new Rect[20];
      this.placedRadius = placedRadius;
      this.radius = radius;
      this.phase = phase;
      this.offset = 0;

      for(int index = 0; index < 20; ++index) {
         this.points[index] = new Rect();
         // The angles run 0, 18, …, 342, covering the full circle.
         this.placePoint(index, depth, 18 * index);
      }

   }

   /**
    * Each angle adds offset before wrapping; index 19 with offset 30 gives 372, which wrapAngle
    * brings back into range.
    */
   final void reposition(int newRadius, int depth) {
      this.placedRadius = newRadius;

      for(int index = 0; index < 20; ++index) {
         this.placePoint(index, depth, GameUtil.wrapAngle(18 * index + this.offset));
      }

   }

   private void placePoint(int index, int depth, int angle) {
      // Both coordinates are scaled by placedRadius, which reposition sets; the radius field is
      // not read here.
      this.points[index].y = GameUtil.scaleTable(HelpScreen.sinTable, angle, this.placedRadius);
      this.points[index].x = GameUtil.scaleTable(HelpScreen.cosTable, angle, this.placedRadius);
      this.points[index].z = depth;
   }

   /**
    * Drawing reads screenX and screenY, so this must run after placing the points and before
    * drawRing.
    */
   final void transformPoints() {
      HelpScreen.rotatePoints(this.points);
   }

   final void drawRing(Graphics g) {
      // each segment is drawn three times, shifted diagonally, to make the line thicker
      for(int index = 0; index < 20; ++index) {
         // The last segment joins point 19 back to point 0, closing the ring.
         if (index != 19) {
            g.drawLine(this.points[index].screenX, this.points[index].screenY, this.points[index + 1].screenX, this.points[index + 1].screenY);
            g.drawLine(this.points[index].screenX + 1, this.points[index].screenY + 1, this.points[index + 1].screenX + 1, this.points[index + 1].screenY + 1);
            g.drawLine(this.points[index].screenX - 1, this.points[index].screenY - 1, this.points[index + 1].screenX - 1, this.points[index + 1].screenY - 1);
         } else {
            g.drawLine(this.points[index].screenX, this.points[index].screenY, this.points[0].screenX, this.points[0].screenY);
            g.drawLine(this.points[index].screenX + 1, this.points[index].screenY + 1, this.points[0].screenX + 1, this.points[0].screenY + 1);
            g.drawLine(this.points[index].screenX - 1, this.points[index].screenY - 1, this.points[0].screenX - 1, this.points[0].screenY - 1);
         }
      }

   }
}
