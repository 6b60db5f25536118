/**
 * One point of a PointRing: its x, y and depth z, and the screen position that
 * HelpScreen.rotatePoints projects it to.
 */
final class Rect {
	int x;
	int y;
	int z;
	int screenX;
	int screenY;
}
