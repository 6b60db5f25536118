/*
 * Runs one vertical flight level as a state machine: setState and update move from loading (1007)
 * through setup (1000) into play (1001), level advance (1005), crash (1008) and results (1002).
 * Each play tick scrolls the view from the previous and current player positions. It then moves
 * the player in hundredths of a pixel under thrust, gravity, knock-back and item pushes, moves
 * enemies and items, and tests hits against the player's tip and body points. Enemies and slots
 * come from layout rows that loadLevel stacks from baseY, and enemies drop items into a fixed pool
 * of 30. Rendering reads the same offsets, phase and tick counters, so the drawn rope half and
 * blink frames match what update set.
 */
import javax.microedition.lcdui.Canvas;

final class FlightGame extends GameScreen3 {
    /**
     * Sprite sheet created at loading step 0; enemies, items, the player body and flame, and the
     * crash sparkles are all drawn from its frames.
     */
    SpriteSheet sheet;
    /**
     * Set when a type 3 or 4 enemy crashes the player; drawPlayer then draws jittering frames 31
     * and 32 around the tip, and resetFlight clears it.
     */
    boolean showBonus;
    /**
     * 0 when not thrusting, 1 while fire drives thrust (rope and flame are drawn); entering 2
     * resets fallTicks, makes drawPlayer blink the body and lets updateFlight end the run after 20
     * ticks.
     */
    int phase;
    // Positions in hundredths of a pixel
    int fixedX;
    int fixedY;
    /**
     * Whole-pixel copies of fixedX and fixedY, recomputed after each move; enemy knock-back,
     * scrolling and the bottom-of-screen check use these.
     */
    int posX;
    int posY;
    /**
     * Pixel position before the latest move; update passes prev and current to scrollView before
     * moving, so the view follows one tick behind the physics.
     */
    int prevX;
    int prevY;
    /**
     * Heading in degrees used to index the trig tables; resetFlight starts it at 270 and
     * updateTurn swings it between minAngle 210 and maxAngle 330.
     */
    int angle;
    /**
     * Gravity 45 is added to vel each tick up to maxVel 350, so from rest a fall reaches 3.5
     * pixels a tick on the eighth tick (7 x 45 = 315, then 360 is cut to 350).
     */
    int gravity;
    /**
     * Each fire press adds thrust 321 to power, capped at maxPower 1312; updateFlight adds
     * powerDecay -135 first each tick, so one press moves the player on two ticks (186, then 51)
     * before power is clamped to zero.
     */
    int thrust;
    int maxPower;
    int powerDecay;
    int power;
    int minAngle;
    int maxAngle;
    /**
     * Degrees per tick for updateTurn, and the divisor drawPlayer uses to turn the angle into one
     * of nine body frames.
     */
    int turnRate;
    /**
     * Zero or negative: how far the player sank below floorY on screen; scrollView must climb this
     * back before offsetY moves again.
     */
    int bounceOffset;
    /**
     * Screen row 157; a player below it while not rising sets bounceOffset.
     */
    int floorY;
    /**
     * Knock-back speed set by an enemy hit, applied along impulseAngle and reduced by impulseDecay
     * each tick until it reaches zero.
     */
    int impulse;
    int impulseDecay;
    int impulseAngle;
    /**
     * Tick counter: updateFlight increments it every flight tick and its parity picks which rope
     * half is built and drawn; in the crash state it counts ticks after the banner appears, and
     * passing 20 ends the run.
     */
    int fallTicks;
    int turnState;
    int ticks;
    /**
     * Vertical speed in hundredths per tick; a fire press while keyHeld is set, or any other key,
     * zeroes it.
     */
    int vel;
    int maxVel;
    /**
     * Sum of the scroll amounts scrollView adds straight to offsetY; amounts released from
     * bounceOffset are not included.
     */
    int scrollAccum;
    /**
     * 1 after hitting the left wall and 2 after the right: updateFlight then turns angle by twice
     * turnRate toward bounceAngle and sets it back to 0.
     */
    int bounceState;
    int bounceAngle;
    /**
     * Pixel point ropeLen hundredths from the fixed position on the angle-plus-180 side; the body
     * and flame are drawn here and the second enemy hit test uses it. Values are world pixels,
     * offsets are added when drawn.
     */
    int screenX;
    int screenY;
    /**
     * Distances in hundredths: ropeLen 1125 to the body point and tipLen 2025 from the fixed
     * position to the tip where the avatar is drawn.
     */
    int ropeLen;
    int tipLen;
    /**
     * Tip in hundredths and in pixels; item hits, slot claims and the first enemy hit test use
     * tipX and tipY.
     */
    int tipFixedX;
    int tipFixedY;
    int tipX;
    int tipY;
    /**
     * Added to world pixels to get screen pixels; only initBounds and scrollView set them.
     */
    int offsetX;
    int offsetY;
    int minX;
    int maxX;
    int minOff;
    int maxOff;
    /**
     * Loaded at loading step 4 and dropped by release; drawBanner uses its frame 1 once ended is
     * set.
     */
    SpriteSheet bannerSheet;
    /**
     * Set once the falling tip is more than 25 pixels below the screen; it stops the trail and
     * starts the banner.
     */
    boolean ended = false;
    int bannerX = 0;
    int bannerY = 0;
    /**
     * Pool size, 60, shared by every enemy array; inactive entries are reused by spawnEnemy.
     */
    int enemyCount;
    boolean[] enemyActive;
    int[] enemyX;
    int[] enemyY;
    int[] enemyType;
    int[] enemyRadius;
    int[] enemyAge;
    /**
     * 0 idle, 1 the hit reaction that drops items for types 1 and 2, and 2 and 3 the charge and
     * fire steps of type 3.
     */
    int[] enemyMode;
    /**
     * Patrol axis from the layout: 0 moves horizontally, 1 vertically; -1 or any other value
     * leaves the enemy still.
     */
    int[] enemyKind;
    int[] enemySpeed;
    int[] enemyMinPos;
    int[] enemyMaxPos;
    int[] enemyPeriod;
    boolean[] enemyDir;
    /**
     * Item pool of 30: itemBaseX and itemY are world pixels and itemScreenX/Y the same plus
     * offsets, refreshed on every move; itemType picks the hit rule and frame, itemKind the
     * motion.
     */
    boolean[] itemActive;
    int[] itemBaseX;
    int[] itemY;
    int[] itemScreenX;
    int[] itemScreenY;
    int[] itemType;
    int[] itemKind;
    int[] itemAge;
    /**
     * Two push channels filled by item hits: index 0 by type 1 items and index 1 by type 2;
     * bonusVel is added to vel each tick while it drains.
     */
    boolean[] bonusActive;
    int[] bonusTimer;
    int[] bonusVel;
    /**
     * Level loaded by setState(1000): 1 or 6 for a new game, the current level on continue, or any
     * index through setLevel.
     */
    int startLevel;
    /**
     * Position where the next layout row starts; setState(1000) resets it to 128, level advances
     * keep adding to it, and checkLevelEnd compares the view against it.
     */
    int baseY;
    /**
     * One group of four values per level, handed to frames as tracks 1 to 20 by initFrames;
     * applyTrack with the level index selects among them.
     */
    int[] level1Layouts = new int[]{105, 106, 107, 108};
    int[] level2Layouts = new int[]{109, 110, 111, 112};
    int[] level3Layouts = new int[]{113, 114, 115, 116};
    int[] level4Layouts = new int[]{117, 118, 119, 120};
    int[] level5Layouts = new int[]{121, 122, 123, 124};
    int[] level6Layouts = new int[]{125, 126, 127, 128};
    int[] level7Layouts = new int[]{129, 130, 131, 132};
    int[] level8Layouts = new int[]{133, 134, 135, 136};
    int[] level9Layouts = new int[]{137, 138, 139, 140};
    int[] level10Layouts = new int[]{141, 142, 143, 144};
    int[] level11Layouts = new int[]{145, 146, 147, 148};
    int[] level12Layouts = new int[]{149, 150, 151, 152};
    int[] level13Layouts = new int[]{153, 154, 155, 156};
    int[] level14Layouts = new int[]{157, 158, 159, 160};
    int[] level15Layouts = new int[]{161, 162, 163, 164};
    int[] level16Layouts = new int[]{165, 166, 167, 168};
    int[] level17Layouts = new int[]{169, 170, 171, 172};
    int[] level18Layouts = new int[]{173, 174, 175, 176};
    int[] level19Layouts = new int[]{177, 178, 179, 180};
    int[] level20Layouts = new int[]{181, 182, 183, 184};
    /**
     * Sixteen rope points in screen pixels, built by updateRope from the paired angle and radius
     * tables below.
     */
    int[] ropeX;
    int[] ropeY;
    int[] ropeSegAngle;
    int[] ropeSegRadius;
    /**
     * Layout data built by initFrames; after applyTrack, frames.frames holds rows of entries and
     * frames.frameLengths each row's length.
     */
    AnimationData frames;
    /**
     * fixedY at the last scored climb; starts at the floor value 15695.
     */
    int lastClimbY;
    /**
     * Screen active in GameView when loading began; its initIntro runs at loading step 5.
     */
    GameScreen3 currentScreen;

    /**
     * Must run before initRopeTables and before any updateRope, both of which write into these
     * arrays.
     */
    private void allocRope() {
        this.ropeX = new int[16];
        this.ropeY = new int[16];
        this.ropeSegAngle = new int[16];
        this.ropeSegRadius = new int[16];
    }

    /**
     * Fills eight angle and radius pairs for each half, then scales every entry by three quarters
     * with integer division, e.g. angle 190 becomes 142 and radius 18 becomes 13.
     */
    private void initRopeTables() {
        this.ropeSegAngle[0] = 190;
        this.ropeSegRadius[0] = 18;
        this.ropeSegAngle[1] = 220;
        this.ropeSegRadius[1] = 26;
        this.ropeSegAngle[2] = 200;
        this.ropeSegRadius[2] = 24;
        this.ropeSegAngle[3] = 215;
        this.ropeSegRadius[3] = 33;
        this.ropeSegAngle[4] = 350;
        this.ropeSegRadius[4] = 18;
        this.ropeSegAngle[5] = 320;
        this.ropeSegRadius[5] = 26;
        this.ropeSegAngle[6] = 340;
        this.ropeSegRadius[6] = 24;
        this.ropeSegAngle[7] = 325;
        this.ropeSegRadius[7] = 33;
        this.ropeSegAngle[8] = 194;
        this.ropeSegRadius[8] = 20;
        this.ropeSegAngle[9] = 222;
        this.ropeSegRadius[9] = 30;
        this.ropeSegAngle[10] = 202;
        this.ropeSegRadius[10] = 26;
        this.ropeSegAngle[11] = 217;
        this.ropeSegRadius[11] = 34;
        this.ropeSegAngle[12] = 346;
        this.ropeSegRadius[12] = 20;
        this.ropeSegAngle[13] = 318;
        this.ropeSegRadius[13] = 30;
        this.ropeSegAngle[14] = 338;
        this.ropeSegRadius[14] = 26;
        this.ropeSegAngle[15] = 327;
        this.ropeSegRadius[15] = 34;
        int i = 0;
        while (true) {
            if (i < this.ropeSegAngle.length) {
                this.ropeSegAngle[i] = (this.ropeSegAngle[i] * 3) / 4;
                this.ropeSegRadius[i] = (this.ropeSegRadius[i] * 3) / 4;
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Fills only the half matching fallTicks parity, odd giving entries 0 to 7 and even 8 to 15,
     * which is the half drawRope reads later in the same tick because fallTicks changes only
     * during update.
     */
    private void updateRope(int cx, int cy) {
        // Rope points are laid out relative to the reverse of the heading; ropeSegAngle is passed as
        // an angle offset and ropeSegRadius as the radius.
        int baseAngle = GameUtil.addAngle(this.angle, -202);
        int i = 0;
        int iEnd = 8;
        // Alternate between the two halves of the table every other tick
        if (this.fallTicks % 2 == 0) {
            i = 8;
            iEnd = 16;
        }
        for (int s = i; s < iEnd; s++) {
            this.ropeX[s] = GameUtil.projectX(cx, GameUtil.addAngle(this.ropeSegAngle[s], baseAngle), this.ropeSegRadius[s]);
            this.ropeY[s] = GameUtil.projectY(cy, GameUtil.addAngle(this.ropeSegAngle[s], baseAngle), this.ropeSegRadius[s]);
        }
    }

    /**
     * Joins consecutive point pairs into four segments, each drawn twice one pixel apart for a
     * two-pixel line; even fallTicks uses points 8 to 15 and odd 0 to 7.
     */
    private void drawRope() {
        GameUtil.graphics.setColor(16777215);
        int a = 0;
        int b = 4;
        if (this.fallTicks % 2 == 0) {
            a = 4;
            b = 8;
        }
        for (int i = a; i < b; i++) {
            GameUtil.graphics.drawLine(this.ropeX[i * 2], this.ropeY[i * 2], this.ropeX[(i * 2) + 1], this.ropeY[(i * 2) + 1]);
            GameUtil.graphics.drawLine(this.ropeX[i * 2] + 1, this.ropeY[i * 2], this.ropeX[(i * 2) + 1] + 1, this.ropeY[(i * 2) + 1]);
        }
    }

    /**
     * Draws a line from 12 pixels ahead of the body point along the heading to 6 pixels back from
     * the tip, in three colours with two strokes shifted a pixel; skipped once ended is set and in
     * the crash and results states.
     */
    private void drawTrail() {
        if (!this.ended && this.screenId != 1008 && this.screenId != 1002) {
            int tx = ((GameUtil.cosTable[this.angle] * 12) / 1000) + this.screenX;
            int ty = ((GameUtil.sinTable[this.angle] * 12) / 1000) + this.screenY;
            int ex = ((GameUtil.cosTable[this.angle] * -6) / 1000) + this.tipX;
            int ey = ((GameUtil.sinTable[this.angle] * -6) / 1000) + this.tipY;
            GameUtil.graphics.setColor(10315012);
            GameUtil.graphics.drawLine(this.offsetX + tx + 1, this.offsetY + ty, this.offsetX + ex + 1, this.offsetY + ey);
            GameUtil.graphics.setColor(13008384);
            GameUtil.graphics.drawLine(this.offsetX + tx, this.offsetY + ty, this.offsetX + ex, this.offsetY + ey);
            GameUtil.graphics.setColor(7686913);
            GameUtil.graphics.drawLine(this.offsetX + tx + 1, this.offsetY + ty + 1, this.offsetX + ex + 1, this.offsetY + ey + 1);
        }
    }

    /**
     * Allocates the 30-slot item pool and clears both push channels, so pushes from a previous
     * game do not carry over.
     */
    private void allocObjects() {
        this.itemActive = new boolean[30];
        this.itemBaseX = new int[30];
        this.itemY = new int[30];
        this.itemScreenX = new int[30];
        this.itemScreenY = new int[30];
        this.itemType = new int[30];
        this.itemAge = new int[30];
        this.itemKind = new int[30];
        this.bonusActive = new boolean[2];
        this.bonusTimer = new int[2];
        this.bonusVel = new int[2];
        for (int i = 0; i < 2; i++) {
            this.bonusActive[i] = false;
            this.bonusVel[i] = 0;
        }
    }

    /**
     * Takes the first free slot; when all 30 are in use the item is not created. Screen position
     * is filled at once from the current offsets, so the item can be hit or drawn before its first
     * move.
     */
    private void spawnItem(int bx, int by, int type, int kind) {
        int i = 0;
        while (true) {
            if (i < 30) {
                if (!this.itemActive[i]) {
                    this.itemActive[i] = true;
                    this.itemBaseX[i] = bx;
                    this.itemY[i] = by;
                    this.itemScreenX[i] = bx + this.offsetX;
                    this.itemScreenY[i] = by + this.offsetY;
                    this.itemType[i] = type;
                    this.itemKind[i] = kind;
                    this.itemAge[i] = 0;
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Kind 0 falls 8 pixels a tick, kind 1 moves 8 left and kind 2 8 right. Screen coordinates are
     * then rebuilt from the current offsets, and an item that fails isOnScreen with margin 30 is
     * freed.
     */
    private void moveItems() {
        for (int i = 0; i < 30; i++) {
            if (this.itemActive[i]) {
                this.itemAge[i] = this.itemAge[i] + 1;
                switch (this.itemKind[i]) {
                    case 0:
                        if (this.itemType[i] == 3) {
                            this.itemY[i] = this.itemY[i] + 8;
                            break;
                        } else {
                            this.itemY[i] = this.itemY[i] + 8;
                            break;
                        }
                    case 1:
                        this.itemBaseX[i] = this.itemBaseX[i] - 8;
                        break;
                    case 2:
                        this.itemBaseX[i] = this.itemBaseX[i] + 8;
                        break;
                }
                this.itemScreenY[i] = this.itemY[i] + this.offsetY;
                this.itemScreenX[i] = this.itemBaseX[i] + this.offsetX;
                if (!isOnScreen(this.itemScreenX[i], this.itemScreenY[i], 30)) {
                    this.itemActive[i] = false;
                }
            }
        }
    }

    /**
     * The player box is 30 by 30 around the tip, shifted 20 pixels down, in screen coordinates.
     * Type 1 items are consumed and add 660 to channel 0 up to 2000, so three quick pickups give
     * 1980 and a fourth hits the cap. Type 2 items crash the player unless invincible and add 1000
     * to channel 1 up to 3300, and stay active. Type 3 items crash within 23 pixels of the tip and
     * are removed.
     */
    private void checkItemHits() {
        for (int i = 0; i < 30; i++) {
            if (this.itemActive[i]) {
                switch (this.itemType[i]) {
                    case 1:
                        if (GameUtil.rectOverlap((this.tipX - 15) + this.offsetX, ((this.tipY - 15) + this.offsetY) + 20, 30, 30, this.itemScreenX[i] - 18, this.itemScreenY[i] - 4, 37, 8)) {
                            this.itemActive[i] = false;
                            this.bonusActive[0] = true;
                            this.bonusTimer[0] = 0;
                            this.bonusVel[0] = this.bonusVel[0] + 660;
                            if (this.bonusVel[0] > 2000) {
                                this.bonusVel[0] = 2000;
                                break;
                            }
                        }
                        break;
                    case 2:
                        if (GameUtil.rectOverlap((this.tipX - 15) + this.offsetX, ((this.tipY - 15) + this.offsetY) + 20, 30, 30, this.itemScreenX[i] - 18, this.itemScreenY[i], 37, 8)) {
                            if (!CheatScreen.cheatInvincible) {
                                setState(1008);
                            }
                            this.bonusActive[1] = true;
                            this.bonusTimer[1] = 0;
                            this.bonusVel[1] = this.bonusVel[1] + 1000;
                            if (this.bonusVel[1] > 3300) {
                                this.bonusVel[1] = 3300;
                                break;
                            }
                        }
                        break;
                    case 3:
                        if (GameUtil.withinDistance(this.tipX + this.offsetX, this.tipY + this.offsetY, this.itemScreenX[i], this.itemScreenY[i], 23)) {
                            if (!CheatScreen.cheatInvincible) {
                                setState(1008);
                            }
                            this.itemActive[i] = false;
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Types 1 and 2 alternate between two frames on odd and even age; type 3 keeps frame 16.
     */
    private void drawItems() {
        for (int i = 0; i < 30; i++) {
            if (this.itemActive[i]) {
                switch (this.itemType[i]) {
                    case 1:
                        this.sheet.drawFrameModules(GameUtil.graphics, this.itemAge[i] % 2 == 0 ? 18 : 19, this.itemScreenX[i], this.itemScreenY[i]);
                        break;
                    case 2:
                        this.sheet.drawFrameModules(GameUtil.graphics, this.itemAge[i] % 2 == 0 ? 20 : 21, this.itemScreenX[i], this.itemScreenY[i]);
                        break;
                    case 3:
                        this.sheet.drawFrameModules(GameUtil.graphics, 16, this.itemScreenX[i], this.itemScreenY[i]);
                        break;
                }
            }
        }
    }

    /**
     * Sizes every enemy array to enemyCount, so all must be allocated together before loadLevel
     * spawns into them.
     */
    private void allocEnemies() {
        this.enemyCount = 60;
        this.enemyActive = new boolean[this.enemyCount];
        this.enemyX = new int[this.enemyCount];
        this.enemyY = new int[this.enemyCount];
        this.enemyType = new int[this.enemyCount];
        this.enemyRadius = new int[this.enemyCount];
        this.enemyAge = new int[this.enemyCount];
        this.enemyMode = new int[this.enemyCount];
        this.enemyKind = new int[this.enemyCount];
        this.enemySpeed = new int[this.enemyCount];
        this.enemyMinPos = new int[this.enemyCount];
        this.enemyMaxPos = new int[this.enemyCount];
        this.enemyDir = new boolean[this.enemyCount];
        this.enemyPeriod = new int[this.enemyCount];
    }

    /**
     * Resetting age makes each mode's timers (period checks, drop cadence, the 18-tick hit
     * reaction) count from the change.
     */
    private void setEnemyState(int idx, int state) {
        this.enemyMode[idx] = state;
        this.enemyAge[idx] = 0;
    }

    /**
     * True when the vertical screen position lies within margin pixels of the visible range from 0
     * to screenHeight.
     */
    private static boolean isInRange(int top, int margin) {
        // e.g. with margin 30, tops from -30 to screenHeight + 30 are accepted.
        if (top + margin < 0) {
            return false;
        }
        return top - margin <= GameUtil.screenHeight;
    }

    /**
     * Advances sheet animations 0 to 6 once per tick, then moves and runs mode logic only for
     * active enemies within 30 pixels of the visible rows, so enemies far off screen freeze. An
     * active enemy whose screen y passes the bottom by more than its radius is retired, whether or
     * not it was updated.
     */
    private void updateEnemies() {
        this.sheet.advanceAnim(0);
        this.sheet.advanceAnim(1);
        this.sheet.advanceAnim(2);
        this.sheet.advanceAnim(3);
        this.sheet.advanceAnim(4);
        this.sheet.advanceAnim(5);
        this.sheet.advanceAnim(6);
        for (int i = 0; i < this.enemyCount; i++) {
            if (this.enemyActive[i] && isInRange(this.offsetY + this.enemyY[i], 30)) {
                this.enemyAge[i] = this.enemyAge[i] + 1;
                // Patrol steps by enemySpeed, clamps at a bound and reverses; e.g. x 100 with
                // bounds 80 to 120 and speed 15 goes 115, then 120 (clamped, turns), then 105.
                switch (this.enemyKind[i]) {
                    case 0:
                        if (this.enemyDir[i]) {
                            this.enemyX[i] = this.enemyX[i] + this.enemySpeed[i];
                            if (this.enemyX[i] > this.enemyMaxPos[i]) {
                                this.enemyX[i] = this.enemyMaxPos[i];
                                this.enemyDir[i] = false;
                                break;
                            }
                        } else {
                            this.enemyX[i] = this.enemyX[i] - this.enemySpeed[i];
                            if (this.enemyX[i] < this.enemyMinPos[i]) {
                                this.enemyX[i] = this.enemyMinPos[i];
                                this.enemyDir[i] = true;
                                break;
                            }
                        }
                        break;
                    case 1:
                        if (this.enemyDir[i]) {
                            this.enemyY[i] = this.enemyY[i] + this.enemySpeed[i];
                            if (this.enemyY[i] > this.enemyMaxPos[i]) {
                                this.enemyY[i] = this.enemyMaxPos[i];
                                this.enemyDir[i] = false;
                                break;
                            }
                        } else {
                            this.enemyY[i] = this.enemyY[i] - this.enemySpeed[i];
                            if (this.enemyY[i] < this.enemyMinPos[i]) {
                                this.enemyY[i] = this.enemyMinPos[i];
                                this.enemyDir[i] = true;
                                break;
                            }
                        }
                        break;
                }
                // Type 3 cycles: in mode 0 an age that is a multiple of enemyPeriod starts mode 2,
                // mode 2 lasts until age equals enemyPeriod, and mode 3 fires two type 3 items 20
                // pixels to each side, moving left and right, then returns to mode 0. With period
                // 10 a cycle is 21 updated ticks; enemyPeriod must be nonzero since it is a
                // modulus.
                if (this.enemyType[i] == 3) {
                    switch (this.enemyMode[i]) {
                        case 0:
                            if (this.enemyAge[i] % this.enemyPeriod[i] == 0) {
                                setEnemyState(i, 2);
                                break;
                            }
                            break;
                        case 2:
                            if (this.enemyAge[i] == this.enemyPeriod[i]) {
                                setEnemyState(i, 3);
                                break;
                            }
                            break;
                        case 3:
                            spawnItem(this.enemyX[i] - 20, this.enemyY[i], 3, 1);
                            spawnItem(this.enemyX[i] + 20, this.enemyY[i], 3, 2);
                            setEnemyState(i, 0);
                            break;
                    }
                } else {
                    // Other types act only in mode 1, entered from a hit: at ages 1, 5, 9, 13 and
                    // 17 types 1 and 2 drop a falling item of their own type below themselves, and
                    // at age 19 the enemy returns to mode 0.
                    switch (this.enemyMode[i]) {
                        case 1:
                            switch (this.enemyType[i]) {
                                case 1:
                                    if (this.enemyAge[i] % 4 == 1) {
                                        spawnItem(this.enemyX[i], this.enemyY[i] + 18, 1, 0);
                                        break;
                                    }
                                    break;
                                case 2:
                                    if (this.enemyAge[i] % 4 == 1) {
                                        spawnItem(this.enemyX[i], this.enemyY[i] + 26, 2, 0);
                                        break;
                                    }
                                    break;
                            }
                            if (this.enemyAge[i] > 18) {
                                setEnemyState(i, 0);
                                break;
                            }
                            break;
                    }
                }
            }
            if (this.enemyActive[i] && this.offsetY + this.enemyY[i] > GameUtil.screenHeight + this.enemyRadius[i]) {
                this.enemyActive[i] = false;
            }
        }
    }

    /**
     * A hit is a tip or body point within 15 plus radius (36 pixels for radius 21) of an on-screen
     * enemy, in world pixels. Power drops to two thirds in integer steps (1312 gives 874) and a
     * random knock-back starts: 1500 half the time, else 1700 or 2100, decaying 300 a tick, so
     * 1500 lasts five ticks.
     */
    private void checkEnemyHits() {
        for (int i = 0; i < this.enemyCount; i++) {
            if (this.enemyActive[i] && isOnScreen(this.offsetX + this.enemyX[i], this.offsetY + this.enemyY[i], 30) && (GameUtil.withinDistance(this.tipX, this.tipY, this.enemyX[i], this.enemyY[i], 15 + this.enemyRadius[i]) || GameUtil.withinDistance(this.screenX, this.screenY, this.enemyX[i], this.enemyY[i], 15 + this.enemyRadius[i]))) {
                this.power = (this.power / 3) * 2;
                switch (GameUtil.random(4)) {
                    case 0:
                    case 1:
                        this.impulse = 1500;
                        break;
                    case 2:
                        this.impulse = 1700;
                        break;
                    case 3:
                        this.impulse = 2100;
                        break;
                }
                this.impulseDecay = 300;
                // Only idle enemies that are not type 3 start the hit reaction, so contact during
                // a reaction does not restart it.
                if (this.enemyMode[i] == 0 && this.enemyType[i] != 3) {
                    setEnemyState(i, 1);
                }
                // Push the player out of the enemy along the line between them
                this.impulseAngle = GameUtil.angleTo(this.enemyX[i], this.enemyY[i], this.posX, this.posY);
                // Projecting in whole pixels and multiplying by 100 drops any sub-pixel part of
                // the new position.
                this.fixedX = GameUtil.projectX(this.enemyX[i], this.impulseAngle, 15 + this.enemyRadius[i]) * 100;
                this.fixedY = GameUtil.projectY(this.enemyY[i], this.impulseAngle, 15 + this.enemyRadius[i]) * 100;
                // Types 3 and 4 crash the player and show the sparkles unless invincible; other
                // types only knock back and play a sound.
                if (this.enemyType[i] == 4 || this.enemyType[i] == 3) {
                    if (!CheatScreen.cheatInvincible) {
                        this.showBonus = true;
                        setState(1008);
                    }
                } else {
                    GameUtil.playSound(680, false);
                }
                // Refreshing posX and posY here makes later enemies in this loop aim their push
                // from the moved position.
                this.posX = this.fixedX / 100;
                this.posY = this.fixedY / 100;
            }
        }
    }

    /**
     * The frame is chosen by type, with other frames for type 2 in its hit reaction and type 3
     * while charging; at ages 0, 2 and 4 of a hit reaction the sprite is drawn 6 pixels lower so
     * it shakes.
     */
    private void drawEnemies() {
        for (int i = 0; i < this.enemyCount; i++) {
            if (this.enemyActive[i] && isOnScreen(this.offsetX + this.enemyX[i], this.offsetY + this.enemyY[i], 30)) {
                int frame = 0;
                int yOff = 0;
                switch (this.enemyType[i]) {
                    case 0:
                        frame = 0;
                        break;
                    case 1:
                        frame = 1;
                        break;
                    case 2:
                        if (this.enemyMode[i] == 1) {
                            frame = 3;
                            break;
                        } else {
                            frame = 2;
                            break;
                        }
                    case 3:
                        if (this.enemyMode[i] == 2) {
                            frame = 5;
                            break;
                        } else {
                            frame = 4;
                            break;
                        }
                    case 4:
                        frame = 6;
                        break;
                }
                if (this.enemyMode[i] == 1 && this.enemyAge[i] < 5 && this.enemyAge[i] % 2 == 0) {
                    yOff = 6;
                }
                this.sheet.drawFrameModules(GameUtil.graphics, frame, this.offsetX + this.enemyX[i], this.offsetY + this.enemyY[i] + yOff, 20);
            }
        }
    }

    /**
     * Starts in the loading state; update then runs one loading step per tick.
     */
    public FlightGame(boolean keyRepeat) {
        super.keyRepeat = keyRepeat;
        setState(1007);
    }

    /**
     * Tracks 1 to 20 are the per-level layout groups; loadLevel later picks one by level index
     * with applyTrack.
     */
    private void initFrames() {
        this.frames = new AnimationData();
        // A negative spacing is added to each frame length when stacking rows, so consecutive rows
        // overlap by 32.
        this.frames.spacing = -32;
        this.frames.track1 = this.level1Layouts;
        this.frames.track2 = this.level2Layouts;
        this.frames.track3 = this.level3Layouts;
        this.frames.track4 = this.level4Layouts;
        this.frames.track5 = this.level5Layouts;
        this.frames.track6 = this.level6Layouts;
        this.frames.track7 = this.level7Layouts;
        this.frames.track8 = this.level8Layouts;
        this.frames.track9 = this.level9Layouts;
        this.frames.track10 = this.level10Layouts;
        this.frames.track11 = this.level11Layouts;
        this.frames.track12 = this.level12Layouts;
        this.frames.track13 = this.level13Layouts;
        this.frames.track14 = this.level14Layouts;
        this.frames.track15 = this.level15Layouts;
        this.frames.track16 = this.level16Layouts;
        this.frames.track17 = this.level17Layouts;
        this.frames.track18 = this.level18Layouts;
        this.frames.track19 = this.level19Layouts;
        this.frames.track20 = this.level20Layouts;
    }

    /**
     * The requested level is stored before any remap, so the HUD shows the true number while
     * layouts repeat. Entries of kinds 1 to 5 spawn enemies and kinds 7 to 12 add slots (slot type
     * kind minus 6, or 0 for kind 12) at x index minus 35 and y row.x plus baseY; other kinds are
     * ignored. baseY is not reset here, so a new level continues where the last one ended.
     */
    private void loadLevel(int index) {
        this.level = index;
        // Levels beyond 20 reuse one of the last three layouts
        if (index > 20) {
            index = 18 + GameUtil.random(3);
        }
        this.frames.applyTrack(index);
        // progressGoal and progress are reset here and progressGoal accumulates the total layout height, which
        // drawStatus uses as the progress-bar range.
        this.progressGoal = 0;
        this.progress = 0;
        for (int r = 0; r < this.frames.frames.length; r++) {
            for (int i = 0; i < this.frames.frames[r].length; i++) {
                switch (this.frames.frames[r][i].kind) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        spawnEnemy(this.frames.frames[r][i], this.baseY);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        addSlot(this.frames.frames[r][i].index - 21 - 7 - 7, this.frames.frames[r][i].x + this.baseY, (this.frames.frames[r][i].kind - 7) + 1);
                        break;
                    case 12:
                        addSlot(this.frames.frames[r][i].index - 21 - 7 - 7, this.frames.frames[r][i].x + this.baseY, 0);
                        break;
                }
            }
            this.progressGoal = this.progressGoal + this.frames.frameLengths[r] + this.frames.spacing;
            this.baseY += this.frames.frameLengths[r] + this.frames.spacing;
        }
    }

    /**
     * The type is row.kind minus one, so kinds 1..5 give types 0..4. A patrol value of -1 makes a
     * stationary enemy with no patrol bounds set.
     */
    private void spawnEnemy(FrameEntry row, int offset) {
        int type = row.kind - 1;
        int x = row.index - 21 - 7 - 7;
        int y = row.x + offset;
        int patrol = row.w;
        int range = row.h;
        int speed = row.dx;
        int period = row.dy;
        // Takes the first free of the enemyCount entries; with none free the row spawns nothing.
        for (int i = 0; i < this.enemyCount; i++) {
            if (!this.enemyActive[i]) {
                this.enemyActive[i] = true;
                this.enemyX[i] = x;
                this.enemyY[i] = y;
                this.enemyType[i] = type;
                // Every enemy gets radius 21, so the hit distance in checkEnemyHits is 36 for all
                // of them.
                this.enemyRadius[i] = 21;
                // Integer halving: a layout value of 20 gives a period of 10, and a value of 1
                // gives 0.
                this.enemyPeriod[i] = period / 2;
                this.enemyMode[i] = 0;
                this.enemyKind[i] = patrol;
                this.enemySpeed[i] = 0;
                if (this.enemyKind[i] == -1) {
                    return;
                }
                this.enemySpeed[i] = speed;
                // The sign of range sets the starting direction and its size the reach on each
                // side of the spawn point.
                if (range < 0) {
                    this.enemyDir[i] = false;
                } else {
                    this.enemyDir[i] = true;
                }
                int abs = Math.abs(range);
                // Horizontal bounds are clamped to -21 and 210, the same pixel limits as the walls
                // in updateFlight (-2100 and 21000 hundredths); vertical bounds are not clamped.
                if (this.enemyKind[i] == 0) {
                    this.enemyMinPos[i] = x - abs;
                    this.enemyMaxPos[i] = x + abs;
                    if (this.enemyMinPos[i] < -21) {
                        this.enemyMinPos[i] = -21;
                    }
                    if (this.enemyMaxPos[i] > 210) {
                        this.enemyMaxPos[i] = 210;
                        return;
                    }
                    return;
                }
                this.enemyMinPos[i] = y - abs;
                this.enemyMaxPos[i] = y + abs;
                return;
            }
        }
    }

    /**
     * Records the new state and restarts ticksInState, then runs that state's entry work; states
     * 1003, 1004 and 1006 have none.
     */
    final void setState(int state) {
        this.screenId = state;
        // ticksInState counts ticks since the last state change; drawPlayer uses it for the blink of
        // the bonus frames.
        this.ticksInState = 0;
        switch (state) {
            case 1000:
                this.carrots = 0;
                // Order matters: arrays and bounds must exist before loadLevel spawns into them,
                // and resetFlight uses the avatar before rope tables are filled.
                initSlots(20, 10);
                allocRope();
                initBounds();
                allocObjects();
                allocEnemies();
                this.sceneLayer.initialize();
                // Row 128 is where the first layout row starts; loadLevel then advances baseY past
                // the whole level.
                this.baseY = 128;
                loadLevel(this.startLevel);
                resetFlight();
                this.avatar.reset();
                initRopeTables();
                // ended and bonus are cleared so the trail, banner and crash flash work again in
                // the new run.
                this.ended = false;
                this.bonus = 0;
                return;
            case 1001:
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                return;
            case 1002:
                setResults(this.avatar, this.points, this.carrots);
                return;
            case 1003:
            case 1004:
            case 1006:
            default:
                return;
            // Level advance: the next layout is loaded after the current one without resetting the
            // player, level is capped at 99, and screenId is forced straight back to 1001 so play
            // continues within the same tick.
            case 1005:
                this.level++;
                if (99 < this.level) {
                    this.level = 99;
                }
                loadLevel(this.level);
                showHint();
                this.screenId = 1001;
                this.avatar.setEffect(16, 40);
                return;
            // Crash entry: fallTicks restarts so the crash can count to 20 again; the extra effect
            // is added only while the player is not below the bottom of the screen.
            case 1008:
                this.fallTicks = 0;
                this.avatar.setEffect(32, 20);
                if (this.posY + this.offsetY <= GameUtil.screenHeight) {
                    this.avatar.setEffect(2048, 10);
                }
                GameUtil.playSound(693, false);
                return;
        }
    }

    /**
     * Points are reset only here; a nonzero SaveData.pendingFlags starts at level 6 instead of 1.
     */
    final void startNewGame() {
        this.points = 0;
        if (0 == SaveData.pendingFlags) {
            this.startLevel = 1;
        } else {
            this.startLevel = 6;
        }
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Restarts from the current level and keeps points, since setState(1000) clears carrots and
     * bonus but not points.
     */
    final void continueGame() {
        this.startLevel = this.level;
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Like continueGame with a chosen level, but soft keys are not set.
     */
    final void setLevel(int index) {
        this.startLevel = index;
        setState(1000);
    }

    /**
     * The level ends once -offsetY drops below baseY, the end of the stacked layouts; it runs
     * first in update so the next level is loaded before anything moves this tick.
     */
    private void checkLevelEnd() {
        if (-this.offsetY < this.baseY) {
            setState(1005);
        }
    }

    /**
     * Only drops the banner sheet; mode is not used.
     */
    final void release(int mode) {
        this.bannerSheet = null;
    }

    /**
     * Puts the player on the floor at the centre column facing 270 with zero power and knock-back,
     * and sets all the flight tuning constants.
     */
    private void resetFlight() {
        this.ticks = 0;
        setPhase(0);
        this.floorY = 157;
        // The player starts at the centre column, times 100, and 15695 hundredths down, which
        // is also the floor used in updateFlight.
        this.fixedX = GameUtil.centerX * 100;
        this.fixedY = 15695;
        this.lastClimbY = 15695;
        this.posX = this.fixedX / 100;
        this.posY = this.fixedY / 100;
        this.maxAngle = 330;
        this.minAngle = 210;
        this.angle = 270;
        this.turnRate = 15;
        this.gravity = 45;
        this.maxVel = 350;
        this.power = 0;
        this.thrust = 321;
        this.maxPower = 1312;
        this.powerDecay = -135;
        this.turnState = 0;
        this.bounceState = 0;
        this.tipLen = 2025;
        this.tipFixedX = this.fixedX;
        // At angle 270 the tip is placed tipLen below the fixed point in y and the body ropeLen
        // above it.
        this.tipFixedY = this.fixedY + this.tipLen;
        this.tipX = this.tipFixedX / 100;
        this.tipY = this.tipFixedY / 100;
        this.avatar.setMode(16);
        this.avatar.resetAngleAndUpdate(this.angle, this.tipX, this.tipY);
        this.ropeLen = 1125;
        this.screenX = this.fixedX / 100;
        this.screenY = (this.fixedY - this.ropeLen) / 100;
        this.impulse = 0;
        this.showBonus = false;
        this.avatar.applyState(64);
    }

    /**
     * Fire while keyHeld is clear adds one thrust step with a sound, and once ticks passes 10
     * eases angle one degree per call toward 270. Fire while keyHeld is set, and any other key,
     * clears the input flags, ticks and vel and drops to phase 0.
     */
    private void handleKey(int key) {
        switch (key) {
            case -5:
            case Canvas.KEY_NUM5:
                if (!GameUtil.keyHeld) {
                    this.ticks++;
                    this.power += this.thrust;
                    if (this.power > this.maxPower) {
                        this.power = this.maxPower;
                    }
                    setPhase(1);
                    GameUtil.playSound(685, false);
                    // After holding for a while the angle eases back to straight up
                    if (this.ticks > 10) {
                        if (this.angle < 270) {
                            this.angle++;
                            if (this.angle > 270) {
                                this.angle = 270;
                                return;
                            }
                            return;
                        }
                        if (this.angle <= 270) {
                            return;
                        }
                        this.angle--;
                        if (this.angle < 270) {
                            this.angle = 270;
                            return;
                        }
                        return;
                    }
                    return;
                }
                GameUtil.keyHeld = false;
                GameUtil.firePressed = false;
                this.ticks = 0;
                this.vel = 0;
                setPhase(0);
                return;
            default:
                GameUtil.keyHeld = false;
                GameUtil.firePressed = false;
                this.ticks = 0;
                this.vel = 0;
                setPhase(0);
                return;
        }
    }

    /**
     * Phases 0 and 2 restart fallTicks, and 2 also applies the same crash effects as
     * setState(1008); phase 1 changes nothing else, so setting it on every thrust keeps the
     * counters running.
     */
    private void setPhase(int p) {
        this.phase = p;
        switch (this.phase) {
            case 0:
                this.fallTicks = 0;
                return;
            case 1:
            default:
                return;
            case 2:
                this.fallTicks = 0;
                this.avatar.setEffect(32, 20);
                if (this.posY + this.offsetY <= GameUtil.screenHeight) {
                    this.avatar.setEffect(2048, 10);
                    return;
                }
                return;
        }
    }

    /**
     * Crash tick: power is topped up and decayed as if thrusting and gravity applies, so the body
     * point and rope still move, but the angle is frozen and the tip stops following: it only
     * drops 8 pixels a tick.
     */
    private void updateFall() {
        this.power += this.thrust;
        if (this.power > this.maxPower) {
            this.power = this.maxPower;
        }
        setPhase(1);
        this.power += this.powerDecay;
        if (this.power < 0) {
            this.power = 0;
        } else {
            this.fixedX += ((GameUtil.cosTable[GameUtil.addAngle(this.angle, 180)] * this.power) / 1000);
            this.fixedY += ((GameUtil.sinTable[GameUtil.addAngle(this.angle, 180)] * this.power) / 1000);
        }
        this.vel += this.gravity;
        if (this.vel > this.maxVel) {
            this.vel = this.maxVel;
        }
        this.fixedY += this.vel;
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.posX = this.fixedX / 100;
        this.posY = this.fixedY / 100;
        this.screenX = ((GameUtil.cosTable[GameUtil.addAngle(this.angle, 180)] * this.ropeLen) / 1000) + this.fixedX;
        this.screenY = ((GameUtil.sinTable[GameUtil.addAngle(this.angle, 180)] * this.ropeLen) / 1000) + this.fixedY;
        this.screenX /= 100;
        this.screenY /= 100;
        updateRope(this.posX + this.offsetX, this.posY + this.offsetY);
        this.tipFixedY += 800;
        this.tipX = this.tipFixedX / 100;
        this.tipY = this.tipFixedY / 100;
        this.avatar.resetAngleAndUpdate(this.angle, this.tipX, this.tipY);
        // Once the tip is more than 25 pixels below the screen the banner appears under it and
        // then rises 5 pixels a tick; only those later ticks count, and the 21st leads to the
        // results state.
        if (this.tipY + this.offsetY > GameUtil.screenHeight + 25) {
            if (!this.ended) {
                this.ended = true;
                this.bannerX = this.tipX + this.offsetX;
                this.bannerY = GameUtil.screenHeight + 20;
            } else {
                this.bannerY -= 5;
                this.fallTicks++;
            }
        }
        if (this.fallTicks > 20) {
            setState(1002);
        }
    }

    /**
     * One play tick in this order: thrust along the reverse heading, knock-back, wall bounce,
     * gravity and item pushes, the floor and bottom checks, the body point, phase logic, and
     * finally the tip and avatar from the new angle.
     */
    private void updateFlight() {
        this.fallTicks++;
        this.power += this.powerDecay;
        if (this.power < 0) {
            this.power = 0;
        } else {
            this.fixedX += ((GameUtil.cosTable[GameUtil.addAngle(this.angle, 180)] * this.power) / 1000);
            this.fixedY += ((GameUtil.sinTable[GameUtil.addAngle(this.angle, 180)] * this.power) / 1000);
        }
        // Knock-back decays linearly, e.g. 1700 moves the player by 1700, 1400, 1100, 800, 500 and
        // 200 over six ticks.
        if (this.impulse != 0) {
            this.fixedX += ((GameUtil.cosTable[this.impulseAngle] * this.impulse) / 1000);
            this.fixedY += ((GameUtil.sinTable[this.impulseAngle] * this.impulse) / 1000);
            this.impulse -= this.impulseDecay;
            if (this.impulse < 0) {
                this.impulse = 0;
            }
        }
        // Bounce off the side walls
        if (this.fixedX < -2100) {
            this.fixedX = -2100;
            // The heading is mirrored about 270 at the left wall (540 minus angle, so 240 becomes
            // 300) and about 277.5 at the right (555 minus angle); power falls to a sixth and the
            // knock-back direction is mirrored the same way.
            this.bounceAngle = GameUtil.wrapAngle(270 - (this.angle - 270));
            this.power /= 6;
            this.bounceState = 1;
            this.impulseAngle = GameUtil.wrapAngle(270 - (this.impulseAngle - 270));
        } else if (this.fixedX > 21000) {
            this.fixedX = 21000;
            this.bounceAngle = GameUtil.wrapAngle(270 - (this.angle - 285));
            this.power /= 6;
            this.bounceState = 2;
            this.impulseAngle = GameUtil.wrapAngle(270 - (this.impulseAngle - 285));
        }
        // Turns 30 degrees a tick toward bounceAngle; when the first step already passes it, as in
        // the 240 to 300 case, angle takes bounceAngle at once.
        switch (this.bounceState) {
            case 1:
                this.angle -= this.turnRate * 2;
                if (this.angle < this.bounceAngle) {
                    this.angle = this.bounceAngle;
                    this.bounceState = 0;
                    break;
                }
                break;
            case 2:
                this.angle += this.turnRate * 2;
                if (this.angle > this.bounceAngle) {
                    this.angle = this.bounceAngle;
                    this.bounceState = 0;
                    break;
                }
                break;
        }
        // The cap applies before the pushes are added, so movement can exceed maxVel: vel 350 with
        // bonusVel[0] 660 moves 1010 hundredths, and next tick vel plus gravity is cut back to 350
        // before 620 is added.
        this.vel += this.gravity;
        if (this.vel > this.maxVel) {
            this.vel = this.maxVel;
        }
        // Each stored bonus is added to vertical speed and drains until it reaches zero: index 1 by
        // 60 per tick and index 0 by 40.
        for (int i = 0; i < 2; i++) {
            if (this.bonusActive[i]) {
                switch (i) {
                    case 1:
                        this.vel += this.bonusVel[1];
                        this.bonusVel[1] = this.bonusVel[1] - 60;
                        if (this.bonusVel[1] < 0) {
                            this.bonusVel[1] = 0;
                            this.bonusActive[1] = false;
                            break;
                        } else {
                            break;
                        }
                    case 0:
                        this.vel += this.bonusVel[0];
                        this.bonusVel[0] = this.bonusVel[0] - 40;
                        if (this.bonusVel[0] < 0) {
                            this.bonusVel[0] = 0;
                            this.bonusActive[0] = false;
                            break;
                        } else {
                            break;
                        }
                }
            }
        }
        this.fixedY += this.vel;
        // Near the start (offsetY below 22) fixedY cannot pass the floor value 15695, so the
        // player rests there.
        if (this.offsetY < 22 && this.fixedY > 15695) {
            this.fixedY = 15695;
        }
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.posX = this.fixedX / 100;
        this.posY = this.fixedY / 100;
        // Invincible play holds the player 10 pixels above the bottom, so the crash test that
        // follows cannot fire.
        if (CheatScreen.cheatInvincible && this.posY + this.offsetY > GameUtil.screenHeight - 10) {
            this.posY = (GameUtil.screenHeight - 10) - this.offsetY;
            this.fixedY = this.posY * 100;
        }
        if (this.posY + this.offsetY > GameUtil.screenHeight) {
            setState(1008);
        }
        this.screenX = ((GameUtil.cosTable[GameUtil.addAngle(this.angle, 180)] * this.ropeLen) / 1000) + this.fixedX;
        this.screenY = ((GameUtil.sinTable[GameUtil.addAngle(this.angle, 180)] * this.ropeLen) / 1000) + this.fixedY;
        this.screenX /= 100;
        this.screenY /= 100;
        // Phase 0 on the floor eases angle 20 degrees a tick back to 270, and off the floor swings
        // it with updateTurn. Phase 1 only rebuilds the rope and keeps the angle. Phase 2 swings
        // and ends the run once fallTicks passes 20.
        switch (this.phase) {
            case 0:
                if (this.offsetY <= 22 && this.fixedY == 15695) {
                    if (this.angle < 270) {
                        this.angle += 20;
                        if (this.angle > 270) {
                            this.angle = 270;
                            break;
                        }
                    } else if (this.angle > 270) {
                        this.angle -= 20;
                        if (this.angle < 270) {
                            this.angle = 270;
                            break;
                        }
                    }
                } else {
                    updateTurn();
                    break;
                }
                break;
            case 1:
                updateRope(this.posX + this.offsetX, this.posY + this.offsetY);
                break;
            case 2:
                updateTurn();
                if (this.fallTicks > 20) {
                    setState(1002);
                    break;
                }
                break;
        }
        this.tipFixedX = ((GameUtil.cosTable[this.angle] * this.tipLen) / 1000) + this.fixedX;
        this.tipFixedY = ((GameUtil.sinTable[this.angle] * this.tipLen) / 1000) + this.fixedY;
        this.tipX = this.tipFixedX / 100;
        this.tipY = this.tipFixedY / 100;
        this.avatar.resetAngleAndUpdate(this.angle, this.tipX, this.tipY);
    }

    /**
     * Swings the angle between minAngle and maxAngle; turnState 0 turns down, 1 turns up, and each
     * end flips the state and the avatar mode.
     */
    private void updateTurn() {
        switch (this.turnState) {
            case 0:
                this.angle -= this.turnRate;
                if (this.angle < this.minAngle) {
                    this.angle = this.minAngle;
                    this.turnState = 1;
                    this.avatar.setMode(16);
                    return;
                }
                return;
            case 1:
                this.angle += this.turnRate;
                if (this.angle > this.maxAngle) {
                    this.angle = this.maxAngle;
                    this.turnState = 0;
                    this.avatar.setMode(1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void initBounds() {
        this.offsetX = 0;
        this.offsetY = 0;
        // With a 176-pixel screen, minX is 52 and maxX is 137; between them the view follows the
        // player, outside it stops at the walls.
        this.minX = -21 + (GameUtil.centerX - 15);
        this.maxX = 210 - (GameUtil.centerX - 15);
        // minOff is the offset that puts maxX on the centre column, e.g. 88 minus 137 gives -49,
        // and maxOff is its mirror.
        this.minOff = -(this.maxX - GameUtil.centerX);
        this.maxOff = -this.minOff;
    }

    /**
     * Horizontally the view keeps x on the centre column while it lies between minX and maxX, and
     * holds a fixed offset beyond them. Vertically it follows only rising movement; on a tick that
     * is not rising, a player below floorY on screen sets bounceOffset to the negative overshoot,
     * recomputed rather than added, and later rises must repay it before offsetY moves.
     */
    private void scrollView(int px, int py, int x, int y) {
        int dx = px - x;
        int dy = py - y;
        if (x >= this.minX && x <= this.maxX) {
            this.offsetX += dx;
            // The horizontal view keeps the player on the centre column.
            if (x + this.offsetX != GameUtil.centerX) {
                this.offsetX = GameUtil.centerX - x;
            }
        } else if (x > this.maxX) {
            this.offsetX = this.minOff;
        } else if (x < this.minX) {
            this.offsetX = this.maxOff;
        }
        // e.g. bounceOffset -10 with rises of 4 a tick gives -6, then -2, then +2 is added to
        // offsetY and progress and the offset clears.
        if (dy > 0) {
            if (this.bounceOffset == 0) {
                this.offsetY += dy;
                this.progress += dy;
                this.scrollAccum += dy;
                return;
            }
            this.bounceOffset += dy;
            if (this.bounceOffset > 0) {
                this.offsetY += this.bounceOffset;
                this.progress += this.bounceOffset;
                this.bounceOffset = 0;
                return;
            }
            return;
        }
        if (y + this.offsetY > this.floorY) {
            this.bounceOffset = this.floorY - (y + this.offsetY);
        }
    }

    private void updateClimbScore(int y) {
        // Each full 1000 hundredths of climb updates points via scaledOffset, e.g. a climb of 2500
        // passes 2; the remainder is dropped as lastClimbY jumps to the current value.
        int diff = this.lastClimbY - y;
        // A climb of exactly 1000 does not count, and a fall leaves lastClimbY where it was, so
        // points need a climb more than 1000 past the last scored height.
        if (diff > 1000) {
            this.points = scaledOffset(this.points, diff / 1000);
            this.lastClimbY = y;
        }
    }

    /**
     * After ended, passes bonus, the crash frame count kept by render, to drawFade, then steps and
     * draws the banner animation at bannerX and bannerY.
     */
    private void drawBanner() {
        if (this.ended) {
            drawFade(GameUtil.graphics, this.bonus);
            this.bannerSheet.advanceAnim(1);
            this.bannerSheet.drawFrameModules(GameUtil.graphics, 1, this.bannerX, this.bannerY, 20);
        }
    }

    /**
     * progressGoal is the summed row heights from loadLevel, so its negation is the bar's range
     * for the progress that scrollView adds.
     */
    private void drawStatus() {
        drawHud(this.level, this.points);
        drawProgressBar(this.progress, -this.progressGoal);
    }

    /**
     * Body frame is 8 minus the turn steps from minAngle, clamped to 0..8: angle 210 gives 8, 270
     * gives 4, 330 gives 0. Phase 1 adds the animated flame frame 8 plus that value, phase 2 shows
     * the body only while Screen.blinkFrame is 0, and the rope is drawn only in phase 1, over the
     * avatar sprites and under its label.
     */
    private void drawPlayer() {
        int frame = 8 - ((this.angle - this.minAngle) / this.turnRate);
        if (frame < 0) {
            frame = 0;
        }
        if (frame > 8) {
            frame = 8;
        }
        switch (this.phase) {
            case 1:
                this.sheet.advanceAnim(8 + frame);
                this.sheet.drawFrameModules(GameUtil.graphics, 8 + frame, this.offsetX + this.screenX, this.offsetY + this.screenY);
                this.sheet.drawFrameModules(GameUtil.graphics, 22 + frame, this.offsetX + this.screenX, this.offsetY + this.screenY);
                drawTrail();
                break;
            case 2:
                if (Screen.blinkFrame == 0) {
                    this.sheet.drawFrameModules(GameUtil.graphics, 22 + frame, this.offsetX + this.screenX, this.offsetY + this.screenY);
                    drawTrail();
                    break;
                }
                break;
            default:
                this.sheet.drawFrameModules(GameUtil.graphics, 22 + frame, this.offsetX + this.screenX, this.offsetY + this.screenY);
                drawTrail();
                break;
        }
        this.avatar.paintSprites(GameUtil.graphics, -this.offsetX, -this.offsetY);
        // Sparkles swap frames 31 and 32 every two ticks and jitter by a few random pixels on each
        // frame.
        if (this.showBonus) {
            int ox1 = GameUtil.random(3);
            int ox2 = GameUtil.random(4);
            int ox3 = GameUtil.random(5);
            int oy1 = GameUtil.random(5);
            int oy2 = GameUtil.random(4);
            int oy3 = GameUtil.random(3);
            int f1 = 31;
            int f2 = 32;
            if (this.ticksInState % 4 < 2) {
                f1 = 32;
                f2 = 31;
            }
            this.sheet.drawFrameModules(GameUtil.graphics, f1, (this.tipX - 10) + this.offsetX + ox1, (this.tipY - 20) + this.offsetY + oy1);
            this.sheet.drawFrameModules(GameUtil.graphics, f2, this.tipX + 10 + this.offsetX + ox2, this.tipY + this.offsetY + oy2);
            this.sheet.drawFrameModules(GameUtil.graphics, f2, (this.tipX - 10) + this.offsetX + ox3, this.tipY + this.offsetY + oy3);
        }
        if (this.phase == 1) {
            drawRope();
        }
        this.avatar.paintLabel(GameUtil.graphics, -this.offsetX, -this.offsetY);
    }

    /**
     * Fire in play goes to handleKey unless phase is 2, and during loading calls confirmLoaded.
     * Any other key first flags keyHeld and drops to phase 0; in play handleKey then clears those
     * flags again.
     */
    final void handleKeys() {
        if (GameUtil.keyCode == Canvas.KEY_NUM5 || GameUtil.keyCode == -5) {
            if (this.screenId != 1001) {
                GameUtil.firePressed = false;
            }
            switch (this.screenId) {
                case 1001:
                    break;
                case 1007:
                    confirmLoaded(this.loadStep, 7);
                    return;
                default:
                    return;
            }
        } else {
            GameUtil.firePressed = false;
            GameUtil.keyHeld = true;
            setPhase(0);
            switch (this.screenId) {
                case 1001:
                    break;
                default:
                    return;
            }
        }
        if (this.phase != 2) {
            handleKey(GameUtil.keyCode);
        }
    }

    /**
     * ticksInState counts every tick in every state, including loading.
     */
    final void update() {
        this.ticksInState++;
        switch (this.screenId) {
            // Order: end check (which may load the next level), scroll from last tick's positions,
            // physics, climb score, enemies and items, hits against the new positions, then a slot
            // claim at the tip within radius 15.
            case 1001:
                checkLevelEnd();
                scrollView(this.prevX, this.prevY, this.posX, this.posY);
                updateFlight();
                updateClimbScore(this.fixedY);
                updateEnemies();
                moveItems();
                checkEnemyHits();
                checkItemHits();
                updateSlots();
                if (tryClaimSlot(this.tipX, this.tipY, 15)) {
                    GameUtil.playSound(695, false);
                    this.avatar.setEffect(4, 8);
                }
                this.targetSheet.advanceAnim(0);
                return;
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            default:
                return;
            case 1007:
                // Loading proceeds one step per tick
                switch (this.loadStep) {
                    case 0:
                        this.currentScreen = (GameScreen3) GameView.currentScreen;
                        this.sheet = new SpriteSheet(GameUtil.loadResource(47, true));
                        this.sheet.initAnims(0, 16, true);
                        break;
                    case 1:
                        this.avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        this.avatar.loadSprites();
                        this.avatar.applyState(64);
                        break;
                    case 2:
                        this.sceneLayer = new ComponentHolder(GameUtil.graphics, 7);
                        break;
                    case 3:
                        initFrames();
                        break;
                    case 4:
                        this.bannerSheet = new SpriteSheet(GameUtil.loadResource(36, true));
                        this.bannerSheet.setAnimSequence(1, 1, true);
                        System.gc();
                        break;
                    case 5:
                        loadTargetSheet();
                        GameUtil.resetInput();
                        this.currentScreen.initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                }
                // loadStep stops at 7, so the case 100 step never runs from this counter.
                if (this.loadStep < 7) {
                    this.loadStep++;
                    return;
                }
                return;
            // The crash state still checks for level end and updates slots while updateFall runs,
            // but enemies and items stop moving.
            case 1008:
                checkLevelEnd();
                updateFall();
                updateSlots();
                this.targetSheet.advanceAnim(0);
                return;
        }
    }

    /**
     * Draws back to front: scene layer, enemies, slots, player, items, then HUD and banner, with
     * the scene manager last and its y shifted by 60 in play. In the crash state the flash appears
     * only on the first frame, because bonus stays 0 through play and this method increments it
     * from then on.
     */
    final void render() {
        switch (this.screenId) {
            case 1001:
                // While GameView.painting is set, every frame clears the input flags, vel and
                // ticks and returns to phase 0.
                if (GameView.painting) {
                    GameUtil.keyHeld = false;
                    GameUtil.firePressed = false;
                    this.ticks = 0;
                    this.vel = 0;
                    setPhase(0);
                }
                this.sceneLayer.render(GameUtil.graphics, this.offsetX, this.offsetY);
                drawEnemies();
                paintSlots(this.offsetX, this.offsetY);
                drawPlayer();
                drawItems();
                drawStatus();
                drawBanner();
                GameUtil.graphics.setColor(16711680);
                this.sceneManager.render(GameUtil.graphics, -this.offsetX, (-this.offsetY) + 60);
                return;
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            default:
                return;
            case 1007:
                drawLoading(this.loadStep, 7, SaveData.currentScreen);
                return;
            case 1008:
                this.sceneLayer.render(GameUtil.graphics, this.offsetX, this.offsetY);
                drawEnemies();
                paintSlots(this.offsetX, this.offsetY);
                drawPlayer();
                drawItems();
                if (this.bonus == 0) {
                    drawFlash(GameUtil.graphics);
                }
                this.bonus++;
                drawBanner();
                drawStatus();
                GameUtil.graphics.setColor(16711680);
                return;
        }
    }
}
