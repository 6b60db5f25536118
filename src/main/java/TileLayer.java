import javax.microedition.lcdui.Graphics;

/**
 * The decorative objects of a DrawableLayer. The objects are spread over the kinds given to
 * setFrames (object i is of kind i modulo the kind count) and placed at random in the start area.
 * Each paint moves them up by speed * step[kind] / divisor, brings back at the other side those
 * that left the end area, and draws them shifted by the offset times the kind's parallax percent,
 * clipped to the bounds. When animated, an object swaps between its kind's first and second frame
 * every period[kind] paints (0, or a second frame of -1, keeps the first frame).
 */
final class TileLayer
{
	/**
	 * Per-object arrays are sized by count; period is indexed by kind, like the arrays given to
	 * setFrames.
	 */
	TileLayer(int count, int speed, boolean animated, int period[], int divisor)
	{
		this.speed = speed;
		this.animated = animated;
		this.period = period;
		this.divisor = divisor;
		x = new int[count];
		y = new int[count];
		frame = new int[count];
		ticks = new int[count];
	}

	/**
	 * Per kind: the frame, the alternate frame (-1 none), a fixed x (-1 random), the parallax
	 * percent of the offset, and the upward step.
	 */
	final void setFrames(SpriteSheet sheet, int first[], int second[], int fixedX[], int parallax[], int step[])
	{
		this.sheet = sheet;
		this.first = first;
		this.second = second;
		this.fixedX = fixedX;
		this.parallax = parallax;
		this.step = step;
	}

	final void setStartArea(int x, int y, int w, int h)
	{
		startX = x;
		startY = y;
		startW = w;
		startH = h;
	}

	final void setEndArea(int x, int y, int w, int h)
	{
		endX = x;
		endY = y;
		endW = w;
		endH = h;
	}

	final void setBounds(int x, int y, int w, int h)
	{
		boundsX = x;
		boundsY = y;
		boundsW = w;
		boundsH = h;
	}

	final void init()
	{
		for(int i = 0; i < x.length; i++)
		{
			// With 5 objects and 2 kinds the kinds run 0, 1, 0, 1, 0; an empty first array throws
			// ArithmeticException.
			int kind = i % first.length;
			frame[i] = first[kind];
			ticks[i] = 0;
			// The random range is startX to startX + startW - 1, e.g. 20 to 119 for startX 20 and
			// startW 100.
			x[i] = fixedX[kind] >= 0 ? fixedX[kind] : GameUtil.randomInt(startX, startX + startW - 1);
			y[i] = GameUtil.randomInt(startY, startY + startH - 1);
		}
	}

	final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	final void paint(Graphics g)
	{
		// The caller's clip is saved here and restored after drawing, so the bounds clip does not
		// leak.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip(boundsX, boundsY, boundsW, boundsH);
		for(int i = 0; i < x.length; i++)
		{
			int kind = i % first.length;
			// Integer arithmetic: speed 3, step 5, divisor 2 move 7 pixels per paint; a product
			// below divisor moves nothing.
			y[i] -= speed * step[kind] / divisor;
			// An object alternates between its two frames, each held for period[kind] paints.
			if(animated && period[kind] > 0 && second[kind] >= 0 && ++ticks[i] >= period[kind])
			{
				ticks[i] = 0;
				frame[i] = frame[i] == first[kind] ? second[kind] : first[kind];
			}
			int h = sheet.getFrameHeight(frame[i]);
			// Parallax is a percent: offsetY 200 at parallax 50 shifts it 100 pixels.
			int sy = y[i] - offsetY * parallax[kind] / 100;
			// An object that left the end area comes back at its other side at a new x.
			int move = 0;
			// Above the end area: with endY 0, endH 200 and h 20, an object at sy -25 moves by 220
			// to 195.
			if(sy + h < endY)
				move = endH + h;
			else
			if(sy >= endY + endH)
				move = -(endH + h);
			if(move != 0)
			{
				// Both the stored y and this paint's screen y move, so the object is drawn at its
				// new place at once.
				y[i] += move;
				sy += move;
				// Fixed-x kinds keep their column; the others take a new x from the end area, not
				// the start area.
				if(fixedX[kind] < 0)
					x[i] = GameUtil.randomInt(endX, endX + endW - 1);
			}
			sheet.drawFrameModules(g, frame[i], x[i] - offsetX * parallax[kind] / 100, sy);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private SpriteSheet sheet;
	private int first[];
	private int second[];
	private int fixedX[];
	private int parallax[];
	private int step[];
	private int period[];
	private int speed;
	private int divisor;
	private boolean animated;
	private int x[];
	private int y[];
	private int frame[];
	private int ticks[];
	private int startX, startY, startW, startH;
	private int endX, endY, endW, endH;
	private int boundsX, boundsY, boundsW, boundsH;
	private int offsetX, offsetY;
}
