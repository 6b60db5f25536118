import javax.microedition.lcdui.Graphics;

public final class ObjectActor extends Sprite {
	SpriteSheet target;
	Tether sprite;
	int lean;
	int velocity;
	int direction;

	public ObjectActor(Graphics g) {
		prevX = 88;
		x = 88;
		prevY = 130;
		y = 130;
		velocity = 0;
		lean = 2;
		// The starting drift direction is random: 0 goes left and 1 goes right.
		direction = GameUtil.random(2) == 0 ? 0 : 1;
		sprite = new Tether(g, x, y, 28);
	}

	public final void release() {
		sprite = null;
	}

	public final void setTarget(SpriteSheet newTarget) {
		target = newTarget;
		sprite.setSprites(target);
	}

	// 处理外部事件
	public final int handleEvent(int n, int x, int y, int reserved) {
		if (n == 3) { // 设置位置
			this.x = x;
			prevX = x;
			this.y = y;
			prevY = y;
		}
		return 0;
	}

	public final void update() {
		if (0 == direction) {
			// Velocity ramps by 1 per frame toward -5 or +5 and stays within that range.
			if (velocity > -5)
				velocity--;
		} else if (1 == direction) {
			if (velocity < 5)
				velocity++;
		}

		x += velocity;
		// num runs from 0 to 10. 9..10 gives lean 4, 7..8 gives 3, 5..6 gives 2, 3..4 gives 1, and
		// 0..2 gives 0.
		int num = velocity + 5;
		if (8 < num) lean = 4;
		else if (6 < num) lean = 3;
		else if (4 < num) lean = 2;
		else if (2 < num) lean = 1;
		else lean = 0;

		target.setLean(lean);
		sprite.moveTo(x, y);
		sprite.advance();
		prevX = x;
		prevY = y;
	}

	public final void paint(Graphics g, int xOff, int yOff) {
		// The body is drawn at the perspective-mapped position from the last update. The tether
		// offset uses this lean frame's size.
		target.drawSprite(g, lean, toScreenX(prevX - xOff, prevY), prevY, 20);
		int w = target.layout.getWidth(lean, 0, 0);
		int h = target.layout.getHeight(lean, 0, 0);
		sprite.setOffset(h, w);
		sprite.paint(g, xOff, yOff);
	}

	public final boolean containsPoint(int x, int y) {
		return false;
	}

	public final void toggleDirection() {
		// From rest the actor always starts moving right. Otherwise the direction flips.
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
		sprite.animation.setEffect(256, 20);
	}

	public final void startFalling() {
		sprite.animation.setEffect(16, 20);
	}

	public final void setAnimation(int a1, int a2) {
		sprite.animation.setEffect(a1, a2);
	}
}
