/**
 * Plain holder for a rectangle and its flag bits.
 */
final class Rect {
	int left;
	int top;
	int width;
	int height;
	int flags;
}
