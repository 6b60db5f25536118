/*
 * Steers the player left or right, accelerating by one pixel per frame up to a speed of 5, and
 * picks one of five lean frames from the current velocity. It drags a Tether that follows its
 * position. GameScreen calls update each frame and toggleDirection on a key press, and routes
 * cannon effects through boostUp, startFalling and setAnimation.
 */
import javax.microedition.lcdui.Graphics;

public final class ObjectActor extends Sprite {
	SpriteSheet sheet;
	Tether tether;
	int lean;
	int velocity;
	int direction;

	public ObjectActor(Graphics g) {
		drawX = 88;
		posX = 88;
		drawY = 130;
		posY = 130;
		velocity = 0;
		lean = 2;
		// The initial direction is random: 0 steers left and 1 steers right.
		direction = GameUtil.random(2) == 0 ? 0 : 1;
		tether = new Tether(g, posX, posY, 28);
	}

	public final void release() {
		tether = null;
	}

	public final void setSheet(SpriteSheet newSheet) {
		sheet = newSheet;
		tether.setSprites(sheet);
	}

	// 处理外部事件
	public final int handleEvent(int n, int x, int y, int reserved) {
		if (n == 3) { // 设置位置
			posX = x;
			drawX = x;
			posY = y;
			drawY = y;
		}
		return 0;
	}

	public final void update() {
		if (0 == direction) {
			if (velocity > -5)
				velocity--;
		} else if (1 == direction) {
			if (velocity < 5)
				velocity++;
		}

		posX += velocity;
		// Maps velocity -5 to 5 onto lean frames 0 to 4. For example, velocity 0 gives 5, so lean
		// is 2, and velocity 5 gives 10, so lean is 4.
		int num = velocity + 5;
		if (8 < num) lean = 4;
		else if (6 < num) lean = 3;
		else if (4 < num) lean = 2;
		else if (2 < num) lean = 1;
		else lean = 0;

		sheet.advanceAnim(lean);
		tether.moveTo(posX, posY);
		tether.update();
		drawX = posX;
		drawY = posY;
	}

	public final void paint(Graphics g, int xOff, int yOff) {
		// Draws at the perspective-corrected x. The tether is then offset by the size of the lean
		// frame.
		sheet.drawFrameModules(g, lean, toScreenX(drawX - xOff, drawY), drawY, 20);
		int w = sheet.getFrameWidth(lean);
		int h = sheet.getFrameHeight(lean);
		tether.setOffset(w, h);
		tether.paint(g, xOff, yOff);
	}

	public final boolean isHit(int x, int y) {
		return false;
	}

	public final void toggleDirection() {
		// From a standstill, a toggle always steers right.
		if (0 == velocity) {
			direction = 1;
			return;
		}
		direction = (direction + 1) % 2;
	}

	// 简单线性变换
	private static int toScreenX(int x, int y) {
		return GameScreen.toScreenX(x, y);
	}

	public final void boostUp() {
		tether.cannon.setEffect(256, 20);
	}

	public final void startFalling() {
		tether.cannon.setEffect(16, 20);
	}

	public final void setAnimation(int effect, int duration) {
		tether.cannon.setEffect(effect, duration);
	}
}
