import javax.microedition.lcdui.Graphics;

final class PointRing {
   int phase;
   int centerY;
   int radius;
   Rect[] points;
   int offset;

   public PointRing(int radius, int centerY, int pointWidth, int phase) {
      this.phase = 0;
      this.points = new Rect[20];
      this.centerY = centerY;
      this.radius = radius;
      this.phase = phase;
      this.offset = 0;

      for(int index = 0; index < 20; ++index) {
         this.points[index] = new Rect();
         // Each of the 20 points sits 18 units of angle apart, so 20 * 18 = 360 covers one full
         // turn with no repeated point.
         this.placePoint(index, pointWidth, 18 * index);
      }

   }

   final void reposition(int newCenterY, int pointWidth) {
      this.centerY = newCenterY;

      for(int index = 0; index < 20; ++index) {
         // The offset is added before wrapping so the ring can be turned; index 19 with offset 30
         // gives 372, which wraps back into range.
         this.placePoint(index, pointWidth, GameUtil.wrapAngle(18 * index + this.offset));
      }

   }

   private void placePoint(int index, int pointWidth, int angle) {
      // Both coordinates are scaled by centerY, not by radius, so moving the centre also changes
      // the ring's size.
      this.points[index].top = GameUtil.scaleTable(HelpScreen.sinTable, angle, this.centerY);
      this.points[index].left = GameUtil.scaleTable(HelpScreen.cosTable, angle, this.centerY);
      this.points[index].width = pointWidth;
   }

   /**
    * Drawing reads height and flags, so this must run after placing the points and before
    * drawRing.
    */
   final void transformPoints() {
      HelpScreen.rotatePoints(this.points);
   }

   final void drawRing(Graphics g) {
      // each segment is drawn three times, shifted diagonally, to make the line thicker
      for(int index = 0; index < 20; ++index) {
         // The last point joins back to point 0 to close the ring.
         if (index != 19) {
            g.drawLine(this.points[index].height, this.points[index].flags, this.points[index + 1].height, this.points[index + 1].flags);
            g.drawLine(this.points[index].height + 1, this.points[index].flags + 1, this.points[index + 1].height + 1, this.points[index + 1].flags + 1);
            g.drawLine(this.points[index].height - 1, this.points[index].flags - 1, this.points[index + 1].height - 1, this.points[index + 1].flags - 1);
         } else {
            g.drawLine(this.points[index].height, this.points[index].flags, this.points[0].height, this.points[0].flags);
            g.drawLine(this.points[index].height + 1, this.points[index].flags + 1, this.points[0].height + 1, this.points[0].flags + 1);
            g.drawLine(this.points[index].height - 1, this.points[index].flags - 1, this.points[0].height - 1, this.points[0].flags - 1);
         }
      }

   }
}
