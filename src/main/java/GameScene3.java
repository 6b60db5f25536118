/*
 * Runs a vertically scrolling level in which the ship circles an enemy at that enemy's radius plus
 * 12, launches on a key press, and flies straight while its power drains. It is then caught by the
 * lowest-numbered living enemy within range and spirals in until it settles on that enemy's orbit.
 * update drives a state machine on screenId: 1007 loads resources one step per frame, 1000 builds
 * a level, 1001 runs play, 1008 plays effect animation 4 over the ship, 1002 records results and
 * 1005 appends the next level. Enemies, orbiting shots, sparks and flashes live in fixed pools of
 * parallel arrays indexed by slot, with a boolean array marking used slots. Positions are world
 * coordinates; offsetX and offsetY are added only when drawing.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Vertically scrolling scene in which the ship orbits enemies and jumps from one orbit to the next.
 */
final class GameScene3 extends GameScreen3 {

    // Jump power, drained while flying
    int power;

    /**
     * Level that state 1000 loads. startNewGame, continueGame and setLevel set it before entering
     * that state, while levels reached during play go through super.level instead.
     */
    int levelIndex;

    // Enemy entities
    boolean[] enemyAlive;
    /**
     * Enemy centre in world coordinates; the ship orbits it at enemyRadius + 12.
     */
    int[] enemyX;
    int[] enemyY;
    /**
     * Angle advanced by enemySpeed on every live frame in updateEnemyAngle; spark release watches
     * it, not the ship's position.
     */
    int[] enemyHeading;
    /**
     * Size from enemySizeFor: 29, 21 or 15, and -1 for an unknown type.
     */
    int[] enemyRadius;
    /**
     * Signed angular step per frame. The same value sets the ship's orbit step in phase 0 and is
     * copied into GameUtil.orbitSpeed on landing, and its negation sets a spark's spin.
     */
    int[] enemySpeed;
    /**
     * Counted down each time an armed enemy's heading sweeps past enemyLastHeading. A spark is
     * released only on the pass that makes it exactly 0, so a start value of 0 or less never
     * releases one.
     */
    int[] enemySparkCountdown;
    /**
     * Heading at which the ship last landed on this enemy, or -1 before any landing.
     */
    int[] enemyLastHeading;
    // 0=alive, 1=dying
    int[] enemyState;
    /**
     * Frames since the last setEnemyState call; the dying state ends once it passes 6.
     */
    int[] enemyAge;
    /**
     * Set on landing; until then the heading turns without counting down or releasing sparks.
     */
    boolean[] enemyArmed;
    /**
     * Patrol direction: 0 moves toward smaller coordinates, 1 toward larger, flipped at each end
     * of the range.
     */
    int[] enemyDirection;
    /**
     * Patrol pixels per frame; 0 keeps the enemy still, which is how spawnEnemy's fixed enemies
     * stay in place.
     */
    int[] enemyStep;
    /**
     * Half width of the patrol; the enemy bounces between enemyOrigin - range and enemyOrigin +
     * range.
     */
    int[] enemyRange;
    // 0=X axis, 1=Y axis
    int[] enemyAxis;
    /**
     * Spawn coordinate on the patrol axis, the centre of the bounce range.
     */
    int[] enemyOrigin;

    // Ship state
    boolean inFlight;
    /**
     * Ship position in world coordinates, recomputed each frame from a centre, a heading and a
     * distance rather than integrated.
     */
    int shipX;
    int shipY;
    /**
     * Position before this frame's move. The capture code uses it to find which way the ship was
     * sweeping, and scrollCamera compares it with the new position.
     */
    int prevShipX;
    int prevShipY;
    /**
     * Frames since setPhase. Flight allows capture only from frame 3, and the hit and lost phases
     * wait until past frame 5 before leaving play.
     */
    int frameCount;
    // 0=orbiting, 1=flying, 2=hit, 3=lost
    int phase;
    /**
     * While orbiting or spiralling, the angle from the centre enemy to the ship; in straight
     * flight, the direction of travel from the launch point.
     */
    int heading;
    /**
     * Per-frame heading change during the spiral, twice the angle the ship swept around the
     * captured enemy in its last straight frame.
     */
    int curveOffset;
    /**
     * Current distance from the captured enemy; it shrinks on each spiral frame until the orbit
     * radius is reached.
     */
    int curveRadius;
    /**
     * Sprite angle frame from 1 to 31, computed in orbit; setPhase(1) copies it into swingAngle,
     * and its range picks the swing direction.
     */
    int launchHeading = 0;
    int spinRate = 0;
    /**
     * Sprite angle during flight, stepped by 2 per frame and wrapped inside 0..30. In orbit,
     * whether it lies in 8..23 decides which way the ship circles.
     */
    int swingAngle = 0;
    /**
     * Counts the swing; stepping stops once it reaches 16, after eight frames.
     */
    int swingTimer = 0;
    int spinAngle = 0;
    /**
     * Set once power falls below 33 during a flight and cleared at each launch.
     */
    boolean bonusAwarded;
    // Orbited enemy
    int targetIndex;
    /**
     * Centre used for straight flight. setPhase(1) sets it to the launch position, and capture and
     * landing set it to the enemy centre.
     */
    int targetX;
    int targetY;
    /**
     * Distance flown since launch; the ship sits 12 + travelled from targetX/targetY along
     * heading.
     */
    int travelled;

    // Enemy projectiles
    boolean[] shotAlive;
    /**
     * Recomputed each live frame from the source enemy's centre, so shots follow a moving enemy.
     */
    int[] shotX;
    int[] shotY;
    /**
     * Slot of the enemy the shot circles; when that slot dies, the shot is removed.
     */
    int[] shotSource;
    int[] shotHeading;
    /**
     * Added to 12 for the hit test against the ship.
     */
    int[] shotHitRadius;
    /**
     * Orbit distance from the source enemy's centre, taken from ringRadiusFor.
     */
    int[] shotDistance;
    /**
     * Degrees added to shotHeading each active frame.
     */
    int[] shotAngleStep;
    /**
     * 0 orbits and can hit. 1 holds still after a hit until its age passes 5, so one contact does
     * not hit on consecutive frames.
     */
    int[] shotState;
    int[] shotAge;

    // Flashes left behind while flying
    boolean[] flashAlive;
    /**
     * Frames left, starting at 5; it also sizes the drawn ellipse.
     */
    int[] flashTimer;
    int[] flashX;
    int[] flashY;

    // Sprite sheet used by the scene
    SpriteSheet effectSprite;
    /**
     * Supplies the spark frames 11 and 12.
     */
    SpriteSheet markerSprite;

    // Sparks released by enemies
    boolean[] sparkAlive;
    /**
     * Spark world position, projected from the owner's centre each frame; offsets are added at
     * draw time.
     */
    int[] sparkScreenX;
    int[] sparkScreenY;
    /**
     * 0 while the spark moves out from the enemy, 1 once it circles and can touch the ship.
     */
    int[] sparkPhase;
    int[] sparkAge;
    /**
     * Copy of the owner enemy's centre, refreshed each frame so the spark moves with a patrolling
     * enemy.
     */
    int[] sparkX;
    int[] sparkY;
    int[] sparkAngle;
    /**
     * The spark's distance from the enemy centre: it starts at 5 and grows by 3 per frame.
     */
    int[] sparkSpeed;
    /**
     * Final distance, the owner's radius plus 30.
     */
    int[] sparkTarget;
    /**
     * Degrees per frame once circling.
     */
    int[] sparkStep;
    /**
     * Owning enemy slot.
     */
    int[] sparkIndex;

    // Camera / parallax state
    int offsetY;
    /**
     * Camera offsets added to world coordinates when drawing. offsetY grows as the ship climbs and
     * is eased so the orbited enemy sits at screen y 146; offsetX stays within -45..37.
     */
    int offsetX;
    /**
     * World y where the next level segment starts. Each segment loaded advances it, including
     * levels appended through state 1005.
     */
    int playfieldBase;
    /**
     * Enemy orbited before the current launch. It is exempt from the off-screen cull so
     * restoreTarget can put the ship back on it.
     */
    int lastTarget;
    /**
     * Lowest shipY / 3 reached so far; scrollView pays points only for climbing past it.
     */
    int scrollY;

    // Parent scene
    GameScreen3 currentScreen;

    /**
     * Level layout built once by initLevelData while loading and pointed at a level's track by
     * applyTrack.
     */
    AnimationData levelData;
    /**
     * Twenty four-entry tables handed to levelData as track1..track20; applyTrack picks among them
     * by level number.
     */
    int[] track1 = { 186, 187, 188, 189 };
    int[] track2 = { 190, 191, 192, 193 };
    int[] track3 = { 194, 195, 196, 197 };
    int[] track4 = { 198, 199, 200, 201 };
    int[] track5 = { 202, 203, 204, 205 };
    int[] track6 = { 206, 207, 208, 209 };
    int[] track7 = { 210, 211, 212, 213 };
    int[] track8 = { 214, 215, 216, 217 };
    int[] track9 = { 218, 219, 220, 221 };
    int[] track10 = { 222, 223, 224, 225 };
    int[] track11 = { 226, 227, 228, 229 };
    int[] track12 = { 230, 231, 232, 233 };
    int[] track13 = { 234, 235, 236, 237 };
    int[] track14 = { 238, 239, 240, 241 };
    int[] track15 = { 242, 243, 244, 245 };
    int[] track16 = { 246, 247, 248, 249 };
    int[] track17 = { 250, 251, 252, 253 };
    int[] track18 = { 254, 255, 256, 257 };
    int[] track19 = { 258, 259, 260, 261 };
    int[] track20 = { 262, 263, 264, 265 };

    /**
     * Ten spark slots, allocated fresh at each level build, so no spark survives a rebuild.
     */
    private void allocateSparks() {
        sparkAlive = new boolean[10];
        sparkScreenX = new int[10];
        sparkScreenY = new int[10];
        sparkPhase = new int[10];
        sparkAge = new int[10];
        sparkX = new int[10];
        sparkY = new int[10];
        sparkAngle = new int[10];
        sparkSpeed = new int[10];
        sparkTarget = new int[10];
        sparkStep = new int[10];
        sparkIndex = new int[10];
    }

    /**
     * Takes the first free slot; with all ten alive, the spark is dropped. target is the owner
     * enemy slot and speed the owner's negated spin.
     */
    private void spawnSpark(int x, int y, int angle, int speed, int target) {
        // Find a free spark slot.
        for (int i = 0; i < 10; i++) {
            if (sparkAlive[i]) {
                // Slot in use, try the next one.
            } else {
                sparkAlive[i] = true;
                sparkX[i] = x;
                sparkY[i] = y;
                sparkAngle[i] = angle;
                sparkAge[i] = 0;
                sparkPhase[i] = 0;
                sparkSpeed[i] = 5;
                sparkTarget[i] = enemyRadius[target] + 30;
                sparkIndex[i] = target;
                // Pushes the step 5 further from zero while keeping its sign: -3 becomes -8, 4
                // becomes 9 and 0 becomes 5.
                int step = speed;
                if (step < 0) {
                    step = step - 5;
                } else {
                    step = step + 5;
                }
                sparkStep[i] = step;
                // Position is set at spawn so the spark can be drawn before its first update.
                sparkScreenX[i] = GameUtil.projectY(sparkX[i], sparkAngle[i], sparkSpeed[i]);
                sparkScreenY[i] = GameUtil.projectX(sparkY[i], sparkAngle[i], sparkSpeed[i]);
                return;
            }
        }
    }

    private void setSparkPhase(int index, int newPhase) {
        sparkAge[index] = 0;
        sparkPhase[index] = newPhase;
    }

    /**
     * Sparks follow their owner: each frame they copy its centre before their distance or angle
     * changes.
     */
    private void updateSparks() {
        for (int i = 0; i < 10; i++) {
            if (sparkAlive[i]) {
                sparkAge[i]++;
                sparkX[i] = enemyX[sparkIndex[i]];
                sparkY[i] = enemyY[sparkIndex[i]];

                // Phase 0 grows the orbit, phase 1 circles the enemy.
                if (sparkPhase[i] == 0) {
                    // Distance grows 3 per frame. For a radius-21 enemy the target is 51, so the
                    // distance runs 5, 8, ..., 50, 53; that overshoots, is clamped to 51 and
                    // restarts the age count, so the spark waits 11 more frames. For radius 29,
                    // the target 59 is hit exactly.
                    if (sparkSpeed[i] < sparkTarget[i]) {
                        sparkSpeed[i] = sparkSpeed[i] + 3;
                    } else if (sparkSpeed[i] > sparkTarget[i]) {
                        sparkSpeed[i] = sparkTarget[i];
                        sparkAge[i] = 0;
                    } else if (sparkAge[i] > 10) {
                        setSparkPhase(i, 1);
                    }
                } else {
                    sparkAngle[i] = GameUtil.wrapAngle(sparkAngle[i] + sparkStep[i]);
                    // A circling spark within 22 of the ship does not hit the ship directly: it
                    // sets its owner enemy dying and vanishes. If the ship orbits that enemy,
                    // updateEnemies then turns the death into a hit. Under the invincibility cheat
                    // the spark stays.
                    if (GameUtil.withinDistance(sparkScreenX[i], sparkScreenY[i],
                                         shipX, shipY, 22)) {
                        if (!CheatScreen.cheatInvincible) {
                            setEnemyState(sparkIndex[i], 1);
                            sparkAlive[i] = false;
                        }
                    }
                    // An owner that died ends the spark, so a freed enemy slot never carries old
                    // sparks.
                    if (!enemyAlive[sparkIndex[i]]) {
                        sparkAlive[i] = false;
                    }
                }
                sparkScreenX[i] = GameUtil.projectY(sparkX[i], sparkAngle[i], sparkSpeed[i]);
                sparkScreenY[i] = GameUtil.projectX(sparkY[i], sparkAngle[i], sparkSpeed[i]);
            }
        }
    }

    /**
     * Called twice per render: drawPhase 0 before enemies for growing sparks, and drawPhase 1
     * after the ship and slot items for circling ones, so only circling sparks appear on top.
     */
    private void drawSparks(int drawPhase) {
        int frame = 0;
        for (int i = 0; i < 10; i++) {
            if (sparkAlive[i]) {
                // The frame alternates between 11 and 12 with the shared blink counter.
                if (Screen.blinkFrame == 0) {
                    frame = 11;
                } else {
                    frame = 12;
                }
                // Growing sparks blink on every other frame.
                if (sparkPhase[i] == drawPhase && (sparkPhase[i] != 0 || ticksInState % 2 == 0)) {
                    markerSprite.drawFrameModules(GameUtil.graphics, frame,
                                          sparkScreenX[i] + offsetX,
                                          sparkScreenY[i] + offsetY);
                }
            }
        }
    }

    /**
     * Three flash slots.
     */
    private void allocateFlashes() {
        flashAlive = new boolean[3];
        flashTimer = new int[3];
        flashX = new int[3];
        flashY = new int[3];
    }

    /**
     * During straight flight one flash is requested per frame and each lives five frames, so with
     * three slots some requests are dropped.
     */
    private void spawnFlash(int x, int y) {
        // Find a vacant flash slot.
        for (int i = 0; i < 3; i++) {
            if (flashAlive[i]) {
                // Skip — slot already in use.
            } else {
                flashAlive[i] = true;
                flashTimer[i] = 5;
                flashX[i] = x;
                flashY[i] = y;
                return;
            }
        }
    }

    /**
     * A flash is freed when its timer reaches 0, five updates after spawning.
     */
    private void updateFlashes() {
        for (int i = 0; i < 3; i++) {
            if (flashAlive[i]) {
                flashTimer[i]--;
                if (flashTimer[i] == 0) {
                    flashAlive[i] = false;
                }
            }
        }
    }

    private void drawFlashes() {
        for (int i = 0; i < 3; i++) {
            if (flashAlive[i]) {
                // 16777215 is white. The ellipse is centred on the flash and shrinks with the
                // timer: 20 by 10 pixels at 5, and 4 by 2 at 1.
                GameUtil.graphics.setColor(16777215);
                GameUtil.graphics.fillArc(flashX[i] + offsetX - flashTimer[i] * 2,
                                    flashY[i] + offsetY - flashTimer[i],
                                    flashTimer[i] * 4,
                                    flashTimer[i] * 2,
                                    0, 360);
            }
        }
    }

    /**
     * Caps at 75 but has no floor, so a large negative amount leaves power below zero, which
     * updateShip treats as out of power.
     */
    private void addPower(int amount) {
        power = power + amount;
        if (power > 75) {
            power = 75;
        }
    }

    /**
     * Sixty shot slots, reset with each level build.
     */
    private void allocateShots() {
        shotAlive = new boolean[60];
        shotX = new int[60];
        shotY = new int[60];
        shotSource = new int[60];
        shotHeading = new int[60];
        shotHitRadius = new int[60];
        shotDistance = new int[60];
        shotAngleStep = new int[60];
        shotState = new int[60];
        shotAge = new int[60];
    }

    /**
     * Returns the slot used, or -1 when all 60 are taken. The source enemy's centre must already
     * be set, because the first position is projected from it.
     */
    private int spawnShot(int source, int distance, int angleStep, int hitRadius, int heading) {
        int slot = -1;
        // Find a vacant enemy-shot slot.
        for (int i = 0; i < 60; i++) {
            if (!shotAlive[i]) {
                shotAlive[i] = true;
                shotSource[i] = source;
                shotDistance[i] = distance;
                shotHitRadius[i] = hitRadius;
                shotAngleStep[i] = angleStep;
                shotHeading[i] = heading;
                shotX[i] = GameUtil.projectX(enemyX[shotSource[i]], shotHeading[i], shotDistance[i]);
                shotY[i] = GameUtil.projectY(enemyY[shotSource[i]], shotHeading[i], shotDistance[i]);
                setShotState(i, 0);
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Spaces count shots evenly from a random start angle: count 3 gives a step of 120, so a base
     * of 40 yields 40, 160 and 280. count must not be 0, since it divides 360; spawnEnemy checks
     * for that.
     */
    private void spawnShotRing(int type, int source, int count, int angleStep) {
        int base = GameUtil.random(360);
        int step = 360 / count;
        for (int i = 0; i < count; i++) {
            // The ring radius goes in as spawnShot's distance (orbit distance) and this method's
            // angleStep as its angular step. The 8 goes in as hitRadius, which widens the hit
            // radius.
            spawnShot(source, ringRadiusFor(type), angleStep, 8, GameUtil.wrapAngle(base + i * step));
        }
    }

    /**
     * Same type groups as enemySizeFor. Each ring lies beyond the ship's orbit of radius + 12: 71
     * against 41, 56 against 33, 42 against 27.
     */
    private static int ringRadiusFor(int type) {
        int radius;
        switch (type) {
            case 1:
            case 10:
            case 13:
                radius = 71;
                break;
            case 2:
            case 11:
            case 14:
                radius = 56;
                break;
            case 3:
            case 12:
            case 15:
                radius = 42;
                break;
            default:
                radius = -1;
                break;
        }
        return radius;
    }

    private void setShotState(int index, int state) {
        shotAge[index] = 0;
        shotState[index] = state;
    }

    /**
     * Runs after updateShip in the play loop, so hits are tested against this frame's ship
     * position and phase.
     */
    private void updateShots() {
        // Enemy-shot update over the full live pool.
        for (int i = 0; i < 60; i++) {
            // A shot never outlives its source enemy. Once the enemy slot is freed, the shot goes
            // with it, before a later level can hand the slot to a new enemy.
            if (shotAlive[i] && !enemyAlive[shotSource[i]]) {
                shotAlive[i] = false;
            }
            if (shotAlive[i]) {
                shotAge[i]++;
                switch (shotState[i]) {
                    case 0:
                        shotHeading[i] = GameUtil.addAngle(shotHeading[i], shotAngleStep[i]);
                        shotX[i] = GameUtil.projectX(enemyX[shotSource[i]], shotHeading[i], shotDistance[i]);
                        shotY[i] = GameUtil.projectY(enemyY[shotSource[i]], shotHeading[i], shotDistance[i]);
                        // Shots only hit in phase 1, covering both straight flight and the spiral;
                        // an orbiting ship is never hit by them.
                        if (phase == 1) {
                            // Flight sub-state: hit detection against the player.
                            if (GameUtil.withinDistance(shotX[i], shotY[i], shipX, shipY, shotHitRadius[i] + 12)) {
                                if (!CheatScreen.cheatInvincible) {
                                    setPhase(2);
                                }
                                // The shot enters its hold state and the effect is applied even
                                // under invincibility.
                                setShotState(i, 1);
                                avatar.setEffect(2048, 10);
                            }
                        }
                        break;
                    case 1:
                        if (shotAge[i] > 5) {
                            setShotState(i, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shots use frame 3 of the backdrop sheet that also holds the enemy frames.
     */
    private void drawShots() {
        for (int i = 0; i < 60; i++) {
            if (shotAlive[i]) {
                super.backdrop.drawFrameModules(GameUtil.graphics, 3, shotX[i] + offsetX, shotY[i] + offsetY);
            }
        }
    }

    /**
     * Called during the level build before the first updateShip, so the camera starts from zero
     * offsets.
     */
    private void resetOffsets() {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Called with the new ship position as from and the previous one as to, so dy is positive when
     * the ship moved up. offsetY only ever increases here: climbing from y 300 to 290 adds 10 to
     * offsetY and to progress, while falling moves nothing.
     */
    private void scrollCamera(int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        int dy;
        if ((dy = toY - fromY) > 0) {
            offsetY = offsetY + dy;
            super.progress = super.progress + dy;
        }
        // Between x 53 and 135 the horizontal offset is re-anchored to GameUtil.shipScreenX. Outside
        // that band it snaps to the fixed edge values -45 and 37, which trackShip also clamps to.
        if (fromX >= 53 && fromX <= 135) {
            offsetX = offsetX + dx;
            if (fromX + offsetX != GameUtil.shipScreenX) {
                offsetX = GameUtil.shipScreenX - fromX;
            }
        } else {
            if (fromX > 135) {
                offsetX = -45;
            } else if (fromX < 53) {
                offsetX = 37;
            }
        }
    }

    /**
     * Used only while orbiting. Eases the camera 7 pixels per frame, without overshooting, until
     * the orbited enemy sits at screen y 146. An enemy at y 400 with offsetY -240 shows at 160,
     * then 153, then is clamped to exactly 146 at offsetY -254.
     */
    private void trackShip() {
        if (enemyY[targetIndex] + offsetY < 146) {
            offsetY = offsetY + 7;
            if (enemyY[targetIndex] + offsetY > 146) {
                offsetY = 146 - enemyY[targetIndex];
            }
        } else if (enemyY[targetIndex] + offsetY > 146) {
            offsetY = offsetY - 7;
            if (enemyY[targetIndex] + offsetY < 146) {
                offsetY = 146 - enemyY[targetIndex];
            }
        }
        // An enemy at x 135 or more eases offsetX down to -45, one at 53 or less eases it up to
        // 37, and in between offsetX is left alone.
        if (enemyX[targetIndex] > 53) {
            if (enemyX[targetIndex] >= 135 && offsetX > -45) {
                offsetX = offsetX - 7;
                if (offsetX < -45) {
                    offsetX = -45;
                }
            }
        } else if (offsetX < 37) {
            offsetX = offsetX + 7;
            if (offsetX > 37) {
                offsetX = 37;
            }
        }
    }

    /**
     * Puts the ship in orbit phase with heading 90 around enemy index. rx and ry land in
     * targetX/targetY, which the next launch overwrites.
     */
    private void setupShip(int x, int y, int index, int rx, int ry) {
        shipX = x;
        shipY = y;
        scrollY = y - 87;
        frameCount = 0;
        phase = 0;
        heading = 90;
        targetIndex = index;
        targetX = rx;
        targetY = ry;
        travelled = 0;
        avatar.applyState(128);
        avatar.setMode(16);
        avatar.setShowTrail(false);
        avatar.reset();
        avatar.loadSprites();
    }

    /**
     * Only phase 0 reacts, so input during flight, hit or loss is ignored.
     */
    private void handleIdleInput() {
        switch (phase) {
            case 0:
                // The fire key or the 5 key launches the ship out of its orbit.
                if (GameUtil.keyCode == -5 || GameUtil.keyCode == Canvas.KEY_NUM5) {
                    setPhase(1);
                    GameUtil.playSound(687, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scores climbing, with newY being shipY / 3. During the level build (state 1000) it only
     * records the start. Afterwards only a drop below scrollY pays: from 100 to 94 the delta is 6
     * and scaledOffset gets 3, and scrollY moves to 94, so the same height is never paid twice.
     */
    private void scrollView(int newY) {
        if (screenId == 1000) {
            scrollY = newY;
        } else {
            int delta;
            if ((delta = scrollY - newY) > 0) {
                super.points = scaledOffset(super.points, delta / 2);
                scrollY = newY;
            }
        }
    }

    /**
     * Advances the ship one frame according to its phase, then syncs the avatar and scoring. Phase
     * 1 covers straight flight (inFlight false) and the capture spiral (inFlight true).
     */
    private void updateShip() {
        int direction;
        frameCount++;
        switch (phase) {
            case 1:
                prevShipX = shipX;
                prevShipY = shipY;
                // For the first eight flight frames the sprite angle swings by 2: up when
                // launchHeading is below 8 or above 23, otherwise down, wrapping within 0..30.
                if (swingTimer < 16) {
                    if (launchHeading < 8 || launchHeading > 23) {
                        swingAngle = swingAngle + 2;
                        swingTimer = swingTimer + 2;
                        if (swingAngle > 30) {
                            swingAngle = 0;
                        }
                    } else {
                        swingAngle = swingAngle - 2;
                        swingTimer = swingTimer + 2;
                        if (swingAngle < 0) {
                            swingAngle = 30;
                        }
                    }
                }
                avatar.applyAngle(swingAngle);
                if (!inFlight) {
                    direction = 0;
                    // Speed is power / 5 and the drain is half of that, both taken before
                    // draining: power 75 moves 15 and drops to 68, then moves 13 and drops to 62,
                    // then 12 and 56. Once power / 5 is under 2 (power below 10), the drain is
                    // 100, forcing power negative so the next frame takes the out-of-power branch.
                    if (power > 0) {
                        int step;
                        if ((step = power / 5) / 2 != 0) {
                            addPower(-step / 2);
                        } else {
                            addPower(-100);
                        }
                        spawnFlash(shipX, shipY);
                        travelled = travelled + step;
                        shipX = GameUtil.projectX(targetX, heading, 12 + travelled);
                        shipY = GameUtil.projectY(targetY, heading, 12 + travelled);
                    } else {
                        setPhase(3);
                        avatar.setEffect(4096, 10);
                    }
                    // Scans slots in order and catches the lowest-numbered live, non-dying enemy
                    // nearer than the square root of 4529, about 67 pixels. Capture is blocked for
                    // the first two flight frames; no index check excludes lastTarget, so only
                    // that delay and the distance let the ship leave it.
                    int k = 0;
                    // Catch the first living enemy close enough to the ship.
                    while (k < 60) {
                        if (enemyAlive[k] && enemyState[k] == 0 && frameCount > 2) {
                            int dx = shipX - enemyX[k];
                            int dy = shipY - enemyY[k];
                            int distSq;
                            if ((distSq = dx * dx + dy * dy) < 4529) {
                                targetIndex = k;
                                heading = GameUtil.angleTo(enemyX[k], enemyY[k], shipX, shipY);
                                int previousAngle = GameUtil.angleTo(enemyX[k], enemyY[k], prevShipX, prevShipY);
                                // The spiral turns at twice the angle swept in the last frame, in
                                // the direction the ship was already passing the enemy.
                                curveOffset = (heading - previousAngle) * 2;
                                curveRadius = GameUtil.isqrt(distSq);
                                targetX = enemyX[k];
                                targetY = enemyY[k];
                                inFlight = true;
                                break;
                            }
                        }
                        k++;
                    }
                } else {
                    direction = 0;
                    // Sharp spirals (curveOffset beyond 30 per frame) shrink the distance by power
                    // / 10, but by at least 2; gentle ones shrink it by power / 5, for example 10
                    // per frame at power 50. Power is not drained during the spiral, and with
                    // power under 5 a gentle spiral does not close in.
                    if (Math.abs(curveOffset) > 30) {
                        int step;
                        if ((step = power / 10) < 2) {
                            step = 2;
                        }
                        curveRadius = curveRadius - step;
                    } else {
                        curveRadius = curveRadius - power / 5;
                    }
                    heading = GameUtil.wrapAngle(heading + curveOffset);
                    shipX = GameUtil.projectX(enemyX[targetIndex], heading, curveRadius);
                    shipY = GameUtil.projectY(enemyY[targetIndex], heading, curveRadius);
                    int dx = shipX - enemyX[targetIndex];
                    int dy = shipY - enemyY[targetIndex];
                    int distSq = dx * dx + dy * dy;
                    // The landing test compares squared distances: an enemy of radius 21 gives
                    // reach 33 and reachSq 1089.
                    int reach = enemyRadius[targetIndex] + 12;
                    int reachSq = reach * reach;
                    // Reaching the orbit radius (enemy radius + 12) snaps the ship onto the orbit,
                    // hands the orbit speed over, and arms the enemy's spark countdown at this
                    // heading.
                    if (distSq <= reachSq) {
                        GameUtil.orbitSpeed = enemySpeed[targetIndex];
                        heading = GameUtil.angleTo(enemyX[targetIndex], enemyY[targetIndex], shipX, shipY);
                        shipX = GameUtil.projectX(enemyX[targetIndex], heading, enemyRadius[targetIndex] + 12);
                        shipY = GameUtil.projectY(enemyY[targetIndex], heading, enemyRadius[targetIndex] + 12);
                        targetX = enemyX[targetIndex];
                        targetY = enemyY[targetIndex];
                        setPhase(0);
                        enemyLastHeading[targetIndex] = heading;
                        enemyHeading[targetIndex] = heading;
                        enemyArmed[targetIndex] = true;
                        // The level ends when a landing happens with the camera beyond
                        // -playfieldBase - 100, where playfieldBase by then holds the base after
                        // the last loaded segment.
                        if (-playfieldBase - 100 < offsetY) {
                            setState(1005);
                        }
                    }
                    // Drifting more than 4000 squared units beyond the reach drops the capture.
                    // Straight flight resumes next frame from targetX/targetY, which now hold that
                    // enemy's centre.
                    if (distSq > reachSq + 4000) {
                        inFlight = false;
                    }
                }
                // The camera follows before the bounds test, so the bottom check uses the updated
                // offsetY.
                scrollCamera(shipX, shipY, prevShipX, prevShipY);
                // Leaving x -25..213, or falling 10 pixels past the bottom of the screen, loses
                // the ship.
                if (shipX < -25 || shipX > 213 || shipY + offsetY > GameUtil.screenHeight + 10) {
                    setPhase(3);
                    avatar.setEffect(4096, 10);
                }
                if (!bonusAwarded && power < 33) {
                    bonusAwarded = true;
                }
                break;
            case 2:
            case 3:
                // After five frames, a ship still on screen goes to state 1008 to play the effect
                // there; one off screen goes straight to results in 1002.
                if (frameCount > 5) {
                    avatar.resetAndUpdate(shipX, shipY);
                    int wreckX = avatar.posX + offsetX;
                    int wreckY = avatar.posY + offsetY - 5;
                    if (wreckX <= GameUtil.screenWidth && wreckX >= 0 && wreckY <= GameUtil.screenHeight && wreckY >= 0) {
                        setState(1008);
                    } else {
                        setState(1002);
                    }
                }
                break;
            case 0:
                prevShipX = shipX;
                prevShipY = shipY;
                // The sign of the orbit step comes from swingAngle alone: in 8..23 heading grows
                // by |enemySpeed|, otherwise it falls by it, whichever way the enemy spins. With
                // speed -4 and swingAngle 10, direction is -1 and heading gains 4.
                if (swingAngle >= 8 && swingAngle <= 23) {
                    if (enemySpeed[targetIndex] < 0) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                } else if (enemySpeed[targetIndex] > 0) {
                    direction = -1;
                } else {
                    direction = 1;
                }
                heading = GameUtil.addAngle(heading, enemySpeed[targetIndex] * direction);
                shipX = GameUtil.projectX(enemyX[targetIndex], heading, enemyRadius[targetIndex] + 12);
                shipY = GameUtil.projectY(enemyY[targetIndex], heading, enemyRadius[targetIndex] + 12);
                trackShip();
                spinAngle = 0;
                // spinAngle is the heading turned half a circle: 90 gives 270, 270 gives 90, and
                // 180 gives 360 because the test is strictly greater.
                if (heading + 180 > 360) {
                    spinAngle = 180 - (360 - heading);
                } else {
                    spinAngle = heading + 180;
                }
                spinRate = 32;
                // 360 / 32 is 11 in integer division, so this is spinAngle / 12 + 1, a frame from
                // 1 to 31: heading 90 gives spinAngle 270 and launchHeading 23.
                launchHeading = Math.abs(spinAngle / Math.abs(360 / spinRate + 1)) + 1;
                if (enemySpeed[targetIndex] * direction < 0) {
                    avatar.setMode(16);
                } else {
                    avatar.setMode(1);
                }
                avatar.setAngleAndUpdate(launchHeading, shipX, shipY);
                break;
            default:
                break;
        }
        // Runs in every phase, so the avatar follows the ship even while hit or lost.
        avatar.resetAndUpdate(shipX, shipY);
        scrollView(shipY / 3);
    }

    /**
     * Resets frameCount so each phase's timers count from its start.
     */
    private void setPhase(int newPhase) {
        phase = newPhase;
        frameCount = 0;
        switch (phase) {
            case 0:
                return;
            // Launch sets full power and turns heading by GameUtil.turnStep. The current position
            // becomes the straight-flight centre, and targetIndex becomes -1 so no enemy counts as
            // orbited until capture; the enemy just left is kept in lastTarget.
            case 1:
                power = 75;
                heading = GameUtil.wrapAngle(heading + GameUtil.turnStep);
                targetX = shipX;
                targetY = shipY;
                travelled = 0;
                lastTarget = targetIndex;
                targetIndex = -1;
                inFlight = false;
                bonusAwarded = false;
                swingAngle = launchHeading;
                swingTimer = 0;
                // The quadrant of heading picks mode 16 or 1, and the check after it then swaps
                // the mode between 1 and 16 based on getMode.
                switch (heading / 90) {
                    case 0:
                        avatar.setMode(16);
                        break;
                    case 1:
                        avatar.setMode(1);
                        break;
                    case 2:
                        avatar.setMode(16);
                        break;
                    case 3:
                        avatar.setMode(1);
                        break;
                    default:
                        break;
                }
                if (avatar.getMode() == 1) {
                    avatar.setMode(16);
                } else {
                    avatar.setMode(1);
                }
                return;
            // Hit and loss each play their own sound; neither changes the ship's position.
            case 2:
                GameUtil.playSound(693, false);
                return;
            case 3:
                GameUtil.playSound(692, false);
                return;
            default:
                return;
        }
    }

    /**
     * In state 1008 the effect animation plays over the ship's last position, along with the
     * ship's label. Otherwise the animation is shown only once it is at its end, and the ship
     * until then.
     */
    private void drawForeground() {
        if (screenId == 1008) {
            effectSprite.drawAnim(GameUtil.graphics, 4, avatar.posX + offsetX, avatar.posY + offsetY - 5);
            effectSprite.advanceAnim(4);
            avatar.paintLabel(GameUtil.graphics, -offsetX, -offsetY);
            return;
        }
        if (effectSprite.isAnimAtEnd(4)) {
            effectSprite.drawAnim(GameUtil.graphics, 4, avatar.posX + offsetX, avatar.posY + offsetY - 5);
        } else {
            avatar.paint(GameUtil.graphics, -offsetX, -offsetY);
        }
    }

    /**
     * Sixty enemy slots, reallocated at each level build so all enemies from an earlier level are
     * dropped.
     */
    private void allocateEnemies() {
        enemyAlive = new boolean[60];
        enemyX = new int[60];
        enemyY = new int[60];
        enemyHeading = new int[60];
        enemyRadius = new int[60];
        enemySpeed = new int[60];
        enemySparkCountdown = new int[60];
        enemyLastHeading = new int[60];
        enemyArmed = new boolean[60];
        enemyAge = new int[60];
        enemyState = new int[60];
        enemyDirection = new int[60];
        enemyStep = new int[60];
        enemyRange = new int[60];
        enemyAxis = new int[60];
        enemyOrigin = new int[60];
    }

    /**
     * Dying restarts backdrop animation 0, which is shared: every dying enemy draws the same
     * sequence, and a new death restarts it for all of them.
     */
    private void setEnemyState(int index, int state) {
        enemyState[index] = state;
        enemyAge[index] = 0;
        if (state == 1) {
            super.backdrop.setAnimSequence(0, 0, true);
        }
    }

    /**
     * loadLevelData spawns types 1 to 3 as fixed enemies and 10 to 15 as patrolling ones; the
     * groups here set size, and the same groups pick the ring radius.
     */
    private static int enemySizeFor(int type) {
        // Map an enemy type to its collision radius.
        switch (type) {
            case 1:
            case 10:
            case 13:
                return 29;
            case 2:
            case 11:
            case 14:
                return 21;
            case 3:
            case 12:
            case 15:
                return 15;
            default:
                return -1;
        }
    }

    /**
     * Fills the first free slot and returns it, or returns -1 when all 60 are used. loadLevelData
     * passes an entry's w, h, dx and dy as speed, sparkCountdown, count and angleStep. The ring is
     * spawned after the centre is set, since shot positions are projected from it.
     */
    private int spawnEnemy(int type, int x, int y, int speed, int sparkCountdown, int count, int angleStep) {
        int size = enemySizeFor(type);
        int slot = -1;
        // Find a vacant enemy slot.
        for (int i = 0; i < 60; i++) {
            if (!enemyAlive[i]) {
                enemyAlive[i] = true;
                enemyState[i] = 0;
                enemyX[i] = x;
                enemyY[i] = y;
                enemyRadius[i] = size;
                enemySpeed[i] = speed;
                enemySparkCountdown[i] = sparkCountdown;
                enemyHeading[i] = 90;
                enemyStep[i] = 0;
                enemyLastHeading[i] = -1;
                enemyArmed[i] = false;
                if (count != 0) {
                    spawnShotRing(type, i, count, angleStep);
                }
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Works like spawnEnemy, but range and delta set up a bounce: types up to 12 patrol along x
     * and higher types along y, and the sign of delta picks the starting direction.
     */
    private int spawnPatrolEnemy(int type, int x, int y, int speed, int sparkCountdown, int range, int delta) {
        int size = enemySizeFor(type);
        int slot = -1;
        // Find a vacant enemy slot for a patrol-bearing enemy.
        for (int i = 0; i < 60; i++) {
            if (!enemyAlive[i]) {
                enemyAlive[i] = true;
                enemyState[i] = 0;
                enemyX[i] = x;
                enemyY[i] = y;
                enemyRadius[i] = size;
                enemySpeed[i] = speed;
                enemySparkCountdown[i] = sparkCountdown;
                enemyHeading[i] = 90;
                enemyLastHeading[i] = -1;
                enemyArmed[i] = false;
                if (delta < 0) {
                    enemyDirection[i] = 0;
                } else {
                    enemyDirection[i] = 1;
                }
                enemyStep[i] = Math.abs(delta);
                enemyRange[i] = range;
                if (type <= 12) {
                    enemyAxis[i] = 0;
                    enemyOrigin[i] = enemyX[i];
                } else {
                    enemyAxis[i] = 1;
                    enemyOrigin[i] = enemyY[i];
                }
                int k = 0;
                int roll;
                // Rolls under 10 and rolls from 10 to 14 both make k nonzero and lead to the same
                // ring, with random(2) + 1 shots stepping (random(4) + 2) * 3 degrees per frame.
                if ((roll = GameUtil.random(100)) < 10) {
                    k = 1;
                } else if (roll < 15) {
                    k = 2;
                }
                if (k != 0) {
                    spawnShotRing(type, i, GameUtil.random(2) + 1, (GameUtil.random(4) + 2) * 3);
                }
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Advances the shared dying animation once per frame, then ages, turns, culls and moves each
     * live enemy.
     */
    private void updateEnemies() {
        super.backdrop.advanceAnim(0);
        for (int i = 0; i < 60; i++) {
            if (!enemyAlive[i]) {
                // Skip dead slots.
            } else {
                enemyAge[i]++;
                switch (enemyState[i]) {
                    case 0:
                        updateEnemyAngle(i);
                        // An enemy whose top edge lies more than 7 percent of the screen height
                        // below the bottom is freed: with a 320-pixel screen the limit is 342.
                        // lastTarget is exempt because restoreTarget may return the ship to it.
                        if (enemyY[i] + offsetY - enemyRadius[i] > GameUtil.screenHeight + GameUtil.screenHeight * 7 / 100 && i != lastTarget) {
                            enemyAlive[i] = false;
                        }
                        // Patrol example: with origin 100, range 30 and step 4, moving up from 128
                        // gives 132, which is clamped to 130 and turns the enemy back.
                        if (enemyStep[i] != 0) {
                            if (enemyAxis[i] == 0) {
                                if (enemyDirection[i] == 0) {
                                    enemyX[i] = enemyX[i] - enemyStep[i];
                                    if (enemyX[i] < enemyOrigin[i] - enemyRange[i]) {
                                        enemyX[i] = enemyOrigin[i] - enemyRange[i];
                                        enemyDirection[i] = 1;
                                    }
                                } else {
                                    enemyX[i] = enemyX[i] + enemyStep[i];
                                    if (enemyX[i] > enemyOrigin[i] + enemyRange[i]) {
                                        enemyX[i] = enemyOrigin[i] + enemyRange[i];
                                        enemyDirection[i] = 0;
                                    }
                                }
                            } else if (enemyDirection[i] == 0) {
                                enemyY[i] = enemyY[i] - enemyStep[i];
                                if (enemyY[i] < enemyOrigin[i] - enemyRange[i]) {
                                    enemyY[i] = enemyOrigin[i] - enemyRange[i];
                                    enemyDirection[i] = 1;
                                }
                            } else {
                                enemyY[i] = enemyY[i] + enemyStep[i];
                                if (enemyY[i] > enemyOrigin[i] + enemyRange[i]) {
                                    enemyY[i] = enemyOrigin[i] + enemyRange[i];
                                    enemyDirection[i] = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                        // The enemy dies on its seventh dying update. If the ship was orbiting or
                        // spiralling into it, the ship is hit. Freeing the slot also removes its
                        // shots and sparks on their next update.
                        if (enemyAge[i] > 6) {
                            if (i == targetIndex) {
                                setPhase(2);
                                avatar.setEffect(2048, 10);
                            }
                            enemyAlive[i] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Detects when this frame's turn carried the heading past enemyLastHeading, the angle where
     * the ship landed. Only armed enemies count.
     */
    private void updateEnemyAngle(int index) {
        int old = enemyHeading[index];
        enemyHeading[index] = GameUtil.addAngle(enemyHeading[index], enemySpeed[index]);
        if (enemyArmed[index]) {
            if (enemySpeed[index] > 0) {
                // Forward sweep.
                if (old > enemyHeading[index]) {
                    old = enemyHeading[index] - enemySpeed[index];
                }
                // Example: lastHeading 90, old 87 and new 92 put 90 inside the interval, so one
                // pass is counted.
                if (enemyLastHeading[index] > old && enemyLastHeading[index] <= enemyHeading[index]) {
                    enemySparkCountdown[index]--;
                    if (enemySparkCountdown[index] == 0) {
                        spawnSpark(enemyX[index], enemyY[index], enemyLastHeading[index], -enemySpeed[index], index);
                    }
                }
            } else {
                // Reverse sweep.
                int next = enemyHeading[index];
                // Mirror case: speed -5, old 2 and new 357 give next -3, and a pass is counted
                // when lastHeading lies in [next, old).
                if (old < enemyHeading[index]) {
                    next = old + enemySpeed[index];
                }
                if (enemyLastHeading[index] < old && enemyLastHeading[index] >= next) {
                    enemySparkCountdown[index]--;
                    if (enemySparkCountdown[index] == 0) {
                        spawnSpark(enemyX[index], enemyY[index], enemyLastHeading[index], -enemySpeed[index], index);
                    }
                }
            }
        }
    }

    /**
     * Dying enemies draw the shared backdrop animation 0, and living ones a still frame chosen by
     * size.
     */
    private void drawEnemies() {
        for (int i = 0; i < 60; i++) {
            if (enemyAlive[i]) {
                switch (enemyState[i]) {
                    case 0:
                        int index;
                        // Both steps give frame 2 for radius 15, frame 1 for 21 and frame 0 for
                        // 29; the radius -1 of an unknown type falls to frame 2.
                        if (enemyRadius[i] < 25) {
                            index = 2;
                        } else if (enemyRadius[i] < 35) {
                            index = 1;
                        } else {
                            index = 0;
                        }
                        switch (enemyRadius[i]) {
                            case 15:
                                index = 2;
                                break;
                            case 21:
                                index = 1;
                                break;
                            case 29:
                                index = 0;
                                break;
                            default:
                                break;
                        }
                        super.backdrop.drawFrameModules(GameUtil.graphics, index,
                                       enemyX[i] + offsetX, enemyY[i] + offsetY);
                        break;
                    case 1:
                        super.backdrop.drawAnim(GameUtil.graphics, 0,
                                             enemyX[i] + offsetX, enemyY[i] + offsetY);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts in the loading state, where update builds resources one step per frame.
     */
    public GameScene3(boolean keyRepeat) {
        super.keyRepeat = keyRepeat;
        setState(1007);
    }

    final void release(int mode) {
    }

    /**
     * A nonzero SaveData.pendingFlags starts at level 6 instead of 1.
     */
    final void startNewGame() {
        super.points = 0;
        if (0 == SaveData.pendingFlags) {
            levelIndex = 1;
        } else {
            levelIndex = 6;
        }
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Resumes at super.level by rebuilding that level from scratch.
     */
    final void continueGame() {
        levelIndex = super.level;
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Unlike startNewGame and continueGame, it leaves the soft keys unchanged.
     */
    final void setLevel(int newLevel) {
        levelIndex = newLevel;
        setState(1000);
    }

    /**
     * Resets ticksInState on every change, so the blink and fade timers restart with each state.
     */
    final void setState(int state) {
        screenId = state;
        ticksInState = 0;
        switch (screenId) {
            case 1000:
                scrollY = 0;
                super.carrots = 0;
                allocateEnemies();
                allocateShots();
                // initSlots must run after the enemy and shot pools are allocated. Enemy 0
                // is the start platform that setupShip places the ship on.
                initSlots(15, 12);
                allocateSparks();
                allocateFlashes();
                super.sceneLayer.initialize();
                // Set before loadLevelData, which places every entry relative to it; this is the
                // only reset, so appended levels keep stacking on from here.
                playfieldBase = 146;
                loadLevelData(levelIndex);
                setupShip(enemyX[0], enemyY[0] - enemyRadius[0] - 12, 0, enemyX[0] - 37,
                          enemyY[0] + playfieldBase);
                effectSprite.setAnimSequence(4, 4, false);
                super.bonus = 0;
                resetOffsets();
                // Runs once while screenId is still 1000, snapping the ship onto enemy 0's orbit
                // and letting scrollView record the start height without paying points.
                updateShip();
                return;
            case 1001:
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                return;
            case 1002:
                // Under the invincibility cheat the ship goes back to lastTarget's orbit, and play
                // resumes by setting screenId directly, skipping 1001's entry code; results are
                // still recorded.
                if (CheatScreen.cheatInvincible) {
                    restoreTarget();
                    screenId = 1001;
                }
                setResults(avatar, super.points, super.carrots);
                break;
            case 1005:
                // Appends the next level: the pools are not reallocated, so the new entries share
                // the same 60 slots with whatever is still alive.
                super.level++;
                loadLevelData(super.level);
                showHint();
                screenId = 1001;
                avatar.setEffect(16, 40);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the ship to the top of lastTarget's orbit, which relies on lastTarget still being
     * alive.
     */
    private void restoreTarget() {
        targetIndex = lastTarget;
        heading = 90;
        shipX = GameUtil.projectX(enemyX[targetIndex], heading, enemyRadius[targetIndex] + 12);
        shipY = GameUtil.projectY(enemyY[targetIndex], heading, enemyRadius[targetIndex] + 12);
        targetX = enemyX[targetIndex];
        targetY = enemyY[targetIndex];
        setPhase(0);
        scrollCamera(shipX, shipY, prevShipX, prevShipY);
    }

    /**
     * confirmLoaded gets the current load step and the total of 7.
     */
    final void handleKeys() {
        switch (screenId) {
            case 1001:
                handleIdleInput();
                break;
            case 1007:
                confirmLoaded(loadStep, 7);
                return;
            default:
                return;
        }
    }

    /**
     * States 1001 and 1005 fall through the switch to the play loop below; the other states return
     * inside it.
     */
    final void update() {
        ticksInState++;
        switch (screenId) {
            case 1001:
                break;
            case 1003:
                return;
            case 1005:
                super.level++;
                if (super.level > 20) {
                    super.level = 20;
                }
                loadLevelData(super.level);
                setState(1001);
                break;
            case 1007:
                // Steps 0 to 5 each create one resource, in order: marker sheet, backdrop, avatar,
                // level data, scene layer with target sheet, and effect sheet. loadStep stops at
                // 7.
                switch (loadStep) {
                    case 0:
                        currentScreen = (GameScreen3) GameView.currentScreen;
                        markerSprite = new SpriteSheet(GameUtil.loadResource(50, true));
                        break;
                    case 1:
                        super.backdrop = new SpriteSheet(GameUtil.loadResource(52, true));
                        super.backdrop.initAnims(0, 3, true);
                        break;
                    case 2:
                        avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        break;
                    case 3:
                        initLevelData();
                        break;
                    case 4:
                        super.sceneLayer = new ComponentHolder(GameUtil.graphics, 3);
                        loadTargetSheet();
                        break;
                    case 5:
                        effectSprite = new SpriteSheet(GameUtil.loadResource(36, true));
                        effectSprite.setAnimSequence(3, 3, false);
                        GameUtil.resetInput();
                        currentScreen.initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                    default:
                        break;
                }
                if (loadStep < 7) {
                    loadStep++;
                    return;
                }
                return;
            case 1008:
                // During the effect, enemies, sparks and shots keep moving but the ship does not;
                // results follow when animation 4 ends.
                updateEnemies();
                updateSparks();
                updateShots();
                avatar.animate();
                if (effectSprite.isAnimAtEnd(4)) {
                    setState(1002);
                    return;
                }
                return;
            default:
                return;
        }
        // Order matters. Enemies move before sparks copy their centres and before the ship is
        // projected onto its orbit, and an enemy death here can set the hit phase before
        // updateShip runs. Shots run last, so their hit test sees this frame's ship and phase.
        GameUtil.beginFrame();
        updateSlots();
        // Picks up a slot item within 12 pixels of the ship.
        if (tryClaimSlot(shipX, shipY, 12)) {
            avatar.setEffect(256, 3);
            GameUtil.playSound(695, false);
        }
        updateFlashes();
        updateEnemies();
        updateSparks();
        updateShip();
        updateShots();
    }

    /**
     * The draw order sets the layering: background layer, growing sparks, enemies, shots, flashes,
     * ship, slot items, circling sparks, then the HUD and scene manager on top.
     */
    final void render() {
        switch (screenId) {
            case 1001:
                super.sceneLayer.render(GameUtil.graphics, offsetX, offsetY);
                drawSparks(0);
                drawEnemies();
                drawShots();
                drawFlashes();
                drawForeground();
                paintSlots(offsetX, offsetY);
                drawSparks(1);
                drawHud(super.level, super.points);
                drawProgressBar(super.progress, super.progressGoal);
                super.sceneManager.render(GameUtil.graphics, -offsetX, -offsetY + 40);
                return;
            case 1007:
                drawLoading(loadStep, 7, SaveData.currentScreen);
                return;
            case 1008:
                super.sceneLayer.render(GameUtil.graphics, offsetX, offsetY);
                drawSparks(0);
                drawEnemies();
                drawShots();
                drawFlashes();
                paintSlots(offsetX, offsetY);
                drawSparks(1);
                // super.bonus counts frames here; drawFlash runs only when the incremented value
                // is 1, the first render after state 1000 zeroed it.
                drawFade(GameUtil.graphics, super.bonus++);
                if (super.bonus == 1) {
                    drawFlash(GameUtil.graphics);
                }
                drawForeground();
                drawHud(super.level, super.points);
                drawProgressBar(super.progress, super.progressGoal);
                super.sceneManager.render(GameUtil.graphics, -offsetX, -offsetY + 40);
                return;
            default:
                return;
        }
    }

    /**
     * Points levelData at the twenty track tables; the spacing of -100 is added to every segment
     * length when levels load.
     */
    private void initLevelData() {
        levelData = new AnimationData();
        levelData.spacing = -100;
        levelData.track1 = track1;
        levelData.track2 = track2;
        levelData.track3 = track3;
        levelData.track4 = track4;
        levelData.track5 = track5;
        levelData.track6 = track6;
        levelData.track7 = track7;
        levelData.track8 = track8;
        levelData.track9 = track9;
        levelData.track10 = track10;
        levelData.track11 = track11;
        levelData.track12 = track12;
        levelData.track13 = track13;
        levelData.track14 = track14;
        levelData.track15 = track15;
        levelData.track16 = track16;
        levelData.track17 = track17;
        levelData.track18 = track18;
        levelData.track19 = track19;
        levelData.track20 = track20;
    }

    /**
     * super.level keeps the requested number, but levels above 20 load layout 18 +
     * GameUtil.random(3). An entry's kind selects what it becomes: up to 3 a fixed enemy, 4 a slot
     * item of type 0 placed 5 pixels higher, 5 to 9 items of types 1 to 5, and 10 to 15 a
     * patrolling enemy; other kinds are skipped. x is shifted by -37 and y by playfieldBase.
     */
    private void loadLevelData(int level) {
        super.level = level;
        if (level > 20) {
            level = 18 + GameUtil.random(3);
        }
        levelData.applyTrack(level);
        super.progressGoal = 0;
        super.progress = 0;
        for (int i = 0; i < levelData.frames.length; i++) {
            for (int j = 0; j < levelData.frames[i].length; j++) {
                if (levelData.frames[i][j].kind <= 3) {
                    spawnEnemy(
                            levelData.frames[i][j].kind,
                            levelData.frames[i][j].x - 37,
                            levelData.frames[i][j].y + playfieldBase,
                            levelData.frames[i][j].w,
                            levelData.frames[i][j].h,
                            levelData.frames[i][j].dx,
                            levelData.frames[i][j].dy);
                } else if (levelData.frames[i][j].kind == 4) {
                    addSlot(
                            levelData.frames[i][j].x - 37,
                            levelData.frames[i][j].y + playfieldBase - 5,
                            0);
                } else if (levelData.frames[i][j].kind <= 9) {
                    int itemType = 0;
                    switch (levelData.frames[i][j].kind) {
                        case 5:
                            itemType = 1;
                            break;
                        case 6:
                            itemType = 2;
                            break;
                        case 7:
                            itemType = 3;
                            break;
                        case 8:
                            itemType = 4;
                            break;
                        case 9:
                            itemType = 5;
                            break;
                        default:
                            break;
                    }
                    addSlot(
                            levelData.frames[i][j].x - 37,
                            levelData.frames[i][j].y + playfieldBase,
                            itemType);
                } else if (levelData.frames[i][j].kind <= 15) {
                    spawnPatrolEnemy(
                            levelData.frames[i][j].kind,
                            levelData.frames[i][j].x - 37,
                            levelData.frames[i][j].y + playfieldBase,
                            levelData.frames[i][j].w,
                            levelData.frames[i][j].h,
                            levelData.frames[i][j].dx,
                            levelData.frames[i][j].dy);
                }
            }
            // Each segment's length, adjusted by spacing (-100), moves the base for the next
            // segment. Combo accumulates the same amount with the sign flipped.
            super.progressGoal += -levelData.frameLengths[i] + levelData.spacing;
            playfieldBase += levelData.frameLengths[i] + levelData.spacing;
        }
    }
}
