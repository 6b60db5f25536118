/*
 * Runs one playable scene as a state machine keyed by screenId. A staged loader (1007) builds
 * sprites, the turret and the level tables one step per frame. Setup (1000) resets the run, play
 * (1001) advances everything each tick, 1005 appends the next level below the current one, and a
 * crash (1008) plays an effect before results (1002). The launcher swings side to side until the
 * fire key sends the shot along a short arc (phase 1) and then around a pivot (phase 2), where
 * each later press mirrors the circle; the camera follows the shot deeper, and score and progress
 * grow only with new depth reached. Obstacles from the level tables and randomly spawned rising
 * enemies live in fixed slot arrays; touching an obstacle either collects a bonus or, unless a
 * cheat flag is set, starts the crash. The 1000 branch of setState must run before play, because
 * it allocates the slot arrays that the per-tick methods read.
 */
import javax.microedition.lcdui.Canvas;

final class GameScene extends GameScreen3 {
    /**
     * Launcher position on the swing path. swingX moves swingSpeed pixels per tick between centerX
     * - swingRange and centerX + swingRange; swingDir 0 means moving left and 1 means moving
     * right.
     */
    int swingX;
    int swingY;
    int swingSpeed;
    int swingDir;
    int swingRange;
    /**
     * Smallest y the circling shot may reach; updateFlight sets it each phase-2 tick to 73 pixels
     * below the top edge of the view.
     */
    int groundY = 68;
    /**
     * Parallel arrays of 15 enemy slots sharing one index; enemyAlive marks the slots in use.
     */
    boolean[] enemyAlive;
    int[] enemyX;
    int[] enemyY;
    int[] enemyPhase;
    int[] enemyKind;
    int[] enemySpeed;
    int[] enemyTimer;
    /**
     * Ticks since the last wave. A wave spawns when this equals spawnInterval, which starts at 1,
     * so from a zero count the first wave comes on the first play tick.
     */
    int spawnTimer;
    int lastSpawnX;
    int spawnInterval = 1;
    Turret turret;
    SpriteSheet effects;
    BoundedMover cameraMover;
    /**
     * Set by every setPhase call and not cleared in this class; it gates both updateFlight and the
     * shot drawing in drawShot.
     */
    boolean flying;
    /**
     * 0 waits on the swing, 1 follows the launch arc, and 2 circles around (pivotX, pivotY) at
     * radius, stepping angle by angleStep degrees per tick in the direction chosen by reversed.
     */
    int phase;
    int pivotX;
    int pivotY;
    int radius;
    int angle;
    int angleStep;
    int phaseTicks;
    boolean reversed;
    /**
     * World position of the shot; it feeds turret.resetAndUpdate, the camera and the obstacle hit
     * test.
     */
    int shotX;
    int shotY;
    int targetX;
    int targetY;
    int targetState;
    /**
     * Largest shot y counted so far by trackScore.
     */
    int lastHeight;
    /**
     * Frames drawn in the crash state; render uses it as the fade step and to flash only on the
     * first crash frame.
     */
    int crashFrame;
    SpriteSheet sprites;
    /**
     * Draw offset added to world coordinates. camY is negative once the view has scrolled down, so
     * -camY is the world y at the top edge of the view.
     */
    int camX;
    int camY;
    GameScreen3 currentScreen;
    int startLevel;
    /**
     * One four-entry table per level 1 to 20, handed to levelData in initLevelData so that
     * applyTrack can use them.
     */
    int[] track1 = {270, 271, 272, 273};
    int[] track2 = {274, 275, 276, 277};
    int[] track3 = {278, 279, 280, 281};
    int[] track4 = {282, 283, 284, 285};
    int[] track5 = {286, 287, 288, 289};
    int[] track6 = {290, 291, 292, 293};
    int[] track7 = {294, 295, 296, 297};
    int[] track8 = {298, 299, 300, 301};
    int[] track9 = {302, 303, 304, 305};
    int[] track10 = {306, 307, 308, 309};
    int[] track11 = {310, 311, 312, 313};
    int[] track12 = {314, 315, 316, 317};
    int[] track13 = {318, 319, 320, 321};
    int[] track14 = {322, 323, 324, 325};
    int[] track15 = {326, 327, 328, 329};
    int[] track16 = {330, 331, 332, 333};
    int[] track17 = {334, 335, 336, 337};
    int[] track18 = {338, 339, 340, 341};
    int[] track19 = {342, 343, 344, 345};
    int[] track20 = {346, 347, 348, 349};
    AnimationData levelData;
    /**
     * World y where the next row of level data starts. It begins at 98 and grows with each loaded
     * row, so later levels stack below earlier ones; checkLevelEnd compares the scroll against it.
     */
    int levelLength;
    /**
     * Parallel arrays of 60 obstacle slots. obstacleDir doubles as the motion mode (0 and 1 orbit,
     * 2 and 3 sideways, 4 and 5 vertical, 6 still), obstacleMin and obstacleMax bound the bouncing
     * movers, and the centre, angle and orbit fields drive the circling ones.
     */
    boolean[] obstacleActive;
    int[] obstacleKind;
    int[] obstacleState;
    int[] obstacleMotion;
    int[] obstacleDir;
    int[] obstacleX;
    int[] obstacleY;
    int[] obstacleTimer;
    int[] obstacleMin;
    int[] obstacleMax;
    int[] obstacleCenterX;
    int[] obstacleCenterY;
    int[] obstacleAngle;
    int[] obstacleSpeed;
    int[] obstacleRadius;
    int[] obstacleOrbit;

    /**
     * Counts ticks and, each time the count reaches spawnInterval, adds a wave of one to four
     * enemies just below the bottom edge of the view.
     */
    private void updateSpawns() {
        ++this.spawnTimer;
        if(this.spawnTimer == this.spawnInterval) {
            // World y 20 pixels below the bottom edge, since -camY is the world y of the top edge.
            int spawnY = -this.camY + GameUtil.screenHeight + 20;
            int spawnX;

            // keep a new wave at least 40 pixels away from the previous one
            do {
                // Gives an x from 6 to 169, because random(164) is taken here to return 0 to
                // 163.
                spawnX = GameUtil.random(164) - 14 + 20;
            } while(Math.abs(spawnX - this.lastSpawnX) <= 40);

            this.lastSpawnX = spawnX;
            // The next wait is 5, 10, 15, 20 or 25 ticks, reading random(5) as 0 to 4 in the same
            // way random(164) is read above.
            this.spawnInterval = (GameUtil.random(5) + 1) * 5;
            this.spawnTimer = 0;
            // pattern picks one of three staggered formations, and speed, shared by the whole
            // wave, runs 2 to 5 pixels per tick under the same reading of random.
            int pattern = GameUtil.random(3);
            int speed = GameUtil.random(4) + 2;
            switch(pattern) {
                case 0:
                    this.spawnEnemy(spawnX, spawnY, 0, speed);
                    // With chance(40) the formation stops after its first enemy (pattern 0) or
                    // first two (pattern 1). Every full formation ends with one kind-1 enemy.
                    if(GameUtil.chance(40)) {
                        return;
                    }

                    this.spawnEnemy(spawnX - 5, spawnY + 25, 0, speed);
                    this.spawnEnemy(spawnX + 13, spawnY + 40, 1, speed);
                    return;
                case 1:
                    this.spawnEnemy(spawnX - 15, spawnY, 0, speed);
                    this.spawnEnemy(spawnX, spawnY + 20, 0, speed);
                    if(GameUtil.chance(40)) {
                        return;
                    }

                    this.spawnEnemy(spawnX - 9, spawnY + 40, 0, speed);
                    this.spawnEnemy(spawnX + 5, spawnY + 50, 1, speed);
                    return;
                case 2:
                    this.spawnEnemy(spawnX, spawnY, 0, speed);
                    this.spawnEnemy(spawnX + 5, spawnY + 25, 0, speed);
                    // Pattern 2 never stops early and falls into the empty default.
                    this.spawnEnemy(spawnX - 13, spawnY + 50, 1, speed);
                default:
            }
        }
    }

    /**
     * Fresh arrays discard the enemies of an earlier run; every enemy loop below assumes these 15
     * slots.
     */
    private void allocateSpawnSlots() {
        this.enemyAlive = new boolean[15];
        this.enemyX = new int[15];
        this.enemyY = new int[15];
        this.enemyPhase = new int[15];
        this.enemyKind = new int[15];
        this.enemySpeed = new int[15];
        this.enemyTimer = new int[15];
    }

    /**
     * Takes the lowest free slot; when all 15 are alive, the enemy is silently not created.
     */
    private void spawnEnemy(int x, int y, int kind, int speed) {
        for(int slot = 0; slot < 15; ++slot) {
            if(!this.enemyAlive[slot]) {
                this.enemyAlive[slot] = true;
                this.enemyX[slot] = x;
                this.enemyY[slot] = y;
                this.enemyPhase[slot] = 0;
                this.enemyKind[slot] = kind;
                this.enemySpeed[slot] = speed;
                this.enemyTimer[slot] = 0;
                return;
            }
        }

    }

    /**
     * Enemies rise by their speed each tick. A slot is freed once its enemy is more than 10 pixels
     * above the view or above world y 98; for example, with camY -500, an enemy at y 489 gives -11
     * and is removed.
     */
    private void updateEnemies() {
        for(int slot = 0; slot < 15; ++slot) {
            if(this.enemyAlive[slot]) {
                this.enemyY[slot] -= this.enemySpeed[slot];
                if(this.enemyY[slot] + this.camY < -10 || this.enemyY[slot] < 98) {
                    this.enemyAlive[slot] = false;
                }
            }
        }

    }

    private void drawEnemies() {
        int frame = 0;

        for(int slot = 0; slot < 15; ++slot) {
            if(this.enemyAlive[slot]) {
                // Kind 0 uses sprite animation 8 and kind 1 uses animation 9.
                if(this.enemyKind[slot] == 0) {
                    frame = 8;
                } else {
                    frame = 9;
                }

                this.sprites.drawAnim(GameUtil.graphics, frame, this.enemyX[slot] + this.camX, this.enemyY[slot] + this.camY);
            }
        }

    }

    /**
     * Starts the launcher at the screen centre, moving left one pixel per tick; with range 75 it
     * sweeps from centerX - 75 to centerX + 75.
     */
    private void resetSwing() {
        this.swingSpeed = 1;
        this.swingX = GameUtil.centerX;
        this.swingY = 70;
        this.swingDir = 0;
        this.swingRange = 75;
    }

    private void updateSwing() {
        if(this.swingDir == 0) {
            this.swingX -= this.swingSpeed;
            // On passing an end, the launcher is pinned back to that end and turned, so it never
            // leaves the range.
            if(this.swingX < GameUtil.centerX - this.swingRange) {
                this.swingX = GameUtil.centerX - this.swingRange;
                this.swingDir = 1;
            }
        } else if(this.swingDir == 1) {
            this.swingX += this.swingSpeed;
            if(this.swingX > GameUtil.centerX + this.swingRange) {
                this.swingX = GameUtil.centerX + this.swingRange;
                this.swingDir = 0;
            }
        }

    }

    /**
     * Draws the launcher in two layers, frame 9 and then frame 10, both with the same bob. In
     * phase 0 the waiting turret is painted between the two layers.
     */
    private void drawPlayer() {
        // Vertical bob of -1 to 1 pixel, assuming getAnimOffset(3, t) returns 0 to 2.
        int bob = GameUtil.getAnimOffset(3, this.tickCount) - 1;
        this.sprites.drawFrameModules(GameUtil.graphics, 9, this.swingX + this.camX, this.swingY + this.camY + bob);
        if(this.phase == 0) {
            this.turret.paint(GameUtil.graphics, -this.camX, -this.camY - bob + 22);
        }

        this.sprites.drawFrameModules(GameUtil.graphics, 10, this.swingX + this.camX, this.swingY + this.camY + bob);
    }

    private void resetTarget() {
        this.targetState = 0;
        // Same x formula as the enemy waves, giving 6 to 169.
        this.targetX = GameUtil.random(164) - 14 + 20;
        // Places the target at the same far-down y used as the camera limit in BoundedMover and as
        // the obstacle y clamp.
        this.targetY = 7499970;
    }

    private void drawTarget() {
        // The marker is drawn only while targetState is 0, the value resetTarget sets.
        if(this.targetState == 0) {
            this.sprites.drawFrameModules(GameUtil.graphics, 8, this.targetX + this.camX, this.targetY + this.camY);
        }

    }

    /**
     * Starts in the loading state 1007, so update builds the resources over the next frames before
     * any play state runs.
     */
    public GameScene(boolean keyRepeat) {
        super.keyRepeat = keyRepeat;
        this.setState(1007);
    }

    final void release(int mode) {
    }

    /**
     * Records the new state in screenId and runs that state's one-time entry work; a state without
     * a case here, such as 1007, only changes screenId.
     */
    final void setState(int state) {
        this.screenId = state;
        switch(state) {
            // Resets the whole run. Points are not cleared here, because startNewGame does that,
            // so continueGame keeps the score while carrots start again at 0.
            case 1000:
                this.carrots = 0;
                this.initSlots(30, 10);
                this.allocateObstacleArrays();
                this.allocateSpawnSlots();
                // Level rows start at world y 98, the same y below which updateEnemies frees
                // enemies.
                this.levelLength = 98;
                // The level data must be loaded after allocateObstacleArrays, because it fills the
                // slots.
                this.loadLevelData(this.startLevel);
                this.resetSwing();
                this.resetTarget();
                this.setPhase(0);
                super.sceneLayer.initialize();
                // Bounds the camera mover between x -14..190 and y 68..7500000, which are the same
                // limits spawnObstacle applies to obstacle ranges.
                this.cameraMover = new BoundedMover(88, 68, -14, 190, 68, 7500000, 88, 88, 0, 133, 36, 36, 0, 63);
                // Camera offsets are zeroed before the first scrollCamera call uses the new mover.
                this.resetCamera();
                this.turret.reset();
                this.turret.setShowTrail(true);
                // Prepares animation 4 again for each run; drawShot plays it during a crash and
                // update waits for its end.
                this.effects.setAnimSequence(4, 4, false);
                this.crashFrame = 0;
                break;
            case 1001:
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;
            case 1002:
                this.setResults(this.turret, this.points, this.carrots);
                break;
            // The next level loads while play goes on: its rows are added after the current
            // levelLength, and screenId is set straight to 1001 without running that state's entry
            // case.
            case 1005:
                ++this.level;
                this.loadLevelData(this.level);
                this.showHint();
                this.screenId = 1001;
                this.turret.setEffect(16, 40);
                break;
            // Crash entry; from here update stops moving the shot and waits for the burst
            // animation to finish.
            case 1008:
                GameUtil.playSound(693, false);
                this.turret.setEffect(2048, 10);
        }

    }

    final void startNewGame() {
        this.points = 0;
        // The run starts at level 6 instead of 1 whenever SaveData.pendingFlags is nonzero.
        if(0 == SaveData.pendingFlags) {
            this.startLevel = 1;
        } else {
            this.startLevel = 6;
        }

        this.setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    final void continueGame() {
        // Restarts at the current level, with the world and carrots reset but points kept.
        this.startLevel = this.level;
        this.setState(1000);
    }

    final void setLevel(int startLevel) {
        if(startLevel > 20) {
            startLevel = 20;
        }

        this.startLevel = startLevel;
        this.setState(1000);
    }

    // moves the pivot to the opposite side of the shot and reverses the swing direction
    private void flipArc() {
        // Worked case, not reversed, angle 90 and step 15: the angle goes to 105, and the pivot
        // moves 40 pixels (twice radius 20) along angle 105. Then rotateAngle(-165) takes the
        // angle to -60, which wraps to 300, and reversed becomes true, so later ticks add 15 each.
        if(this.reversed) {
            this.rotateAngle(-this.angleStep);
            this.pivotX += GameUtil.cosTable[this.angle] * this.radius * 2 / 1000;
            this.pivotY += GameUtil.sinTable[this.angle] * this.radius * 2 / 1000;
            this.rotateAngle(180 - this.angleStep);
            this.reversed = false;
        } else {
            this.rotateAngle(this.angleStep);
            this.pivotX += GameUtil.cosTable[this.angle] * this.radius * 2 / 1000;
            this.pivotY += GameUtil.sinTable[this.angle] * this.radius * 2 / 1000;
            this.rotateAngle(-180 + this.angleStep);
            this.reversed = true;
        }

    }

    /**
     * Counts only new depth. For example, lastHeight 200 and height 210 add 10 to progress and
     * pass 5 to scaledOffset. A gain of 1 passes 0, yet lastHeight still advances, and a shot
     * moving back up adds nothing.
     */
    private void trackScore(int height) {
        int gain;
        if((gain = height - this.lastHeight) > 0) {
            this.progress += gain;
            this.points = GameScreen3.scaledOffset(this.points, gain / 2);
            this.lastHeight = height;
        }

    }

    private void updateFlight() {
        if(this.flying) {
            ++this.phaseTicks;
            switch(this.phase) {
                case 0:
                    // In phase 0 the shot rides 8 pixels above the launcher.
                    this.shotX = this.swingX;
                    this.shotY = this.swingY - 8;
                    break;
                case 1:
                    // Launch arc: the shot moves 3 pixels left per tick while its y step grows by
                    // 3, from -16 on tick 1 through -1 on tick 6 to +20 on tick 13. After 13 ticks
                    // it is 39 pixels left and 26 lower, and phase 2 begins.
                    this.shotX -= 3;
                    this.shotY += this.phaseTicks * 3 - 19;
                    if(this.phaseTicks == 13) {
                        this.setPhase(2);
                    }
                    break;
                case 2:
                    // Not reversed, the angle drops by angleStep each tick; reversed, it rises.
                    if(this.reversed) {
                        this.rotateAngle(this.angleStep);
                    } else {
                        this.rotateAngle(-this.angleStep);
                    }

                    // The tables hold values scaled by 1000; for example, radius 20 and a table
                    // value of 707 give 20*707/1000 = 14 pixels from the pivot.
                    this.shotX = GameUtil.cosTable[this.angle] * this.radius / 1000 + this.pivotX;
                    this.shotY = GameUtil.sinTable[this.angle] * this.radius / 1000 + this.pivotY;
                    // Hitting a side wall at -2 or 178 pins the shot there and shifts the pivot 6
                    // pixels inward, so the circle drifts off the wall over the following ticks.
                    if(this.shotX < -2) {
                        this.shotX = -2;
                        this.pivotX += 6;
                    } else if(this.shotX > 178) {
                        this.shotX = 178;
                        this.pivotX -= 6;
                    }

                    this.groundY = -this.camY + 68 + 5;
                    // The shot cannot rise above groundY; the pivot is pushed 6 pixels down each
                    // tick it tries to.
                    if(this.shotY < this.groundY) {
                        this.shotY = this.groundY;
                        this.pivotY += 6;
                    }

                    // The turret mode depends on which half of the circle the angle is in, with
                    // the halves swapped when reversed.
                    if(!this.reversed) {
                        if(this.angle < 180 || this.angle >= 360) {
                            this.turret.setMode(16);
                        } else {
                            this.turret.setMode(1);
                        }
                    } else if(this.angle >= 180 && this.angle < 360) {
                        this.turret.setMode(16);
                    } else {
                        this.turret.setMode(1);
                    }

                    // Only circling scores; the launch arc does not call trackScore.
                    this.trackScore(this.shotY);
            }

            // Runs in every flying phase, including phase 0, where the shot just follows the
            // launcher.
            this.turret.resetAndUpdate(this.shotX, this.shotY);
        }
    }

    /**
     * Wraps once in the direction of delta. For a start in 0 to 359 and any delta from -359 to
     * 359, the result stays in 0 to 359, the range the cos and sin tables are indexed with;
     * flipArc's ±165 and an angleStep of 15 both fit.
     */
    private void rotateAngle(int delta) {
        this.angle += delta;
        if(delta < 0) {
            if(this.angle < 0) {
                this.angle += 360;
            }
        } else if(this.angle > 359) {
            this.angle -= 360;
        }

    }

    private void resetCamera() {
        this.camX = 0;
        this.camY = 0;
    }

    final void handleKeys() {
        switch(this.screenId) {
            // During play, key code -5 or KEY_NUM5 launches from phase 0 and mirrors the circle in
            // phase 2, while presses in phase 1 are ignored. During loading, input goes to
            // confirmLoaded with the current step.
            case 1001:
                switch(GameUtil.keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        switch(this.phase) {
                            case 0:
                                this.setPhase(1);
                                GameUtil.playSound(696, false);
                                break;
                            case 2:
                                this.flipArc();
                        }
                }
                break;
            case 1007:
                this.confirmLoaded(this.loadStep, 7);
        }

    }

    private void setPhase(int newPhase) {
        // Every phase change clears phaseTicks, which the phase-1 arc counts from, and sets
        // flying.
        this.phaseTicks = 0;
        this.phase = newPhase;
        this.flying = true;
        switch(newPhase) {
            case 0:
                this.shotX = this.swingX;
                this.shotY = this.swingY - 8;
                this.turret.applyState(1);
                this.turret.setMode(1);
                this.turret.resetAndUpdate(this.shotX, this.shotY);
                break;
            case 1:
                this.turret.applyState(16);
                this.turret.setMode(1);
                break;
            case 2:
                // lastHeight starts at the depth where circling begins, so only depth beyond it
                // scores.
                this.lastHeight = this.shotY;
                this.phaseTicks = 0;
                this.radius = 20;
                this.angleStep = 15;
                // Angle 90 with the pivot radius below the shot puts the shot at the top of the
                // circle, since the sin table gives -1000 at 90 (y grows down the screen).
                this.angle = 90;
                this.pivotX = this.shotX;
                this.pivotY = this.shotY + this.radius;
                this.turret.applyState(8);
        }

    }

    final void update() {
        ++this.tickCount;
        switch(this.screenId) {
            case 1000:
                break;
            // Per-tick play order: the camera follows the previous tick's shot position, the swing
            // and level end are handled before the shot moves, and obstacles are moved and
            // hit-tested last against the new shot position.
            case 1001:
                super.startTargetAnim();
                this.scrollCamera(this.shotX, this.shotY);
                this.updateSwing();
                this.checkLevelEnd();
                this.updateFlight();
                this.updateSpawns();
                this.updateEnemies();
                this.updateObstacles();
                break;
            case 1007:
                // resources are created one step per frame while loading
                switch(this.loadStep) {
                    case 0:
                        // The screen on view, which is this scene once the loader has switched to
                        // it, is saved so that it can be initialised at step 5.
                        this.currentScreen = (GameScreen3)GameView.currentScreen;
                        // Step 0 loads the main sheet with its 11 looping animations, which
                        // updateObstacles advances each tick.
                        this.sprites = new SpriteSheet(GameUtil.loadResource(59, true));
                        this.sprites.initAnims(0, 11, true);
                        this.sprites.setAnimSequence(39, 11, true);
                        this.sprites.advanceAnim(39);
                        break;
                    case 1:
                        this.turret = new Turret(GameUtil.graphics, SaveData.selectedCostume, 6);
                        this.turret.loadSprites();
                        break;
                    case 2:
                        this.initLevelData();
                        break;
                    case 3:
                        this.effects = new SpriteSheet(GameUtil.loadResource(36, true));
                        this.effects.setAnimSequence(3, 3, false);
                        this.loadTargetSheet();
                        break;
                    case 4:
                        super.sceneLayer = new ComponentHolder(GameUtil.graphics, 9);
                        break;
                    case 5:
                        GameUtil.resetInput();
                        this.currentScreen.initIntro();
                        break;
                    // Step 100 runs only if loadStep is set to it elsewhere, since the increment
                    // below stops at 7.
                    case 100:
                        this.startNewGame();
                }

                // Steps 6 and 7 do no work. The count holds at 7, the total passed to
                // confirmLoaded and drawLoading.
                if(this.loadStep < 7) {
                    ++this.loadStep;
                }
                break;
            // The world keeps moving, but the shot is frozen because updateFlight is skipped, and
            // the obstacle hit test is off because screenId is 1008. Results follow once animation
            // 4 ends.
            case 1008:
                super.startTargetAnim();
                this.scrollCamera(this.shotX, this.shotY);
                this.updateSwing();
                this.checkLevelEnd();
                this.turret.resetAndUpdate(this.shotX, this.shotY);
                this.updateSpawns();
                this.updateEnemies();
                this.updateObstacles();
                if(this.effects.isAnimAtEnd(4)) {
                    this.setState(1002);
                }
        }

    }

    final void render() {
        switch(this.screenId) {
            case 1000:
                break;
            case 1001:
                // Draw order sets the layering: background, launcher, obstacles, target, shot and
                // enemies, then the HUD, progress bar and popup queue on top.
                super.sceneLayer.render(GameUtil.graphics, this.camX, this.camY);
                this.drawPlayer();
                this.drawObstacles();
                this.drawTarget();
                this.drawShot();
                this.drawEnemies();
                this.drawHud(this.level, this.points);
                GameScreen3.drawProgressBar(this.progress, this.progressGoal);
                this.sceneManager.render(GameUtil.graphics, -this.camX, -this.camY + 55);
                break;
            case 1002:
                break;
            case 1007:
                this.drawLoading(this.loadStep, 7, SaveData.currentScreen);
                break;
            case 1008:
                super.sceneLayer.render(GameUtil.graphics, this.camX, this.camY);
                this.drawPlayer();
                this.drawObstacles();
                this.drawTarget();
                this.drawEnemies();
                // crashFrame is 0 on the first crash frame and 1 right after it, so the flash
                // below is drawn only on that first frame, over everything else.
                drawFade(GameUtil.graphics, this.crashFrame++);
                this.drawShot();
                this.drawHud(this.level, this.points);
                GameScreen3.drawProgressBar(this.progress, this.progressGoal);
                this.sceneManager.render(GameUtil.graphics, -this.camX, -this.camY + 55);
                if(this.crashFrame == 1) {
                    drawFlash(GameUtil.graphics);
                }
        }

    }

    /**
     * In the crash state, the burst animation plays at the turret's position and the label is
     * painted. Outside it, a finished burst stays drawn; otherwise the turret is painted in phases
     * 1 and 2 only, because drawPlayer paints it in phase 0.
     */
    private void drawShot() {
        if(this.screenId == 1008) {
            this.effects.drawAnim(GameUtil.graphics, 4, this.turret.posX + this.camX, this.turret.posY + this.camY);
            this.effects.advanceAnim(4);
            this.turret.paintLabel(GameUtil.graphics, -this.camX, -this.camY);
        } else if(this.effects.isAnimAtEnd(4)) {
            this.effects.drawAnim(GameUtil.graphics, 4, this.turret.posX + this.camX, this.turret.posY + this.camY);
        } else if(this.flying) {
            if(this.phase == 1) {
                this.turret.paint(GameUtil.graphics, -this.camX, -this.camY + 22);
            } else if(this.phase == 2) {
                this.turret.paint(GameUtil.graphics, -this.camX, -this.camY);
            }

        }
    }

    private void scrollCamera(int x, int y) {
        this.cameraMover.moveWithinBounds(x, y);
        // While the shot is within 50 pixels below world y 68, the camera's y is pulled back 5
        // more each tick, but not below cameraMover.dy.
        if(y > 68 && y < 118) {
            this.cameraMover.y -= 5;
            if(this.cameraMover.y < this.cameraMover.dy) {
                this.cameraMover.y = this.cameraMover.dy;
            }
        }

        // cameraMover.x and cameraMover.y are converted to a top-left offset before being negated
        // into camX and camY.
        this.cameraMover.x -= this.cameraMover.dx;
        this.cameraMover.y -= this.cameraMover.dy;
        this.camX = -this.cameraMover.x;
        this.camY = -this.cameraMover.y;
    }

    private void initLevelData() {
        this.levelData = new AnimationData();
        // spacing is added after each row as the gap between rows in loadLevelData.
        this.levelData.spacing = 70;
        // The twenty per-level tables are shared by reference with levelData, not copied.
        this.levelData.track1 = this.track1;
        this.levelData.track2 = this.track2;
        this.levelData.track3 = this.track3;
        this.levelData.track4 = this.track4;
        this.levelData.track5 = this.track5;
        this.levelData.track6 = this.track6;
        this.levelData.track7 = this.track7;
        this.levelData.track8 = this.track8;
        this.levelData.track9 = this.track9;
        this.levelData.track10 = this.track10;
        this.levelData.track11 = this.track11;
        this.levelData.track12 = this.track12;
        this.levelData.track13 = this.track13;
        this.levelData.track14 = this.track14;
        this.levelData.track15 = this.track15;
        this.levelData.track16 = this.track16;
        this.levelData.track17 = this.track17;
        this.levelData.track18 = this.track18;
        this.levelData.track19 = this.track19;
        this.levelData.track20 = this.track20;
    }

    private void loadLevelData(int level) {
        // this.level keeps the real number, even above 20, while the local level picks the layout.
        this.level = level;
        // levels beyond 20 reuse one of the last three layouts
        if(level > 20) {
            // Reading random(3) as 0 to 2, this gives layout 18, 19 or 20.
            level = 18 + GameUtil.random(3);
        }

        this.levelData.applyTrack(level);
        // Goal and progress restart for each level; progress then grows only in trackScore.
        this.progressGoal = 0;
        this.progress = 0;

        for(int row = 0; row < this.levelData.frames.length; ++row) {
            for(int col = 0; col < this.levelData.frames[row].length; ++col) {
                // Only kinds 1 to 5 become obstacles. Each row's entries take the current
                // levelLength as their y base, and the base moves down after the row; for example,
                // starting from 98 with rows of length 300 and 200, row 0 sits at 98, row 1 at 98
                // + 370 = 468, and the level ends at 738.
                switch(this.levelData.frames[row][col].kind) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.spawnObstacle(this.levelData.frames[row][col], this.levelLength);
                    default:
                }
            }

            // progressGoal and levelLength both grow by each row's length plus the spacing.
            this.progressGoal += this.levelData.frameLengths[row] + this.levelData.spacing;
            this.levelLength += this.levelData.frameLengths[row] + this.levelData.spacing;
        }

        // Level 1 is made 20 percent longer, for example 738 becomes 885, which delays
        // checkLevelEnd.
        if(level == 1) {
            this.levelLength += this.levelLength * 20 / 100;
        }

    }

    private void checkLevelEnd() {
        // Fires once the top of the view passes 400 pixels before levelLength; with levelLength
        // 885, that is when -camY exceeds 485. Entering 1005 adds the next level's rows to
        // levelLength, moving this threshold further down.
        if(-this.camY > this.levelLength - 400) {
            this.setState(1005);
        }

    }

    private void allocateObstacleArrays() {
        // At most 60 obstacles exist at once; spawnObstacle silently drops an entry that finds no
        // free slot.
        this.obstacleActive = new boolean[60];
        this.obstacleKind = new int[60];
        this.obstacleState = new int[60];
        this.obstacleMotion = new int[60];
        this.obstacleDir = new int[60];
        this.obstacleX = new int[60];
        this.obstacleY = new int[60];
        this.obstacleMin = new int[60];
        this.obstacleMax = new int[60];
        this.obstacleTimer = new int[60];
        this.obstacleSpeed = new int[60];
        this.obstacleRadius = new int[60];
        this.obstacleCenterX = new int[60];
        this.obstacleCenterY = new int[60];
        this.obstacleAngle = new int[60];
        this.obstacleOrbit = new int[60];
    }

    /**
     * Restarting the timer on each change lets states 1 and 2 measure their own duration.
     */
    private void setObstacleState(int state, int slot) {
        this.obstacleState[slot] = state;
        this.obstacleTimer[slot] = 0;
    }

    /**
     * Turns the level-table kind 1 to 5 into the internal kind 0 to 4 used for radius, frames and
     * behaviour, swapping 2 and 3; internal kind 4 is the collectible bonus. Any other kind gives
     * -1, but loadLevelData passes only 1 to 5.
     */
    private static int mapKind(int kind) {
        switch(kind) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Reads a level entry's fields in a fixed way: index is the x, x plus offset is the world y, w
     * is the motion type, h is a signed speed whose sign picks the first direction, and dx is the
     * travel range or orbit radius. Takes the first free of the 60 slots.
     */
    private void spawnObstacle(FrameEntry entry, int offset) {
        int kind = mapKind(entry.kind);
        int startX = entry.index;
        int startY = entry.x + offset;
        int motion = entry.w;
        int speed = entry.h;
        int range = entry.dx;

        for(int slot = 0; slot < 60; ++slot) {
            if(!this.obstacleActive[slot]) {
                this.obstacleActive[slot] = true;
                this.obstacleX[slot] = startX;
                this.obstacleY[slot] = startY;
                this.obstacleKind[slot] = kind;
                this.obstacleState[slot] = 0;
                this.obstacleMotion[slot] = motion;
                // Hit radius for each internal kind; updateObstacles adds 12 for the shot.
                switch(this.obstacleKind[slot]) {
                    case 0:
                        this.obstacleRadius[slot] = 15;
                        break;
                    case 1:
                        this.obstacleRadius[slot] = 17;
                        break;
                    case 2:
                        this.obstacleRadius[slot] = 14;
                        break;
                    case 3:
                        this.obstacleRadius[slot] = 17;
                        break;
                    case 4:
                        this.obstacleRadius[slot] = 10;
                }

                // 0: circles the start point, 1: moves sideways, 2: moves vertically, 3: stands still
                switch(this.obstacleMotion[slot]) {
                    // Starts at angle 90 on a circle of radius range around the entry point, so
                    // the obstacle is not placed at the entry point itself. A negative speed gives
                    // dir 0, where the angle falls; otherwise dir 1, where it rises.
                    case 0:
                        this.obstacleCenterX[slot] = startX;
                        this.obstacleCenterY[slot] = startY;
                        this.obstacleOrbit[slot] = range;
                        this.obstacleAngle[slot] = 90;
                        this.obstacleX[slot] = GameUtil.projectX(this.obstacleCenterX[slot], 90, range);
                        this.obstacleY[slot] = GameUtil.projectY(this.obstacleCenterY[slot], 90, range);
                        if(speed < 0) {
                            this.obstacleDir[slot] = 0;
                        } else {
                            this.obstacleDir[slot] = 1;
                        }

                        this.obstacleSpeed[slot] = Math.abs(speed);
                        return;
                    case 1:
                        if(speed < 0) {
                            this.obstacleDir[slot] = 2;
                        } else {
                            this.obstacleDir[slot] = 3;
                        }

                        this.obstacleSpeed[slot] = Math.abs(speed);
                        // The horizontal range is clamped to the same -14..190 bounds as the
                        // camera mover.
                        this.obstacleMin[slot] = startX - range;
                        if(this.obstacleMin[slot] < -14) {
                            this.obstacleMin[slot] = -14;
                        }

                        this.obstacleMax[slot] = startX + range;
                        if(this.obstacleMax[slot] > 190) {
                            this.obstacleMax[slot] = 190;
                            return;
                        }
                        break;
                    case 2:
                        if(speed < 0) {
                            this.obstacleDir[slot] = 4;
                        } else {
                            this.obstacleDir[slot] = 5;
                        }

                        this.obstacleSpeed[slot] = Math.abs(speed);
                        // Vertical travel is kept between world y 68 and 7500000.
                        this.obstacleMin[slot] = startY - range;
                        if(this.obstacleMin[slot] < 68) {
                            this.obstacleMin[slot] = 68;
                        }

                        this.obstacleMax[slot] = startY + range;
                        if(this.obstacleMax[slot] > 7500000) {
                            this.obstacleMax[slot] = 7500000;
                            return;
                        }
                        break;
                    case 3:
                        if(speed < 0) {
                            this.obstacleDir[slot] = 2;
                        } else {
                            this.obstacleDir[slot] = 3;
                        }

                        // Speed 0 with the final dir 6 leaves the obstacle unmoved in
                        // updateObstacles, and drawObstacles shows it with the right-facing frame.
                        this.obstacleSpeed[slot] = 0;
                        this.obstacleMin[slot] = startX - range;
                        if(this.obstacleMin[slot] < -14) {
                            this.obstacleMin[slot] = -14;
                        }

                        this.obstacleMax[slot] = startX + range;
                        if(this.obstacleMax[slot] > 190) {
                            this.obstacleMax[slot] = 190;
                        }

                        this.obstacleDir[slot] = 6;
                        this.obstacleCenterX[slot] = startX;
                        this.obstacleCenterY[slot] = startY;
                        this.obstacleOrbit[slot] = range;
                    default:
                        return;
                }
                return;
            }
        }

    }

    private void updateObstacles() {
        int slot;
        // Advances sprite animations 0 to 10, the 11 set up by initAnims during loading, once per
        // tick.
        for(slot = 0; slot < 11; ++slot) {
            this.sprites.advanceAnim(slot);
        }

        for(slot = 0; slot < 60; ++slot) {
            if(this.obstacleActive[slot]) {
                // An obstacle more than 10 pixels above the view is freed, but the rest of this
                // pass still runs for it this tick.
                if(this.obstacleY[slot] + this.camY < -10) {
                    this.obstacleActive[slot] = false;
                }

                ++this.obstacleTimer[slot];
                switch(this.obstacleState[slot]) {
                    case 0:
                        switch(this.obstacleDir[slot]) {
                            case 0:
                                // Orbiters turn by their speed in degrees and are re-projected
                                // from the centre; wrapAngle handles the crossing past 0 or 360.
                                this.obstacleAngle[slot] = GameUtil.wrapAngle(this.obstacleAngle[slot] - this.obstacleSpeed[slot]);
                                this.obstacleX[slot] = GameUtil.projectX(this.obstacleCenterX[slot], this.obstacleAngle[slot], this.obstacleOrbit[slot]);
                                this.obstacleY[slot] = GameUtil.projectY(this.obstacleCenterY[slot], this.obstacleAngle[slot], this.obstacleOrbit[slot]);
                                break;
                            case 1:
                                this.obstacleAngle[slot] = GameUtil.wrapAngle(this.obstacleAngle[slot] + this.obstacleSpeed[slot]);
                                this.obstacleX[slot] = GameUtil.projectX(this.obstacleCenterX[slot], this.obstacleAngle[slot], this.obstacleOrbit[slot]);
                                this.obstacleY[slot] = GameUtil.projectY(this.obstacleCenterY[slot], this.obstacleAngle[slot], this.obstacleOrbit[slot]);
                                break;
                            case 2:
                                // Bouncing movers step by speed and turn at the clamped min or
                                // max. For example, min -14, x -12 and speed 3 give -15, which is
                                // pinned to -14 and now moves right.
                                this.obstacleX[slot] -= this.obstacleSpeed[slot];
                                if(this.obstacleX[slot] <= this.obstacleMin[slot]) {
                                    this.obstacleX[slot] = this.obstacleMin[slot];
                                    this.obstacleDir[slot] = 3;
                                }
                                break;
                            case 3:
                                this.obstacleX[slot] += this.obstacleSpeed[slot];
                                if(this.obstacleX[slot] >= this.obstacleMax[slot]) {
                                    this.obstacleX[slot] = this.obstacleMax[slot];
                                    this.obstacleDir[slot] = 2;
                                }
                                break;
                            case 4:
                                this.obstacleY[slot] -= this.obstacleSpeed[slot];
                                if(this.obstacleY[slot] <= this.obstacleMin[slot]) {
                                    this.obstacleY[slot] = this.obstacleMin[slot];
                                    this.obstacleDir[slot] = 5;
                                }
                                break;
                            case 5:
                                this.obstacleY[slot] += this.obstacleSpeed[slot];
                                if(this.obstacleY[slot] >= this.obstacleMax[slot]) {
                                    this.obstacleY[slot] = this.obstacleMax[slot];
                                    this.obstacleDir[slot] = 4;
                                }
                        }

                        // Tests from a point 7 pixels above the shot, within 12 plus the
                        // obstacle's radius, for example 27 for kind 0. It is skipped during a
                        // crash, so the crash is entered only once.
                        if(this.screenId != 1008 && GameUtil.withinDistance(this.shotX, this.shotY - 7, this.obstacleX[slot], this.obstacleY[slot], 12 + this.obstacleRadius[slot])) {
                            if(this.obstacleKind[slot] == 4) {
                                this.setObstacleState(1, slot);
                                // A bonus gains carrots, and only values above 1 queue a popup, at
                                // index gained minus 2.
                                int gained = GameScreen3.carrotsPerHit();
                                this.carrots += gained;
                                if(gained > 1) {
                                    this.sceneManager.enqueue(gained - 2, this.shotX, this.shotY);
                                }

                                GameUtil.playSound(695, false);
                                this.turret.setEffect(256, 10);
                                this.turret.setEffect(2, 5);
                            } else if(!CheatScreen.cheatInvincible) {
                                this.setState(1008);
                            } else {
                                this.turret.setEffect(32, 10);
                            }
                        }
                        break;
                    case 1:
                        // A collected bonus disappears after 7 frames; the timer was reset by
                        // setObstacleState.
                        if(this.obstacleTimer[slot] > 6) {
                            this.obstacleActive[slot] = false;
                        }
                        break;
                    case 2:
                        if(this.obstacleTimer[slot] > 5) {
                            this.setObstacleState(0, slot);
                        }
                }
            }
        }

    }

    /**
     * Each non-bonus kind has a left- and a right-facing frame, chosen from its motion: orbiters
     * by the half of the circle, movers by direction (left or up uses left, right or down uses
     * right), and still ones use right. Bonuses are drawn as a target until collected, then as a
     * hit effect timed by obstacleTimer.
     */
    private void drawObstacles() {
        for(int slot = 0; slot < 60; ++slot) {
            if(this.obstacleActive[slot]) {
                int leftFrame = 0;
                int rightFrame = 0;
                int frame = 0;
                switch(this.obstacleKind[slot]) {
                    case 0:
                        leftFrame = 0;
                        rightFrame = 1;
                        break;
                    case 1:
                        leftFrame = 4;
                        rightFrame = 5;
                        break;
                    case 2:
                        leftFrame = 2;
                        rightFrame = 3;
                        break;
                    case 3:
                        leftFrame = 6;
                        rightFrame = 7;
                        break;
                    case 4:
                        if(this.obstacleState[slot] == 0) {
                            this.drawTarget(this.obstacleX[slot] + this.camX, this.obstacleY[slot] + this.camY);
                        } else {
                            this.drawHitEffect(this.obstacleX[slot] + this.camX, this.obstacleY[slot] + this.camY, this.obstacleTimer[slot]);
                        }
                        continue;
                }

                switch(this.obstacleDir[slot]) {
                    case 0:
                        if(this.obstacleAngle[slot] >= 180 && this.obstacleAngle[slot] < 360) {
                            frame = leftFrame;
                        } else {
                            frame = rightFrame;
                        }
                        break;
                    case 1:
                        if(this.obstacleAngle[slot] >= 180 && this.obstacleAngle[slot] < 360) {
                            frame = rightFrame;
                        } else {
                            frame = leftFrame;
                        }
                        break;
                    case 2:
                        frame = leftFrame;
                        break;
                    case 3:
                        frame = rightFrame;
                        break;
                    case 4:
                        frame = leftFrame;
                        break;
                    case 5:
                        frame = rightFrame;
                        break;
                    case 6:
                        frame = rightFrame;
                }

                this.sprites.drawAnim(GameUtil.graphics, frame, this.obstacleX[slot] + this.camX, this.obstacleY[slot] + this.camY);
            }
        }

    }
}
