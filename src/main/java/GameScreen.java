/*
 * Runs the scrolling play screen as a state machine on screenId: 1007 loads resources one step per
 * frame, 1000 builds a level, 1001 is play, 1005 appends the next stretch, and 1008 plays the
 * crash sequence before 1002 shows results. A level is built from five binary blocks stacked
 * upward from stackTop, which fill the red and green boundary lists and the bubble, missile,
 * target and text lists. Each play frame scrolls upward, moves the player between the two boundary
 * lines, and tests the player and its tether against boundary segments, bubbles and targets.
 * setState, update, handleKeys and render all dispatch on the same screenId, and the sprite lists
 * are shared between the update and draw passes.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 主游戏场景 (GameScreen)
 * <p>
 * 关卡记录格式:
 * short: id
 * byte:  x
 * byte:  y
 * byte:  variant
 * byte:  type
 * byte:  param
 * byte:  extra
 * byte:  spare
 * <p>
 * 对象类型(type):
 * 0 -> 红色边界点
 * 1 -> 绿色边界点
 * 2 -> 目标
 * 3..7 -> 导弹
 * 8..11 -> 泡泡
 * 12..14 -> 浮动文字
 */
public final class GameScreen extends GameScreen3 {
	/**
	 * loadLevel adds 25000 to this on each call.
	 */
	int scoreOffset;

	SpriteSheet enterSheet;
	SpriteSheet bubbleSheet;
	SpriteSheet missileSheet;

	/**
	 * World y of the top of the blocks laid out so far. layoutObjects stacks each new block above
	 * it, and checkTransitions loads more when the player gets within 205 of it.
	 */
	int stackTop = 0xCD;        // 205
	/**
	 * World y where the current stretch began. render measures the progress bar from here.
	 */
	int progressOrigin = 0xCD;
	/**
	 * Points added per play frame: 1, or 2 when SaveData.pendingFlags is set.
	 */
	int speed;
	/**
	 * Camera offsets subtracted from world positions. scrollY falls by 8 each play frame, so the
	 * view climbs.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Only the value 1, set by startGame, enables the level-end and crash checks.
	 */
	int checkMode;
	
	ObjectActor player;

	/**
	 * Parsed records, one array per block in layout order. Freed once layoutObjects has placed
	 * them.
	 */
	FrameEntry frameEntries[][];
	int frameCounts[];

	SpriteList redList;
	SpriteList greenList;
	SpriteList missileList;
	SpriteList bubbleList;
	SpriteList targetList;
	
	GameScreen3 currentScreen;

	SpriteList textList;
	/**
	 * Set by checkCollisions and read by checkTransitions, which runs earlier in the next update.
	 * A crash is therefore acted on one frame later.
	 */
	boolean hit;
	int timer;

	/**
	 * Points banked by continueGame. The HUD and results show points plus this.
	 */
	int pendingBonus;

	ComponentHolder layerHolder;

	/**
	 * Starts in 1007, so the first frames run the loading steps.
	 */
	public GameScreen(boolean keyRepeat) {
		super.keyRepeat = keyRepeat;
		setState(1007);
	}

	final void release(int mode) {
	}

	// 设置level，并转到游戏状态
	final void setLevel(int newLevel) {
		level = newLevel;
		setState(1000);
	}

	// 重置场景
	final void continueGame() {
		// points is zeroed by startGame, so it is banked here first to keep the points +
		// pendingBonus total shown by the HUD.
		pendingBonus += points;
		setState(1000);
	}

	/**
	 * New games start at level 1, or at level 6 when SaveData.pendingFlags is nonzero. Banked
	 * points are cleared.
	 */
	final void startNewGame() {
		if (0 == SaveData.pendingFlags) {
			level = 1;
		} else {
			level = 6;
		}
		
		pendingBonus = 0;
		setState(1000); // 转到游戏状态
		GameUtil.setSoftKeys(1, 4);
	}

	/**
	 * Rebuilds all per-level state. releaseObjects dereferences textList, so loading step 2 must
	 * have created it first. initObjects then recreates textList and resets the timer.
	 */
	private void startGame(int lvl) {
		level = lvl;
		points = 0;
		carrots = 0;
		scrollX = scrollY = 0;
		checkMode = 1;
		hit = false;
		
		// 重置所有精灵列表
		redList = greenList = bubbleList = missileList = targetList = null;
		player = null;

		redList = new SpriteList();
		greenList = new SpriteList();
		bubbleList = new SpriteList();
		missileList = new SpriteList();
		targetList = new SpriteList();

		player = new ObjectActor(GameUtil.graphics);

		releaseObjects();
		initObjects();
		player.setSheet(bubbleSheet);

		// 读取关卡数据并布局对象
		loadLevel(level);
		// true adds the two starting boundary points and resets stackTop to 0.
		layoutObjects(true);
	}

	/**
	 * Stores the new id before acting on it. For 1005 the id is overwritten with 1001, so play
	 * resumes on the next frame with the new blocks appended above.
	 */
	final void setState(int state) {
		screenId = state;
		switch (state) {
		case 1000:
			startGame(level);
			speed = 1;
			if(0 != SaveData.pendingFlags) {
				speed *= 2;
			}
			enterSheet.setAnimSequence(4, 4, false);
			// bonus doubles as the crash fade's frame counter in render, so it is zeroed here.
			bonus = 0;
			break;
		case 1001:
			GameUtil.stopMenuSounds(SaveData.scoreLevel);
			break;
		case 1002:
			setResults(player.tether.cannon, points + pendingBonus, carrots);
			break;
		case 1005:
			level++;
			// Capped at 99. loadLevel also maps every level above 20 onto the data of levels 18 to
			// 20.
			if (99 < level)
				level = 99;
			loadLevel(level);
			layoutObjects(false);
			// Starts the fall effect on the player's cannon as the new stretch begins.
			player.startFalling();
			showHint();
			this.screenId = 1001;
			break;
		case 1008:
			GameUtil.playSound(693, false);
			player.setAnimation(2048, 10);
			break;
		}
	}

	// 更新游戏逻辑
	public final void update() {
		switch (screenId) {
		case 1001:
			// In play, points is incremented every frame by speed, which is doubled when
			// SaveData.pendingFlags is set.
			points += speed;
			scrollY -= 8;
			// Keeps the player at least 75 pixels from either screen edge. For example, with
			// screenWidth 176 and posX 200, scrollX becomes at least 200 + 75 - 176 = 99.
			if (scrollX > player.posX - 75)
				scrollX = player.posX - 75;
			if (scrollX + GameUtil.screenWidth < player.posX + 75)
				scrollX = player.posX + 75 - GameUtil.screenWidth;
			checkTransitions();

			layerHolder.update();
			updateObjects();
			player.update();
			checkCollisions();
			startTargetAnim();
			break;
		case 1008:
			// The crash sequence runs until animation 4 of the enter sheet ends, then moves to the
			// results screen.
			enterSheet.advanceAnim(4);
			if (enterSheet.isAnimAtEnd(4))
				setState(1002);
			break;
		case 1007:
			// Loading is spread across frames, one step per update. loadStep counts up to 7 and
			// then stays there.
			switch (loadStep) {
			case 0:
				currentScreen = (GameScreen3)GameView.currentScreen;
				missileSheet = new SpriteSheet(GameUtil.loadResource(49, true));
				missileSheet.initAnims(0, 4, true);
				break;
			case 1:
				bubbleSheet = new SpriteSheet(GameUtil.loadResource(39, true));
				bubbleSheet.initAnims(0, 15, true);
				break;
			case 2:
				layerHolder = new ComponentHolder(GameUtil.graphics, 4);
				layerHolder.initialize();
				initObjects();
				break;
			case 3:
				enterSheet = new SpriteSheet(GameUtil.loadResource(36, true));
				enterSheet.setAnimSequence(3, 3, false);
				// The enter sheet must exist before loadTargetSheet, and bubbleSheet from step 1 must
				// exist before the player is given it in startGame.
				loadTargetSheet();
				break;
			case 4:
				System.gc();
				break;
			case 5:
				GameUtil.resetInput();
				currentScreen.initIntro();
				break;
			case 0x64:
				startNewGame();
				break;
			}
			if (loadStep < 7) {
				loadStep++;
				break;
			}
			break;
		}
	}

	// 处理按键
	public final void handleKeys() {
		if (this.screenId == 1001) {
			// In play, only the fire key (-5) or key 5 reverses the player's direction. All other
			// keys are ignored.
			if (GameUtil.keyCode != -5 && GameUtil.keyCode != Canvas.KEY_NUM5)
				return;
			player.toggleDirection();
		} else if (this.screenId == 1007) {
			// During loading, key presses are passed on with the current step and the total of 7.
			confirmLoaded(loadStep, 7);
		}
	}

	// 渲染画面
	final void render() {
		switch (screenId) {
		case 1007:
			drawLoading(loadStep, 7, SaveData.currentScreen);
			return;
		case 1001:
			layerHolder.render(GameUtil.graphics, scrollX, scrollY);
			drawObjects();
			drawBoundaries();
			drawPlayer();
			drawSpheres();
			break;
		case 1008:
			layerHolder.render(GameUtil.graphics, scrollX, scrollY);
			drawObjects();
			drawBoundaries();
			drawPlayer();
			drawSpheres();
			
			// bonus goes 0, 1, 2… with each crash frame, driving the fade. The flash is drawn only
			// on the first frame, when the post-increment leaves 1.
			drawFade(GameUtil.graphics, bonus++);
			if (bonus == 1)
				drawFlash(GameUtil.graphics);
			if (screenId == 1008) {
				Turret cannon = player.tether.cannon;
				// The cannon sinks 3 pixels per frame. Drawing is clipped to rows above the tether
				// anchor plus 51.
				cannon.posY += 3;
				GameUtil.graphics.setClip(0, 0, GameUtil.screenWidth,
						player.tether.anchorY + 0x33);
				enterSheet.drawFrameModules(GameUtil.graphics, 4, cannon.posX,
						cannon.posY - (scrollY + 5));
			}
			break;
		default:
			return;
		}
		drawHud(level, points + pendingBonus);
		// 绘制进度条，静态调用GameScreen3的方法
		GameScreen3.drawProgressBar(
			(scrollY + player.posY) - progressOrigin,
			(stackTop - progressOrigin) + GameUtil.screenHeight);
		sceneManager.render(GameUtil.graphics, scrollX, scrollY);
	}

	// 检查过关或碰撞
	private boolean checkTransitions() {
		switch (checkMode) {
		default:
			break;
		case 1:
			// Compares world y values, which decrease upward. For example, stackTop -2000 gives
			// -1795 > -1800 when scrollY + posY is -1800, so the next stretch is loaded.
			if (stackTop + 205 > scrollY + player.posY) {
				setState(1005);
				return true;
			}
			break;
		}
		
		switch (checkMode) {
		default:
			break;
		case 1:
			// A crash needs the previous frame's hit flag. The invincibility cheat suppresses it.
			if (!CheatScreen.cheatInvincible && true == hit) {
				GameUtil.playSound(681, false);
				setState(1008);
				return true;
			}
			break;
		}
		return false;
	}

	private void drawPlayer() {
		player.paint(GameUtil.graphics, scrollX, scrollY);
	}

	private void initObjects() {
		textList = new SpriteList();
		textList.removeAll();
		timer = 15;
	}

	private void releaseObjects() {
		textList.removeAll();
		textList = null;
	}

	/**
	 * Counts down and restarts at 30 each time it reaches 0. The first cycle starts from 15, set
	 * in initObjects.
	 */
	private void tickTimer() {
		timer--;
		if (0 < timer)
			return;
		timer = 30;
	}

	/**
	 * Updates each floating text. Texts whose state becomes -1 are removed, and the walk stops at
	 * the tail.
	 */
	private void updateObjects() {
		tickTimer();
		textList.toFirst();
		while (null != textList.cursor) {
			textList.cursor.update();
			if (-1 == textList.cursor.state)
				textList.removeCurrent();
			else if (textList.cursor == textList.tail)
				return;
			else
				textList.next();
		}
	}

	private void drawObjects() {
		textList.toFirst();
		while (null != textList.cursor) {
			textList.cursor.paint(GameUtil.graphics, scrollX, scrollY);
			if (textList.cursor == textList.tail)
				return;
			textList.next();
		}
	}

	// 选择记录数据索引
	private static int pickBlockIndex(int mode) {
		int r = GameUtil.random(5);
		switch (mode) {
		default:
			return 2 + r; // 2..6
		case 100:
			return 0;
		case 200:
			return 1;
		}
	}

	// 读取关卡数据块
	private byte[][] loadFrames(int levelNumber) {
		// Slots 0 and 1 hold a start block and an end block, each chosen through pickFromPool from
		// a run of five resources. Slots 2 to 6 hold the level's own five blocks.
		byte[][] frames = new byte[7][];
		frames[0] = GameUtil.loadResource(570 + pickFromPool(), false);
		frames[1] = GameUtil.loadResource(575 + pickFromPool(), false);

		for (int i = 0; i < 5; i++) {
			// For example, level 3 reads resources 590 to 594. Only the last load passes true.
			int resourceId = 580 + (levelNumber - 1) * 5 + i;
			frames[2 + i] = GameUtil.loadResource(resourceId, i == 4);
		}
		return frames;
	}

	// 读取关卡数据(记录数、49字节的头、若干条记录)
	private void loadLevel(int levelNumber) {
		int[] blockIndices = new int[5];

		if (20 < levelNumber) {
			levelNumber = 18 + GameUtil.random(3); // 18..20
		}

		// Must run before loadFrames, whose pickFromPool calls draw from this pool.
		initPool(5);
		byte[][] frames = loadFrames(levelNumber);

		// Layout order is the start block, three random level blocks, then the end block.
		blockIndices[0] = pickBlockIndex(100);
		blockIndices[1] = pickBlockIndex(levelNumber);
		blockIndices[2] = pickBlockIndex(levelNumber);
		blockIndices[3] = pickBlockIndex(levelNumber);
		blockIndices[4] = pickBlockIndex(200);

		scoreOffset += 25000;
		frameEntries = null;
		frameEntries = new FrameEntry[5][];
		frameCounts = null;
		frameCounts = new int[5];

		for (int index = 0; index < 5; index++) {
			byte[] data = frames[blockIndices[index]];
			// Each block is parsed from its own start, because readPos is a shared static
			// cursor.
			GameUtil.readPos = 0;
			frameCounts[index] = 0;
			frameCounts[index] |= GameUtil.readShort(data); // 记录数
			// The 49 header bytes after the count are not used. The records follow, 9 bytes each.
			GameUtil.readPos += 0x31; // 跳过49字节
			frameEntries[index] = new FrameEntry[frameCounts[index]];
			for (int j = 0; j < frameCounts[index]; ++j) {
				// 每条记录: 1个short + 7个byte
				frameEntries[index][j] = new FrameEntry();
				frameEntries[index][j].index = GameUtil.readShort(data);
				frameEntries[index][j].x = GameUtil.readByte(data);
				frameEntries[index][j].y = GameUtil.readByte(data);
				frameEntries[index][j].w = GameUtil.readByte(data);
				frameEntries[index][j].kind = GameUtil.readByte(data);
				frameEntries[index][j].h = GameUtil.readByte(data);
				frameEntries[index][j].dx = GameUtil.readByte(data);
				frameEntries[index][j].dy = GameUtil.readByte(data);
			}
		}
	}

	// 按照从下到上的布局方式放置对象
	private void layoutObjects(boolean freshStart) {
		int minY = 0;

		if (true == freshStart) {
			// 放置初始边界点
			redList.append(new EmptySprite(0, 0xcd));
			greenList.append(new EmptySprite(176, 0xcd));
			stackTop = 0;
			progressOrigin = stackTop;
		} else {
			// A continued stretch measures progress from 205 below the previous top, the same
			// margin checkTransitions uses.
			progressOrigin = stackTop + 205;
		}

		for (int depthIndex = 0; depthIndex < 5; ++depthIndex) {
			for (int i = 0; i < frameCounts[depthIndex]; ++i) {
				int x = frameEntries[depthIndex][i].x;
				// y is made relative to the block's first record and stacked onto stackTop, the top
				// of the previous block, so blocks chain upward with decreasing y.
				int y = (frameEntries[depthIndex][i].y - frameEntries[depthIndex][0].y) + stackTop;
				placeObject(depthIndex, i, x, y);
				// minY tracks the smallest y. It starts at 0, so stackTop never rises above
				// 0.
				if (minY > y)
					minY = y;
			}
			// The next block is stacked on this block's topmost record.
			stackTop = minY;
		}
		frameEntries = null;
	}

	// 根据type在不同列表或对象中放置
	private void placeObject(int depthIndex, int index, int left, int top) {
		// The kind byte selects the list, following the type table in the class header. Unknown
		// kinds are dropped.
		int type = 0;
		switch (type = frameEntries[depthIndex][index].kind) {
		case 0:
			redList.append(new EmptySprite(left, top));
			break;
		case 1:
			greenList.append(new EmptySprite(left, top));
			break;
		case 2:
			targetList.append(new Target(this, left, top));
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7: {
			Missile s = new Missile(left, top, type);
			s.setSprite(missileSheet);
			missileList.append(s);
		} break;
		case 8:
		case 9:
		case 0xa:
		case 0xb: {
			Bubble b = new Bubble(left, top, type);
			b.setSprite(bubbleSheet);
			bubbleList.append(b);
		} break;
		case 0xc:
			// Kinds 12 to 14 differ only in the last FloatingText argument, 5, 6 or 7.
			textList.append(new FloatingText(left, top, bubbleSheet, 0, 0, 5));
			break;
		case 0xd:
			textList.append(new FloatingText(left, top, bubbleSheet, 0, 0, 6));
			break;
		case 0xe:
			textList.append(new FloatingText(left, top, bubbleSheet, 0, 0, 7));
			break;
		}
	}

	// 碰撞检测
	private void checkCollisions() {
		int prevY = 0;
		// 400 marks that no previous point has been seen yet. Each later point forms a segment
		// with the one before it, in screen coordinates.
		int prevX = 400;
		hit = false;

		GameUtil.graphics.setColor(0xff0000);
		redList.toFirst();
		while (null != redList.cursor) {
			if (400 == prevX) {
				prevX = redList.cursor.posX - scrollX;
				prevY = redList.cursor.posY - scrollY;
			} else {
				int nextX = redList.cursor.posX - scrollX;
				int nextY = redList.cursor.posY - scrollY;
				hit |= isHit(prevX, prevY, nextX, nextY);
				prevX = nextX;
				prevY = nextY;
			}
			// 超出屏幕标记
			if (scrollY + 1000 < redList.cursor.posY)
				redList.cursor.state = -1;

			if (-1 == redList.cursor.state)
				redList.removeCurrent();
			else if (redList.cursor == redList.tail)
				break;
			else {
				redList.next();
			}
		}

		prevX = 400;
		prevY = 0;
		GameUtil.graphics.setColor(0x00ff00);
		greenList.toFirst();
		while (null != greenList.cursor) {
			if (400 == prevX) {
				prevX = greenList.cursor.posX - scrollX;
				prevY = greenList.cursor.posY - scrollY;
			} else {
				int nextX = greenList.cursor.posX - scrollX;
				int nextY = greenList.cursor.posY - scrollY;
				hit |= isHit(prevX, prevY, nextX, nextY);
				prevX = nextX;
				prevY = nextY;
			}
			if (scrollY + 1000 < greenList.cursor.posY)
				greenList.cursor.state = -1;

			if (-1 == greenList.cursor.state)
				greenList.removeCurrent();
			else if (greenList.cursor == greenList.tail)
				break;
			else {
				greenList.next();
			}
		}

		bubbleList.toFirst();
		while (null != bubbleList.cursor) {
			bubbleList.cursor.update();
			// Bubbles are tested against the tether position in world y.
			hit |= bubbleList.cursor.isHit(
				player.tether.posX, player.tether.posY + scrollY);

			// 超出屏幕标记
			if (scrollY + 350 < bubbleList.cursor.posY)
				bubbleList.cursor.state = -1;

			if (-1 == bubbleList.cursor.state)
				bubbleList.removeCurrent();
			else if (bubbleList.cursor == bubbleList.tail)
				break;
			else
				bubbleList.next();
		}

		targetList.toFirst();
		while (null != targetList.cursor) {
			targetList.cursor.update();
			boolean touched = targetList.cursor.isHit(
				player.tether.posX, (player.tether.posY + 10) + scrollY);
			// Each frame of contact adds a carrot, plays a sound and boosts the player's cannon.
			if (true == touched) {
				carrots++;
				GameUtil.playSound(695, false);
				player.boostUp();
			}
			if (scrollY + 350 < targetList.cursor.posY)
				targetList.cursor.state = -1;

			if (-1 == targetList.cursor.state)
				targetList.removeCurrent();
			else if (targetList.cursor == targetList.tail)
				break;
			else {
				targetList.next();
			}
		}

		missileList.toFirst();
		while (null != missileList.cursor) {
			// A missile is updated only while it sits lower than the player's draw row.
			if (missileList.cursor.posY > player.drawY + scrollY)
				missileList.cursor.update();
			if (-1 == missileList.cursor.state)
				missileList.removeCurrent();
			else if (missileList.cursor == missileList.tail)
				return;
			else
				missileList.next();
		}
	}

	/**
	 * Paints the targets and removes those whose state is -1.
	 */
	private void drawSpheres() {
		targetList.toFirst();
		while (null != targetList.cursor) {
			targetList.cursor.paint(GameUtil.graphics, scrollX, scrollY);
			if (-1 == targetList.cursor.state)
				targetList.removeCurrent();
			else if (targetList.cursor == targetList.tail)
				return;
			else
				targetList.next();
		}
	}

	private void drawBoundaries() {
		bubbleList.toFirst();
		while (null != bubbleList.cursor) {
			bubbleList.cursor.paint(GameUtil.graphics, scrollX, scrollY);
			if (bubbleList.cursor == bubbleList.tail)
				break;
			bubbleList.next();
		}

		missileList.toFirst();
		while (null != missileList.cursor) {
			missileList.cursor.paint(GameUtil.graphics, scrollX, scrollY);
			if (-1 == missileList.cursor.state)
				missileList.removeCurrent();
			else if (missileList.cursor == missileList.tail)
				break;
			else
				missileList.next();
		}

		// 绘制red边界
		int prevY = 0;
		int prevX = 400;
		// Both boundary lists are walked from tail to head, drawing a segment between each pair of
		// adjacent points.
		redList.toLast();
		while (null != redList.cursor) {
			if (400 == prevX) {
				prevX = redList.cursor.posX - scrollX;
				prevY = redList.cursor.posY - scrollY;
			} else {
				int nextX = redList.cursor.posX - scrollX;
				int nextY = redList.cursor.posY - scrollY;
				// 线段与可见范围有重叠时才绘制
				if ((0 <= prevY || 0 <= nextY) && (0xcd >= prevY || 0xcd >= nextY)) {
					GameUtil.graphics.setColor(0x0E2980);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) - 1, prevY,
						toScreenX(nextX, nextY) - 1, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 1, prevY,
						toScreenX(nextX, nextY) + 1, nextY);
					GameUtil.graphics.setColor(0xFF8400);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY), prevY,
						toScreenX(nextX, nextY), nextY);
					GameUtil.graphics.setColor(0x0E2980);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) - 1 + 5, prevY,
						toScreenX(nextX, nextY) - 1 + 5, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 5, prevY,
						toScreenX(nextX, nextY) + 5, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 1 + 5, prevY,
						toScreenX(nextX, nextY) + 1 + 5, nextY);
					bubbleSheet.drawFrameModules(GameUtil.graphics, 3,
						toScreenX(nextX, nextY), nextY);
				}
				prevX = nextX;
				prevY = nextY;
			}
			if (-1 == redList.cursor.state)
				redList.removeCurrent();
			else if (redList.cursor == redList.head)
				break;
			else
				redList.previous();
		}

		// 绘制green边界
		prevX = 400;
		prevY = 0;
		greenList.toLast();
		while (null != greenList.cursor) {
			if (400 == prevX) {
				prevX = greenList.cursor.posX - scrollX;
				prevY = greenList.cursor.posY - scrollY;
			} else {
				int nextX = greenList.cursor.posX - scrollX;
				int nextY = greenList.cursor.posY - scrollY;
				if ((0 <= prevY || 0 <= nextY) && (320 >= prevY || 320 >= nextY)) {
					GameUtil.graphics.setColor(0x0E2980);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) - 1, prevY,
						toScreenX(nextX, nextY) - 1, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 1, prevY,
						toScreenX(nextX, nextY) + 1, nextY);
					GameUtil.graphics.setColor(0xFF8400);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY), prevY,
						toScreenX(nextX, nextY), nextY);
					GameUtil.graphics.setColor(0x0E2980);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) - 1 + 5, prevY,
						toScreenX(nextX, nextY) - 1 + 5, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 5, prevY,
						toScreenX(nextX, nextY) + 5, nextY);
					GameUtil.graphics.drawLine(
						toScreenX(prevX, prevY) + 1 + 5, prevY,
						toScreenX(nextX, nextY) + 1 + 5, nextY);
					bubbleSheet.drawFrameModules(GameUtil.graphics, 3,
						toScreenX(nextX, nextY), nextY);
				}
				prevX = nextX;
				prevY = nextY;
			}
			if (-1 == greenList.cursor.state)
				greenList.removeCurrent();
			else if (greenList.cursor == greenList.head)
				break;
			else
				greenList.previous();
		}

		missileList.toFirst();
		while (null != missileList.cursor) {
			// Missiles are painted again here, but only those below the camera top.
			if (missileList.cursor.posY > scrollY)
				missileList.cursor.paint(GameUtil.graphics, scrollX, scrollY);
			if (missileList.cursor == missileList.tail)
				return;
			missileList.next();
		}
	}

	// 粗略碰撞检测
	private boolean isHit(int prevX, int prevY, int nextX, int nextY) {
		// The segment must span the player's row, with prevY at or below it and nextY at or above
		// it. Otherwise it cannot cross that row.
		if (prevY < player.posY)
			return false;
		if (nextY > player.posY)
			return false;

		if (0 != nextY - prevY) {
			// Interpolates the segment's x at the player's row. For example, a segment from
			// (10,100) to (30,0) with player.posY=50 gives fx = 10 + 20*(-50)/(-100) = 20.
			int fx = prevX + (nextX - prevX) * (player.posY - prevY) / (nextY - prevY);
			// A squared distance under 75 means within 8 pixels: 8 squared is 64, while 9 squared
			// is 81.
			if (75 > (player.posX - scrollX - fx) * (player.posX - scrollX - fx))
				return true;
		}

		// 再检查 sprite 的位置
		if (0 != nextY - prevY) {
			// The second test repeats the interpolation at the tether's row, 10 below its y.
			if (prevY < player.tether.posY + 10)
				return false;
			int x = prevX + (nextX - prevX) * ((player.tether.posY + 10) - prevY) / (nextY - prevY);
			if (75 > (player.tether.posX - scrollX - x) * (player.tether.posX - scrollX - x))
				return true;
		}

		return false;
	}

	// 变换X坐标(基于透视效果)
	static int toScreenX(int x, int y) {
		// Scales x about the centre column 88 by a factor that grows with y. At y 0 the factor is
		// 140 × 302 / 600 = 70%, so x 188 maps to 158. At y 298 the factor is 140%.
		return 88 + (x - 88) * (140 * (y + 302) / 600) / 100;
	}
}
