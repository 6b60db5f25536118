/*
 * Runs a timing game screen in which bombs appear at random spots in a central area and the fire
 * key resolves the nearest live bomb. A press is a hit if that bomb's fuse is within 4 of its
 * radius, and a miss otherwise. The screen is a state machine on screenId: 1007 loads one resource
 * per update, 1000 resets fade, carrots and avatar, 1001 is play, 1005 advances the level and
 * drops straight back into play, 1008 runs the death fade, and 1002 hands the results on. During
 * play, update spawns and ticks bombs and checks health and the hit target, handleKeys resolves
 * fire presses, and render draws the scene, player, bombs, hint and HUD. Hits and misses change
 * health, a streak counter and progress, and LEVEL_TABLE supplies the per-level tuning values.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Inherited fields screenId, level, progress, points, carrots, avatar and loadStep carry the state
 * that setState, update and render share.
 */
public final class GameScreen2 extends GameScreen3 {

    // =========================================================================
    // Sub-objects
    // =========================================================================
    SpriteList entities;
    /**
     * Created and initialised in load step 0, then rendered on each play frame with panX and
     * shakeOffset as offsets.
     */
    ComponentHolder scene;

    SpriteSheet hudSprite;
    SpriteSheet enemySprite;
    /**
     * The sheets are loaded in load steps 1 to 3, and playerSprite also supplies the red edge
     * image and the hit animation sequences.
     */
    SpriteSheet playerSprite;

    // =========================================================================
    // State fields
    // =========================================================================
    static Image overlayImage;

    /**
     * Built on the first frame of a fade with that frame's alpha, and dropped when the fade ends.
     */
    int[] fadeBuffer;      // translucent band drawn repeatedly by the death fade

    /**
     * tickTimers clamps this to at most 100 and starts the death state 1008 once it is 0 or below;
     * it starts at 50 for a new or continued game.
     */
    int health;
    /**
     * The health bar animates from this value, and drawHealthBar sets it equal to health once the
     * slide finishes.
     */
    int prevHealth;
    /**
     * A positive value counts hits on ordinary bombs in a row and a negative value counts misses
     * in a row; each change of sign first resets it to 0, and reaching 3 either way plays sound
     * 694 and resets it.
     */
    int missStreak;
    /**
     * Death fade frame counter: 0 starts the fade, render adds one per frame, and 9 means no fade
     * is running.
     */
    int fadeStep;
    /**
     * Hurt effect frame counter run by drawPlayer: 0 starts it, and 8 or more means idle.
     */
    int hurtStep;
    /**
     * Frame counter for the health bar slide, advanced by tickTimers and by drawHealthBar and
     * reset to 0 while the bar is settled.
     */
    int curTime;

    /**
     * drawHint shows its text while this is below 16, and state 1005 sets it to 0.
     */
    int textStep;
    int panX;
    /**
     * Vertical offset passed to scene.render; half of it is also added to the player's y.
     */
    int shakeOffset;

    /**
     * Counts frames since the last spawn; spawnBomb spawns only once it reaches the level's column
     * 6 value.
     */
    int spawnCooldown;
    int specialGap;
    /**
     * Counts hits since the last special bomb, and spawnBomb compares it with specialGap.
     */
    int hitsSinceSpecial;

    /**
     * Set while the death fade runs and left true afterwards, so render keeps filling the screen
     * black until state 1000 clears it.
     */
    boolean fadingOut;

    /**
     * Pose values: -1 idle, 1 and 2 for a hit on a bomb left or right of centre, 3 and 4 hurt, 5
     * and 6 flinch; drawPlayer picks the animation from this value.
     */
    int playerState;
    /**
     * Frames spent in the current pose; it is reset only while idle, so hit poses 1 and 2 last
     * three frames.
     */
    int stateFrames;
    /**
     * Makes the bomb sprite index cycle through 33 to 38; state 1000 resets it.
     */
    int spawnIndex;

    // Per-level settings: [miss penalty, hit bonus, ring shrink step, ring start radius, disc radius x 4/3, max bombs, spawn cooldown, hits to clear]
    int[][] LEVEL_TABLE = {
            {4, 3, 2, 80, 8, 2, 6, 10}, {4, 3, 2, 80, 8, 3, 6, 10}, {4, 3, 2, 80, 8, 3, 6, 10},
            {4, 3, 2, 80, 8, 3, 6, 15}, {4, 3, 2, 80, 8, 3, 6, 15}, {4, 3, 3, 80, 8, 3, 6, 15},
            {5, 3, 3, 80, 8, 3, 6, 15}, {5, 3, 3, 80, 8, 3, 6, 20}, {5, 3, 3, 80, 8, 3, 5, 20},
            {5, 3, 3, 80, 8, 4, 5, 20}, {5, 3, 3, 80, 7, 4, 5, 20}, {5, 3, 3, 80, 7, 4, 5, 20},
            {5, 3, 3, 80, 7, 4, 5, 25}, {5, 3, 3, 80, 7, 4, 5, 25}, {6, 3, 4, 80, 7, 4, 5, 25},
            {6, 3, 3, 80, 7, 4, 7, 25}, {6, 3, 3, 80, 7, 4, 7, 30}, {6, 3, 3, 80, 8, 4, 7, 30},
            {6, 3, 3, 80, 7, 4, 7, 30}, {6, 3, 3, 80, 7, 4, 7, 30}
    };

    int levelIndex;       // row of LEVEL_TABLE: the level number, or random 17-18 from level 20 on
    int levelTarget;      // hits needed to clear the level: LEVEL_TABLE[levelIndex][7]

    // Screen geometry, as percentages of the screen size
    public static final int HEALTH_BAR_WIDTH = GameUtil.screenWidth * 70 / 100;
    /**
     * These constants, like HEALTH_BAR_WIDTH above, are computed once at class initialisation, so
     * GameUtil.screenWidth and screenHeight must hold the real screen size before this class is
     * first used.
     */
    public static final int HEALTH_BAR_Y     = GameUtil.screenHeight * 90 / 100;
    public static final int PLAYER_Y         = GameUtil.screenHeight * 70 / 100;
    public static final int SPAWN_MIN_X      = GameUtil.screenWidth  * 39 / 100;
    public static final int SPAWN_MAX_X      = GameUtil.screenWidth  * 65 / 100;
    public static final int SPAWN_MIN_Y      = GameUtil.screenHeight * 48 / 100;
    public static final int SPAWN_MAX_Y      = GameUtil.screenHeight * 88 / 100;

    GameScreen3 currentScreen;   // current screen, captured during loading

    // =========================================================================
    // Constructor
    // =========================================================================
    public GameScreen2(boolean keyRepeat) {
        // 9 means no death fade is running, so render skips the overlay while loading.
        fadeStep    = 9;
        panX        = 0;
        shakeOffset = 0;
        super.keyRepeat = keyRepeat;
        // State 1007 has no setState case; setting it only makes update run the load sequence from
        // the current loadStep.
        setState(1007);
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================
    final void release(int mode) {
        // The red edge image is a shared static, so dropping it here makes the next hurt or fade
        // effect rebuild it from playerSprite.
        overlayImage = null;
    }

    final void setLevel(int newLevel) {
        // Level numbers arrive counting from 1, with 0 treated as 1, and are stored counting from
        // 0: setLevel(5) stores 4, and setLevel(0) and setLevel(1) both store 0.
        level = newLevel == 0 ? newLevel + 1 : newLevel;
        level--;
        levelIndex = level;
        // LEVEL_TABLE has 20 rows, so from level index 20 on a row from 17 upward is picked at
        // random instead.
        if (levelIndex >= 20) levelIndex = 17 + GameUtil.random(2);
        setState(1000);
    }

    final void continueGame() {
        // Entering state 1002 increments level, so this decrement brings it back; levelIndex is
        // left as it was.
        level--;
        entities    = new SpriteList();
        playerState = -1;                             // Idle state
        // Keeping the old health in prevHealth makes the bar slide from that value to 50.
        prevHealth  = health;
        health      = 50;
        progress  = 0;
        // Column 7 is the number of hits needed; checkLevelEnd compares it with progress.
        levelTarget = LEVEL_TABLE[levelIndex][7];     // hits needed to clear the level
        // Starting the cooldown at the minimum lets the first bomb spawn on the first play frame.
        spawnCooldown  = LEVEL_TABLE[levelIndex][6];
        // hitsSinceSpecial must exceed this before a special bomb is spawned, so one appears after 5
        // to 10 hits.
        specialGap     = GameUtil.randomInt(4, 9);
        missStreak  = 0;
        // 8 marks the hurt effect as finished, and 16 marks the hint as finished.
        hurtStep    = 8;
        hitsSinceSpecial = 0;
        textStep    = 16;
        setState(1000);
    }

    final void startNewGame() {
        entities   = new SpriteList();
        points      = 0;
        level      = 0;
        levelIndex = level;
        if (levelIndex >= 20) levelIndex = 17 + GameUtil.random(2);
        prevHealth = health;
        health     = 50;
        playerState = -1;
        missStreak  = 0;
        hurtStep    = 8;
        progress  = 0;
        levelTarget = LEVEL_TABLE[levelIndex][7];
        spawnCooldown = LEVEL_TABLE[levelIndex][6];
        specialGap    = GameUtil.randomInt(4, 9);
        hitsSinceSpecial = 0;
        textStep      = 16;
        setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    final void setState(int newState) {
        // The case blocks below run once, on entry to a state; per-frame behaviour lives in
        // update, handleKeys and render.
        screenId = newState;
        switch (screenId) {
            case 1000:
                GameUtil.setSoftKeys(1, 4);
                fadeStep = 9;
                fadingOut  = false;
                carrots         = 0;
                spawnIndex    = 0;
                // avatar must already exist, which load step 4 ensures.
                avatar.reset();
                break;
            case 1001:
                // This runs only when 1001 is entered through setState; the switch from state 1005
                // into play bypasses it.
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;
            case 1002:
                ++level; // advance to next level
                setResults(avatar, points, carrots);
                break;
            case 1005:
                ++level;
                // Capping level at 98 means the HUD, which shows level + 1, tops out at 99.
                if (level > 98) level = 98;
                levelIndex = level;
                if (levelIndex >= 20) levelIndex = 17 + GameUtil.random(2);
                progress = 0;
                levelTarget = LEVEL_TABLE[levelIndex][7];
                prevHealth = health;
                // Restarts the 16-frame hint, whose first five frames also add to carrots.
                textStep = 0;
                // Play resumes by assigning screenId directly, so bombs on screen and the spawn
                // cooldown carry over into the new level.
                screenId = 1001;
                break;
            case 1008:
                // Starts the 9-frame fade in render; update moves on to 1002 once fadeStep is back
                // at 9.
                fadeStep = 0;

                // drawPlayer returns before its hurt handling in state 1008, so hurtStep cannot
                // return this pose to idle during the fade.
                playerState = 3;
                playerSprite.initAnims(3, 27, false);
                break;
        }
    }

    public final void update() {
        switch (screenId) {
            case 1001:
                // Bombs spawn and update first, then tickTimers clamps and checks health, then
                // checkLevelEnd compares progress with the target.
                updateEntities();
                tickTimers();
                checkLevelEnd();
                break;
            case 1007:
                // Load one resource per frame
                switch (loadStep) {
                    case 0:
                        // Captured before anything else is loaded so that step 5 can call
                        // initIntro on it.
                        currentScreen = (GameScreen3) GameView.currentScreen;
                        scene = new ComponentHolder(GameUtil.graphics, 8);
                        scene.initialize();
                        break;
                    case 1:
                        playerSprite = new SpriteSheet(GameUtil.loadResource(41, true));
                        playerSprite.initAnims(0, 28, true);
                        break;
                    case 2:
                        enemySprite = new SpriteSheet(GameUtil.loadResource(73, true));
                        enemySprite.initAnims(0, 1, false);
                        break;
                    case 3:
                        hudSprite  = new SpriteSheet(GameUtil.loadResource(1, true));
                        hudSprite.initAnims(0, 8, true);
                        // loadTargetSheet runs in the same frame as the HUD sheet load.
                        loadTargetSheet();
                        break;
                    case 4:
                        avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        avatar.loadSprites();
                        // Requests a garbage collection after the last large load, before input is
                        // reset.
                        System.gc();
                        break;
                    case 5:
                        GameUtil.resetInput();
                        currentScreen.initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                    default:
                        break;
                }

                // loadStep stops at 7, the total shown by drawLoading and passed to confirmLoaded.
                if (loadStep < 7 ) {
                    loadStep++;
                }
                return;
            case 1008:
                // The fade advances in render; update only waits for fadeStep to reach 9.
                if (fadeStep >= 9) {
                    setState(1002);
                }
                break;
        }
    }

    public final void handleKeys() {
        switch (screenId) {
            case 1001:
                // Fire key
                if (GameUtil.keyCode == -5 || GameUtil.keyCode == Canvas.KEY_NUM5) {
                    handleFire();
                }
                break;
            case 1007:
                // During loading, key presses go to confirmLoaded with the current step and the
                // step total.
                confirmLoaded(loadStep, 7);
                return;
        }
    }

    final void render() {
        switch (screenId) {
            case 1001:
                scene.layer.paintPass = 0;
                // Later draws cover earlier ones: scene, player, bombs, hint, health bar, HUD,
                // then progress bar.
                scene.render(GameUtil.graphics, panX, shakeOffset);
                drawPlayer();
                drawEntities();
                drawHint();
                drawHealthBar();
                // HUD: level number and points
                drawHud(level + 1, points);
                // Progress towards the level's hit target
                GameScreen3.drawProgressBar(progress, levelTarget);
                break;
            case 1007:
                drawLoading(loadStep, 7, SaveData.currentScreen);
                break;
        }

        // State 1008 has no case in the switch above, so this branch redraws the play scene itself
        // before darkening it.
        if (fadeStep < 9) {
            // Death fade overlay
            fadingOut = true;
            fadeStep++;
            // Redraw the scene beneath the fade
            scene.layer.paintPass = 0;
            scene.render(GameUtil.graphics, panX, shakeOffset);
            drawPlayer();
            drawEntities();
            drawHint();
            drawHealthBar();
            // HUD: level number and points
            drawHud(level + 1, points);
            // Progress towards the level's hit target
            GameScreen3.drawProgressBar(progress, levelTarget);

            int yOff = GameUtil.screenHeight / 5;
            // The buffer is built only on the first fade frame, when fadeStep has just become 1,
            // so its alpha is 28 for the whole fade; the screen still darkens because the bands
            // are drawn fadeStep + 1 times.
            if (fadeBuffer == null) {
                // Black pixels whose alpha grows with fadeStep
                int r = 0, g = 0, b = 0;
                int deathTint = fadeStep * 28;
                int argb = (deathTint << 24) | (r << 16) | (g << 8) | b;
                fadeBuffer = new int[GameUtil.screenWidth * yOff];
                for (int fi = 0; fi < fadeBuffer.length; fi++) fadeBuffer[fi] = argb;
            }

            // Red-tinted tiles along all four screen edges
            if (overlayImage == null) {
                // The image is cached in the static field; the cast requires
                // GameView.currentScreen to be a GameScreen2 with playerSprite loaded, and & 0xFF
                // keeps the frame module index in 0 to 255.
                overlayImage = GameUtil.tintImage(
                        ((GameScreen2) GameView.currentScreen).playerSprite.getImage(
                                0,
                                ((GameScreen2) GameView.currentScreen).playerSprite.getFrameModuleIndex(32, 0) & 0xFF
                        ),
                        255, 17, 17   // tint red
                );
            }
            // Tiles sit 21 pixels apart, and the loop runs to tileCount inclusive so the last tile
            // reaches past the remainder: a height of 320 gives 16 tiles, at 0 to 315; the top and
            // bottom edges use the same count.
            int tileCount = GameUtil.screenHeight / 21;
            for (int ri = 0; ri <= tileCount; ++ri) {
                // Transforms are MIDP Sprite constants: 0 (none) for the left edge, 3 (rotate 180)
                // for the right, 5 (rotate 90) for the top and 6 (rotate 270) for the bottom;
                // right and bottom tiles start 23 pixels in from the screen edge.
                GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                        overlayImage.getHeight(), 0, 0, ri * 21, 0);                  // left
                GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                        overlayImage.getHeight(), 3, GameUtil.screenWidth - 23, ri * 21, 0); // right
                GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                        overlayImage.getHeight(), 5, ri * 21, 0, 0);                  // top
                GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                        overlayImage.getHeight(), 6, ri * 21, GameUtil.screenHeight - 23, 0); // bottom
            }

            // Cover the screen with 5 bands, once more per fade step to darken it
            for (int pi = 0; pi <= fadeStep; ++pi) {
                // Each pass draws all five bands with alpha blending, so on fade step 5 the screen
                // gets six layers of the same translucent black.
                for (int band = 0; band < 5; ++band) {
                    GameUtil.graphics.drawRGB(fadeBuffer, 0,
                            GameUtil.screenWidth, 0, band * yOff, GameUtil.screenWidth, yOff, true);
                }
            }
        } else if (fadingOut) {
            // Once the fade has finished, the buffer is dropped so the next fade rebuilds it, and
            // the screen is painted black each frame.
            fadeBuffer = null;
            GameUtil.graphics.setColor(0);
            GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        }
    }

    // =========================================================================
    // Private helpers
    // =========================================================================

    final void drawHint() {
        if (textStep < 16) {
            // The first five hint frames each add one to carrots.
            if (textStep < 5) {
                ++carrots;
            }
            String hintText = TextRenderer.getString(199);
            // vi alternates with each frame and each segment, so neighbouring segments sit 0 or 3
            // pixels higher in turn.
            int vi = textStep % 2;
            // Half the width of the whole string, so the text is centred on centerX as one piece.
            int tw = GameUtil.textRenderer.measureText(hintText) >> 1;
            int cx = 0;
            int segIdx;
            // '^' splits the text into segments drawn with alternating vertical offset
            while ((segIdx = hintText.indexOf(94, 1)) > -1) {
                // indexOf searches from index 1 because substring(segIdx) leaves the '^' at the
                // head of the remainder; each segment is drawn at PLAYER_Y - 104, or 3 pixels
                // higher when vi is 1.
                GameUtil.textRenderer.drawText(GameUtil.graphics,
                        hintText.substring(0, segIdx),
                        GameUtil.centerX - tw + cx,
                        (PLAYER_Y - 74 - vi * 3) - 30,
                        20);
                vi = (1 + vi) % 2;   // toggle 0/1
                // cx grows by the drawn segment's width, so the next segment follows on.
                cx += GameUtil.textRenderer.measureText(hintText.substring(0, segIdx));
                hintText = hintText.substring(segIdx);
            }
            GameUtil.textRenderer.drawText(GameUtil.graphics, hintText,
                    GameUtil.centerX - tw + cx, (PLAYER_Y - 74 - vi * 3) - 30, 20);
            ++textStep;
        }
    }

    private void drawPlayer() {
        // Each group of five levels uses its own set of six player frames
        int frameOffset = levelIndex;
        // From level 20 on, the offset uses a fixed 20 instead of the random table row.
        if (level >= 20) frameOffset = 20;
        // There are six animations per group: levelIndex 0 to 3 gives 0, 4 to 8 gives 6, 9 to 13
        // gives 12, 14 to 18 gives 18, and 19 or level 20 on gives 24.
        frameOffset = Math.abs((frameOffset + 1) / 5) * 6;
        if (playerState == -1) {
            playerSprite.advanceAnim(0 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 0 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
            stateFrames = 0;
        } else if (playerState == 1) {
            playerSprite.advanceAnim(1 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 1 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
            if (stateFrames > 2) playerState = -1;
        } else if (playerState == 2) {
            playerSprite.advanceAnim(2 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 2 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
            if (stateFrames > 2) playerState = -1;
        } else if (playerState == 5) {
            playerSprite.advanceAnim(5 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 5 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
        } else if (playerState == 6) {
            playerSprite.advanceAnim(5 + frameOffset);
            // Pose 6 uses the same animation as pose 5, with the extra drawAnim arguments 1, 0, 0.
            playerSprite.drawAnim(GameUtil.graphics, 5 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1), 1, 0, 0);
        } else if (playerState == 3) {
            playerSprite.advanceAnim(3 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 3 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
        } else {
            playerSprite.advanceAnim(4 + frameOffset);
            playerSprite.drawAnim(GameUtil.graphics, 4 + frameOffset, GameUtil.centerX, PLAYER_Y + (shakeOffset >> 1));
        }
        ++stateFrames;
        // This check runs whatever the pose, ending flinch poses 5 and 6 once their animation
        // finishes.
        if (playerSprite.isAnimAtEnd(5 + frameOffset)) {
            playerState = -1;
        }
        // During the death fade, the hurt effect and the return from poses 3 and 4 are skipped.
        if (screenId == 1008) return;
        if ((playerState == 4 || playerState == 3) && hurtStep >= 8) {
            playerState = -1;
        }

        // After a third miss in a row, hurtStep runs from 0 to 8: step 2 plays sound 686, steps 3
        // to 7 draw the sliding red edge and move the shake offset, and step 3 also calls
        // shakeScreen.
        if (hurtStep == 2) {
            GameUtil.playSound(686, false);
        }
        if (hurtStep < 8) {
            if (hurtStep > 2) {
                // Skipped during the death fade, which draws its own edge.
                if (!fadingOut) {
                    if (overlayImage == null) {
                        overlayImage = GameUtil.tintImage(
                                ((GameScreen2) GameView.currentScreen).playerSprite.getImage(
                                        0,
                                        ((GameScreen2) GameView.currentScreen).playerSprite.getFrameModuleIndex(32, 0) & 0xFF
                                ),
                                255, 17, 17   // tint red
                        );
                    }
                    int tileCount = GameUtil.screenHeight / 21;
                    // Each edge tile moves outward by hurtStep * 3, from 9 pixels at step 3 to 21
                    // at step 7, so the border slides off the screen.
                    for (int ti = 0; ti <= tileCount; ++ti) {
                        // Slide left-edge tiles leftward (off = hurtStep * 3)
                        GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                                overlayImage.getHeight(), 0, -(hurtStep * 3), ti * 21, 0);
                        // Slide right-edge tiles rightward
                        GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                                overlayImage.getHeight(), 3, GameUtil.screenWidth - 23 + hurtStep * 3,
                                ti * 21, 0);
                        // Top and bottom edge tiles also shift by hurtStep * 3
                        GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                                overlayImage.getHeight(), 5, ti * 21, -(hurtStep * 3), 0);
                        GameUtil.graphics.drawRegion(overlayImage, 0, 0, overlayImage.getWidth(),
                                overlayImage.getHeight(), 6, ti * 21, GameUtil.screenHeight - 23 + hurtStep * 3, 0);
                    }
                }
                if (hurtStep == 3) {
                    GameUtil.shakeScreen();
                }
                // Move the shake offset back towards zero by 7 per frame
                if (shakeOffset < 0) shakeOffset += 7;
                else shakeOffset -= 7;
            }
            // Starting from 0, the shake offset goes -7, 0, -7, 0, -7 over steps 3 to 7, and is
            // set back to 0 once hurtStep reaches 8.
            ++hurtStep;
        } else {
            shakeOffset = 0;
        }
    }

    private void spawnBomb() {
        int shrinkStep  = LEVEL_TABLE[levelIndex][2];
        int startFuse   = LEVEL_TABLE[levelIndex][3];
        // Column 4 holds the radius times 4/3, so 8 gives 6 and 7 gives 5.
        int discRadius  = LEVEL_TABLE[levelIndex][4] * 3 / 4;
        int maxBombs    = LEVEL_TABLE[levelIndex][5];
        int minCooldown = LEVEL_TABLE[levelIndex][6];
        // With a cooldown of 6, a bomb can spawn every 6 frames, because a spawn resets the
        // counter to 0 and the increment below runs on the same frame.
        if (entities.size() < maxBombs && spawnCooldown >= minCooldown) {
            boolean isSpecial = false;
            // Once more hits than specialGap have built up, the next bomb is special and a fresh
            // gap is drawn.
            if (hitsSinceSpecial > specialGap) {
                isSpecial = true;
                hitsSinceSpecial = 0;
                specialGap = GameUtil.randomInt(4, 9);
            }
            // The position is random within the spawn rectangle; the sprite index cycles from 33
            // to 38 and handleFire later uses it for the hit animation.
            Bomb bomb = new Bomb(
                    GameUtil.randomInt(SPAWN_MIN_X, SPAWN_MAX_X),
                    GameUtil.randomInt(SPAWN_MIN_Y, SPAWN_MAX_Y),
                    shrinkStep, startFuse, discRadius, 0, isSpecial,
                    33 + (spawnIndex++ % 6)
            );
            entities.append(bomb);
            spawnCooldown = 0;
        }
        ++spawnCooldown;
    }

    private void checkLevelEnd() {
        // State 1005 moves to the next level and returns straight to play.
        if (progress >= levelTarget) {
            setState(1005);
        }
    }

    private void updateEntities() {
        spawnBomb();
        entities.toFirst();
        while (null != entities.cursor) {
            entities.cursor.update();
            // Bombs whose update sets state to -1 are removed, and the cursor is not advanced
            // after a removal, so removeCurrent decides where it lands.
            if (-1 == entities.cursor.state) {
                entities.removeCurrent();
            } else {
                // Stopping after the tail makes each bomb update once per frame.
                if (entities.cursor == entities.tail) break;
                entities.next();
            }
        }
    }

    private void handleFire() {
        findNearestTarget();
        // If there is no target, or the chosen bomb is already resolved (phase 1 for a miss, 2 for
        // a hit), the press does nothing.
        if (entities.cursor == null || ((Bomb) entities.cursor).phase == 2 || ((Bomb) entities.cursor).phase == 1) return;
        Bomb bomb;
        // A hit needs a fuse of at most radius + 4; on level 1, with radius 6, that means a fuse
        // of 10 or less.
        if ((bomb = (Bomb) entities.cursor).fuse <= bomb.radius + 4) {
            // Hit
            ((Bomb) entities.cursor).phase = 2;
            int spriteIndex = (( Bomb) entities.cursor).spriteIndex;
            playerSprite.setAnimSequence(spriteIndex, 33, false);
            // Apply combat result
            prevHealth = health;
            health += LEVEL_TABLE[levelIndex][1];
            points = GameScreen3.scaledOffset(points, 2);
            ++progress;
            ++hitsSinceSpecial;
            // A hit ends any miss streak.
            if (missStreak < 0) missStreak = 0;
            GameUtil.playSound(686, false);
            // Special bombs add a carrot and do not count towards the hit streak.
            if (((Bomb) entities.cursor).special) {
                ++carrots;
                GameUtil.playSound(695, false);
            } else {
                ++missStreak;
                if (missStreak >= 3) {
                    missStreak = 0;
                    GameUtil.playSound(694, false);
                }
            }
            // Face the side the bomb is on
            if (((Bomb) entities.cursor).centerX < GameUtil.centerX) {
                playerState = 1;
            } else {
                playerState = 2;
            }
        } else {
            // Miss
            ((Bomb) entities.cursor).phase = 1;
            prevHealth = health;
            // A miss costs the column 0 value, and the third miss in a row costs twice that again,
            // for example 4 + 8 = 12 on level 1.
            health -= LEVEL_TABLE[levelIndex][0];
            if (missStreak > 0) missStreak = 0;
            --missStreak;

            if (-missStreak >= 3) {
                GameUtil.playSound(694, false);
                health -= LEVEL_TABLE[levelIndex][0] * 2;
                missStreak = 0;
                // A new hurt effect starts only if the last one has finished; otherwise the pose
                // stays unchanged.
                if (hurtStep >= 8) {
                    hurtStep = 0;
                    if (GameUtil.random(2) == 0) {
                        playerState = 4;
                        playerSprite.initAnims(4, 28, false);
                    } else {
                        playerState = 3;
                        playerSprite.initAnims(3, 27, false);
                    }
                    return;
                }
            } else {
                if (GameUtil.random(3) == 0) {
                    GameUtil.playSound(692, false);
                }
                // Player flinch animation
                if (GameUtil.random(2) == 0) playerState = 5;
                else playerState = 6;
                // Both flinch poses start animation 5.
                playerSprite.initAnims(5, 29, false);
            }
        }
    }

    private void findNearestTarget() {
        entities.toFirst();
        // With at most one bomb, the cursor is left at the start of the list for handleFire to
        // check.
        if (entities.cursor == entities.tail) return;
        // minY tracks the smallest fuse so far; because it starts at screenHeight, only bombs in
        // phase 0 with a fuse below that can be chosen.
        int minY = GameUtil.screenHeight;
        // If no bomb qualifies, the first bomb stays selected.
        Bomb nearest = (Bomb) entities.cursor;
        for (int idx = 0; idx < entities.count; idx++) {
            if (((Bomb) entities.cursor).fuse < minY && ((Bomb) entities.cursor).phase == 0) {
                minY = ((Bomb) entities.cursor).fuse;
                nearest = (Bomb) entities.cursor;
            }
            entities.next();
        }
        // Leaves the cursor on the chosen bomb for handleFire.
        entities.setCurrent(nearest);
    }

    private void drawEntities() {
        entities.toFirst();
        while (null != entities.cursor) {
            // Bombs are painted in list order, so later ones draw over earlier ones.
            entities.cursor.paint(GameUtil.graphics, 0, 0);
            if (entities.cursor == entities.tail) break;
            entities.next();
        }
    }

    private void tickTimers() {
        curTime++;
        // Health above 100 is clamped here, after the frame's hits have added to it.
        if (health >= 100) health = 100;
        if (health <= 0) {
            // Entering 1008 stops update from calling this method, so the death state is set only
            // once.
            setState(1008);
        }
    }

    private void drawHealthBar() {
        // Bar centred at centerX, width HEALTH_BAR_WIDTH (70% of screen)
        int barX  = GameUtil.centerX - (HEALTH_BAR_WIDTH >> 1);
        // For example, on a 240-pixel-wide screen the bar is 168 wide and a health of 50 fills 84.
        int fillW = health * HEALTH_BAR_WIDTH / 100;
        if (health != prevHealth) {
            // Animate from the previous value over 10 frames
            curTime++;
            int prevFillW = prevHealth * HEALTH_BAR_WIDTH / 100;
            // curTime also rises in tickTimers, so during play the slide can finish in fewer than
            // 10 frames.
            fillW = GameUtil.interpolate(curTime, 10, prevFillW, fillW);
            if (curTime >= 10) {
                prevHealth = health;
            }
        } else {
            curTime = 0;
        }

        GameUtil.graphics.setColor(0x222222);
        GameUtil.graphics.drawRect(barX - 1, HEALTH_BAR_Y - 1, HEALTH_BAR_WIDTH + 1, 7);
        // Translucent shadow
        GameUtil.fillAlphaRect(GameUtil.graphics, 0x77444444, barX + 1, HEALTH_BAR_Y + 1, HEALTH_BAR_WIDTH + 2, 8);
        GameUtil.graphics.setColor(0x444444);
        GameUtil.graphics.fillRect(barX, HEALTH_BAR_Y, HEALTH_BAR_WIDTH, 6);
        // Fill colour goes from red (empty) to green (full)
        int cLo, cHi;
        if (fillW < 0) fillW = 0;
        else if (fillW > HEALTH_BAR_WIDTH) fillW = HEALTH_BAR_WIDTH;
        // Green rises and red falls with the fill: a full bar is (0,255,0) and an empty one
        // (255,0,0), while 84 of 168 gives red 128 and green 127.
        cLo = fillW * 255 / HEALTH_BAR_WIDTH;
        cHi = 255 - fillW * 255 / HEALTH_BAR_WIDTH;
        GameUtil.graphics.setColor(cHi, cLo, 0);
        GameUtil.graphics.fillRect(barX, HEALTH_BAR_Y, fillW, 6);
    }
}
