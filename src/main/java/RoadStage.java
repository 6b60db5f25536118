import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class RoadStage extends GameScreen3 {

    // object arrays (20 max)
    int[] xs;       // X position
    int[] ys;       // Y position
    int[] states;   // 0 = active, 1 = exploding
    int[] speeds;   // horizontal speed
    int[] offsets;  // fixed-point X offset from the start
    int[] accels;   // gravity
    int[] vys;      // vertical velocity
    int[] vyAcc;    // fixed-point Y offset from the start
    int[] startXs;  // spawned starting X
    int[] startYs;  // spawned starting Y
    int[] frames;   // frame counter
    int[] hits;     // bounces left
    int[] kinds;    // set to the screen height on spawn
    int[] types;    // 25/34/43 = collectible item, 6 = hazard, 1000 = bonus
    int activeCount;
    boolean[] active;
    boolean[] movingRight; // current movement direction
    boolean[] falling;    // descending?

    // player state
    int playerX;       // player X, wrapped to the screen
    int prevPlayerX = 0; // player X of the previous tick

    int rawPlayerX;     // player X before wrapping
    int moveMode;      // 0 = walking, 1 = catching
    int moveTicks;     // ticks in current move mode
    int caughtFrame;    // frame drawn above the player while catching

    int wobble = 0;    // current wobble offset
    int wobbleTicks = 0; // wobble tick counter
    int wobbleAmp = -3;  // wobble amplitude

    int turretX;     // turret X, wrapped to the screen width
    int rawTurretX;     // turret X before wrapping
    int turretY;       // turret Y (fixed)

    int phaseTicks;    // ticks since the last phase change
    int phase;         // 0=init, 1=moving right, 2=moving left
    int phaseAccel;    // acceleration rate
    int phaseMaxSpeed; // speed cap
    int phaseDist;     // fixed-point turret position
    int phaseSpeed;    // current velocity

    int initialHits;   // bounces given to collectible items

    SpriteSheet itemSheet;

    SpriteSheet carSheet;
    SpriteSheet effectAnimSheet;
    int levelIndex;    // row in levelTable
    int levelTicks;    // tick counter for current level

    int startLevel;    // level to start from
    boolean flashing = false;       // catch effect active flag
    int[] flashPos = new int[2];    // catch effect position [x, y]
    int flashStep = 0;              // catch effect animation step

    // (index, duration, carrierInterval, gravity, extraGravityChance, extraGravity, bonusChance, hazardChance, hazardBounces)
    int[][] levelTable = {
        {0, 342, 50, 50, 8,  35, 25, 16, 1}  // level 1
       ,{1, 480, 47, 52, 10, 40, 32, 17, 1}  // level 2
       ,{2, 594, 44, 54, 12, 45, 32, 18, 1}  // level 3
       ,{3, 627, 41, 56, 15, 50, 34, 19, 1}  // level 4
       ,{4, 717, 38, 58, 17, 55, 30, 22, 1}  // level 5
       ,{5, 717, 36, 60, 19, 65, 29, 23, 1}  // level 6
       ,{6, 711, 34, 63, 20, 70, 27, 23, 1}  // level 7
       ,{7, 717, 32, 66, 20, 70, 27, 24, 1}  // level 8
       ,{8, 717, 30, 69, 20, 70, 27, 25, 2}  // level 9
       ,{9, 711, 29, 72, 22, 72, 30, 24, 2}  // level 10
       ,{10, 711, 28, 75, 22, 72, 30, 24, 2} // level 11
       ,{11, 711, 27, 78, 22, 74, 30, 24, 2} // level 12
       ,{12, 699, 26, 81, 25, 74, 30, 24, 2} // level 13
       ,{13, 699, 25, 84, 25, 70, 30, 25, 2} // level 14
       ,{14, 699, 24, 87, 25, 75, 30, 25, 2} // level 15
       ,{15, 711, 23, 90, 27, 76, 30, 28, 3} // level 16
       ,{16, 717, 22, 93, 30, 80, 30, 28, 3} // level 17
       ,{17, 753, 21, 96, 33, 85, 30, 30, 3} // level 18
       ,{18, 855, 20, 99, 35, 90, 30, 33, 3} // level 19
       ,{19, 867, 20, 100, 38, 100, 30, 35, 3} // level 20
    };

    // internals
    GameScreen3 currentScreen;  // screen that was current when loading began
    boolean sideToggle;    // spawn the next carrier from the right
    boolean[] enemyActive;  // 5 carrier slots
    boolean[] enemyFromRight;
    int[] enemyX;
    int[] enemyY;
    int lastEnemyY = 0;
    int[] enemyState;   // 0=entering, 1=dropping, 2=leaving
    int[] enemyTicks;
    int[] enemyKind;    // 0=carrier, 1=hazard carrier
    int[] enemyType;    // item carried: 25/34/43, 6 or 1000
    boolean hazardInPlay = false;   // a hazard is in play

    private void loadLevel(int levelNum) {
        level = levelNum;

        // past level 20 one of the last three table rows is picked at random
        int levelTableIdx;
        // Levels past 20 keep difficulty capped by picking one of rows 17-19 at random, with a
        // fresh pick on every level change.
        if (levelNum <= 20)  {
            levelTableIdx = levelNum - 1; // 0-based index
        } else {
            levelTableIdx = 17 + GameUtil.random(3); // random 17-19
        }

        progressGoal = levelTable[levelTableIdx][1];  // duration

        progress = 0;
        difficulty = 0;
        levelTicks = 0;
        levelIndex = levelTableIdx;
    }

    private void updateLevelTimer() {
        levelTicks++;
        difficulty++;

        // spawn carrier at interval
        if (levelTicks % levelTable[levelIndex][2] == 1) {
            spawnEnemy(false);
        }

        // level time expired
        if (levelTicks > levelTable[levelIndex][1] ) {
            levelTicks = 0;
            setState(1005);
        }
    }

    final void release(int mode) {
        // RoadStage holds nothing to free
    }

    final void setState(int newState) {
        screenId = newState;
        switch (screenId)  {
            case 1000: // INIT / reset
                GameUtil.setSoftKeys(1, 4);
                hazardInPlay = false;
                carrots = 0;
                centerPlayer();
                setPhase(0);
                initialHits = 3;
                loadLevel(startLevel);
                // Arrays are reallocated on every reset, which clears every object and sets
                // activeCount to 0 for the new run.
                allocateArrays();
                // centerPlayer runs again here, after setPhase(0) has set playerX to the turret
                // centre, so the player starts 22 px left of centre.
                centerPlayer();
                sceneLayer.initialize();
                allocEnemySlots();
                effectAnimSheet.setAnimSequence(0, 0, false);
                bonus = 0;
                break;

            case 1001: // ACTIVE
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;

            case 1002: // gameover
                setResults(avatar, points, carrots);
                break;

            case 1005: // next level
                level = level + 1;
                // Past level 99 the level stays at 99, and loadLevel keeps picking from the last
                // three rows.
                if (99 < level) {
                    level = 99;
                }
                loadLevel(level);
                showHint();
                // setState stored 1005 at entry, so play must be put back to ACTIVE explicitly.
                screenId = 1001;
                avatar.setEffect(16, 40);
                break;

        }
    }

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

    // restarts from the current level
    final void continueGame() {
        startLevel = level;
        setState(1000);
    }

    final void setLevel(int lvl) {
        // Level selection is limited to the table's 20 rows. Higher levels are reached only by
        // playing past level 20.
        if (lvl > 20) {
            lvl = 20;
        }
        startLevel = lvl;
        setState(1000);
    }

    private void onHit() {
        // This guard makes repeated hits in the same or later ticks harmless. Only the first one
        // triggers the effect and the state change.
        if (screenId == 1008) {
            return; // already in hit state
        }
        if (CheatScreen.cheatInvincible) {
            return; // invincibility cheat active
        }

        avatar.setEffect(2048, 10);
        setState(1008);
    }

    private void spawnItem(int x, int y, int type) {
        for (int slot = 0; slot < 20; slot++) {
            if (active[slot])  {
                continue;
            }

            // tier based on Y depth
            int depthTier = y / 20 - 1;

            // random direction
            if (GameUtil.random(2) == 0) {
                movingRight[slot] = true;
            } else {
                movingRight[slot] = false;
            }

            falling[slot] = false;

            // initial upward velocity (faster for deeper spawns)
            vys[slot] = -GameUtil.random(depthTier * 200) - 200;

            xs[slot] = x;
            ys[slot] = y;
            states[slot] = 0;
            speeds[slot] = GameUtil.random(500) + 200;
            offsets[slot] = 0;
            accels[slot] = GameUtil.random(50) + levelTable[levelIndex][3];

            // extra gravity
            if (GameUtil.chance(levelTable[levelIndex][4])) {
                accels[slot] += levelTable[levelIndex][5];
            }

            types[slot] = type;
            vyAcc[slot] = 0;
            startXs[slot] = x;
            startYs[slot] = y;
            frames[slot] = 10;

            // hazards take their bounce count from the level table
            if (type != 6) {
                hits[slot] = initialHits;
            } else {
                hits[slot] = levelTable[levelIndex][8];
            }

            kinds[slot] = GameUtil.screenHeight;
            active[slot] = true;
            activeCount++;
            break;
        }
    }

    public RoadStage(boolean keyRepeat) {
        this.keyRepeat = keyRepeat;
        setState(1007);
    }

    private void allocateArrays() {
        xs = new int[20];
        ys = new int[20];
        states = new int[20];
        speeds = new int[20];
        offsets = new int[20];
        accels = new int[20];
        vys = new int[20];
        vyAcc = new int[20];
        startXs = new int[20];
        startYs = new int[20];
        frames = new int[20];
        hits = new int[20];
        kinds = new int[20];
        activeCount = 0;
        active = new boolean[20];
        movingRight = new boolean[20];
        falling = new boolean[20];
        types = new int[20];
    }

    private void updateObjects() {
        int processed = 0;
        for (int slot = 0; slot < 20; slot++) {
            if (!active[slot]) {
                continue;
            }

            frames[slot]++;

            if (states[slot] == 0)  {
                // apply acceleration (gravity)
                vys[slot] = vys[slot] + accels[slot];
                vyAcc[slot] = vyAcc[slot] + vys[slot];

                if (falling[slot])  {
                    // === FALLING STATE ===
                    // horizontal movement
                    if (movingRight[slot]) {
                        offsets[slot] = offsets[slot] + speeds[slot];
                        // Offsets are fixed point at 75 per pixel. A speed of 200-699 per tick
                        // moves about 2.7-9.3 px. Position is always rebuilt from the start X, so
                        // fractions never accumulate into drift.
                        xs[slot] = startXs[slot] + offsets[slot] / 75;

                        if (xs[slot] >= 171) {
                            xs[slot] = 171;
                            // The offset is re-derived from the clamped wall X, so after
                            // reversing, motion continues from the wall and not from a point past
                            // it.
                            offsets[slot] = (171 - startXs[slot]) * 75;
                            movingRight[slot] = false;
                        }
                    } else {
                        offsets[slot] = offsets[slot] - speeds[slot];
                        xs[slot] = startXs[slot] + offsets[slot] / 75;

                        if (xs[slot] <= 5) {
                            xs[slot] = 5;
                            offsets[slot] = (5 - startXs[slot]) * 75;
                            movingRight[slot] = true;
                        }
                    }

                    // vertical movement
                    ys[slot] = startYs[slot] + vyAcc[slot] / 75;

                    switch (types[slot])  {
                        // ---- collectible items bounce on the floor ----
                        case 43:
                        case 34:
                        case 25:
                            // floor bounce at Y=181
                            if (ys[slot] >= 181) {
                                ys[slot] = 181;
                                // vyAcc is snapped to match the floor so that the next frames
                                // start from exactly Y=181.
                                vyAcc[slot] = (181 - startYs[slot]) * 75;
                                falling[slot] = false;
                                // bounce with decay
                                vys[slot] = -vys[slot] + 195;
                                frames[slot] = 0;
                                hits[slot]--;

                                if (hits[slot] == 0) {
                                    // out of bounces: explode
                                    if (screenId != 1008) {
                                        GameUtil.playSound(693, false);
                                    }
                                    states[slot] = 1;
                                    frames[slot] = 0;
                                } else {
                                    GameUtil.playSound(680, false);
                                }
                            }
                            break;

                        // ---- hazard: check collision with the turret ----
                        case 6:
                            if (screenId != 1008) {
                                if (GameUtil.withinDistance(xs[slot], ys[slot], turretX, turretY, 20)) {
                                    GameUtil.playSound(684, false);
                                    onHit();
                                    states[slot] = 1; // explode
                                    frames[slot] = 0;
                                }
                            }
                            break;

                        // ---- bonus: collection check ----
                        case 1000:
                            if (GameUtil.withinDistance(xs[slot], ys[slot], turretX, turretY, 20)) {
                                collectBonus(slot);
                            } else if (ys[slot] > GameUtil.screenHeight) {
                                active[slot] = false;
                            }
                            break;
                    }
                }
                else {
                    // === RISING STATE ===
                    // horizontal movement (same as falling)
                    if (movingRight[slot]) {
                        offsets[slot] = offsets[slot] + speeds[slot];
                        xs[slot] = startXs[slot] + offsets[slot] / 75;

                        if (xs[slot] >= 171) {
                            xs[slot] = 171;
                            offsets[slot] = (171 - startXs[slot]) * 75;
                            movingRight[slot] = false;
                        }
                    } else {
                        offsets[slot] = offsets[slot] - speeds[slot];
                        xs[slot] = startXs[slot] + offsets[slot] / 75;

                        if (xs[slot] <= 5)   {
                            xs[slot] = 5;
                            offsets[slot] = (5 - startXs[slot]) * 75;
                            movingRight[slot] = true;
                        }
                    }

                    ys[slot] = startYs[slot] + vyAcc[slot] / 75;

                    // if velocity >= 0, switch to falling state
                    if (vys[slot] >= 0) {
                        falling[slot] = true;
                    }
                }

                // hazard checks, rising or falling
                if (types[slot] == 6) {
                    if (screenId != 1008 && GameUtil.withinDistance(xs[slot], ys[slot], turretX, turretY, 20)) {
                        GameUtil.playSound(684, false);
                        onHit();
                        states[slot] = 1; // explode
                        frames[slot] = 0;
                    }
                    // floor bounce for hazards
                    else if (ys[slot] >= 181) {
                        ys[slot] = 181;
                        vyAcc[slot] = (181 - startYs[slot]) * 75;
                        falling[slot] = false;
                        vys[slot] = -vys[slot] + 195;
                        frames[slot] = 0;
                        hits[slot]--;
                        if (hits[slot] == 0) {
                            GameUtil.playSound(684, false);
                            states[slot] = 1;
                            frames[slot] = 0;
                            hazardInPlay = false;
                        }
                    }
                }

                // limit iteration to active objects
                processed++;
                if (processed == activeCount) {
                    break;
                }
                continue;
            }

            // === EXPLODING STATE ===
            // frame 0-4: explode animation, then deactivate
            if (frames[slot] > 4) {
                active[slot] = false;

                // a collectible item that burst on the floor counts as a hit
                if (types[slot] == 25 || types[slot] == 34 || types[slot] == 43) {
                    onHit();
                    avatar.setEffect(16384, 10);
                }
                continue;
            }

            avatar.triggerEffect(64);

        }
    }

    private void setPhase(int newPhase) {
        phaseTicks = 0;
        phase = newPhase;

        if (phase == 0) {
            // setup movement constants
            turretX = GameUtil.centerX;
            turretY = 175;
            playerX = turretX;

            // Position and speed are fixed point at 75 units per pixel. Acceleration is 525 per
            // tick and the cap is 915, so the turret reaches full speed (about 12 px per tick) on
            // the second tick after turning.
            phaseAccel = 7 * 75;        // acceleration rate
            phaseMaxSpeed = 61 * 15;    // max speed
            phaseDist = turretX * 75;       // initial position
            phaseSpeed = 0;               // start stationary

            // Entering phase 1 here sets the avatar mode and returns. The avatar setup below
            // still runs afterwards, so it must stay after this call.
            setPhase(1);
            avatar.setMode(2);
            avatar.setMode(16);
            avatar.setShowTrail(false);
            avatar.setShowParticles(true);
            avatar.resetAndUpdate(turretX, turretY);
            return;
        }

        avatar.setMode(2);
    }

    // centers the player
    private void centerPlayer() {
        rawPlayerX = GameUtil.centerX - 22;
        playerX = rawPlayerX;
    }

    // switches the player animation
    private void setMoveMode(int mode, int bouncesLeft, int itemType) {
        moveMode = mode;
        moveTicks = 0;

        if (bouncesLeft == 1) {
            caughtFrame = itemType + 6;
            return;
        }

        if (bouncesLeft == 2) {
            caughtFrame = itemType + 3;
            return;
        }

        caughtFrame = itemType + 0;
    }

    private void checkCollisions() {
        for (int slot = 0; slot < 20; slot++) {
            if (!active[slot]) {
                continue;
            }

            // only check active (non-exploding) items
            if (states[slot] != 0) {
                continue;
            }

            // check collision with the player
            if (!GameUtil.withinDistance(playerX, 181, xs[slot], ys[slot], 24))  {
                continue;
            }

            // collectible items
            if (types[slot] == 25 || types[slot] == 34 || types[slot] == 43) {
                active[slot] = false;
                // hits is passed as bouncesLeft, so the catch frame (type + 6, + 3 or + 0) matches
                // the row the item was drawn with.
                setMoveMode(1, hits[slot], types[slot]);
                // The per-catch amount steps up every five levels: 10 for levels 1-5, 20 for
                // levels 6-10, and so on.
                points = GameScreen3.scaledOffset(points, 10 * ((level - 1) / 5 + 1));
                // The progress bar is drawn from progress against progressGoal, so it advances only on
                // catches, up to the ticks elapsed.
                progress = difficulty;
                GameUtil.playSound(683, false);
                avatar.setEffect(32768, 15);

                flashing = true;
                flashPos[0] = xs[slot];
                flashPos[1] = ys[slot];
                flashStep = 0;
            }
            // bonus
            else if (types[slot] == 1000) {
                collectBonus(slot);
            }
            // hazard
            else if (types[slot] == 6) {
                GameUtil.playSound(684, false);
                onHit();
                states[slot] = 1; // mark as exploding
                frames[slot] = 0;
            }
        }
    }

    private void collectBonus(int slot) {
        if (screenId == 1008) {
            return;
        }

        int gained = GameScreen3.carrotsPerHit();
        carrots += gained;

        // A floating score label is queued only when more than 1 carrot is gained. Its index is
        // gained - 2.
        if (gained > 1) {
            sceneManager.enqueue(gained - 2, xs[slot], ys[slot]);
        }

        GameUtil.playSound(695, false);
        avatar.setEffect(256, 15);
        states[slot] = 1; // explode
        frames[slot] = 0;
    }

    private void followTurret(int targetX, boolean movingLeft) {
        // track target position with deadzone
        if (!movingLeft) {
            // The player trails the turret with a 22 px deadzone. Moving right drags the player
            // only when the turret is more than 22 px ahead, and moving left only when it is more
            // than 22 px behind.
            if (targetX > rawPlayerX + 22) {
                rawPlayerX = targetX - 22;
            }
        } else if (targetX < rawPlayerX - 22) {
            rawPlayerX = targetX + 22;
        }

        moveTicks++;
        prevPlayerX = playerX;

        // wobble every frame
        wobbleTicks++;
        // % 1 is always 0, so the wobble alternates between 0 and wobbleAmp (-3) on every tick.
        if (wobbleTicks % 1 == 0)  {
            if (wobble == wobbleAmp) {
                wobble = 0;
            } else {
                wobble = wobbleAmp;
            }
        }

        // wrap player X to 0-175 range
        playerX = (rawPlayerX + 22 * 80000) % 176;

        // back to walking after the catch animation
        if (moveTicks > 8) {
            setMoveMode(0, 0, 6);
        }
    }

    private void moveTurret() {
        phaseTicks++;

        switch (phase)  {
            case 1: // moving right
                // accelerate
                phaseSpeed = phaseSpeed + phaseAccel;
                if (phaseSpeed > phaseMaxSpeed) {
                    phaseSpeed = phaseMaxSpeed;
                }

                // accumulate distance
                phaseDist = phaseDist + phaseSpeed;

                // integer truncation w/ wrapping
                rawTurretX = phaseDist / 75;

                // wrap to the screen width
                if (rawTurretX < 0) {
                    turretX = rawTurretX % GameUtil.screenWidth + GameUtil.screenWidth;
                } else {
                    turretX = rawTurretX % GameUtil.screenWidth;
                }

                avatar.setMode(16);
                break;

            case 2: // moving left
                // accelerate
                phaseSpeed = phaseSpeed - phaseAccel;
                if (phaseSpeed < -phaseMaxSpeed) {
                    phaseSpeed = -phaseMaxSpeed;
                }

                // accumulate distance
                phaseDist = phaseDist + phaseSpeed;

                // integer truncation w/ wrapping
                rawTurretX = phaseDist / 75;

                // wrap to the screen width
                if (rawTurretX < 0) {
                    turretX = rawTurretX % GameUtil.screenWidth + GameUtil.screenWidth;
                } else {
                    turretX = rawTurretX % GameUtil.screenWidth;
                }

                avatar.setMode(1);
                break;
        }

        avatar.resetAndUpdate(turretX, turretY);
    }

    private void togglePhase() {
        if (screenId == 1007) {
            confirmLoaded(loadStep, 8);
            return;
        }

        if (phase == 1) {
            setPhase(2);
        } else {
            setPhase(1);
        }
    }

    final void handleKeys() {
        switch (GameUtil.keyCode) {
            case -5:
            case Canvas.KEY_NUM5:
                // fire or the 5 key
                togglePhase();
                break;
        }
    }

    /**
     * Gameplay order per tick: the level timer may spawn a carrier first, the turret then moves,
     * and catches are checked against the previous tick's item positions before objects move. Tick
     * 1008 keeps the world moving but skips the timer, turret input and catches, so nothing more
     * can be scored while the hit animation plays.
     */
    final void update() {
        switch (screenId) {
            case 1001: // main gameplay
                updateLevelTimer();
                moveTurret();
                checkCollisions();

                if (phase == 2) {
                    followTurret(rawTurretX, true);
                } else {
                    followTurret(rawTurretX, false);
                }

                updateObjects();
                updateEnemies();
                targetSheet.advanceAnim(0);
                break;

            case 1007: // loading
                switch (loadStep) {
                    case 0:
                        // The current screen is captured before the turret and sheets are built,
                        // and its initIntro runs in step 6.
                        currentScreen = (GameScreen3) GameView.currentScreen;
                        avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        avatar.loadSprites();
                        break;

                    case 2:
                        carSheet = new SpriteSheet(GameUtil.loadResource(58, true));
                        carSheet.setAnimSequence(1, 1, true);
                        break;

                    case 3:
                        itemSheet = new SpriteSheet(GameUtil.loadResource(56, true));
                        itemSheet.initAnims(0, 2, true);
                        break;

                    case 4:
                        effectAnimSheet = new SpriteSheet(GameUtil.loadResource(36, true));
                        effectAnimSheet.setAnimSequence(0, 0, false);
                        loadTargetSheet();
                        break;

                    case 5:
                        sceneLayer = new ComponentHolder(GameUtil.graphics, 5);
                        break;

                    case 6:
                        GameUtil.resetInput();
                        currentScreen.initIntro();
                        break;

                    case 100:
                        startNewGame();
                        break;
                }

                // loadStep stops at 8, the same total passed to drawLoading and confirmLoaded, so each
                // loading step runs once.
                if (loadStep < 8)  {
                    loadStep++;
                }
                break;

            case 1008: // hit animation
                if (phase == 2) {
                    followTurret(rawTurretX, true);
                } else {
                    followTurret(rawTurretX, false);
                }
                updateObjects();
                updateEnemies();
                targetSheet.advanceAnim(0);
                avatar.animate();
                // The game-over state waits for the effect sheet's animation 0 to finish, which
                // render advances each frame during state 1008.
                if (effectAnimSheet.isAnimAtEnd(0)) {
                    setState(1002);
                }
                break;
        }
    }

    final void render() {
        if (screenId == 1007) {
            drawLoading(loadStep, 8, SaveData.currentScreen);
            return;
        }

        sceneLayer.render(GameUtil.graphics, 0, 0);

        drawEnemies();

        if (screenId == 1008) {
            // hit state: play the hit animation on the turret and the player
            drawObjects(GameUtil.graphics);
            // bonus counts the frames of the hit effect after death and is reset to 0 in state
            // 1000. The overlay is drawn only on the first frame.
            drawFade(GameUtil.graphics, this.bonus++);
            if (bonus == 1) {
                drawFlash(GameUtil.graphics);
            }
            effectAnimSheet.drawAnim(GameUtil.graphics, 0, avatar.posX, avatar.posY);
            effectAnimSheet.drawAnim(GameUtil.graphics, 0, playerX, 177);
            effectAnimSheet.advanceAnim(0);
            avatar.paintLabel(GameUtil.graphics, 0, 0);

        } else if (!effectAnimSheet.isAnimAtEnd(0))  {
            drawCar(GameUtil.graphics);
            avatar.paint(GameUtil.graphics, 0, 0);
            drawObjects(GameUtil.graphics);

        } else {
            drawObjects(GameUtil.graphics);
            drawFade(GameUtil.graphics, this.bonus++);
            effectAnimSheet.drawAnim(GameUtil.graphics, 0, avatar.posX, avatar.posY);
            effectAnimSheet.drawAnim(GameUtil.graphics, 0, playerX, 177);
        }

        drawHud(level, points);
        GameScreen3.drawProgressBar(progress, progressGoal);

        sceneManager.render(GameUtil.graphics, 0, 35);
    }

    private void drawMarkers(Graphics g, int index, int frame) {
        // short rising lines above an item on its last bounce
        int rise = frame % 10;
        int jitter = frame % 3 - 1;

        g.setColor(4352);
        int xOffset = -4;

        for (int step = 0; step < 3; step++) {
            int yOffset = (step % 2) * -5;
            g.drawLine(xs[index] + xOffset, ys[index] - rise - 8 + yOffset, xs[index] + xOffset, ys[index] - rise - 10 + yOffset);
            g.drawLine(xs[index] + jitter + xOffset, ys[index] - rise - 5 + yOffset, xs[index] + jitter + xOffset, ys[index] - rise - 7 + yOffset);
            g.drawLine(xs[index] + xOffset, ys[index] - rise - 2 + yOffset, xs[index] + xOffset, ys[index] - rise - 4 + yOffset);
            xOffset += 4;
        }
    }

    // The blast radius grows with the explosion frame, like the ring drawHitEffect draws.
    private static int hitRadius(int frame) {
        return 4 + frame * 3;
    }

    private void drawCar(Graphics g) {
        switch (moveMode)  {
            case 0:
                // Walking frames are used only when the wrapped X changed since the last tick.
                // Otherwise the standing frame is drawn without wobble.
                if (prevPlayerX != playerX) {
                    // player moved — walk animation
                    if (phase == 2) {
                        itemSheet.drawFrameModules(g, moveTicks % 2 + 1, playerX, 179 + wobble);
                    } else {
                        itemSheet.drawFrameModules(g, moveTicks % 2 + 2, playerX, 179 + wobble);
                    }
                } else {
                    // player standing still
                    itemSheet.drawFrameModules(g, 2, playerX, 179);
                }
                break;

            case 1:
                // The caught item's frame is shown above the player for the first 3 ticks of the
                // catch only.
                if (moveTicks < 3) {
                    itemSheet.drawFrameModules(g, caughtFrame, playerX, 173);
                }
                itemSheet.drawFrameModules(g, GameUtil.getAnimOffset(4, moveTicks) + 1, playerX, 179);
                break;
        }
    }

    private void drawObjects(Graphics g) {
        for (int slot = 0; slot < 20; slot++)  {
            if (!active[slot]) {
                continue;
            }

            if (states[slot] == 0) {
                // === ACTIVE STATE ===
                // collectible items and hazards
                if (types[slot] == 25 || types[slot] == 34 || types[slot] == 43 || types[slot] == 6)  {
                    // The sprite row follows the bounces left: base+0 for 3 or more, base+3 for 2,
                    // and base+6 for 1. setMoveMode uses the same offsets for the frame shown
                    // while catching.
                    if (hits[slot] > 2)  {
                        // 3-frame animation
                        if (frames[slot] == 0)  {
                            itemSheet.drawFrameModules(g, types[slot] + 1, xs[slot], ys[slot]);
                        } else if (frames[slot] == 1) {
                            itemSheet.drawFrameModules(g, types[slot] + 2, xs[slot], ys[slot]);
                        } else {
                            itemSheet.drawFrameModules(g, types[slot] + 0, xs[slot], ys[slot]);
                        }
                    } else if (hits[slot] == 2) {
                        // 3-frame animation
                        if (frames[slot] == 0) {
                            itemSheet.drawFrameModules(g, types[slot] + 4, xs[slot], ys[slot]);
                        } else if (frames[slot] == 1) {
                            itemSheet.drawFrameModules(g, types[slot] + 5, xs[slot], ys[slot]);
                        } else {
                            itemSheet.drawFrameModules(g, types[slot] + 3, xs[slot], ys[slot]);
                        }
                    } else {
                        // last bounce: 3-frame animation + markers
                        if (frames[slot] == 0) {
                            itemSheet.drawFrameModules(g, types[slot] + 7, xs[slot], ys[slot]);
                        } else if (frames[slot] == 1) {
                            itemSheet.drawFrameModules(g, types[slot] + 8, xs[slot], ys[slot]);
                        } else {
                            itemSheet.drawFrameModules(g, types[slot] + 6, xs[slot], ys[slot]);
                        }

                        // draw markers (except hazards):
                        if (types[slot] != 6)  {
                            drawMarkers(g, slot, frames[slot]);
                        }
                    }
                } else if (types[slot] == 1000) {
                    drawTarget(xs[slot], ys[slot]);
                }
            } else {
                // === EXPLODING STATE ===
                // collectible items
                if (types[slot] == 25 || types[slot] == 34 || types[slot] == 43) {
                    drawHitEffect(xs[slot], ys[slot], frames[slot]);
                } else if (types[slot] == 6) {
                    // hazard
                    drawHitEffect(xs[slot], ys[slot], frames[slot]);

                    // the blast still hurts while it grows
                    int hitRadius = hitRadius(frames[slot]);
                    if (hitRadius > 0) {
                        if (GameUtil.withinDistance(xs[slot], ys[slot], turretX, turretY, 9 + hitRadius)
                                || GameUtil.withinDistance(playerX, 181, xs[slot], ys[slot], 13 + hitRadius)) {
                            onHit();
                        }
                    }
                } else {
                    // bonus
                    drawHitEffect(xs[slot], ys[slot], frames[slot]);
                }
            }
        }

        // catch effect
        if (flashing) {
            // The catch flash plays over four frames at the spot where the item was caught,
            // independent of the object slot that was freed.
            drawHitEffect(flashPos[0], flashPos[1], flashStep);
            flashStep++;
            if (flashStep >= 4) {
                flashing = false;
                flashStep = 0;
            }
        }
    }

    private void allocEnemySlots() {
        enemyActive = new boolean[5];
        enemyFromRight = new boolean[5];
        enemyX = new int[5];
        enemyY = new int[5];
        enemyState = new int[5];
        enemyTicks = new int[5];
        enemyKind = new int[5];
        enemyType = new int[5];
    }

    private void spawnEnemy(boolean hazardCarrier) {
        for (int slot = 0; slot < 5; slot++) {
            if (enemyActive[slot]) {
                continue;
            }

            enemyActive[slot] = true;

            // alternate sides based on sideToggle
            if (!sideToggle) {
                enemyX[slot] = -10;
                enemyFromRight[slot] = false;
                sideToggle = true;
            } else if (sideToggle) {
                enemyX[slot] = GameUtil.screenWidth + 10;
                enemyFromRight[slot] = true;
                sideToggle = false;
            }

            // random Y (5 possible rows)
            enemyY[slot] = 30 + GameUtil.random(5) * 12;

            // ensure minimum Y distance from last spawn
            if (hazardInPlay || hazardCarrier) {
                // Rows are 30, 42, 54, 66 and 78, and every row has another row at least 24 away,
                // so this loop always ends. It keeps a hazard from sharing a lane with the
                // previous carrier.
                while (Math.abs(enemyY[slot] - lastEnemyY) < 24) {
                    enemyY[slot] = 30 + GameUtil.random(5) * 12;
                }
            }

            lastEnemyY = enemyY[slot];

            enemyState[slot] = 0;
            enemyTicks[slot] = 0;

            if (!hazardCarrier)  {
                enemyKind[slot] = 0;

                // random type based on chance
                if (GameUtil.chance(levelTable[levelIndex][6])) {
                    enemyType[slot] = 1000; // bonus
                } else {
                    int typeRoll = GameUtil.random(3);
                    switch (typeRoll) {
                        case 0:
                            enemyType[slot] = 25;
                            break;

                        case 1:
                            enemyType[slot] = 34;
                            break;

                        case 2:
                            enemyType[slot] = 43;
                            break;
                    }
                }

                // chance of an extra hazard carrier
                if (!hazardInPlay) {
                    if (GameUtil.chance(levelTable[levelIndex][7])) {
                        spawnEnemy(true);
                        return;
                    }
                }

                break;
            }

            // hazard carrier
            hazardInPlay = true;
            enemyKind[slot] = 1;
            enemyType[slot] = 6; // hazard
            break;
        }
    }

    private void setEnemyState(int slot, int newState) {
        enemyTicks[slot] = 0;
        enemyState[slot] = newState;
    }

    private void updateEnemies() {
        for (int slot = 0; slot < 5; slot++) {
            if (!enemyActive[slot]) {
                continue;
            }

            switch (enemyState[slot])  {
                case 0: // entering
                    if (enemyKind[slot] == 0) {
                        // carrier
                        if (!enemyFromRight[slot])  {
                            enemyX[slot] += 10;
                            // A regular carrier stops at X 38 or 142 and drops its item there. A
                            // hazard carrier below is not clamped, so it releases its hazard
                            // wherever it crosses that line.
                            if (enemyX[slot] > 38) {
                                enemyX[slot] = 38;
                                setEnemyState(slot, 1);
                            }
                        } else {
                            enemyX[slot] -= 10;
                            if (enemyX[slot] < 142) {
                                enemyX[slot] = 142;
                                setEnemyState(slot, 1);
                            }
                        }
                    } else if (enemyKind[slot] == 1) {
                        // hazard carrier
                        if (!enemyFromRight[slot])  {
                            enemyX[slot] += 10;
                            if (enemyX[slot] > 38) {
                                setEnemyState(slot, 1);
                            }
                        } else {
                            enemyX[slot] -= 10;
                            if (enemyX[slot] < 142) {
                                setEnemyState(slot, 1);
                            }
                        }
                    }
                    break;

                case 1: // drop the carried item
                    if (enemyKind[slot] == 0) {
                        spawnItem(enemyX[slot], enemyY[slot] - 5, enemyType[slot]);
                    } else {
                        spawnItem(enemyX[slot] - 5, enemyY[slot] - 3, enemyType[slot]);
                    }

                    setEnemyState(slot, 2);
                    break;

                case 2: // moving (away)
                    if (enemyKind[slot] == 0) {
                        // carrier
                        if (!enemyFromRight[slot]) {
                            enemyX[slot] -= 10;
                            if (enemyX[slot] < -15) {
                                enemyActive[slot] = false;
                            }
                        } else {
                            enemyX[slot] += 10;
                            if (enemyX[slot] > 195) {
                                enemyActive[slot] = false;
                            }
                        }
                    } else if (enemyKind[slot] == 1) {
                        // hazard carrier
                        if (!enemyFromRight[slot])  {
                            enemyX[slot] += 10;
                            if (enemyX[slot] > 195) {
                                enemyActive[slot] = false;
                            }
                        } else {
                            enemyX[slot] -= 10;
                            if (enemyX[slot] < -15) {
                                enemyActive[slot] = false;
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void drawEnemies() {
        for (int slot = 0; slot < 5; slot++) {
            if (!enemyActive[slot]) {
                continue;
            }

            if (enemyKind[slot] == 0) {
                itemSheet.drawFrameModules(GameUtil.graphics, 52, enemyX[slot], enemyY[slot], 0);
            } else {
                carSheet.advanceAnim(1);
                if (!enemyFromRight[slot]) {
                    carSheet.drawAnim(GameUtil.graphics, 1, enemyX[slot], enemyY[slot], 1, 0, 0);
                } else {
                    carSheet.drawAnim(GameUtil.graphics, 1, enemyX[slot], enemyY[slot]);
                }
            }

            // the carried item is gone once it has been dropped
            if (enemyState[slot] != 2) {
                switch (enemyType[slot]) {
                    case 25:
                    case 34:
                    case 43:
                        itemSheet.drawFrameModules(GameUtil.graphics, enemyType[slot] + 0, enemyX[slot], enemyY[slot] - 5);
                        break;

                    case 1000: // bonus
                        targetSheet.drawFrameModules(GameUtil.graphics, 0, enemyX[slot], enemyY[slot] - 5);
                        break;

                    case 6: // hazard
                        // frame depends on the hazard's bounce count
                        itemSheet.drawFrameModules(GameUtil.graphics, enemyType[slot] + (3 - levelTable[levelIndex][8]) * 3,
                                enemyX[slot] - 5, enemyY[slot] - 3);
                        break;
                }
            }
        }
    }

}
