/*
 * Runs a stacking game on a J2ME canvas: walkers and flyers cross the screen, and the fire key
 * launches the walker nearest the active piece so it can land on top of the stack. While screenId
 * is 1007, update() performs one loading stage per tick. In play, it drives spawns from the chosen
 * levelTable rows, then the aim bar, scrolling, the collapse phase, slots, enemies and shots.
 * render() draws all of these shifted by viewOffset. A landing off centre moves the aim marker,
 * and several failure cases call triggerDefeat. That sets phase 2 and, after a shake and fall
 * sequence, ends in the game over state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Fields such as points, level, progress, progressGoal, difficulty, bonus, hudY, screenId,
 * loadStep and the slot arrays are not declared here, so they come from GameScreen3.
 */
final class TowerGameCanvas extends GameScreen3 {
    /**
     * Added to world Y to get screen Y (towerY + viewOffset). Each place that lowers it clamps it
     * back to 0.
     */
    int viewOffset; // vertical scroll offset
    /**
     * Only 0 and 2 are used. triggerDefeat sets 2, and initTowerArrays resets it to 0.
     */
    int phase; // 0=normal, 2=collapsing
    /**
     * Cleared in updatePhase once a piece is more than 70 px below the screen bottom. Compaction
     * at index 14 keeps only the pieces still flagged.
     */
    boolean[] towerAlive;
    Turret[] towerSprites; // tower sprites array[15]
    /**
     * World coordinates of each piece. Enemies are measured against the entry at activeTower.
     */
    int[] towerX, towerY;
    /**
     * Set to 3 for the base piece and to random(3) + 3 for landed pieces. It is carried through
     * compaction and not read elsewhere here.
     */
    int[] towerPoints;
    /**
     * Filled with random(7) + 1 by triggerDefeat and added to towerX on each falling tick of the
     * collapse.
     */
    int[] towerVelocityX; // horizontal drift while collapsing
    int[] towerLanding; // landing result of the piece, used as sprite angle
    int[] towerFacing; // facing side (0 or 1)
    int[] towerCountUnused;
    /**
     * Written by computeEnemyMode as 0 for a centred landing, or -2 times the tower-to-enemy
     * offset otherwise. checkEnemyHit then passes it to moveAim.
     */
    int aimDelta; // aim bar position delta
    /**
     * Index of the most recently added piece. addTower sets it to the slot it just filled.
     */
    int activeTower; // active tower index
    /**
     * Next free tower slot. addTower writes there and then increments it.
     */
    int towerCount; // active tower count
    /**
     * phaseTimer counts ticks since triggerDefeat and selects the shake or fall stage.
     * phaseCounter grows by one per falling tick, which speeds the fall.
     */
    int phaseTimer, phaseCounter; // collapse timers
    SpriteSheet hudSprites; // HUD sprites
    SpriteSheet flyerSprites; // flying enemy sprites
    /**
     * One sprite per enemy slot. Index i matches every enemy* array.
     */
    Turret[] enemySprites; // enemy sprites array[12]
    boolean[] enemyAlive; // enemy slot active flag
    boolean[] enemyFromLeft; // true: enters at the left edge and walks right
    boolean[] enemyHit; // set once the enemy starts falling back
    int[] enemyX100; // enemy X*100 (fixed point)
    /**
     * On launch, setEnemyState subtracts viewOffset from enemyBaseY. Rise, drop and the hit box
     * all work on enemyBaseY, while enemyY is only written at spawn.
     */
    int[] enemyY, enemyBaseY; // spawn Y / current Y
    int[] enemyScreenX, enemyPhase; // screen X / bobbing angle
    /**
     * enemyStep is random(5) plus 19 degrees per tick, so each walker bobs at its own rate.
     */
    int[] enemyScreenY, enemyStep; // bobbing screen Y / angle step
    int[] enemyState; // 0=walk, 1=launched, 2=dropping
    int[] enemyKind; // 0=ground, 1=flying
    int[] enemyAge; // ticks in the current state
    int[] enemyBurst; // random value chosen at spawn by tower count
    int[] enemySpeed; // X*100 units per tick
    int[] enemyMode; // landing result (1=centered, 0/2=off to one side)
    /**
     * Channel 0 animates the shown half-width and channel 1 the shown marker. drawAimBar reads
     * these through getValue, so the drawing lags behind aimHalfWidth and aimPos until tick()
     * catches up.
     */
    ButtonBar buttonBar; // aim bar
    int aimCenterX; // aim bar centre X
    int aimHalfWidth; // aim bar half-width
    int aimPos; // aim bar position
    int blinkCounter; // aim bar blink
    /**
     * Up to five short impact effects, each freed when its age reaches 5.
     */
    boolean[] shotActive;
    int[] shotX, shotY;
    int[] shotAge;
    SpriteSheet bannerSprites; // sprites for falling pieces
    /**
     * These arrays stay null until triggerDefeat allocates them. A null fallingActive makes
     * updateFallingFlags and drawFallingFlags do nothing.
     */
    boolean[] towerHit = null;
    boolean[] fallingActive = null;
    int[] fallX = null;
    int[] fallY = null;
    int[] fallSpeed = null;
    /**
     * Cap on falling pieces per collapse. It also sizes the fall arrays.
     */
    int maxFalling = 5;
    /**
     * Counts pieces that reached the screen bottom during the collapse. Every second one launches
     * a falling piece.
     */
    int hitCount = 0;
    int fallIndex = 0;
    GameScreen3 currentScreen;
    /**
     * Spawning only starts after this passes 24 in gameplay.
     */
    int levelTicks; // tick counter
    /**
     * Row of levelTable whose duration, interval, speed and chances drive spawning right now.
     */
    int currentRow; // current row of levelTable
    /**
     * levelTable row indices chosen by loadLevel, played in order through levelRowIndex.
     */
    int[] levelRows; // rows picked for this level
    int levelRowCount;
    int levelRowIndex;
    /**
     * Ticks spent in the current row. It resets to 0 when the row's duration is exceeded.
     */
    int rowTick;
    /**
     * One-based level that state 1000 passes to loadLevel.
     */
    int startLevel;

    // table: level, duration, spawn interval, base speed, enter-from-left chance, boost chance, boost amount
    int[][] levelTable = {
        { 0, 109, 22, 420, 50, 0, 100 },
        { 0, 109, 22, 420, 50, 0, 100 },
        { 0, 99, 20, 310, 50, 20, 100 },
        { 0, 119, 20, 310, 50, 20, 100 },
        { 1, 119, 15, 320, 50, 0, 120 },
        { 1, 149, 15, 320, 50, 0, 120 },
        { 1, 146, 21, 400, 50, 30, 120 },
        { 1, 146, 21, 430, 50, 30, 120 },
        { 2, 167, 21, 470, 50, 32, 150 },
        { 2, 167, 21, 470, 50, 32, 150 },
        { 2, 167, 21, 470, 50, 32, 150 },
        { 2, 188, 21, 470, 50, 32, 150 },
        { 3, 181, 14, 330, 50, 0, 180 },
        { 3, 181, 14, 330, 40, 0, 180 },
        { 3, 199, 20, 450, 60, 33, 180 },
        { 3, 199, 20, 500, 50, 33, 180 },
        { 4, 199, 20, 530, 50, 35, 210 },
        { 4, 199, 20, 530, 40, 35, 210 },
        { 4, 199, 20, 530, 60, 35, 210 },
        { 4, 219, 20, 530, 50, 35, 210 },
        { 5, 195, 14, 330, 50, 0, 180 },
        { 5, 195, 14, 330, 50, 0, 180 },
        { 5, 208, 19, 480, 50, 35, 180 },
        { 5, 208, 19, 550, 50, 35, 180 },
        { 6, 189, 19, 580, 50, 37, 190 },
        { 6, 208, 19, 580, 50, 37, 190 },
        { 6, 208, 19, 580, 50, 37, 190 },
        { 6, 208, 19, 580, 50, 37, 190 },
        { 7, 181, 13, 400, 50, 10, 200 },
        { 7, 194, 13, 400, 50, 10, 200 },
        { 7, 208, 19, 500, 50, 37, 200 },
        { 7, 208, 19, 610, 50, 37, 200 },
        { 8, 197, 18, 650, 50, 37, 210 },
        { 8, 215, 18, 650, 50, 37, 210 },
        { 8, 215, 18, 650, 50, 37, 210 },
        { 8, 197, 18, 650, 50, 37, 210 },
        { 9, 197, 18, 680, 50, 39, 230 },
        { 9, 215, 18, 680, 50, 39, 230 },
        { 9, 215, 18, 680, 50, 39, 230 },
        { 9, 197, 18, 680, 50, 39, 230 },
        { 10, 203, 17, 700, 50, 39, 230 },
        { 10, 203, 17, 700, 50, 39, 230 },
        { 10, 203, 17, 700, 50, 39, 230 },
        { 10, 203, 17, 700, 50, 39, 230 },
        { 11, 203, 17, 730, 50, 39, 240 },
        { 11, 203, 17, 730, 50, 39, 240 },
        { 11, 203, 17, 730, 50, 39, 240 },
        { 11, 203, 17, 730, 50, 39, 240 },
        { 12, 191, 12, 450, 50, 20, 240 },
        { 12, 191, 12, 450, 50, 20, 240 },
        { 12, 207, 16, 600, 50, 40, 240 },
        { 12, 207, 16, 750, 50, 40, 240 },
        { 13, 191, 16, 780, 50, 40, 250 },
        { 13, 207, 16, 780, 50, 40, 250 },
        { 13, 207, 16, 780, 50, 40, 250 },
        { 13, 207, 16, 780, 50, 40, 250 },
        { 14, 194, 15, 800, 50, 42, 250 },
        { 14, 209, 15, 800, 50, 42, 250 },
        { 14, 209, 15, 800, 50, 42, 250 },
        { 14, 209, 15, 800, 50, 42, 250 },
        { 15, 194, 15, 820, 50, 42, 250 },
        { 15, 209, 15, 820, 50, 42, 250 },
        { 15, 209, 15, 820, 50, 42, 250 },
        { 15, 209, 15, 820, 50, 42, 250 },
        { 16, 194, 15, 840, 50, 42, 260 },
        { 16, 209, 15, 840, 40, 42, 260 },
        { 16, 209, 15, 840, 60, 42, 260 },
        { 16, 209, 15, 840, 50, 42, 260 },
        { 17, 195, 14, 850, 50, 44, 260 },
        { 17, 209, 14, 850, 40, 44, 260 },
        { 17, 209, 14, 850, 60, 44, 260 },
        { 17, 209, 14, 850, 50, 44, 260 },
        { 18, 220, 13, 870, 50, 46, 300 },
        { 18, 220, 13, 870, 50, 46, 300 },
        { 18, 220, 13, 870, 50, 46, 300 },
        { 18, 220, 13, 870, 50, 46, 300 },
        { 19, 227, 12, 900, 50, 48, 300 },
        { 19, 227, 12, 900, 50, 48, 300 },
        { 19, 227, 12, 900, 60, 48, 300 },
        { 19, 227, 12, 900, 50, 48, 300 }
    };
    /**
     * Becomes track1 of tileMap in initTileMap.
     */
    int[] tileIds = { 266, 267, 268, 269 };
    AnimationData tileMap;
    /**
     * X at which the next tile track is placed. addTileTrack advances it past each frame.
     */
    int scrollX; // tile map scroll position

    /**
     * Five slots are allocated, all inactive.
     */
    private void initShots() {
        shotActive = new boolean[5];
        shotX = new int[5];
        shotY = new int[5];
        shotAge = new int[5];
    }

    /**
     * Takes the first free slot. If all five are active, the shot is dropped without notice.
     */
    private void spawnShot(int x, int y) {
        for (int i = 0; i < 5; i++) {
            if (!shotActive[i]) {
                shotActive[i] = true;
                shotAge[i] = 0;
                shotX[i] = x;
                shotY[i] = y;
                return;
            }
        }
    }

    /**
     * Each active shot lives for ages 0 to 4 and is freed on the tick its age becomes 5.
     */
    private void updateShots() {
        for (int i = 0; i < 5; i++) {
            if (shotActive[i]) {
                shotAge[i]++;
                if (shotAge[i] == 5)
                    shotActive[i] = false;
            }
        }
    }

    /**
     * Frame index is age plus 6, so a shot plays five frames in sequence. Y is shifted by
     * viewOffset.
     */
    private void drawShots() {
        for (int i = 0; i < 5; i++) {
            if (shotActive[i])
                hudSprites.drawFrameModules(GameUtil.graphics, shotAge[i] + 7 - 1, shotX[i], shotY[i] + viewOffset);
        }
    }

    /**
     * Both bar channels start at their targets, so nothing animates on the first frame. hudY 193
     * fixes the bar's row.
     */
    private void initAimBar(int halfWidth) {
        aimCenterX = GameUtil.centerX;
        hudY = 193;
        aimHalfWidth = halfWidth;
        aimPos = aimCenterX;
        buttonBar = new ButtonBar(2);
        buttonBar.setButton(0, aimHalfWidth, aimHalfWidth, 80, 80, 30);
        buttonBar.setButton(1, aimPos, aimPos, 30, 80, 90);
    }

    /**
     * Half-width is clamped to 5..75 before the marker is tested. For example, with centre 120 and
     * half-width 60, the marker may range over 60..180.
     */
    private void moveAim(int widthDelta, int posDelta) {
        aimHalfWidth += widthDelta;
        if (aimHalfWidth > 75)
            aimHalfWidth = 75;
        if (aimHalfWidth < 5)
            aimHalfWidth = 5;
        aimPos += posDelta;
        // Pushing the aim past either end of the bar starts the defeat, clamps it to that end and
        // shakes the active tower.
        if (aimPos < aimCenterX - aimHalfWidth) {
            triggerDefeat();
            aimPos = aimCenterX - aimHalfWidth;
            towerSprites[activeTower].triggerEffect(8192);
        }
        if (aimPos > aimCenterX + aimHalfWidth) {
            triggerDefeat();
            aimPos = aimCenterX + aimHalfWidth;
            towerSprites[activeTower].triggerEffect(8192);
        }
        // Each channel is re-targeted using its current displayed value as the start, so the bar
        // eases from where it is drawn now.
        buttonBar.setButton(0, buttonBar.getValue(0), aimHalfWidth, 60, 50, 40);
        buttonBar.setButton(1, buttonBar.getValue(1), aimPos, 30, 80, 60);
    }

    private void updateAimBar() {
        buttonBar.tick();
    }

    private void drawAimBar() {
        int halfWidth = buttonBar.getValue(0);
        int x = aimCenterX - halfWidth;
        int y = hudY;
        // Builds the bar from 10 px tiles, enough of them to cover 2 * halfWidth, and clips off the
        // overhang. For example, halfWidth 60 draws 13 tiles (130 px) clipped to 120 px.
        int count = halfWidth * 2 / 10 + 1;
        GameUtil.graphics.setClip(x, y, halfWidth * 2, 12);
        for (int i = 0; i < count; i++)
            hudSprites.drawFrameModules(GameUtil.graphics, 1, x + i * 10, y + 1);
        GameUtil.graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // End caps are drawn after the clip is reset, at the bar's left edge and at centre plus
        // half-width.
        hudSprites.drawFrameModules(GameUtil.graphics, 0, x, y);
        hudSprites.drawFrameModules(GameUtil.graphics, 2, aimCenterX + halfWidth, y);
        int currentPos = buttonBar.getValue(1);
        // The marker alternates frames 3 and 4 only while its shown position differs from aimPos.
        // When it settles, it stays on whichever frame it reached.
        if (currentPos != aimPos)
            blinkCounter++;
        hudSprites.drawFrameModules(GameUtil.graphics, 3 + blinkCounter % 2, currentPos, y);
    }

    /**
     * Allocates all twelve slots fresh, so every enemy starts not alive.
     */
    private void initEnemies() {
        enemyAlive = new boolean[12];
        enemyFromLeft = new boolean[12];
        enemyHit = new boolean[12];
        enemyX100 = new int[12];
        enemyBaseY = new int[12];
        enemyScreenX = new int[12];
        enemyY = new int[12];
        enemyState = new int[12];
        enemyKind = new int[12];
        enemyAge = new int[12];
        enemyBurst = new int[12];
        enemySpeed = new int[12];
        enemyMode = new int[12];
        enemyPhase = new int[12];
        enemyScreenY = new int[12];
        enemyStep = new int[12];
    }

    /**
     * Picks the walking enemy closest to the active piece and launches it. Non-walkers keep
     * distance 0xFFFFFF, so they sort behind any walker. Example: with tower x 120 and walkers at
     * X100 3000 and 15000, the distances are 9000 and 3000, so the second is launched. The sort
     * swaps only on strictly greater keys, so on a tie the lower index wins.
     */
    private void engageNearestEnemy() {
        int[] distances = new int[12];
        int[] indices = new int[12];
        boolean hasTarget = false;
        for (int i = 0; i < 12; i++) {
            distances[i] = 0xFFFFFF;
            if (enemyAlive[i] && enemyState[i] == 0) {
                hasTarget = true;
                distances[i] = Math.abs(enemyX100[i] - towerX[activeTower] * 100);
                indices[i] = i;
            }
        }
        sortByKey(distances, indices);
        // Without a walker, indices[0] would not name a valid target, so nothing is launched.
        if (hasTarget) {
            GameUtil.playSound(684, false);
            setEnemyState(indices[0], 1);
        }
    }

    /**
     * Changing state always restarts enemyAge, which the rise and drop formulas depend on.
     */
    private void setEnemyState(int index, int state) {
        enemyState[index] = state;
        enemyAge[index] = 0;
        if (state == 1) {
            // Subtracting viewOffset at launch keeps the enemy where it was on screen while the
            // view scrolls during the rise.
            enemyBaseY[index] -= viewOffset;
            spawnShot(enemyScreenX[index], enemyBaseY[index]);
            enemySprites[index].applyState(16);
        }
        if (state == 2) {
            enemySprites[index].applyState(8);
            enemySprites[index].setEffect(64, 40);
        }
    }

    /**
     * Advances every live enemy by one tick according to its state. Walkers move by speed/100 px,
     * launched ones follow a rise-then-fall curve, and dropping ones fall with growing speed.
     */
    private void updateEnemies() {
        for (int i = 0; i < 12; i++) {
            if (!enemyAlive[i])
                continue;
            enemyAge[i]++;
            switch (enemyState[i]) {
                case 0: // walk
                    if (!enemyFromLeft[i]) {
                        enemyX100[i] = enemyX100[i] - enemySpeed[i];
                        enemyScreenX[i] = enemyX100[i] / 100;
                        // A ground walker from the right stops at x 13 and starts dropping. A
                        // flyer instead leaves at -13 and is freed.
                        if (enemyKind[i] == 0 && enemyScreenX[i] < 13) {
                            enemyScreenX[i] = 13;
                            setEnemyState(i, 2);
                            spawnShot(enemyScreenX[i], enemyBaseY[i]);
                        } else if (enemyKind[i] == 1 && enemyScreenX[i] < -13) {
                            enemyAlive[i] = false;
                        }
                    } else {
                        enemyX100[i] = enemyX100[i] + enemySpeed[i];
                        enemyScreenX[i] = enemyX100[i] / 100;
                        if (enemyKind[i] == 0 && enemyScreenX[i] > GameUtil.screenWidth - 13) {
                            enemyScreenX[i] = GameUtil.screenWidth - 13;
                            setEnemyState(i, 2);
                            spawnShot(enemyScreenX[i], enemyBaseY[i]);
                        } else if (enemyKind[i] == 1 && enemyScreenX[i] > GameUtil.screenWidth + 13) {
                            enemyAlive[i] = false;
                        }
                    }
                    // Bobbing: the phase advances by enemyStep, and projectY turns it into a Y
                    // offset of amplitude 6 around enemyBaseY.
                    enemyPhase[i] = GameUtil.wrapAngle(enemyPhase[i] + enemyStep[i]);
                    enemyScreenY[i] = GameUtil.projectY(enemyBaseY[i], enemyPhase[i], 6);
                    enemySprites[i].update(enemyScreenX[i], enemyScreenY[i]);
                    break;
                case 1: { // rise
                    int enemyRiseSpeed;
                    if (enemyAge[i] == 2)
                        enemySprites[i].triggerEffect(512);
                    // Each tick of the rise, a ground enemy tries to claim any slot within 13 px
                    // of its position.
                    if (enemyKind[i] != 1) {
                        if (tryClaimSlot(enemyX100[i] / 100, enemyBaseY[i], 13))
                            GameUtil.playSound(695, false);
                    }
                    // Rise speed is 44 - 8 * age: 36, 28, 20, 12 and 4 on ages 1 to 5, then
                    // negative. The enemy therefore climbs for five ticks and falls afterwards.
                    enemyBaseY[i] -= (enemyRiseSpeed = 44 - enemyAge[i] * 8);
                    if (enemyRiseSpeed > 0) {
                        // While climbing, the view follows at a third of the rise speed; for
                        // example, 36 gives 12.
                        viewOffset += enemyRiseSpeed / 3;
                    } else {
                        if (enemyBaseY[i] + viewOffset < GameUtil.screenHeight)
                            viewOffset += enemyRiseSpeed / 3;
                        // Landing is only tested on the way down, through checkEnemyHit on every
                        // falling tick.
                        enemyHit[i] = true;
                        checkEnemyHit(i);
                    }
                    if (viewOffset < 0)
                        viewOffset = 0;
                    if (enemyKind[i] != 1) {
                        // With viewOffset under 30, the ground is still on screen. A ground enemy
                        // lands at y 181 and drops there instead of being lost.
                        if (viewOffset < 30) {
                            if (enemyBaseY[i] > 181) {
                                enemyBaseY[i] = 181;
                                setEnemyState(i, 2);
                                GameUtil.playSound(681, false);
                                GameUtil.playSound(693, false);
                                enemySprites[i].triggerEffect(4096);
                            }
                        } else if (enemyBaseY[i] > GameUtil.screenHeight) {
                            enemyAlive[i] = false;
                            GameUtil.playSound(693, false);
                            triggerDefeat();
                            towerSprites[activeTower].triggerEffect(4096);
                        }
                        enemySprites[i].update(enemyScreenX[i], enemyBaseY[i]);
                    } else if (enemyBaseY[i] > GameUtil.screenHeight) {
                        setEnemyState(i, 2);
                    }
                    break;
                }
                case 2: // drop
                    // Moves by 3 - 2 * age: up 1 px at age 1, then down 1, 3, 5 and so on.
                    enemyBaseY[i] -= 3 - enemyAge[i] * 2;
                    if (enemyKind[i] == 1) {
                        if (enemyBaseY[i] > GameUtil.screenHeight)
                            enemyAlive[i] = false;
                        break;
                    }
                    if (viewOffset < 30) {
                        if (enemyBaseY[i] > 181)
                            enemyBaseY[i] = 181;
                        // An enemy that sits on the ground for more than 5 ticks of dropping
                        // starts the defeat.
                        if (enemyAge[i] > 5) {
                            triggerDefeat();
                            // With no collapse (invincibility) it is freed, as one that falls
                            // off the screen is.
                            enemyAlive[i] = phase == 2;
                        }
                    } else if (enemyBaseY[i] > GameUtil.screenHeight) {
                        enemyAlive[i] = false;
                        triggerDefeat();
                    }
                    enemySprites[i].update(enemyScreenX[i], enemyBaseY[i]);
                    break;
            }
        }
    }

    /**
     * diff is tower x minus enemy x. Example: tower 120 and enemy 126 give diff -6, which counts
     * as centred (mode 1). Enemy 130 gives diff -10, so the mode is 2 (enemy to the right),
     * aimDelta is 20, and the smaller points step is used.
     */
    private void computeEnemyMode(int index) {
        int diff;
        if (Math.abs(diff = towerX[activeTower] - enemyScreenX[index]) < 7) {
            enemyMode[index] = 1;
            points = GameScreen3.scaledOffset(points, 10);
            aimDelta = 0;
        } else {
            aimDelta = -diff * 2;
            if (diff < 0)
                enemyMode[index] = 2;
            else
                enemyMode[index] = 0;
            points = GameScreen3.scaledOffset(points, 5);
        }
    }

    /**
     * Hit box is tower x ± 15 and tower y from -33 to +60, exclusive on both axes.
     */
    private void checkEnemyHit(int index) {
        if (enemyScreenX[index] > towerX[activeTower] - 15 && enemyScreenX[index] < towerX[activeTower] + 15
                && enemyBaseY[index] > towerY[activeTower] - 33 && enemyBaseY[index] < towerY[activeTower] + 60) {
            // A flying enemy that enters the box never becomes a tower. It starts the defeat and
            // shakes the active tower.
            if (enemyKind[index] == 1) {
                GameUtil.playSound(681, false);
                triggerDefeat();
                towerSprites[activeTower].triggerEffect(8192);
                return;
            }
            // The mode must be computed first because it picks both the effect and the new piece's
            // landing value.
            computeEnemyMode(index);
            if (enemyMode[index] == 1) {
                // towerSprites[towerCount] is the slot addTower is about to fill, so the effect
                // lands on the new piece.
                towerSprites[towerCount].triggerEffect(2);
            } else {
                GameUtil.playSound(692, false);
                towerSprites[towerCount].triggerEffect(8);
            }
            // The new piece sits 22 px above the active one and becomes the new active piece
            // through addTower.
            enemyBaseY[index] = towerY[activeTower] - 22;
            int side = 0;
            if (enemyFromLeft[index])
                side = 1;
            addTower(enemyScreenX[index], enemyBaseY[index], enemyMode[index], side, GameUtil.random(3) + 3);
            moveAim(0, aimDelta);
            enemyAlive[index] = false;
            // Syncs the HUD progress with the tick count kept by updateLevelSpawns.
            progress = difficulty;
            removeLowSlots();
        }
    }

    /**
     * Shared animations advance once per frame before the loop, so every enemy of a kind shows the
     * same frame. Walkers are drawn in screen space. Launched and dropping ones are offset by the
     * view because their Y was shifted at launch.
     */
    private void drawEnemies() {
        hudSprites.advanceAnim(0);
        hudSprites.advanceAnim(1);
        flyerSprites.advanceAnim(1);
        for (int i = 0; i < 12; i++) {
            if (!enemyAlive[i])
                continue;
            if (enemyKind[i] == 0) {
                switch (enemyState[i]) {
                    case 0:
                        if (!enemyFromLeft[i])
                            hudSprites.drawAnim(GameUtil.graphics, 0, enemyScreenX[i] + 2, enemyScreenY[i]);
                        else
                            hudSprites.drawAnim(GameUtil.graphics, 1, enemyScreenX[i], enemyScreenY[i]);
                        enemySprites[i].paint(GameUtil.graphics, 0, 0);
                        break;
                    case 1:
                    case 2:
                        enemySprites[i].paint(GameUtil.graphics, 0, -viewOffset);
                        break;
                }
            } else if (enemyKind[i] == 1) {
                switch (enemyState[i]) {
                    case 0:
                        if (!enemyFromLeft[i]) {
                            flyerSprites.drawAnim(GameUtil.graphics, 1, enemyScreenX[i] + 2, enemyScreenY[i]);
                        } else {
                            // Flyers from the left use the longer drawAnim overload with extra
                            // arguments 1, 0, 0. Flyers from the right use the plain call at x +
                            // 2.
                            flyerSprites.drawAnim(GameUtil.graphics, 1, enemyScreenX[i], enemyScreenY[i], 1, 0, 0);
                        }
                        break;
                    case 1:
                    case 2:
                        flyerSprites.advanceAnim(2);
                        if (!enemyFromLeft[i]) {
                            flyerSprites.drawAnim(GameUtil.graphics, 2, enemyScreenX[i], enemyBaseY[i] + viewOffset);
                        } else {
                            flyerSprites.drawAnim(GameUtil.graphics, 2, enemyScreenX[i], enemyBaseY[i]
                                    + viewOffset, 1, 0, 0);
                        }
                        break;
                }
            }
        }
    }

    /**
     * spawnEnemy uses this so a new flyer is only chosen while none is alive.
     */
    private boolean hasFlyingEnemy() {
        for (int i = 0; i < 12; i++) {
            if (enemyAlive[i] && enemyKind[i] == 1)
                return true;
        }
        return false;
    }

    /**
     * Fills the first free slot. If all twelve are alive, nothing spawns. Speed is in X100 units
     * per tick, so a base of 420 plus random(150) moves a little over 4 px per tick. Right-side
     * spawns start at x 186 and left-side spawns at x -10.
     */
    private void spawnEnemy(boolean fromLeft, int baseSpeed) {
        for (int i = 0; i < 12; i++) {
            if (enemyAlive[i])
                continue;
            enemyAlive[i] = true;
            enemySpeed[i] = baseSpeed + GameUtil.random(150);
            enemySprites[i].reset();
            enemySprites[i].applyState(1);
            // Flyers need more than 3 pieces, a roll of random(100) at most 15, and no flyer
            // already alive.
            if (towerCount > 3 && GameUtil.random(100) <= 15 && !hasFlyingEnemy()) {
                enemyKind[i] = 1;
                flyerSprites.setAnimSequence(2, 2, false);
            } else {
                enemyKind[i] = 0;
            }
            if (!fromLeft) {
                enemyFromLeft[i] = false;
                enemyX100[i] = 18600;
                enemySprites[i].setMode(1);
            } else {
                enemyFromLeft[i] = true;
                enemyX100[i] = -1000;
                enemySprites[i].setMode(16);
            }
            // Column 5 is the boost chance and column 6 the boost amount added to the speed.
            if (GameUtil.chance(levelTable[currentRow][5]))
                enemySpeed[i] += levelTable[currentRow][6];
            // When the marker is within 20 px of either bar end, the new enemy's sprite gets state
            // 8.
            if (aimPos < aimCenterX - aimHalfWidth + 20)
                enemySprites[i].applyState(8);
            if (aimPos > aimCenterX + aimHalfWidth - 20)
                enemySprites[i].applyState(8);
            enemyBaseY[i] = 162;
            enemyY[i] = 162;
            enemyHit[i] = false;
            enemyAge[i] = 0;
            enemyState[i] = 0;
            // Fewer towers give a larger burst range. From 7 towers on the value is random(2).
            if (towerCount < 5)
                enemyBurst[i] = GameUtil.random(3) + 1;
            else if (towerCount < 7)
                enemyBurst[i] = GameUtil.random(2) + 1;
            else
                enemyBurst[i] = GameUtil.random(2);
            // Screen position and bobbing are set now so the first frame draws correctly before
            // any update.
            enemyScreenX[i] = enemyX100[i] / 100;
            enemyPhase[i] = GameUtil.random(360);
            enemyScreenY[i] = GameUtil.projectY(enemyBaseY[i], enemyPhase[i], 6);
            enemyStep[i] = GameUtil.random(5) + 5 + 14;
            enemySprites[i].update(enemyScreenX[i], enemyScreenY[i]);
            break;
        }
    }

    /**
     * Starts in the loading state, so update() runs the staged loads before play can begin.
     */
    public TowerGameCanvas(boolean keyRepeat) {
        super.keyRepeat = keyRepeat;
        setState(1007);
    }

    /**
     * Records the new state and restarts ticksInState, then runs that state's setup. Unknown ids
     * only record the id.
     */
    final void setState(int newState) {
        screenId = newState;
        ticksInState = 0;
        switch (screenId) {
            case 1000: // INIT
                // Order matters here. Slots must exist before addTileTrack adds to them, and
                // scrollX must be set first. initTowerArrays must come before initTowers writes
                // into the arrays, and initEnemies before spawnEnemy.
                carrots = 0;
                levelTicks = 0;
                initSlots(15, 12);
                initTileMap();
                scrollX = 149;
                loadLevel(startLevel);
                addTileTrack(1);
                initAimBar(60);
                initTowerArrays();
                initShots();
                sceneLayer.initialize();
                initTowers();
                resetScroll();
                initEnemies();
                // The opening enemy is spawned on the left, then moved to x 30 so it is already on
                // screen.
                spawnEnemy(true, 400);
                enemyX100[0] = 3000;
                enemyScreenX[0] = enemyX100[0] / 100;
                enemySprites[0].update(enemyScreenX[0], enemyScreenY[0]);
                fallingActive = null;
                fallX = null;
                fallY = null;
                bonus = 0;
                break;
            case 1001: // GAMEPLAY
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;
            case 1002: // GAME OVER
                setResults(enemySprites[0], points, carrots);
                break;
            case 1005: // LEVEL COMPLETE
                // Advances the level up to 99 and loads its rows. The state is then switched
                // straight back to 1001 without going through setState, so the 1001 setup does not
                // run again.
                level++;
                if (99 < level)
                    level = 99;
                loadLevel(level);
                showHint();
                screenId = 1001;
                for (int i = 0; i < 12; i++) {
                    if (!enemyAlive[i])
                        continue;
                    if (enemyKind[i] == 1)
                        towerSprites[activeTower].setEffect(16, 20);
                    else
                        enemySprites[i].setEffect(16, 40);
                }
                // Each completed level narrows the bar by 5 px, down to the 5 px minimum.
                moveAim(-5, 0);
                break;
        }
    }

    /**
     * Points reset here rather than in state 1000, so continueGame and setLevel keep the score.
     */
    final void startNewGame() {
        points = 0;
        if (0 == SaveData.pendingFlags) {
            startLevel = 1;
        } else {
            startLevel = 6;
        }
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    final void continueGame() {
        startLevel = level;
        setState(1000);
    }

    /**
     * Caps the start level at 20 and restarts the level state.
     */
    final void setLevel(int nextLevel) {
        if (nextLevel > 20)
            nextLevel = 20;
        startLevel = nextLevel;
        setState(1000);
    }

    final void release(int mode) {
        bannerSprites = null;
    }

    /**
     * The base piece sits at the screen centre at y 162, centred (landing 1), with a random side
     * and 3 points.
     */
    private void initTowers() {
        towerCount = 0;
        addTower(GameUtil.centerX, 162, 1, GameUtil.random(2), 3);
        phaseTimer = 0;
    }

    /**
     * towerSprites must already exist (loading stage 3), because every sprite gets state 32 here.
     */
    private void initTowerArrays() {
        phase = 0;
        towerAlive = new boolean[15];
        towerX = new int[15];
        towerY = new int[15];
        towerFacing = new int[15];
        towerLanding = new int[15];
        towerPoints = new int[15];
        towerVelocityX = new int[15];
        for (int i = 0; i < 15; i++)
            towerSprites[i].applyState(32);
    }

    /**
     * Writes into slot towerCount, makes that slot the active piece and advances the count.
     * updatePhase compacts the slots once activeTower reaches 14.
     */
    private void addTower(int x, int y, int mode, int side, int points) {
        towerAlive[towerCount] = true;
        towerX[towerCount] = x;
        towerY[towerCount] = y;
        towerLanding[towerCount] = mode;
        towerFacing[towerCount] = side;
        towerPoints[towerCount] = points;
        if (side == 0)
            towerSprites[towerCount].setMode(1);
        else
            towerSprites[towerCount].setMode(16);
        activeTower = towerCount;
        towerCount++;
    }

    /**
     * Returns at once under the invincibility cheat or when a collapse is already running, so
     * repeated failures in one tick start only one collapse. Otherwise it sets drift for every
     * piece, allocates the falling arrays, and sends each live enemy into the drop state with a
     * shot.
     */
    private void triggerDefeat() {
        if (CheatScreen.cheatInvincible) {
            return;
        }
        if (phase == 2)
            return;
        phaseTimer = 0;
        phaseCounter = 0;
        phase = 2;
        for (int i = 0; i < towerCount; i++) {
            towerVelocityX[i] = GameUtil.random(7) + 1;
            towerSprites[i].applyState(8);
            towerSprites[i].setEffect(64, 1000);
        }
        GameUtil.playSound(691, false);
        // A non-null fallingActive also turns on the fade and flash in drawFallingFlags.
        this.towerHit = new boolean[towerSprites.length];
        this.fallingActive = new boolean[maxFalling];
        this.fallX = new int[maxFalling];
        this.fallY = new int[maxFalling];
        this.fallSpeed = new int[maxFalling];
        this.hitCount = 0;
        this.fallIndex = 0;
        for (int i = 0; i < fallingActive.length; i++) {
            fallingActive[i] = false;
            fallX[i] = 0;
            fallY[i] = 0;
        }
        for (int i = 0; i < 12; i++) {
            if (!enemyAlive[i])
                continue;
            setEnemyState(i, 2);
            spawnShot(enemyScreenX[i], enemyBaseY[i]);
        }
    }

    /**
     * Phase 0 culls pieces below the screen, scrolls the view, and compacts slots. Phase 2 counts
     * ticks: it shakes by 2 px through tick 4, by 5 px through tick 9, and lets pieces fall
     * through tick 29. At tick 30 it switches to game over.
     */
    private void updatePhase() {
        switch (phase) {
            case 0: // NORMAL
                for (int i = 0; i < 15; i++) {
                    if (towerAlive[i] && towerY[i] + viewOffset > GameUtil.screenHeight + 70)
                        towerAlive[i] = false;
                }
                // When the active piece rises above screen y 82, the view scrolls by 10 but is
                // pulled back so the piece stays at or above 162. Example: towerY 60 with
                // viewOffset 20 gives 80. The offset becomes 30, the piece sits at 90, and no
                // pullback is needed.
                if (towerY[activeTower] + viewOffset < 82) {
                    GameUtil.log("tower viewY process ----------------------------");
                    int delta = 0;
                    viewOffset += 10;
                    if (towerY[activeTower] + viewOffset > 162) {
                        delta = towerY[activeTower] + viewOffset - 162;
                    }
                    viewOffset -= delta;
                    if (viewOffset < 0)
                        viewOffset = 0;
                }
                // Rebuilds the list from the living pieces in order. Since towerCount never passes
                // i, each copy reads a slot at or ahead of the one it writes. activeTower ends on
                // the last living piece.
                if (activeTower == 14) {
                    towerCount = 0;
                    for (int i = 0; i < 15; i++) {
                        if (towerAlive[i])
                            addTower(towerX[i], towerY[i], towerLanding[i], towerFacing[i], towerPoints[i]);
                    }
                }
                break;
            case 2: // CLEARING
                phaseTimer++;
                if (phaseTimer < 5) {
                    if (Screen.blinkFrame == 0)
                        viewOffset += 2;
                    else
                        viewOffset -= 2;
                    if (viewOffset < 0) {
                        viewOffset = 0;
                        break;
                    }
                } else if (phaseTimer < 10) {
                    if (Screen.blinkFrame == 0)
                        viewOffset += 5;
                    else
                        viewOffset -= 5;
                    if (viewOffset < 0) {
                        viewOffset = 0;
                        break;
                    }
                }

                else if (phaseTimer < 30) {
                    phaseCounter++;
                    for (int i = 0; i < towerCount; i++) {
                        towerX[i] += towerVelocityX[i];
                        // Higher-indexed pieces fall faster (i * 2), and every piece speeds up by
                        // one more each tick through phaseCounter.
                        towerY[i] += i * 2 + phaseCounter;
                        // Near the ground, pieces stop at y 181 instead of leaving the screen.
                        if (viewOffset < 27 && towerY[i] > 181)
                            towerY[i] = 181;
                        if (towerY[i] + viewOffset >= GameUtil.screenHeight && !towerHit[i]) {
                            towerHit[i] = true;
                            hitCount++;
                            // Only every second piece that reaches the bottom launches a falling
                            // piece, at most maxFalling of them.
                            if (fallIndex < maxFalling && hitCount % 2 == 0) {
                                fallingActive[fallIndex] = true;
                                fallX[fallIndex] = towerX[i];
                                fallY[fallIndex] = towerY[i];
                                // 初速负值（向上飞）
                                fallSpeed[fallIndex] = (GameUtil.random(5) + 5) * -1;
                                fallIndex++;
                            }
                        }
                    }
                } else {
                    setState(1002);
                }
                break;
        }
    }

    /**
     * While phaseTimer is under 14 (all normal play and the early collapse), pieces are drawn with
     * their landing value as angle, 8 px higher. After that they are drawn without it.
     */
    private void drawTowers(Graphics graphics) {
        if (phaseTimer < 14) {
            for (int i = 0; i < towerCount; i++) {
                towerSprites[i].setAngleAndUpdate(towerLanding[i], towerX[i], towerY[i] + viewOffset - 8);
                towerSprites[i].paint(graphics, 0, 0);
            }
        } else {
            for (int i = 0; i < towerCount; i++) {
                towerSprites[i].update(towerX[i], towerY[i] + viewOffset);
                towerSprites[i].paint(graphics, 0, 0);
            }
        }
    }

    /**
     * In gameplay, key 5 or code -5 launches the nearest walker. In loading, input goes to
     * confirmLoaded.
     */
    final void handleKeys() {
        switch (screenId) {
            case 1001:
                switch (GameUtil.keyCode) {
                    case Canvas.KEY_NUM5:
                    case -5:
                        engageNearestEnemy();
                        break;
                }
                break;
            case 1007:
                confirmLoaded(loadStep, 8);
                break;
        }
    }

    /**
     * Bubble sort in ascending key order that swaps the parallel index array in step with the
     * keys, so indices[0] ends up with the index of the smallest key.
     */
    private static void sortByKey(int[] keys, int[] indices) {
        int passes = keys.length - 1;
        int limit = passes;
        for (int pass = 0; pass < passes; pass++) {
            for (int j = 0; j < limit; j++) {
                if (keys[j] > keys[j + 1]) {
                    int temp = keys[j];
                    keys[j] = keys[j + 1];
                    keys[j + 1] = temp;
                    temp = indices[j];
                    indices[j] = indices[j + 1];
                    indices[j + 1] = temp;
                }
            }
            // After each pass, the largest remaining key is in place at the end, so the next pass
            // can stop one earlier.
            limit--;
        }
    }

    /**
     * Gameplay order: spawns, aim bar, background, phase, slots, then enemies.
     * Turret.resetAdvanced runs before any enemy sprite is updated, and shots age after enemies
     * may have spawned new ones.
     */
    final void update() {
        ticksInState++;
        switch (screenId) {
            case 1001:
                levelTicks++;
                if (levelTicks > 24 && phase != 2)
                    updateLevelSpawns();
                updateAimBar();
                scrollBackground();
                updatePhase();
                updateSlots();
                Turret.resetAdvanced();
                updateEnemies();
                updateShots();
                updateFallingFlags();

                break;
            case 1007:
                // Loading is spread over ticks. loadStep advances one stage per update until it
                // reaches 8.
                switch (loadStep) {
                    case 0:
                        // Later stages and startNewGame depend on these fields, so the stage order
                        // must be kept.
                        currentScreen = (GameScreen3) GameView.currentScreen;
                        hudSprites = new SpriteSheet(GameUtil.loadResource(54, true));
                        hudSprites.initAnims(0, 2, true);
                        break;
                    case 1:
                        flyerSprites = new SpriteSheet(GameUtil.loadResource(58, true));
                        flyerSprites.setAnimSequence(1, 1, true);
                        flyerSprites.setAnimSequence(2, 2, false);
                        break;
                    case 2:
                        enemySprites = new Turret[12];
                        for (int i = 0; i < 12; i++) {
                            enemySprites[i] = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                            enemySprites[i].setShowTrail(false);
                        }
                        // Sprites are loaded once into slot 0 and copied to the others. Stage 3
                        // copies from the same sprite, so it needs this stage done first.
                        enemySprites[0].loadSprites();
                        for (int i = 1; i < 12; i++)
                            enemySprites[i].copyFrom(enemySprites[0]);
                        break;
                    case 3:
                        towerSprites = new Turret[15];
                        for (int i = 0; i < 15; i++) {
                            towerSprites[i] = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                            towerSprites[i].copyFrom(enemySprites[0]);
                            towerSprites[i].setShowTrail(false);
                        }
                        break;
                    case 4:
                        bannerSprites = new SpriteSheet(GameUtil.loadResource(36, true));
                        bannerSprites.setAnimSequence(1, 1, true);
                        loadTargetSheet();
                        break;
                    case 5:
                        sceneLayer = new ComponentHolder(GameUtil.graphics, 11);
                        break;
                    case 6:
                        GameUtil.resetInput();
                        currentScreen.initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                }
                if (loadStep < 8)
                    loadStep++;
                break;
        }
    }

    /**
     * Speeds are not changed here, so each falling piece keeps moving by its start speed every
     * tick.
     */
    private void updateFallingFlags() {
        if (fallingActive != null) {
            for (int i = 0; i < fallingActive.length; i++) {
                if (fallingActive[i]) {
                    fallY[i] += fallSpeed[i];
                }
            }
            bannerSprites.advanceAnim(1);
        }
    }

    /**
     * Deactivates any slot whose screen Y is past 112. It runs after each landing, when the view
     * may have moved.
     */
    private void removeLowSlots() {
        for (int i = 0; i < slotCount; i++) {
            if (slotY[i] + viewOffset > 112) {
                slotActive[i] = false;
            }
        }
    }

    private void resetScroll() {
        viewOffset = 0;
    }

    /**
     * Draws back to front: scene, pieces, enemies, slots, shots, bar, falling pieces, HUD, then
     * the top scene layer offset by 50 - viewOffset.
     */
    final void render() {
        if (screenId == 1007) {
            drawLoading(loadStep, 8, SaveData.currentScreen);
        } else {
            sceneLayer.render(GameUtil.graphics, 0, viewOffset);
            drawTowers(GameUtil.graphics);
            drawEnemies();
            paintSlots(0, viewOffset);
            drawShots();
            drawAimBar();
            drawFallingFlags();
            drawHud(level, points);
            drawProgressBar(progress, progressGoal); // HUD progress
            sceneManager.render(GameUtil.graphics, 0, -viewOffset + 50);
        }
    }

    /**
     * bonus counts frames since the collapse began and drives the fade. The flash is drawn only on
     * the first frame. State 1000 resets bonus to 0.
     */
    private void drawFallingFlags() {
        if (fallingActive != null) {
            drawFade(GameUtil.graphics, bonus++);
            if (bonus == 1) {
                drawFlash(GameUtil.graphics);
            }
            for (int i = 0; i < fallingActive.length; i++) {
                if (fallingActive[i]) {
                    bannerSprites.drawAnim(GameUtil.graphics, 1, fallX[i], fallY[i] + viewOffset, 20);
                }
            }
        }
    }

    /**
     * this.level keeps the requested level even above 20. Above 20, a level of 18 plus random(3)
     * is used instead. Table levels are zero-based, so the value is decremented first; level 1
     * matches table rows 0 to 3. Three rows are chosen with the first and last fixed, and
     * progressGoal is the sum of their durations. Example for level 1: rows 0, 1 or 2, and 3 give
     * 109 + 109 + 119 = 337 or 109 + 99 + 119 = 327.
     */
    private void loadLevel(int level) {
        this.level = level;
        if (level > 20) {
            level = 18 + GameUtil.random(3);
        }
        level--;
        int[] candidates = new int[10];
        for (int i = 0; i < 10; i++)
            candidates[i] = -1;
        int found = 0;
        for (int i = 0; i < levelTable.length; i++) {
            if (level == levelTable[i][0]) {
                candidates[found++] = i;
            }
        }
        levelRows = new int[found];
        for (int i = 0; i < found; i++)
            levelRows[i] = candidates[i];
        levelRows = pickDistinct(levelRows, 3, levelRows[0], levelRows[found - 1]);
        progressGoal = 0;
        progress = 0;
        difficulty = 0;
        for (int i = 0; i < levelRows.length; i++)
            progressGoal += levelTable[levelRows[i]][1];
        levelRowIndex = 0;
        levelRowCount = levelRows.length;
        rowTick = 0;
        currentRow = levelRows[levelRowIndex];
    }

    /**
     * An enemy spawns when rowTick % interval is 1. With interval 22, that is ticks 1, 23, 45 and
     * so on. A row lasts duration + 1 ticks. Finishing the last row moves to level complete.
     */
    private void updateLevelSpawns() {
        rowTick++;
        difficulty++;
        if (rowTick % levelTable[currentRow][2] == 1) {
            spawnEnemy(GameUtil.chance(levelTable[currentRow][4]), levelTable[currentRow][3]);
        }
        if (rowTick > levelTable[currentRow][1]) {
            rowTick = 0;
            levelRowIndex++;
            if (levelRowIndex < levelRowCount)
                currentRow = levelRows[levelRowIndex];
            if (levelRowIndex == levelRowCount) {
                setState(1005); // level complete
            }
        }
    }

    /**
     * Keeps first and last at the ends and fills the slots between them with random src values not
     * already in the result. With k 3, exactly one middle value is drawn. The loop ends when
     * filled reaches k - 1.
     */
    private static int[] pickDistinct(int[] src, int k, int first, int last) {
        int n = src.length;
        if (k > n)
            k = n;
        int[] result = new int[k];
        for (int i = 0; i < k; i++)
            result[i] = -1;
        result[0] = first;
        result[k - 1] = last;
        int filled = 1;
        do {
            int match = 0;
            int idx = GameUtil.random(n);
            for (int i = 0; i < k; i++) {
                if (result[i] != src[idx])
                    match++;
            }
            if (match == k) {
                result[filled++] = src[idx];
            }
        } while (filled != k - 1);
        return result;
    }

    /**
     * Only spacing and track1 are set here. addTileTrack applies the track that builds the frames.
     */
    private void initTileMap() {
        tileMap = new AnimationData();
        tileMap.spacing = 0;
        tileMap.track1 = tileIds;
    }

    /**
     * Each entry of kind 1 becomes a slot at its x plus scrollX, at y 0.
     */
    private void addTileTrack(int track) {
        tileMap.applyTrack(track);
        for (int i = 0; i < tileMap.frames.length; i++) {
            for (int j = 0; j < tileMap.frames[i].length; j++) {
                if (tileMap.frames[i][j].kind == 1) {
                    addSlot(tileMap.frames[i][j].index, tileMap.frames[i][j].x + scrollX, 0);
                }
            }
            // scrollX advances by each frame length plus the spacing, so the next track starts
            // after this one.
            scrollX += tileMap.frameLengths[i] + tileMap.spacing;
        }
    }

    /**
     * Adds another tile track whenever viewOffset exceeds -scrollX - 100.
     */
    private void scrollBackground() {
        if (viewOffset > -scrollX - 100) {
            addTileTrack(1);
        }
    }

}
