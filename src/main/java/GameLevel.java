/*
 * Runs one playable screen where the player moves sideways at a fixed height, turning and firing
 * with a single key, while bombs fall in timed waves and enemies cross the screen. The state code
 * in screenId drives everything. Under 1007, update loads resources one step per frame. Under
 * 1001, it advances waves, the player, the enemy script, enemies, shots, bonus catching and bombs
 * in that order. Under 1008, the same world keeps moving for about 30 ticks before the results
 * state 1002. Level data comes from the waves, scripts and slotDefs tables; shots, bombs and
 * enemies live in fixed-size parallel arrays whose free entries are reused first-fit.
 */
import javax.microedition.lcdui.Canvas;

final class GameLevel extends GameScreen3
{
    /**
     * Sheet for runner enemies (types 1 and 2); drawSlots advances its animation 1 once per frame.
     */
    SpriteSheet tileSheet;
    /**
     * Horizontal speed in the same fixed-point units as fixedX (75 per pixel); movePlayer adds it
     * each tick and clamps it to plus or minus maxSpeed.
     */
    int velocityX;
    /**
     * Per-tick change of velocityX, set by loadLevel as 183 + 7 × level, so level 1 gives 190.
     */
    int accel;
    /**
     * Speed cap set by loadLevel as 513 + 22 × level; level 1 gives 535, a little over 7 pixels
     * per tick.
     */
    int maxSpeed;
    /**
     * Screen width in fixed point; fixedX wraps by this amount when it leaves 0 .. worldWidth.
     */
    int worldWidth;
    int minFixedX;
    /**
     * Player position in fixed point; screenX and screenY are these divided by 75, so the starting
     * fixedY of 13875 is pixel row 185.
     */
    int fixedX;
    int fixedY;
    int screenX;
    int screenY;
    /**
     * 0 while playing and while sinking after a death, 2 once the sinking player passes row 225;
     * in phase 2 the player is hidden and the kill animation rises instead.
     */
    int phase;
    /**
     * 2 accelerates left and 3 accelerates right; handleFire swaps between them on each shot.
     */
    int moveDir;
    int stateTicks;
    /**
     * Five shot entries held in parallel arrays sharing one index; shotState is 0 while flying and
     * 2 during the short burst before removal.
     */
    boolean[] shotActive;
    int[] shotX;
    int[] shotY;
    int[] shotVx;
    int[] shotTimer;
    int[] shotState;
    int[] shotRadius;
    /**
     * Fifteen bomb entries in parallel arrays. bombState is 0 while falling, 1 while flying back
     * up after being shot and 2 for a few ticks after landing; state 3 removes the bomb when its
     * timer reaches 2. bombType 6 marks a bonus.
     */
    boolean[] bombActive;
    int[] bombX;
    int[] bombY;
    int[] bombState;
    int[] bombTimer;
    int[] bombType;
    int[] bombFall;
    int[] bombRadius;
    int[] bombVariant;
    /**
     * Animation drawn at the player and at each bomb that ended the run, once phase is 2.
     */
    SpriteSheet killSprites;
    /**
     * Indexed like the bomb arrays: entry i is set when bomb i lands and ends the run, keeping
     * that bomb's landing point, which shiftKilled then moves upward.
     */
    boolean[] killed = new boolean[15];
    int[] killedX = new int[15];
    int[] killedY = new int[15];
    /**
     * Ticks spent in state 1008; update moves to results once it passes 30, and render uses it for
     * the fade and for the single flash at 1.
     */
    int endTicks = 0;
    /**
     * Row indices into waves chosen for the current level, played in order; waveIndex walks it and
     * waveCount is its length.
     */
    int[] waveQueue;
    int waveCount;
    int waveIndex;
    /**
     * Ticks into the current wave; reset when the wave's duration (column 3) is exceeded.
     */
    int frameCounter;
    /**
     * Row index into waves of the wave being played; currentPattern is its column 2 and
     * patternLength the size of that bombPatterns row.
     */
    int currentWave;
    int currentPattern;
    int patternLength;
    /**
     * 1-based level that state 1000 loads.
     */
    int startLevel;
    // number of waves played per level
    int[] wavesPerLevel = {3, 3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    // bomb types that a pattern may drop
    int[][] bombPatterns = {{0, 1}, {0, 1, 2, 3}, {1, 2, 3}, {1, 2, 3, 4}, {0, 1, 2, 3, 4}};
    // level, script, pattern, duration, spawn interval, fall speed, fast chance, bonus chance,
    // extra spawn count, extra spawn chances...
    int[][] waves = {{0, 0, 4, 124, 25, 2, 12, 28, 2, 25, 30}, {0, 45, 4, 124, 25, 2, 12, 28, 2, 30, 30},
            {0, 21, 4, 124, 25, 2, 12, 28, 2, 30, 30}, {1, 41, 4, 153, 22, 2, 18, 28, 2, 35, 35},
            {1, 0, 4, 153, 22, 2, 18, 28, 2, 35, 40}, {1, 43, 4, 175, 22, 2, 18, 28, 2, 35, 40},
            {2, 42, 4, 199, 20, 2, 20, 22, 3, 30, 30, 30}, {2, 1, 4, 199, 20, 2, 20, 22, 3, 30, 35, 30},
            {2, 22, 4, 199, 20, 2, 20, 22, 3, 30, 35, 30}, {3, 23, 4, 208, 19, 2, 22, 22, 3, 30, 30, 35},
            {3, 2, 4, 208, 19, 2, 22, 22, 3, 30, 35, 35}, {3, 42, 4, 227, 19, 2, 22, 22, 3, 35, 35, 30},
            {4, 42, 4, 233, 18, 2, 23, 22, 3, 35, 35, 35}, {4, 2, 4, 233, 18, 2, 23, 22, 3, 35, 35, 40},
            {4, 23, 4, 233, 18, 2, 23, 22, 3, 35, 40, 35}, {5, 1, 4, 125, 18, 3, 23, 22, 3, 35, 35, 40},
            {5, 46, 4, 143, 18, 3, 23, 22, 3, 35, 35, 40}, {5, 0, 4, 143, 18, 3, 23, 22, 3, 35, 35, 40},
            {5, 21, 4, 143, 18, 3, 23, 22, 3, 35, 35, 40}, {5, 45, 4, 143, 18, 3, 23, 22, 3, 35, 40, 35},
            {6, 2, 4, 125, 18, 3, 22, 22, 3, 35, 40, 40}, {6, 47, 4, 143, 18, 3, 22, 22, 3, 35, 40, 40},
            {6, 3, 4, 143, 18, 3, 22, 22, 3, 35, 40, 40}, {6, 48, 4, 143, 18, 3, 22, 22, 3, 35, 40, 40},
            {6, 23, 4, 143, 18, 3, 22, 22, 3, 35, 40, 40}, {7, 25, 4, 125, 18, 3, 22, 22, 3, 40, 40, 40},
            {7, 4, 4, 143, 18, 3, 22, 22, 3, 40, 40, 40}, {7, 11, 4, 143, 18, 3, 22, 22, 3, 40, 40, 40},
            {7, 48, 4, 143, 18, 3, 22, 22, 3, 40, 40, 40}, {7, 47, 4, 143, 18, 3, 22, 22, 3, 40, 40, 40},
            {8, 3, 4, 135, 17, 3, 20, 22, 3, 35, 40, 40}, {8, 24, 4, 135, 17, 3, 20, 22, 3, 35, 40, 40},
            {8, 29, 4, 135, 17, 3, 20, 22, 3, 35, 40, 40}, {8, 4, 4, 135, 17, 3, 20, 22, 3, 35, 40, 40},
            {8, 47, 4, 135, 17, 3, 20, 22, 3, 35, 40, 40}, {9, 23, 4, 135, 17, 3, 20, 22, 3, 40, 40, 40},
            {9, 46, 4, 135, 17, 3, 20, 22, 3, 40, 40, 40}, {9, 29, 4, 135, 17, 3, 20, 22, 3, 40, 40, 40},
            {9, 3, 4, 135, 17, 3, 20, 22, 3, 40, 40, 40}, {9, 31, 4, 135, 17, 3, 20, 22, 3, 40, 40, 40},
            {10, 11, 4, 132, 19, 3, 18, 22, 4, 30, 30, 30, 30}, {10, 30, 4, 132, 19, 3, 18, 22, 4, 30, 30, 30, 30},
            {10, 46, 4, 132, 19, 3, 18, 22, 4, 30, 30, 30, 30}, {10, 3, 4, 132, 19, 3, 18, 22, 4, 30, 30, 30, 30},
            {10, 31, 4, 132, 19, 3, 18, 22, 4, 30, 30, 30, 30}, {11, 31, 4, 132, 19, 4, 18, 22, 4, 30, 30, 33, 30},
            {11, 44, 4, 132, 19, 4, 18, 22, 4, 30, 33, 30, 30}, {11, 12, 4, 132, 19, 4, 18, 22, 4, 30, 33, 30, 30},
            {11, 30, 4, 132, 19, 4, 18, 22, 4, 30, 33, 30, 30}, {11, 28, 4, 132, 19, 4, 18, 22, 4, 30, 33, 30, 30},
            {12, 21, 4, 125, 18, 4, 18, 22, 4, 30, 30, 30, 35}, {12, 24, 4, 143, 18, 4, 18, 22, 4, 30, 30, 35, 30},
            {12, 13, 4, 143, 18, 4, 18, 22, 4, 30, 35, 30, 30}, {12, 48, 4, 143, 18, 4, 18, 22, 4, 30, 30, 30, 35},
            {12, 46, 4, 143, 18, 4, 18, 22, 4, 30, 35, 30, 30}, {13, 15, 4, 125, 18, 4, 18, 22, 4, 30, 30, 35, 35},
            {13, 23, 4, 143, 18, 4, 18, 22, 4, 30, 30, 35, 35}, {13, 28, 4, 143, 18, 4, 18, 22, 4, 30, 30, 35, 35},
            {13, 30, 4, 143, 18, 4, 18, 22, 4, 30, 30, 35, 35}, {13, 34, 4, 143, 18, 4, 18, 22, 4, 35, 35, 30, 30},
            {14, 31, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 30}, {14, 13, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 30},
            {14, 49, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 30}, {14, 11, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 30},
            {14, 36, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 30}, {15, 28, 4, 135, 17, 4, 20, 22, 4, 30, 35, 30, 30},
            {15, 45, 4, 135, 17, 4, 20, 22, 4, 35, 30, 30, 30}, {15, 33, 4, 135, 17, 4, 20, 22, 4, 30, 30, 30, 35},
            {15, 18, 4, 135, 17, 4, 20, 22, 4, 30, 35, 30, 30}, {15, 36, 4, 135, 17, 4, 20, 22, 4, 30, 35, 30, 30},
            {16, 23, 4, 125, 18, 5, 20, 22, 4, 25, 25, 25, 30}, {16, 27, 4, 143, 18, 5, 20, 22, 4, 25, 25, 25, 30},
            {16, 17, 4, 143, 18, 5, 20, 22, 4, 25, 25, 25, 30}, {16, 49, 4, 143, 18, 5, 20, 22, 4, 25, 25, 25, 30},
            {16, 36, 4, 143, 18, 5, 20, 22, 4, 25, 25, 25, 30}, {17, 38, 4, 135, 17, 5, 17, 22, 4, 25, 30, 27, 30},
            {17, 1, 4, 135, 17, 5, 17, 22, 4, 25, 30, 27, 30}, {17, 14, 4, 135, 17, 5, 17, 22, 4, 25, 30, 27, 30},
            {17, 7, 4, 135, 17, 5, 17, 22, 4, 25, 30, 27, 30}, {17, 25, 4, 135, 17, 5, 17, 22, 4, 25, 30, 27, 30},
            {18, 49, 4, 169, 17, 5, 17, 22, 4, 30, 30, 30, 30}, {18, 19, 4, 169, 17, 5, 17, 22, 4, 30, 30, 30, 30},
            {18, 46, 4, 169, 17, 5, 17, 22, 4, 30, 30, 30, 30}, {18, 39, 4, 169, 17, 5, 17, 22, 4, 30, 30, 30, 30},
            {18, 40, 4, 169, 17, 5, 17, 22, 4, 30, 30, 30, 30}, {19, 50, 4, 169, 17, 5, 18, 22, 4, 35, 35, 30, 30},
            {19, 38, 4, 169, 17, 5, 18, 22, 4, 35, 35, 30, 30}, {19, 49, 4, 169, 17, 5, 18, 22, 4, 35, 35, 30, 30},
            {19, 29, 4, 169, 17, 5, 18, 22, 4, 35, 35, 30, 30}, {19, 17, 4, 169, 17, 5, 18, 22, 4, 35, 35, 30, 30}};
    // pairs of (delay in frames, slot definition to spawn)
    int[][] scripts = {{30000, 0}, {70, 0}, {90, 1}, {60, 0, 30, 1}, {60, 2, 30, 3}, {50, 4}, {60, 5}, {60, 6}, {50, 7},
            {55, 8}, {55, 9}, {45, 2, 20, 3}, {45, 4, 20, 5}, {45, 6, 20, 5}, {45, 7, 20, 4}, {40, 2, 20, 7},
            {40, 3, 20, 6}, {40, 4, 10, 3}, {40, 5, 20, 2}, {45, 9, 35, 2}, {50, 10, 25, 13}, {55, 13, 25, 20},
            {40, 10, 7, 13}, {45, 10, 5, 17}, {45, 16, 10, 21}, {50, 21, 5, 10}, {55, 22, 30, 13}, {45, 31, 20, 36},
            {40, 37, 10, 22}, {20, 31, 15, 12}, {20, 16, 20, 19, 25, 20}, {20, 11, 25, 20, 30, 17},
            {30, 32, 30, 39, 25, 22}, {25, 23, 15, 36, 30, 29}, {40, 14, 20, 26, 25, 37}, {45, 25, 15, 39, 20, 12},
            {20, 27, 15, 22, 20, 32}, {20, 18, 20, 34, 25, 37}, {40, 2, 15, 31, 10, 22, 25, 6},
            {30, 4, 20, 27, 15, 7, 25, 36}, {45, 8, 5, 24, 10, 3, 20, 13}, {45, 10, 7, 12, 7, 20},
            {50, 21, 3, 13, 5, 10}, {50, 16, 8, 12, 9, 21}, {50, 13, 6, 18, 8, 20, 10, 15},
            {50, 17, 7, 12, 8, 20, 5, 11}, {35, 16, 8, 18, 7, 20, 5, 13}, {55, 14, 9, 20, 15, 31},
            {60, 33, 15, 14, 8, 16}, {45, 36, 15, 28, 20, 19, 8, 21}, {50, 32, 9, 27, 8, 16, 12, 39}};
    // type, direction, then either (threshold, speed) pairs or (y, step)
    int[][] slotDefs = {{0, 0, 8, 2}, {0, 1, 168, 3}, {0, 0, 17, 3}, {0, 1, 161, 3}, {0, 0, 33, 4, 7, 8},
            {0, 1, 153, 4, 172, 8}, {0, 0, 30, 3, 60, 6, 1, 9}, {0, 1, 157, 3, 127, 6, 179, 9},
            {0, 0, 15, 3, 33, 6, 52, 8, 75, 9, 1, 12}, {0, 1, 172, 3, 150, 6, 127, 8, 105, 9, 179, 12}, {2, 1, 120, 6},
            {2, 0, 120, 6}, {2, 1, 150, 6}, {2, 0, 150, 6}, {2, 1, 170, 6}, {2, 0, 170, 6}, {2, 1, 120, 8},
            {2, 0, 120, 8}, {2, 1, 150, 8}, {2, 0, 150, 8}, {2, 1, 170, 8}, {2, 0, 170, 8}, {1, 1, 120, 5},
            {1, 0, 120, 5}, {1, 1, 150, 5}, {1, 0, 150, 5}, {1, 1, 170, 5}, {1, 0, 170, 5}, {1, 1, 120, 7},
            {1, 0, 120, 7}, {1, 1, 150, 7}, {1, 0, 150, 7}, {1, 1, 170, 7}, {1, 0, 170, 7}, {1, 1, 120, 9},
            {1, 0, 120, 9}, {1, 1, 150, 9}, {1, 0, 150, 9}, {1, 1, 170, 9}, {1, 0, 170, 9}};
    /**
     * Enemy spawning script state: scriptId selects a row of scripts, scriptStep the current
     * (delay, slot definition) pair and scriptTick counts toward that pair's delay.
     */
    boolean scriptActive;
    int scriptTick;
    int scriptId;
    int scriptLength;
    int scriptStep;
    /**
     * Five enemy slots in parallel arrays. slotType 0 is a flyer that follows threshold segments;
     * types 1 and 2 are runners moving straight across at a fixed row. slotDir 0 enters from the
     * left and 1 from the right.
     */
    boolean[] slotInUse;
    int[] slotType;
    int[] slotState;
    int[] slotPosX;
    int[] slotPosY;
    int[] slotTimer;
    int[] slotStepSize;
    int[] slotDir;
    int[] slotSegments;
    int[] slotSegIndex;
    /**
     * Per-slot copies of a flyer's segment targets (x values) and speeds, taken from the slotDefs
     * pairs after the first two columns.
     */
    int[][] slotThresholds;
    int[][] slotSpeeds;
    int[] slotDefIndex;
    /**
     * Set by every movePlayer call and cleared by drawPlayer, so the exhaust lines show only on
     * frames after the player was moved.
     */
    boolean drawExhaust = false;
    /**
     * Its sign flips on each exhaust draw, which alternately lengthens and shortens the exhaust
     * lines by 2 pixels.
     */
    int exhaustJitter = 2;
    SpriteSheet actorSprites;
    SpriteSheet shadowSprites;
    /**
     * Screen taken from GameView.currentScreen at loading step 0; loading step 6 starts its intro.
     */
    GameScreen3 currentScreen;

    /**
     * Starts a script from its first pair. scriptLength counts pairs, so a row of 4 numbers gives
     * 2 spawns. Calling it again replaces any script still running, which is how each new wave
     * cuts off the previous one.
     */
    private void startScript(int script)
    {
        scriptActive = true;
        scriptTick = 0;
        scriptId = script;
        scriptStep = 0;
        scriptLength = scripts[scriptId].length / 2;
    }

    /**
     * Counts ticks toward the current pair's delay; when the delay is reached it spawns that
     * pair's slot definition and restarts the count, so each delay is measured from the previous
     * spawn. Script 3 {60, 0, 30, 1} spawns definition 0 on tick 60 and definition 1 thirty ticks
     * later. Script 0 waits 30000 ticks, far longer than any wave's duration column.
     */
    private void updateScript()
    {
        if(scriptActive)
        {
            scriptTick++;
            if(scriptTick >= scripts[scriptId][(scriptStep * 2)])
            {
                spawnSlot(scripts[scriptId][(scriptStep * 2) + 1]);
                scriptTick = 0;
                scriptStep++;
                // After the last pair the step is held on it and the script stops; nothing reads
                // scriptStep again until the next startScript.
                if(scriptStep >= scriptLength)
                {
                    scriptStep = scriptLength - 1;
                    scriptActive = false;
                }
            }
        }
    }

    /**
     * Allocates empty arrays for the five enemy slots; state 1000 calls it, so a restarted game
     * begins with no enemies.
     */
    private void initSlots()
    {
        slotInUse = new boolean[5];
        slotType = new int[5];
        slotState = new int[5];
        slotPosX = new int[5];
        slotPosY = new int[5];
        slotTimer = new int[5];
        slotDir = new int[5];
        slotSegments = new int[5];
        slotSegIndex = new int[5];
        slotThresholds = new int[5][];
        slotSpeeds = new int[5][];
        slotStepSize = new int[5];
        slotDefIndex = new int[5];
    }

    /**
     * Fills the first free slot from a row of slotDefs; with all five slots busy the spawn is
     * dropped. Enemies start just off the side given by column 1: 7 pixels out for flyers and 9
     * for runners.
     */
    private void spawnSlot(int def)
    {
        for(int slot = 0; slot < 5; slot++)
        {
            if(!slotInUse[slot])
            {
                slotInUse[slot] = true;
                slotDir[slot] = slotDefs[def][1];
                slotType[slot] = slotDefs[def][0];
                switch(slotType[slot])
                {
                    // Flyers start in state 2, a 15-tick warning drawn at row 155, and only then
                    // begin moving from row 125.
                    case 0:
                        slotState[slot] = 2;
                        slotPosY[slot] = 125;
                        if(slotDir[slot] == 0)
                        {
                            slotPosX[slot] = -7;
                        }
                        else
                        {
                            slotPosX[slot] = GameUtil.screenWidth + 7;
                        }
                        slotTimer[slot] = 0;
                        // Each segment is a (target x, speed) pair. {0, 0, 33, 4, 7, 8} gives two
                        // segments: right to x 33 at 4 per tick, then back left to x 7 at 8 per
                        // tick.
                        slotSegments[slot] = (slotDefs[def].length - 2) / 2;
                        slotSegIndex[slot] = 0;
                        slotThresholds[slot] = new int[slotSegments[slot]];
                        slotSpeeds[slot] = new int[slotSegments[slot]];
                        slotDefIndex[slot] = def;
                        for(int k = 0; k < slotSegments[slot]; k++)
                        {
                            try
                            {
                                slotThresholds[slot][k] = slotDefs[def][2 + k * 2];
                                slotSpeeds[slot][k] = slotDefs[def][2 + k * 2 + 1];
                            }
                            catch(Exception e) {}
                        }
                        break;
                    // Runners take their row from column 2 and their per-tick step from column 3;
                    // types 1 and 2 are placed the same way.
                    case 1:
                    case 2:
                        slotState[slot] = 0;
                        slotPosY[slot] = slotDefs[def][2];
                        if(slotDefs[def][0] == 1)
                        {
                            if(slotDir[slot] == 0)
                            {
                                slotPosX[slot] = -9;
                            }
                            else
                            {
                                slotPosX[slot] = GameUtil.screenWidth + 9;
                            }
                        }
                        else
                        if(slotDir[slot] == 0)
                        {
                            slotPosX[slot] = -9;
                        }
                        else
                        {
                            slotPosX[slot] = GameUtil.screenWidth + 9;
                        }
                        slotStepSize[slot] = slotDefs[def][3];
                        slotDefIndex[slot] = def;
                        slotTimer[slot] = 0;
                        break;
                    default:
                        break;
                }
                // Stops after the first free slot, so one definition fills exactly one slot.
                break;
            }
        }
    }

    /**
     * Changes a slot's state and restarts its timer, which the flyer warning state counts.
     */
    private void setSlotState(int slot, int state)
    {
        slotTimer[slot] = 0;
        slotState[slot] = state;
    }

    /**
     * Sends each live slot to the flyer or runner update according to its type.
     */
    private void moveSlots()
    {
        for(int i = 0; i < 5; i++)
        {
            if(slotInUse[i])
            {
                switch(slotType[i])
                {
                    case 0:
                        updateFlyer(i);
                        break;
                    case 1:
                    case 2:
                        updateRunner(i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Advances one flyer. Outside its warning state, and while the player is not already dying,
     * contact within 19 pixels of the player plays a sound and ends the run unless the
     * invincibility cheat is on.
     */
    private void updateFlyer(int i)
    {
        if(screenId != 1008 && 2 != slotState[i])
        {
            if(GameUtil.withinDistance(slotPosX[i], slotPosY[i], screenX, screenY, 19))
            {
                GameUtil.playSound(681, false);
                if(!CheatScreen.cheatInvincible)
                {
                    setState(1008);
                }
            }
        }
        slotTimer[i]++;
        switch(slotState[i])
        {
            // State 0 sinks by speed + 2 per tick while moving x toward the current segment's
            // target. Reaching or passing the target moves to the next segment, and after the last
            // one the flyer switches to state 1. Definition 0 {0, 0, 8, 2} starts at x -7, reaches
            // 9 after 8 ticks and leaves state 0 with y at 125 + 8 × 4 = 157.
            case 0:
                slotPosY[i] += slotSpeeds[i][slotSegIndex[i]] + 2;
                if(slotPosX[i] < slotThresholds[i][slotSegIndex[i]])
                {
                    slotPosX[i] += slotSpeeds[i][slotSegIndex[i]];
                    if(slotPosX[i] >= slotThresholds[i][slotSegIndex[i]])
                    {
                        slotSegIndex[i]++;
                        if(slotSegIndex[i] > slotSegments[i] - 1)
                        {
                            slotSegIndex[i] = slotSegments[i] - 1;
                            slotState[i] = 1;
                        }
                    }
                }
                else
                if(slotPosX[i] > slotThresholds[i][slotSegIndex[i]])
                {
                    slotPosX[i] -= slotSpeeds[i][slotSegIndex[i]];
                    if(slotPosX[i] <= slotThresholds[i][slotSegIndex[i]])
                    {
                        slotSegIndex[i]++;
                        if(slotSegIndex[i] > slotSegments[i] - 1)
                        {
                            slotSegIndex[i] = slotSegments[i] - 1;
                            slotState[i] = 1;
                        }
                    }
                }
                break;
            // State 1 falls faster, by speed + 4, using the last segment's speed. It drifts right
            // when on the left half of the screen and left otherwise, and the slot is freed once y
            // is more than 14 below the bottom edge.
            case 1:
                slotPosY[i] += slotSpeeds[i][slotSegIndex[i]] + 4;
                if(GameUtil.screenWidth - slotPosX[i] > slotPosX[i])
                {
                    slotPosX[i] += slotSpeeds[i][slotSegIndex[i]];
                    if(slotPosY[i] > 14 + GameUtil.screenHeight)
                    {
                        slotInUse[i] = false;
                    }
                }
                else
                {
                    slotPosX[i] -= slotSpeeds[i][slotSegIndex[i]];
                    if(slotPosY[i] > 14 + GameUtil.screenHeight)
                    {
                        slotInUse[i] = false;
                    }
                }
                break;
            // State 2 waits until the timer exceeds 14, that is 15 ticks, then starts moving.
            case 2:
                if(slotTimer[i] > 14)
                {
                    setSlotState(i, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves a runner one step toward the far side and frees it once x leaves 0 .. screenWidth.
     * Runners are not tested against the player here; they only interact with shots.
     */
    private void updateRunner(int i)
    {
        slotTimer[i]++;
        switch(slotState[i])
        {
            case 0:
                if(slotDir[i] == 0)
                {
                    slotPosX[i] += slotStepSize[i];
                    if(slotPosX[i] > GameUtil.screenWidth)
                    {
                        slotInUse[i] = false;
                    }
                }
                else
                {
                    slotPosX[i] -= slotStepSize[i];
                    if(slotPosX[i] < 0)
                    {
                        slotInUse[i] = false;
                    }
                }
                // Any flying shot within its radius plus 9 bursts. A type 2 runner is removed by
                // the hit while a type 1 runner stays. Because moveSlots runs before updateShots,
                // a shot burst here is not tested against bombs in the same tick.
                for(int shot = 0; shot < 5; shot++)
                {
                    if(shotActive[shot])
                    {
                        switch(shotState[shot])
                        {
                            case 0:
                                if(GameUtil.withinDistance(slotPosX[i], slotPosY[i], shotX[shot], shotY[shot], shotRadius[shot] + 9))
                                {
                                    setShotState(shot, 2);
                                    if(slotType[i] == 2)
                                    {
                                        slotInUse[i] = false;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws each live slot. Flyers in the warning state blink between sprite frames 5 and 6 on the
     * parity of ticksInState, at their entry side. Moving flyers use backdrop animation 0 on the
     * left half and 1 on the right, advancing that animation once for each flyer drawn.
     */
    private void drawSlots()
    {
        tileSheet.advanceAnim(1);
        for(int i = 0; i < 5; i++)
        {
            if(slotInUse[i])
            {
                switch(slotType[i])
                {
                    case 0:
                        switch(slotState[i])
                        {
                            case 2:
                                int x;
                                if(slotDir[i] == 0)
                                {
                                    x = 15;
                                }
                                else
                                {
                                    x = GameUtil.screenWidth - 15;
                                }
                                if(ticksInState % 2 == 0)
                                {
                                    actorSprites.drawFrameModules(GameUtil.graphics, 5, x, 155);
                                    break;
                                }
                                actorSprites.drawFrameModules(GameUtil.graphics, 6, x, 155);
                                break;
                            default:
                                if(slotPosX[i] <= GameUtil.centerX)
                                {
                                    super.backdrop.advanceAnim(0);
                                    super.backdrop.drawAnim(GameUtil.graphics, 0, slotPosX[i], slotPosY[i]);
                                    break;
                                }
                                super.backdrop.advanceAnim(1);
                                super.backdrop.drawAnim(GameUtil.graphics, 1, slotPosX[i], slotPosY[i]);
                                break;
                        }
                        break;
                    // Runners of both types use tileSheet animation 1; the fifth argument is 1 for
                    // those entering from the left and 0 for those from the right.
                    case 1:
                        if(slotDir[i] == 0)
                        {
                            tileSheet.drawAnim(GameUtil.graphics, 1, slotPosX[i], slotPosY[i], 1, 0, 0);
                        }
                        else
                        {
                            tileSheet.drawAnim(GameUtil.graphics, 1, slotPosX[i], slotPosY[i], 0, 0, 0);
                        }
                        break;
                    case 2:
                        if(slotDir[i] == 0)
                        {
                            tileSheet.drawAnim(GameUtil.graphics, 1, slotPosX[i], slotPosY[i], 1, 0, 0);
                        }
                        else
                        {
                            tileSheet.drawAnim(GameUtil.graphics, 1, slotPosX[i], slotPosY[i], 0, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts a bomb in the first free of the 15 entries, 20 pixels above the top, with x equal to
     * 5 plus GameUtil.random(screenWidth - 10); with all entries busy nothing spawns. The type
     * comes from the wave's pattern, and then the bonus chance (column 7) may turn it into type 6.
     * Fall speed is column 5 plus GameUtil.random(2), plus another 2 when the fast chance (column
     * 6) succeeds.
     */
    private void spawnBomb()
    {
        for(int i = 0; i < 15; i++)
        {
            if(!bombActive[i])
            {
                bombActive[i] = true;
                bombType[i] = bombPatterns[currentPattern][GameUtil.random(patternLength)];
                bombX[i] = GameUtil.random(GameUtil.screenWidth - 10) + 5;
                bombY[i] = -20;
                if(GameUtil.chance(waves[currentWave][7]))
                {
                    bombType[i] = 6;
                }
                if(GameUtil.chance(waves[currentWave][6]))
                {
                    bombFall[i] = waves[currentWave][5] + (GameUtil.random(2) + 2);
                }
                else
                {
                    bombFall[i] = waves[currentWave][5] + GameUtil.random(2);
                }
                bombTimer[i] = 0;
                bombState[i] = 0;
                // Radius 12 is used both for shot hits and for bonus catching.
                bombRadius[i] = 12;
                bombVariant[i] = GameUtil.random(2);
                break;
            }
        }
    }

    /**
     * Sets up a 1-based level. It stores the level in level for the HUD and derives acceleration
     * and top speed. It then gathers the waves rows whose column 0 equals level - 1 and lets
     * pickSubset order them. Levels above 20 reuse the tables of 18 plus GameUtil.random(3), while
     * level keeps the true number. Level 1 takes rows 0, 1 and 2 and sets accel 190 and maxSpeed
     * 535.
     */
    private void loadLevel(int level)
    {
        this.level = level;
        if(level > 20)
        {
            level = 18 + GameUtil.random(3);
        }
        accel = 183 + level * 7;
        maxSpeed = 513 + level * 22;
        // From here level is a 0-based row key for waves and an index into wavesPerLevel, so it
        // must fall within 0..19.
        level--;
        // No level has more than 10 rows in waves; a level with no rows would make waveQueue
        // empty and fail on waveQueue[0].
        int[] found = new int[10];
        for(int i = 0; i < 10; i++)
        {
            found[i] = -1;
        }
        int count = 0;
        for(int i = 0; i < waves.length; i++)
        {
            if(level == waves[i][0])
            {
                found[count] = i;
                count++;
            }
        }
        waveQueue = new int[count];
        for(int i = 0; i < count; i++)
        {
            waveQueue[i] = found[i];
        }
        // Each wavesPerLevel entry equals the number of rows its level has, so the queue holds
        // every row of the level, with the first and last kept at the ends and the middle ones
        // shuffled.
        waveQueue = pickSubset(waveQueue, wavesPerLevel[level], waveQueue[0], waveQueue[count - 1]);
        progressGoal = 0;
        progress = 0;
        // difficulty counts every frame of the level; a hit copies it into progress.
        difficulty = 0;
        // progressGoal is the summed duration of all chosen waves, which drawProgressBar compares with
        // progress.
        for(int i = 0; i < waveQueue.length; i++)
        {
            progressGoal += waves[waveQueue[i]][3];
        }
        // Starts the first wave at once, including its enemy script.
        waveIndex = 0;
        waveCount = waveQueue.length;
        frameCounter = 0;
        currentWave = waveQueue[waveIndex];
        currentPattern = waves[currentWave][2];
        patternLength = bombPatterns[currentPattern].length;
        startScript(waves[currentWave][1]);
    }

    /**
     * Spawns bombs on frames where frameCounter modulo the wave's interval (column 4) is 1, so an
     * interval of 25 fires on frames 1, 26, 51 and so on. Each such frame spawns one bomb and then
     * tries column 8 extra bombs, with chances read from column 9 onward. Row 0 makes two extra
     * tries, at chances 25 and 30.
     */
    private void updateWaves()
    {
        frameCounter++;
        difficulty++;
        if(frameCounter % waves[currentWave][4] == 1)
        {
            spawnBomb();
            for(int i = 0; i < waves[currentWave][8]; i++)
            {
                if(GameUtil.chance(waves[currentWave][9 + i]))
                {
                    spawnBomb();
                }
            }
        }
        // A wave ends on the frame after its duration; with duration 124 that is frame 125. The
        // next row's pattern and script take over, and once the queue is used up the level is
        // finished through state 1005, unless the player is already dying.
        if(frameCounter > waves[currentWave][3])
        {
            frameCounter = 0;
            waveIndex++;
            if(waveIndex < waveCount)
            {
                currentWave = waveQueue[waveIndex];
                currentPattern = waves[currentWave][2];
                patternLength = bombPatterns[currentPattern].length;
                startScript(waves[currentWave][1]);
            }
            if(waveIndex == waveCount && screenId != 1008)
            {
                setState(1005);
            }
        }
    }

    // keeps first and last, fills the rest with distinct random picks from source
    private static int[] pickSubset(int[] source, int targetSize, int first, int last)
    {
        // targetSize is capped at the source length. Unfilled entries hold -1, which no row index
        // equals, so a pick is accepted only when it differs from every value already placed. The
        // loop fills indices 1 .. targetSize - 2 and needs targetSize of at least 3 to end. For
        // rows 15..19 and size 5 it returns 15, then 16, 17 and 18 in random order, then 19.
        int sourceLength = source.length;
        if(targetSize > sourceLength)
        {
            targetSize = sourceLength;
        }
        int[] result = new int[targetSize];
        for(int i = 0; i < targetSize; i++)
        {
            result[i] = -1;
        }
        result[0] = first;
        result[targetSize - 1] = last;
        int filled = 1;
        do
        {
            int differing = 0;
            int pick = GameUtil.random(sourceLength);
            for(int i = 0; i < targetSize; i++)
            {
                if(result[i] != source[pick])
                {
                    differing++;
                }
            }
            if(differing == targetSize)
            {
                result[filled] = source[pick];
                filled++;
            }
        }
        while(filled != targetSize - 1);
        return result;
    }

    /**
     * Allocates fresh bomb arrays and clears the kill records and endTicks, so state 1000 starts
     * with no bombs and no pending death animation.
     */
    private void initBombs()
    {
        bombActive = new boolean[15];
        bombX = new int[15];
        bombY = new int[15];
        bombState = new int[15];
        bombTimer = new int[15];
        bombType = new int[15];
        bombFall = new int[15];
        bombRadius = new int[15];
        bombVariant = new int[15];
        endTicks = 0;
        for(int i = 0; i < 15; i++)
        {
            killed[i] = false;
        }
    }

    /**
     * Changing state restarts the bomb's timer, which states 2 and 3 count.
     */
    private void setBombState(int bomb, int state)
    {
        bombState[bomb] = state;
        bombTimer[bomb] = 0;
    }

    /**
     * Advances each active bomb by one tick according to its state.
     */
    private void updateBombs()
    {
        for(int i = 0; i < 15; i++)
        {
            if(bombActive[i])
            {
                bombTimer[i]++;
                switch(bombState[i])
                {
                    // Falling bombs stop at row 235 and switch to the landed state.
                    case 0:
                        bombY[i] += bombFall[i];
                        if(bombY[i] > 235)
                        {
                            bombY[i] = 235;
                            setBombState(i, 2);
                        }
                        break;
                    // A shot bomb flies back up 3 pixels per tick faster than it fell and is
                    // removed once it is above row -20.
                    case 1:
                        bombY[i] -= bombFall[i] + 3;
                        if(bombY[i] < -20)
                        {
                            bombActive[i] = false;
                        }
                        break;
                    // A landed bomb lingers until its timer passes 2 and is then removed. At that
                    // moment a non-bonus bomb ends the run, unless the cheat is on, and records
                    // its index and position for drawKilled; this also happens during state 1008,
                    // adding another kill mark. A bonus bomb that lands just vanishes.
                    case 2:
                        if(bombTimer[i] > 2)
                        {
                            bombActive[i] = false;
                            if(bombType[i] != 6)
                            {
                                if(!CheatScreen.cheatInvincible)
                                {
                                    killed[i] = true;
                                    killedX[i] = bombX[i];
                                    killedY[i] = bombY[i];
                                    setState(1008);
                                }
                            }
                        }
                        break;
                    case 3:
                        if(bombTimer[i] == 2)
                        {
                            bombActive[i] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Picks a sprite from state and type. Falling and landed bombs use frame 14 for types 0, 2 and
     * 4, frame 15 for types 1 and 3, and drawTarget for bonuses. A shot bomb draws frame 2 with a
     * shadow frame, or for a bonus the target 1 pixel to the right.
     */
    private void drawBombs()
    {
        for(int i = 0; i < 15; i++)
        {
            if(bombActive[i])
            {
                switch(bombState[i])
                {
                    case 0:
                    case 2:
                        switch(bombType[i])
                        {
                            case 0:
                                actorSprites.drawFrameModules(GameUtil.graphics, 14, bombX[i], bombY[i]);
                                break;
                            case 1:
                            case 3:
                                actorSprites.drawFrameModules(GameUtil.graphics, 15, bombX[i], bombY[i]);
                                break;
                            case 2:
                            case 4:
                                actorSprites.drawFrameModules(GameUtil.graphics, 14, bombX[i], bombY[i]);
                                break;
                            case 6:
                                drawTarget(bombX[i], bombY[i]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        actorSprites.drawFrameModules(GameUtil.graphics, 2, bombX[i], bombY[i]);
                        if(bombType[i] != 6)
                        {
                            shadowSprites.drawFrameModules(GameUtil.graphics, 0, bombX[i], bombY[i] - 1);
                        }
                        else
                        {
                            drawTarget(bombX[i] + 1, bombY[i]);
                        }
                        break;
                    case 3:
                        if(bombTimer[i] != 0)
                        {
                            actorSprites.drawFrameModules(GameUtil.graphics, 4, bombX[i], bombY[i]);
                        }
                        else
                        {
                            actorSprites.drawFrameModules(GameUtil.graphics, 2, bombX[i], bombY[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Allocates empty arrays for the five shots.
     */
    private void initShots()
    {
        shotActive = new boolean[5];
        shotX = new int[5];
        shotY = new int[5];
        shotVx = new int[5];
        shotTimer = new int[5];
        shotState = new int[5];
        shotRadius = new int[5];
    }

    /**
     * Restarts the shot timer, which the burst state and drawShots use to choose frames.
     */
    private void setShotState(int shot, int state)
    {
        shotState[shot] = state;
        shotTimer[shot] = 0;
    }

    /**
     * Places a shot in the first free of the five entries, with a starting radius of 8; when all
     * are busy the shot is not fired. timer is the starting shotTimer, letting a caller delay the
     * radius growth and sprite change that depend on it.
     */
    private void fireShot(int x, int y, int vx, int timer)
    {
        for(int i = 0; i < 5; i++)
        {
            if(!shotActive[i])
            {
                shotActive[i] = true;
                shotX[i] = x;
                shotY[i] = y;
                shotVx[i] = vx;
                shotTimer[i] = timer;
                shotRadius[i] = 8;
                shotState[i] = 0;
                break;
            }
        }
    }

    /**
     * Lets the player collect a bonus bomb by touching it. The test point is 9 left of and 11
     * above the player position, and the reach is 9 plus the bomb's radius, 21 pixels for a radius
     * of 12. Any active bonus counts, whether falling, rising or landed. A catch adds
     * carrotsPerHit() carrots, queues a label with index -1 at the bomb and sets two avatar
     * effects.
     */
    final void catchBonuses()
    {
        for(int i = 0; i < 15; i++)
        {
            if(bombType[i] == 6)
            {
                if(bombActive[i])
                {
                    if(GameUtil.withinDistance(screenX - 9, screenY - 11, bombX[i], bombY[i], 9 + bombRadius[i]))
                    {
                        GameUtil.playSound(695, false);
                        bombActive[i] = false;
                        carrots += carrotsPerHit();
                        sceneManager.enqueue(-1, bombX[i], bombY[i] + 5);
                        avatar.setEffect(256, 8);
                        avatar.setEffect(4, 5);
                    }
                }
            }
        }
    }

    /**
     * Moves flying shots up 7 pixels per tick with a sideways drift that wraps around the screen
     * edges and shrinks by 1 per tick toward 0. A shot fired with vx 9 drifts 9 + 8 + … + 1 = 45
     * pixels before going straight. A burst lasts until the timer passes 2.
     */
    private void updateShots()
    {
        for(int i = 0; i < 5; i++)
        {
            if(shotActive[i])
            {
                shotTimer[i]++;
                switch(shotState[i])
                {
                    case 0:
                        shotX[i] += shotVx[i];
                        if(shotX[i] > GameUtil.screenWidth)
                        {
                            shotX[i] -= GameUtil.screenWidth;
                        }
                        else
                        if(shotX[i] < 0)
                        {
                            shotX[i] += GameUtil.screenWidth;
                        }
                        if(shotVx[i] > 0)
                        {
                            shotVx[i]--;
                        }
                        else
                        if(shotVx[i] < 0)
                        {
                            shotVx[i]++;
                        }
                        shotY[i] -= 7;
                        // The radius grows from 8 to 12 when the timer reaches 2: after 2 ticks
                        // for a shot started at 0, and after 4 for one started at -2.
                        if(shotTimer[i] == 2)
                        {
                            shotRadius[i] = 12;
                        }
                        // From row 180 a shot needs 18 ticks to get above 60 (180 - 7 × 18 = 54);
                        // from row 160 it needs 15.
                        if(shotY[i] < 60)
                        {
                            setShotState(i, 2);
                        }
                        // Only falling bombs can be hit. The test distance is the two radii
                        // summed, 20 before the shot grows and 24 after.
                        for(int bomb = 0; bomb < 15; bomb++)
                        {
                            if(bombActive[bomb])
                            {
                                if(bombState[bomb] == 0)
                                {
                                    if(GameUtil.withinDistance(shotX[i], shotY[i], bombX[bomb], bombY[bomb], shotRadius[i] + bombRadius[bomb]))
                                    {
                                        GameUtil.playSound(682, false);
                                        // The shot is removed at once rather than bursting, and
                                        // the break below ends the bomb loop because the shot is
                                        // gone.
                                        shotActive[i] = false;
                                        setBombState(bomb, 1);
                                        // progress records the frame count of the level at the
                                        // latest hit and is shown against progressGoal in the progress
                                        // bar.
                                        progress = difficulty;
                                        // While dying, the bomb is still sent back up but no
                                        // points or carrots are awarded.
                                        if(screenId != 1008)
                                        {
                                            if(bombType[bomb] == 6)
                                            {
                                                GameUtil.playSound(695, false);
                                                int gained = carrotsPerHit();
                                                carrots += gained;
                                                // The floating score label is only queued when the
                                                // carrots gained exceed 1, with index gained - 2.
                                                if(gained > 1)
                                                {
                                                    sceneManager.enqueue(gained - 2, bombX[bomb], bombY[bomb]);
                                                }
                                                avatar.setEffect(256, 8);
                                                avatar.setEffect(4, 5);
                                            }
                                            else
                                            {
                                                points = scaledOffset(points, 10);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if(shotTimer[i] > 2)
                        {
                            shotActive[i] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A flying shot shows frame 1 until its timer reaches 1 and frame 0 after that. A bursting
     * shot shows frame 2 plus its timer, counting up to 4 before the shot is removed.
     */
    private void drawShots()
    {
        for(int i = 0; i < 5; i++)
        {
            if(shotActive[i])
            {
                GameUtil.graphics.setColor(11184895);
                switch(shotState[i])
                {
                    case 0:
                        if(shotTimer[i] < 1)
                        {
                            actorSprites.drawFrameModules(GameUtil.graphics, 1, shotX[i], shotY[i]);
                        }
                        else
                        {
                            actorSprites.drawFrameModules(GameUtil.graphics, 0, shotX[i], shotY[i]);
                        }
                        break;
                    case 2:
                        actorSprites.drawFrameModules(GameUtil.graphics, 2 + shotTimer[i], shotX[i], shotY[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // positions are kept in fixed point, scaled by 75
    private void initGame()
    {
        // Puts the player at the horizontal centre with zero speed at row 185, heading left
        // (moveDir 2), in phase 0.
        velocityX = 0;
        fixedX = GameUtil.centerX * 75;
        fixedY = 13875;
        screenX = fixedX / 75;
        screenY = fixedY / 75;
        worldWidth = GameUtil.screenWidth * 75;
        minFixedX = 0;
        avatar.reset();
        setPhase(0);
        moveDir = 2;
        avatar.resetAndUpdate(screenX, screenY);
        avatar.setShowTrail(false);
        avatar.setShowParticles(true);
    }

    /**
     * Restarts stateTicks; entering phase 0 also sets the avatar's period to 8 and its mode to 1.
     */
    private void setPhase(int newPhase)
    {
        stateTicks = 0;
        phase = newPhase;
        switch(newPhase)
        {
            case 0:
                avatar.setPeriod(8);
                avatar.setMode(1);
                break;
            default:
                break;
        }
    }

    /**
     * Fires a pair of shots and reverses the player's heading. The shot x is fixedX plus
     * GameUtil.aimOffset, divided by 75. Both shots drift toward the side of the old heading, so
     * from heading 2 they get vx -3 and -9. The lower shot starts 5 above the player with timer
     * -2, and the upper one 25 above with timer 0.
     */
    private void handleFire()
    {
        int aimPos = fixedX + GameUtil.aimOffset;
        int x = aimPos / 75;
        switch(moveDir)
        {
            case 2:
                moveDir = 3;
                fireShot(x, screenY - 5, -3, -2);
                fireShot(x, screenY - 25, -9, 0);
                break;
            case 3:
                moveDir = 2;
                fireShot(x, screenY - 5, 3, -2);
                fireShot(x, screenY - 25, 9, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per tick in states 1001 and 1008, and every path ends by moving the avatar to
     * screenX, screenY.
     */
    private void movePlayer()
    {
        drawExhaust = true;
        stateTicks++;
        switch(phase)
        {
            case 0:
                // While dying in phase 0, the player sinks 450 fixed units, 6 pixels, per tick.
                // From row 185 it passes 225 after 7 ticks (185 + 42 = 227) and moves to phase 2.
                if(screenId == 1008)
                {
                    fixedY += 450;
                    screenY = fixedY / 75;
                    if(screenY > 225)
                    {
                        setPhase(2);
                    }
                    break;
                }
                // Heading 2 pushes velocity left and heading 3 pushes it right, each clamped at
                // maxSpeed. At level 1 (accel 190, maxSpeed 535), a right turn from full left
                // speed goes -535, -345, -155, 35, 225, 415, 535.
                switch(moveDir)
                {
                    case 2:
                        velocityX -= accel;
                        if(velocityX <= -maxSpeed)
                        {
                            velocityX = -maxSpeed;
                        }
                        avatar.setMode(1);
                        break;
                    case 3:
                        velocityX += accel;
                        if(velocityX >= maxSpeed)
                        {
                            velocityX = maxSpeed;
                        }
                        avatar.setMode(16);
                        break;
                    default:
                        break;
                }
                GameUtil.playerVelocity = velocityX;
                fixedX += velocityX;
                // Keeps fixedX within 0 .. worldWidth so the player wraps around the screen
                // sides.
                if(fixedX < minFixedX)
                {
                    fixedX += worldWidth;
                }
                else
                if(fixedX > worldWidth)
                {
                    fixedX -= worldWidth;
                }
                screenX = fixedX / 75;
                screenY = fixedY / 75;
                break;
            // Phase 2 moves screenY up 5 per tick without touching fixedY, keeping pace with the
            // kill marks that shiftKilled moves.
            case 2:
                screenY -= 5;
                break;
            default:
                break;
        }
        avatar.resetAndUpdate(screenX, screenY);
    }

    /**
     * Draws nothing in phase 2. Otherwise, when the player has moved since the last draw, four
     * exhaust lines are drawn above a point 12 left of and 35 above the player position, and then
     * the avatar is painted.
     */
    private void drawPlayer()
    {
        if(phase != 2)
        {
            if(drawExhaust)
            {
                int left = screenX - 12;
                int top = screenY - 35;
                // Any long taken modulo 1 is 0, so the sign flips on every exhaust draw.
                if(System.currentTimeMillis() % 1L == 0L)
                {
                    exhaustJitter = -exhaustJitter;
                }
                GameUtil.graphics.setColor(16053492);
                GameUtil.graphics.drawLine(left + 4, top + 4, left + 4, top - 12 - exhaustJitter);
                GameUtil.graphics.drawLine(left + 10, top, left + 10, top - 15 - exhaustJitter);
                GameUtil.graphics.drawLine(left + 15, top, left + 15, top - 12 - exhaustJitter);
                GameUtil.graphics.drawLine(left + 20, top + 4, left + 20, top - 9 - exhaustJitter);
                drawExhaust = false;
            }
            avatar.paint(GameUtil.graphics, 0, 0);
        }
    }

    /**
     * Starts in loading state 1007, which has no entry action; the resources are then created one
     * step per tick by update.
     */
    public GameLevel(boolean keyRepeat)
    {
        super.keyRepeat = keyRepeat;
        setState(1007);
    }

    /**
     * Frees every sprite sheet and the avatar and drops the scene layer; play cannot be drawn or
     * updated afterwards.
     */
    final void release(int releaseState)
    {
        shadowSprites.releaseData();
        shadowSprites = null;
        actorSprites.releaseData();
        actorSprites = null;
        super.backdrop.releaseData();
        super.backdrop = null;
        avatar.release();
        avatar = null;
        tileSheet.releaseData();
        tileSheet = null;
        killSprites.releaseData();
        killSprites = null;
        super.sceneLayer = null;
    }

    /**
     * Records the new state and runs its entry actions. 1000 resets the slots, carrots, level
     * data, player, shots and bombs in that order, then initializes the scene layer. 1005 advances
     * to the next level and drops straight into 1001 without running 1001's entry action. 1008
     * starts the death effects and sound.
     */
    final void setState(int state)
    {
        screenId = state;
        switch(screenId)
        {
            case 1000:
                initSlots();
                // Carrots are cleared here but points are not: startNewGame clears points before
                // coming here, while continueGame keeps them.
                carrots = 0;
                loadLevel(startLevel);
                initGame();
                initShots();
                initBombs();
                super.sceneLayer.initialize();
                break;
            case 1001:
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;
            case 1002:
                setResults(avatar, points, carrots);
                break;
            case 1003:
                break;
            case 1005:
                // The level is capped at 99, and loadLevel maps anything above 20 onto the later
                // tables. Shots, bombs, enemies and the player's position and speed carry over
                // into the new level, as nothing here resets them.
                level++;
                if(99 < level)
                {
                    level = 99;
                }
                loadLevel(level);
                showHint();
                screenId = 1001;
                avatar.setEffect(16, 40);
                break;
            case 1008:
                avatar.setEffect(32, 100);
                avatar.setEffect(64, 100);
                avatar.setEffect(8192, 10);
                GameUtil.playSound(693, false);
                break;
            default:
                break;
        }
    }

    /**
     * Begins at level 1, or at level 6 when SaveData.pendingFlags is non-zero, with points
     * cleared.
     */
    final void startNewGame()
    {
        points = 0;
        if(0 == SaveData.pendingFlags)
        {
            startLevel = 1;
        }
        else
        {
            startLevel = 6;
        }
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Restarts play at the level reached, keeping points but with a fresh wave queue, a reset
     * player and empty bomb, shot and enemy lists.
     */
    final void continueGame()
    {
        startLevel = level;
        setState(1000);
    }

    /**
     * Caps the start level at 20, the last level with its own rows in waves.
     */
    final void setLevel(int level)
    {
        if(level > 20)
        {
            level = 20;
        }
        startLevel = level;
        setState(1000);
    }

    /**
     * While playing, the centre key (KEY_NUM5 or code -5) fires only in phase 0, and each press
     * also turns the player. During loading, confirmLoaded receives the current step and the total
     * of 8.
     */
    final void handleKeys()
    {
        switch(screenId)
        {
            case 1001:
                if(GameUtil.keyCode == Canvas.KEY_NUM5 || GameUtil.keyCode == -5)
                {
                    if(phase == 0)
                    {
                        handleFire();
                    }
                }
                break;
            case 1007:
                confirmLoaded(loadStep, 8);
                break;
            default:
                break;
        }
    }

    /**
     * Per-tick driver. In 1001, waves spawn bombs before the player moves, enemies move before
     * shots so runner hits burst shots first, and bonuses are caught before updateBombs can remove
     * landed ones.
     */
    final void update()
    {
        GameUtil.beginFrame();
        ticksInState++;
        switch(screenId)
        {
            case 1001:
                super.sceneLayer.update();
                updateWaves();
                movePlayer();
                updateScript();
                moveSlots();
                updateShots();
                catchBonuses();
                updateBombs();
                startTargetAnim();
                break;
            case 1007:
                // One loading step runs per tick, and the counter stops at 8, which handleKeys and
                // drawLoading use as the total. Step 100 starts a new game.
                switch(loadStep)
                {
                    case 0:
                        currentScreen = (GameScreen3) GameView.currentScreen;
                        shadowSprites = new SpriteSheet(GameUtil.loadResource(64, true));
                        break;
                    case 1:
                        actorSprites = new SpriteSheet(GameUtil.loadResource(61, true));
                        actorSprites.initAnims(0, 7, true);
                        break;
                    case 2:
                        super.backdrop = new SpriteSheet(GameUtil.loadResource(63, true));
                        super.backdrop.initAnims(0, 2, true);
                        break;
                    case 3:
                        avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        avatar.loadSprites();
                        break;
                    case 4:
                        tileSheet = new SpriteSheet(GameUtil.loadResource(58, true));
                        tileSheet.initAnims(1, 1, true);
                        killSprites = new SpriteSheet(GameUtil.loadResource(36, true));
                        killSprites.setAnimSequence(1, 1, true);
                        break;
                    case 5:
                        loadTargetSheet();
                        super.sceneLayer = new ComponentHolder(GameUtil.graphics, 0);
                        break;
                    case 6:
                        GameUtil.resetInput();
                        currentScreen.initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                    default:
                        break;
                }
                if(loadStep < 8)
                {
                    loadStep++;
                }
                break;
            // While dying, the world keeps moving but bonuses are no longer caught; after 31
            // ticks, when endTicks exceeds 30, the results state takes over.
            case 1008:
                super.sceneLayer.update();
                updateWaves();
                movePlayer();
                updateScript();
                moveSlots();
                updateShots();
                updateBombs();
                shiftKilled();
                endTicks++;
                if(endTicks > 30)
                {
                    setState(1002);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Once phase 2 starts, moves every kill mark up 5 pixels per tick and advances their
     * animation.
     */
    private void shiftKilled()
    {
        if(phase != 2)
        {
            return;
        }
        for(int i = 0; i < 15; i++)
        {
            if(killed[i])
            {
                killedY[i] -= 5;
            }
        }
        killSprites.advanceAnim(1);
    }

    /**
     * In phase 2, draws the kill animation at each recorded landing point and at the player.
     */
    private void drawKilled()
    {
        if(phase != 2)
        {
            return;
        }
        for(int i = 0; i < 15; i++)
        {
            if(killed[i])
            {
                killSprites.drawAnim(GameUtil.graphics, 1, killedX[i], killedY[i], 20);
            }
        }
        killSprites.drawAnim(GameUtil.graphics, 1, screenX, screenY, 20);
    }

    /**
     * Draws the world in both play states: scene layer, bombs, enemies, player, shots, then the
     * scene layer again over them, then the HUD. The death state offsets the scene manager by 30
     * and adds a fade driven by endTicks, a flash on its first tick and the kill marks on top of
     * everything.
     */
    final void render()
    {
        switch(screenId)
        {
            case 1001:
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                drawBombs();
                drawSlots();
                drawPlayer();
                drawShots();
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                drawHud(level, points);
                drawProgressBar(progress, progressGoal);
                sceneManager.render(GameUtil.graphics, 0, 0);
                break;
            case 1007:
                drawLoading(loadStep, 8, SaveData.currentScreen);
                break;
            case 1008:
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                drawBombs();
                drawSlots();
                drawPlayer();
                drawShots();
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                sceneManager.render(GameUtil.graphics, 0, 30);
                drawFade(GameUtil.graphics, endTicks);
                if(endTicks == 1)
                {
                    drawFlash(GameUtil.graphics);
                }
                drawHud(level, points);
                drawProgressBar(progress, progressGoal);
                drawKilled();
                break;
            default:
                break;
        }
    }
}
