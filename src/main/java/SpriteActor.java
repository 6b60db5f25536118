/*
 * Couples a Turret animation with a Physics body through a small state machine. State 0 calls
 * reset each frame and moves to 2 only once sheet is set. In states 2 to 4, physics deltas move
 * the position. Event 5 launches from state 2 or 5 into 3, and from 3 into 4 unless the
 * invincibility cheat is on. Positions are kept in thousandths of a pixel and divided by 1000 when
 * painting.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 负责一个可控精灵的动画(Turret)及其物理
 */
public final class SpriteActor extends Sprite {
	SpriteSheet sheet;
	Turret animation;
	Physics physics;
	int angle;
	int frameIndex;

	SpriteActor(Graphics g, LevelScreen screen) {
		physics = new Physics(10);
		angle = 270;
		state = 0;
		animation = new Turret(g, SaveData.selectedCostume);
		animation.loadSprites();
	}

	// 重置状态
	public final void reset() {
		frameIndex = 9;
		// Every reset and launch clears the physics and re-adds the same push of 1500 on y.
		physics.clear();
		physics.addPush(0, 1500);
		physics.setMode(1);
		animation.reset();
		animation.setShowTrail(true);
		animation.setMode(16);
		animation.applyState(16);
	}

	public final void release() {
		physics = null;
	}

	// 响应外部事件
	public final int handleEvent(int event, int x, int y, int flags) {
		switch(event) {
		case 3: // 设置位置
			posX = x;
			posY = y;
			break;
		case 1:
			animation.triggerEffect(2);
			animation.applyState(4);
			state = 5;
			break;
		case 2:
			physics.clear();
			physics.addPush(0, 1500);
			state = 2;
			break;
		case 5:
			{
				if (3 == state) {
					animation.setMode(16);
					animation.applyState(16);
					animation.triggerEffect(512);
					physics.clear();
					physics.addPush(0, 1500);
					physics.setMode(1);
					physics.launch(x, y);
					GameUtil.playSound(687, false);
					if(!CheatScreen.cheatInvincible)
						state = 4;
				} else if (2 == state || 5 == state) {
					animation.setMode(16);
					animation.applyState(16);
					physics.clear();
					physics.addPush(0, 1500);
					physics.setMode(1);
					physics.launch(x, y);
					state = 3;
					GameUtil.playSound(687, false);
				}
			}
			break;
		case 6:
			// Sets the aim angle from x. With a nonzero x and a negative y, the frame is 0 and the
			// animation mode 1. Otherwise the frame stays 9.
			angle = x + 180;
			frameIndex = 9;
			if (0 != x) {
				if (0 > y) {
					frameIndex = 0;
					animation.setMode(1);
					break;
				}
				animation.setMode(16);
				break;
			}
			break;
		}
		return 0;
	}

	// 更新状态
	public final void update() {
		switch (state) {
		case 0:
			reset();
			if (null != sheet) {
				physics.clear();
				physics.addPush(0, 1500);
				state = 2;
			}
			break;
		case 2:
			posX += physics.getDx();
			posY += physics.getDy();
			break;
		case 3:
			posX += physics.getDx();
			posY += physics.getDy();
			frameIndex = computeFrame();
			break;
		case 4:
			posX += physics.getDx();
			posY += physics.getDy();
			frameIndex = computeFrame();
			break;
		default:
			break;
		}
		drawX = posX;
		drawY = posY;
	}

	// 绘制
	public final void paint(Graphics g, int dx, int dy) {
		animation.resetAngleAndUpdate(angle, posX / 1000, posY / 1000);
		animation.paint(g, dx/1000, dy/1000);
	}

	/**
	 * Returns frame 0 while dy is negative and 9 while it is positive. At zero dy it keeps the
	 * current frame.
	 */
	private int computeFrame() {
		if (0 > physics.dy)
			return 0;
		if (0 < physics.dy)
			return 9;
		return frameIndex;
	}

	public final void boostUp() {
		animation.applyState(256);
	}

	public final boolean isAnimating() {
		return animation.isReady();
	}

	public final void startFalling() {
		animation.setEffect(4, 20);
	}

	public final void startRising() {
		animation.setEffect(16, 20);
	}

	// 设置动画效果
	public final void setAnimation(int frame, int flags) {
		animation.setEffect(frame, flags);
	}
}
