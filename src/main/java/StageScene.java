/*
 * Plays one level's scripted cutscene. The constructor picks the stage resource and backdrop, and
 * update then loads the scene over ten calls: sprite sheets first, then the byte-coded scripts. It
 * waits at phase 10 for select, and after that each tick runs the scripts, which move the camera
 * and sprites, switch animations and flags, play trigger sounds and open dialogue boxes.
 * runScripts writes cameraX/cameraY, spriteData and the text fields, and render and drawText read
 * them; showText sets paused and select in handleKeys clears it. When a script runs out of frames,
 * or 0 is pressed, finished is set and update changes screen, marks the cutscene seen, saves and
 * releases the sheets. The load order matters: sprites are loaded before loadScripts, because
 * setSpriteData writes animLoop on sheets that must already be in their slots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Driven through the Screen methods handleKeys, update and render, with phase as the scene's
 * state; setState does nothing here.
 */
final class StageScene extends Screen {

    /**
     * Set by pause when a dialogue box opens, and cleared by select in handleKeys or by
     * resetScripts; while it is true runScripts returns at once, so no script tick, move or
     * animation opcode advances.
     */
    public boolean paused;

    /**
     * Incremented once per drawScanlines call; its value modulo 5 picks the first darkened row, so
     * the scanline pattern shifts from frame to frame.
     */
    int frameCounter;
    /**
     * Loading step 0..9, then 10 (waiting for select) and 100 (playing).
     */
    int phase;
    /**
     * Camera position in script units. Kind 1 records move it in runScripts, render subtracts it
     * from every sprite position, and renderBackdrop gets cameraX and the negated cameraY.
     */
    public int cameraX, cameraY;
    /**
     * Loaded only for levelIndex 12, where render tiles its frames down the screen instead of
     * using renderer.
     */
    public SpriteSheet background;
    /**
     * Backdrop for levelIndex below 12, built and initialized in the constructor and drawn through
     * renderBackdrop.
     */
    public ComponentHolder renderer;
    /**
     * Ten sheet slots filled by loadSprites, and two slots may hold the same sheet object.
     * spriteData[i][0] and textSprite index into this array, so those values must name a slot that
     * is loaded.
     */
    public Font[] sprites;
    /*
     * 0 = sprite slot (-1: none)
     * 1 = animation index
     * 2 = xpos
     * 3 = ypos
     * 4 = flags
     */
    public int[][] spriteData;
    /**
     * Number of records in the last script parsed by loadScripts; render draws spriteData[0] up to
     * spriteData[spriteCount - 1].
     */
    public int spriteCount;

    /**
     * Per-script clock: -1 means not started, -2 means finished, and any other value is the next
     * tick to run. runScripts skips negative values and increments the others after reading them.
     */
    public short[] scriptTicks;
    /**
     * For each script and record, the 16-bit type id read for records of kind 2; records of other
     * kinds keep 0.
     */
    public int[][] scriptTypes;
    /**
     * For each script, one byte record per entry, copied from the stage data with two trailing
     * bytes that hold the little-endian offset of its first frame.
     */
    public byte[][][] scripts;
    /**
     * Start value read for each script; runScripts and resetScripts use its length as the number
     * of scripts.
     */
    public short[]  scriptStarts;
    /**
     * For each script and record, the position of the next unread frame inside the record; a value
     * of length - 2 or more means the record has no frames left.
     */
    public int[][] scriptOffsets;
    /**
     * Text id read by the last opcode 34..39. It is reset to -1 before each script and before each
     * such opcode, and only ids 1..999 open a box.
     */
    public int textId;

    /**
     * Each pair is {tick, sound id}: when script 0 runs that tick, runScripts plays the sound. For
     * example, level 11 plays 687 at ticks 61 and 64 and 681 at tick 99.
     */
    final int[][] level11Triggers = {{61, 687}, {64, 687}, {99, 681}};
    final int[][] level1Triggers = {{86, 691}};
    final int[][] level2Triggers = {{23, 691}, {53, 681}};
    final int[][] level3Triggers = {{22, 681}, {56, 691}};
    final int[][] level4Triggers = {{73, 691}};
    final int[][] level5Triggers = {{41, 691}, {94, 683}, {102, 683}, {107, 691}};
    final int[][] level6Triggers = {{20, 681}, {46, 687}};
    final int[][] level7Triggers = {{22, 684}, {23, 691}, {55, 691}, {57, 684}, {80, 691}};
    final int[][] level8Triggers = {{1, 694}, {84, 691}};
    final int[][] level9Triggers = {{35, 691}, {60, 687}};
    final int[][] level10Triggers = {{11, 687}, {52, 691}};
    final int[][] level0Triggers = {{41, 684}};
    /**
     * The tables are indexed by levelIndex.
     */
    final int[][][] triggerTables = {level0Triggers, level1Triggers, level2Triggers, level3Triggers,
        level4Triggers, level5Triggers, level6Triggers, level7Triggers, level8Triggers, level9Triggers, level10Triggers, level11Triggers};
    /**
     * Trigger table for this level. It is set only when levelIndex is below triggerTables.length
     * (12), so levelIndex 12 keeps it null and plays no triggers.
     */
    int[][] activeTriggers;

    /**
     * Raw stage resource, held from phase 0 to phase 9 and then dropped; byte 0 is the script
     * count and the rest is parsed by loadScripts.
     */
    byte[] scriptData;
    /**
     * Script count from byte 0 of scriptData. loadScripts sizes its arrays from it and loadSprites
     * receives it as requestType.
     */
    short scriptCount;

    /**
     * Bit 1 is set when the header's fourth field is "99"; parseTextHeader resets the flags for
     * each text.
     */
    int textFlags = 0;
    /**
     * Nonzero while a dialogue box is open: showText sets it to 3, select in handleKeys sets it
     * back to 0, and drawText draws only while it is nonzero.
     */
    int textTimer = 0;
    /**
     * Slot in sprites whose frame textFrame drawText draws behind the text; both values come from
     * the text header.
     */
    int textSprite = 0;
    /**
     * 0 places the portrait 95 pixels left of centre, and any other value places it 95 pixels
     * right of centre.
     */
    int textAlign = 0;
    int textFrame = 0;
    /**
     * Start position passed to drawWrappedText; showText resets it to 0 for each new text.
     */
    int textPos = 0;
    /**
     * Body string of the current dialogue, read by showText and drawn by drawText.
     */
    String textString;

    /**
     * Copied from SaveData.scoreLevel at construction. Indexes 0..11 get a renderer and a trigger
     * table, and 12 uses background and no triggers.
     */
    int levelIndex;
    /**
     * Resource id of the stage script data loaded in phase 0; it stays 0 when levelIndex is
     * outside 0..12.
     */
    int stageId;
    /**
     * Once it is true during play, the next update ends the scene. It is set by finishScript, by
     * key 0, or in the constructor for an index outside 0..12.
     */
    boolean finished = false;

    /**
     * Only picks the level's resources. The heavy loading runs in update's phases 0..9, one step
     * per call, so the loading bar can redraw between steps.
     */
    public StageScene(boolean keyRepeat) {
        super.keyRepeat = keyRepeat;
        frameCounter = 0;
        phase = 0;

        // The cutscene follows the saved score level, and the same value picks the screen opened
        // when the scene ends.
        levelIndex = SaveData.scoreLevel;

        // Loads the shared effect sheet that phase 0 and drawScanlines use; release frees it again
        // at the end of the scene.
        GameUtil.loadSharedSheets();

        // Levels 0..12 start unfinished (12 is the game's opening). Any other index is marked
        // finished here.
        if (levelIndex == 2
                || levelIndex == 9
                || levelIndex == 11
                || levelIndex == 1
                || levelIndex == 3
                || levelIndex == 5
                || levelIndex == 7
                || levelIndex == 6
                || levelIndex == 4
                || levelIndex == 8
                || levelIndex == 10
                || levelIndex == 0 || levelIndex == 12) {
        } else {
            // With finished already set, the scene leaves at the first playing tick after select.
            finished = true;
        }

        // Every index below 12, negative ones included, takes this branch and gets a level
        // renderer.
        if (levelIndex < 12) {
            renderer = new ComponentHolder(GameUtil.graphics, levelIndex);
            renderer.initialize();
        } else {
            if (levelIndex == 12 && background == null) {
                // The null check keeps a sheet that is already present rather than loading a
                // second copy.
                background = new SpriteSheet(GameUtil.loadResource(80, true));
            }
        }

        // Each level has its own stage resource id. Any index outside 0..12 leaves stageId at 0.
        if (levelIndex == 2) {
            stageId = 94;
        } else if (levelIndex == 11) {
            stageId = 92;
        } else if (levelIndex == 1) {
            stageId = 93;
        } else if (levelIndex == 3) {
            stageId = 95;
        } else if (levelIndex == 6) {
            stageId = 98;
        } else if (levelIndex == 4) {
            stageId = 96;
        } else if (levelIndex == 5) {
            stageId = 97;
        } else if (levelIndex == 7) {
            stageId = 99;
        } else if (levelIndex == 8) {
            stageId = 100;
        } else if (levelIndex == 9) {
            stageId = 101;
        } else if (levelIndex == 10) {
            stageId = 102;
        } else if (levelIndex == 0) {
            stageId = 103;
        } else if (levelIndex == 12) {
            stageId = 104;
        }
    }

    /**
     * Does nothing; this scene keeps its state in phase.
     */
    public final void setState(int s) {
    }

    /**
     * Ignores keys while loading. In phase 10, select (-5 or 5) starts play and the key goes no
     * further. Any other key in phase 10 falls through to the switch, so 0 can set finished before
     * play starts, and update acts on it at the first playing tick.
     */
    public final void handleKeys() {
        if (phase < 10) {
            return;
        }

        if (phase == 10) {
            if (GameUtil.keyCode == -5 || GameUtil.keyCode == Canvas.KEY_NUM5) {
                phase = 100;
                return;
            }
        }

        switch (GameUtil.keyCode) {
            case Canvas.KEY_NUM0:
                // Skips the cutscene; update sees the flag right after its next runScripts pass
                // and changes screen.
                finished = true;
                break;

            // Select closes the dialogue box that showText opened and lets the scripts run on.
            case -5:
            case Canvas.KEY_NUM5:
                // Acts only while a box is open, so select during plain playback does nothing;
                // clearing paused lets runScripts advance ticks again.
                if (textTimer != 0) {
                    textTimer = 0;
                    paused = false;
                }
                break;
        }
    }

    /**
     * Runs the load as a state machine. Each call in phases 0..9 does one step and increments
     * phase, so loading takes ten calls and ends at 10, where the scene waits for handleKeys to
     * set 100. Calls in phases 10..99 do nothing, and phase 100 runs the scripts and handles
     * finished.
     */
    public final void update() {
        if (phase < 10) {
            switch (phase) {
                case 0:
                    scriptData = GameUtil.loadResource(stageId, false);
                    // Byte 0 of the stage data is the script count. Because it is a signed byte,
                    // values above 127 read as negative.
                    scriptCount = (short) scriptData[0];
                    // triggerTables has 12 entries, so this check keeps levelIndex 12 from
                    // indexing past its end.
                    if (levelIndex < triggerTables.length) {
                        activeTriggers = triggerTables[levelIndex];
                    }
                    GameUtil.stopMenuSounds(levelIndex);
                    sprites = null;
                    // The slot array is rebuilt empty before phases 1..7 fill it one request at a
                    // time.
                    sprites = new Font[10];
                    GameUtil.effectSheet.initAnims(4, 4, true);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Phases 1..7 pass requests 0..6. scriptCount is passed as requestType, and
                    // loadSprites loads anything only when that value is 0 or 1.
                    loadSprites(scriptCount, phase - 1);
                    break;

                case 8:
                    // Runs after all sprite phases, because setSpriteData sets animLoop on slots
                    // that must already hold a sheet.
                    loadScripts(scriptData);
                    break;

                case 9:
                    // Only script 0 is rewound and started; the other scripts keep tick -1 from
                    // resetScripts and runScripts skips them.
                    initOffsets(0);
                    startScript(0);
                    TextRenderer.clearCache(1);
                    TextRenderer.loadStrings();
                    // Dropped because every record now has its own copy in scripts.
                    scriptData = null;
                    break;
            }
            // Also moves 9 to 10, which render still draws as a full loading bar until select.
            phase++;
            return;
        }

        // Phase 10 waits here for select, and only phase 100 plays.
        if (phase < 100) {
            return;
        }

        if (SoundManager.sfxEnabled) {
            GameUtil.updateLevelAudio(levelIndex);
        }

        // Scripts run before the finished check, so a script that ends on this tick makes the
        // scene leave on the same call.
        runScripts();
        if (finished) {
            // The opening (12) goes to screen 12 with pendingState 5 and is not recorded. Every
            // other level goes to the screen numbered by scoreLevel, marks its cutscene seen and
            // saves.
            if (levelIndex == 12) {
                GameState.pendingState = 5;
                GameView.changeScreen(12, false);
            } else {
                if(SaveData.scoreLevel == 2
                        || SaveData.scoreLevel == 1
                        || SaveData.scoreLevel == 11
                        || SaveData.scoreLevel == 5
                        || SaveData.scoreLevel == 9
                        || SaveData.scoreLevel == 7
                        || SaveData.scoreLevel == 10
                        || SaveData.scoreLevel == 4
                        || SaveData.scoreLevel == 0
                        || SaveData.scoreLevel == 8
                        || SaveData.scoreLevel == 6
                        || SaveData.scoreLevel == 3) {
                    // Levels 0..11 go through LoadingScreen, which calls onStart, stopMenuSounds and
                    // resetCheats for them.
                    GameView.changeScreen(SaveData.scoreLevel, true);
                } else {
                    GameView.changeScreen(SaveData.scoreLevel, true);
                }
                // Set before writeData so the saved data includes this cutscene as seen.
                SaveData.setCutsceneSeen(SaveData.scoreLevel, true);
                SaveData.writeData(false);
            }
            // Frees the sprite slots, background and effect sheet, then the shared cache, after
            // the next screen has been requested.
            release(0);
            GameUtil.clearCache();
        }
    }

    /**
     * Draws the level renderer's first paint pass at the given offset; render passes cameraX and
     * the negated cameraY.
     */
    private void renderBackdrop(int x, int y) {
        renderer.layer.paintPass = 0;
        renderer.render(GameUtil.graphics, x, y);
    }

    /**
     * Clears to black, then draws the loading bar while phase is 10 or less. After that it draws
     * backdrop, sprites, dialogue box, scanlines and a corner frame from the font sheet, in that
     * order, so each layer covers the ones before it.
     */
    public final void render() {
        GameUtil.graphics.setColor(0);
        GameUtil.graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

        if (phase <= 10) {
            GameScreen3.drawLoading(phase, 10, -1);
            return;
        }

         if (levelIndex < 12) {
             renderBackdrop(cameraX, -cameraY);
         } else {
            if (levelIndex == 12) {
                // Every tile uses the height of frame 0, and frame i is drawn at y = i * h. The
                // count is screenHeight / h rounded down: for example, a height of 205 and h 80
                // gives 2 tiles covering rows 0..159, and the rest stays black.
                int h = background.getFrameHeight(0);
                int amt = GameUtil.screenHeight / h;
                for (int i = 0; i < amt; i++) {
                   background.drawFrameModules(GameUtil.graphics, i, 0, i * h, 0);
                }
            }
        }

        // Only the records of the last parsed script are drawn, because spriteData holds those.
        for (int i = 0; i < spriteCount; i++) {
            // Records with no slot (-1), such as camera records and unmapped types, are never
            // drawn.
            if (spriteData[i][0] <= -1) {
                continue;
            }

            // Positions are made relative to the camera, then scaled by 176/180 across and 205/240
            // down. For example, a sprite at (360, 240) with the camera at (0, 0) is drawn at
            // (352, 205).
            int x = (spriteData[i][2] - cameraX) * 176 / 180;
            int y = (spriteData[i][3] - cameraY) * 205 / 240;
            int transform = 0;

            // The animation advances before the on-screen test, so off-screen sprites and sprites
            // hidden by flag 8 keep animating; flag 0x10 freezes the animation.
            if ((spriteData[i][4] & 0x10) == 0) {
                sprites[spriteData[i][0]].advanceAnim(spriteData[i][1]);
            }

            // Culling allows centerX pixels beyond each side and 20 pixels below the bottom, but
            // nothing above y 0.
            if (!(x >= -GameUtil.centerX && x <= GameUtil.screenWidth + GameUtil.centerX
                    && y >= 0 && y <= GameUtil.screenHeight + 20)) {
                continue;
            }

            transform = 0;
            // Flag 2 gives transform 1 and flag 4 adds 2, so both flags together give transform 3.
            if ((spriteData[i][4] & 2) != 0) {
                transform = 1;
            }
            if ((spriteData[i][4] & 4) != 0) {
                transform |= 2;
            }
            // Flag 8 hides the sprite, while its animation still advanced above.
            if ((spriteData[i][4] & 8) != 0) {
                continue;
            }

            sprites[spriteData[i][0]].drawAnim(GameUtil.graphics, spriteData[i][1], x, y, transform, 0, 0);
        }

        // Text is drawn after the sprites so the box covers them, and before the scanlines so
        // those also darken the box.
        drawText();

        drawScanlines();
        GameUtil.textRenderer.setFontStyle(0);
        // Drawn last, so it sits on top of the scanlines, 2 pixels in from the bottom-right
        // corner.
        GameUtil.textRenderer.font.drawFrameModules(GameUtil.graphics, 3, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2, 40);
    }

    /**
     * Draws two effect frames near the top and bottom edges, then darkens rows with a translucent
     * fill. Rows start at frameCounter % 5, step by 4 and alternate heights 1, 2, 1 and so on. For
     * example, when the increment makes frameCounter 7, the rows are 2 (1 high), 6 (2 high), 10 (1
     * high) and onward to screenHeight.
     */
    private void drawScanlines() {
        GameUtil.effectSheet.drawFrameModules(GameUtil.graphics, 23, 0, GameUtil.screenHeight * 5 / 100, 0);
        GameUtil.effectSheet.drawFrameModules(GameUtil.graphics, 24, GameUtil.screenWidth * 3 / 100, GameUtil.screenHeight * 95 / 100, 0);

        int j = 0;
        frameCounter++;
        for (int i = frameCounter % 5; i < GameUtil.screenHeight; i += 4) {
            if (j == 0) {
                j = 1;
            } else {
                j = 0;
            }

            GameUtil.fillAlphaRect(GameUtil.graphics, 0x20000000, 0, i, GameUtil.screenWidth, j != 0 ? 1 : 2);
        }
    }

    /**
     * Disposes all ten sprite slots, drops the background and frees the shared effect sheet. The
     * sheet is set to null, so the next screen's loadSharedSheets loads it again.
     */
    public final void release(int mode) {
        // Clears the text cache before freeing the sheets that drawText used.
        TextRenderer.clearCache(1);
        for (int i = 0; i < 10; i++) {
            // Empty slots are skipped, so the release works when only some slots were loaded.
            if (sprites[i] != null) {
                sprites[i].releaseData();
                sprites[i] = null;
            }
        }

        if (background != null) {
            background = null;
        }

        if (GameUtil.effectSheet != null) {
            GameUtil.effectSheet.releaseData();
            GameUtil.effectSheet = null;
        }
    }

    /**
     * Loads one sheet per request for the current level, in slot order. The last request of every
     * level except 0 calls System.gc instead of loading a sheet. Nothing happens unless
     * requestType is 0 or 1, and a request past a level's list does nothing. The slots must be
     * filled before loadScripts, which reads animLoop on them.
     */
    private void loadSprites(int requestType, int request) {
        if (levelIndex == 2) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            // The remap table from resource 3 is installed at index 0 and
                            // selected, so this sheet draws through that table.
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(43, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 4:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(58, true));
                            break;
                        case 5:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(42, true));
                            break;
                        case 6:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 11) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            // Slots 1 and 2 hold the same sheet object, so the remap calls below
                            // act on one sheet twice and every change shows in both slots.
                            sprites[2] = sprites[1];
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            sprites[2].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[2].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(54, true));
                            break;
                        case 3:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 4:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(58, true));
                            break;
                        case 5:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 1) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(50, true));
                            break;
                        case 3:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 3) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            // Here slots 1 and 2 are separate sheets, each with its own remap
                            // table, resources 3 and 12.
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(11, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            sprites[2].setRemapTable(0, GameUtil.loadResource(12, true));
                            sprites[2].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(52, true));
                            break;
                        case 3:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 4:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 6) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(11, true));
                            sprites[2].setRemapTable(0, GameUtil.loadResource(12, true));
                            sprites[2].setRemapIndex(0);
                            // Slots 2 and 3 share one sheet, so changing one slot's animations or
                            // remap also changes the other slot.
                            sprites[3] = sprites[2];
                            sprites[3].setRemapTable(0, GameUtil.loadResource(12, true));
                            sprites[3].setRemapIndex(0);
                            break;
                        case 3:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(58, true));
                            break;
                        case 4:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(55, true));
                            break;
                        case 5:
                            sprites[6] = new SpriteSheet(GameUtil.loadResource(37, true));
                            break;
                        case 6:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 4) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(39, true));
                            break;
                        case 4:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 5) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(58, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(56, true));
                            break;
                        case 4:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 7) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            // Two pairs share sheets on this level: 1 with 2 and, in the next
                            // request, 3 with 4.
                            sprites[2] = sprites[1];
                            sprites[2].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[2].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(11, true));
                            sprites[3].setRemapTable(0, GameUtil.loadResource(12, true));
                            sprites[3].setRemapIndex(0);
                            sprites[4] = sprites[3];
                            sprites[4].setRemapTable(0, GameUtil.loadResource(12, true));
                            sprites[4].setRemapIndex(0);
                            break;
                        case 3:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(47, true));
                            break;
                        case 4:
                            sprites[6] = new SpriteSheet(GameUtil.loadResource(52, true));
                            break;
                        case 5:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 8) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(41, true));
                            break;
                        case 3:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 9) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            // Resource 2 is loaded again as a separate sheet with remap table 8,
                            // so slots 1 and 2 differ in their tables.
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[2].setRemapTable(0, GameUtil.loadResource(8, true));
                            sprites[2].setRemapIndex(0);
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(59, true));
                            break;
                        case 4:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 5:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 0) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            // Level 0 starts from resource 58 instead of 65 and uses all six
                            // requests for sheets, with no System.gc step.
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(58, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[1].setRemapTable(0, GameUtil.loadResource(3, true));
                            sprites[1].setRemapIndex(0);
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(52, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(37, true));
                            break;
                        case 4:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(61, true));
                            break;
                        case 5:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(2, true));
                            sprites[5].setRemapTable(0, GameUtil.loadResource(10, true));
                            sprites[5].setRemapIndex(0);
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 10) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(65, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(34, true));
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(20, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(44, true));
                            break;
                        case 4:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(75, true));
                            break;
                        case 5:
                            System.gc();
                            break;
                    }
                    break;
            }
        } else if (levelIndex == 12) {
            switch (requestType) {
                case 0:
                case 1:
                    switch (request) {
                        case 0:
                            // Level 12 loads resource 2 into three separate slots (0, 1 and 4)
                            // without any remap table.
                            sprites[0] = new SpriteSheet(GameUtil.loadResource(2, true));
                            break;
                        case 1:
                            sprites[1] = new SpriteSheet(GameUtil.loadResource(2, true));
                            break;
                        case 2:
                            sprites[2] = new SpriteSheet(GameUtil.loadResource(47, true));
                            break;
                        case 3:
                            sprites[3] = new SpriteSheet(GameUtil.loadResource(50, true));
                            break;
                        case 4:
                            sprites[4] = new SpriteSheet(GameUtil.loadResource(2, true));
                            break;
                        case 5:
                            sprites[5] = new SpriteSheet(GameUtil.loadResource(37, true));
                            break;
                        case 6:
                            System.gc();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Maps a record's type id to a sprite slot ([0]) and animation index ([1]) for the current
     * level, then resets the position to (0, 0). Types a level does not list get -1, -1, so they
     * are neither moved nor drawn. Cases that set animLoop need their slot loaded first. Flags
     * ([4]) are not touched.
     */
    private void setSpriteData(int type, int id) {
        if (levelIndex == 2) {
            switch (type) {
                case 4:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 6:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 7:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                case 8:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 9:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 13:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    // The slot has to be loaded before this runs, otherwise the animLoop access
                    // fails. The flag marks that animation as looping.
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 14:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 15:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 16:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 17:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 18:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 11) {
            switch (type) {
                case 4:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 9:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 15:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 17:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 20:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 21:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 1) {
            switch (type) {
                case 4:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 5:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    break;
                case 6:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                case 7:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 3) {
            switch (type) {
                case 5:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 6:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 7:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                case 8:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 9:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    break;
                case 11:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 14:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 6) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 2:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 3:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 4:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 5:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 6:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 13:
                    spriteData[id][0] = 6;
                    spriteData[id][1] = 0;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 4) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 2:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 3:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 5:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 7:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 11:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 12:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 5) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 2:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 3:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    break;
                case 5:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 6:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 3;
                    break;
                case 7:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 4;
                    break;
                case 11:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 12:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 7) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 2:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 3:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 4:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 5:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 3;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 6:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 7:
                    spriteData[id][0] = 6;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 11:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 12:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 14:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 15:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 16:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 8) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                case 2:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 2;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                case 3:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                case 4:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                case 5:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                case 6:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;

                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 9) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 2:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 3:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    break;
                case 5:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 3;
                    break;
                case 6:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 4;
                    break;
                case 7:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 5;
                    break;
                case 8:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                case 17:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 18:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 0) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 2:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 3:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    break;
                case 6:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 7:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 8:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 13:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 15:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 16:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 1;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 10) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 2:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 3:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 5:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 6:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 7:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 8:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 1;
                    sprites[spriteData[id][0]].animLoop[spriteData[id][1]] = true;
                    break;
                case 13:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 3;
                    break;
                case 14:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 4;
                    break;
                case 15:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 5;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        } else if (levelIndex == 12) {
            switch (type) {
                case 1:
                    spriteData[id][0] = 4;
                    spriteData[id][1] = 0;
                    break;
                case 2:
                    spriteData[id][0] = 1;
                    spriteData[id][1] = 0;
                    break;
                case 3:
                    spriteData[id][0] = 2;
                    spriteData[id][1] = 0;
                    break;
                case 4:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 0;
                    break;
                case 5:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 1;
                    break;
                case 6:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 2;
                    break;
                case 7:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 3;
                    break;
                case 8:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 4;
                    break;
                case 13:
                    spriteData[id][0] = 3;
                    spriteData[id][1] = 5;
                    break;
                case 14:
                    spriteData[id][0] = 5;
                    spriteData[id][1] = 0;
                    break;
                case 15:
                    spriteData[id][0] = 0;
                    spriteData[id][1] = 0;
                    break;
                case 16:
                    spriteData[id][0] = 6;
                    spriteData[id][1] = 0;
                    break;
                case 17:
                    spriteData[id][0] = 7;
                    spriteData[id][1] = 0;
                    break;
                default:
                    spriteData[id][0] = -1;
                    spriteData[id][1] = -1;
                    break;
            }
        }
        // The position is reset for every type, unmapped ones and levels outside 0..12 included.
        spriteData[id][2] = 0;
        spriteData[id][3] = 0;
    }

    /**
     * Parses the stage data. Byte 0 is the script count. Each script then has a 16-bit
     * little-endian start, a record count byte and two skipped bytes. Each record has a kind byte,
     * one skipped byte, a 16-bit type id for kind 2 only, a 16-bit frame count, and then its
     * frames; each frame has a 16-bit tick, an instruction count byte and opcodes with operands.
     * Each record is copied whole into scripts with its frame-data offset appended.
     */
    private void loadScripts(byte[] data) {
        int pos = 1;
        int start;

        int c = this.scriptCount;
        scripts = new byte[c][][];
        scriptStarts = new short[c];
        scriptOffsets = new int[c][];
        scriptTypes = new int[c][];

        for (int i = 0; i < c; i++) {
            // Little-endian 16-bit read: bytes 0x2C, 0x01 give 0x2C + (0x01 << 8) = 300.
            scriptStarts[i] = (short) ((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
            pos += 2;

            int count = data[pos++];
            // spriteCount and spriteData are replaced for each script, so after the loop they
            // describe the last script's records, and runScripts indexes them by record number j
            // for every script.
            spriteCount = count;
            pos += 2; // skip 2 bytes

            scripts[i] = new byte[count][];
            scriptOffsets[i] = new int[count];
            scriptTypes[i] = new int[count];
            spriteData = new int[count][];

            for (int j = 0; j < count; j++) {
                spriteData[j] = null;
                spriteData[j] = new int[5];

                start = pos;

                // Kind 0 and 1 records keep type id 0, which no level maps, so they get no sprite;
                // runScripts uses kind 1 to move the camera.
                byte type = data[pos++];
                pos++;
                switch (type) {
                    case 0:
                    case 1: {
                        setSpriteData(0, j);
                        break;
                    }

                    case 2: {
                        int typeId = (data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8);
                        scriptTypes[i][j] = typeId;
                        pos += 2;
                        break;
                    }

                    default: {
                        break;
                    }

                }

                // Runs for every kind with the stored type id, even where the switch already set
                // this record.
                setSpriteData(scriptTypes[i][j], j);

                short frames = (short) ((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
                pos += 2;

                // offset marks the first frame, just past the header. A kind 2 record has kind,
                // skipped byte, type id and frame count, so offset - start is 6; for other kinds
                // it is 4.
                int offset = pos;
                for (int k = 0; k < frames; k++) {
                    // This skips the frame's 2-byte tick, which runScripts reads as frameTick.
                    pos += 2; // skip 2 bytes

                    // A count byte above 127 reads as negative, and the loop then reads no
                    // instructions for that frame.
                    int instCount = data[pos++];
                    for (int l = 0; l < instCount; l++) {
                        byte ins = data[pos++];
                        // Opcodes 100 and above take no operands. Since bytes are signed, only
                        // 100..127 reach this test, and negative opcodes fall through the switch
                        // with no operands either.
                        if (ins >= 100) {
                            continue;
                        }
                        // The operand sizes here must match runScripts byte for byte, because a
                        // mismatch shifts every later read in the record.
                        switch (ins) {
                            case 11:
                            case 12:
                            case 21:
                            case 31:
                            case 41: { // x, y
                                pos += 2;
                                pos += 2;
                                break;
                            }

                            // One leading byte, then 16-bit x and y.
                            case 13: { // x, y
                                pos++;
                                pos += 2;
                                pos += 2;
                                break;
                            }

                            case 22:
                            case 42: {
                                pos += 1;
                                break;
                            }

                            case 23:
                            case 43:
                            case 24:
                            case 44: {
                                pos += 4;
                                break;
                            }

                            // Opcode 32 carries one animation byte too: runScripts groups it
                            // with 22 and 42.
                            case 32: {
                                pos += 1;
                                break;
                            }

                            case 34:
                            case 35:
                            case 36: {
                                // The size is (ins-34)%3+1 words, as runScripts reads them. So 34
                                // takes 2 bytes, 35 takes 4 and 36 takes 6.
                                pos += ((ins - 34) % 3 + 1) << 1;
                                break;
                            }

                            case 37:
                            case 38:
                            case 39: {
                                // Same formula as 34..36: 37 takes 2 bytes, 38 takes 4 and 39
                                // takes 6.
                                pos += ((ins - 34) % 3 + 1) << 1;
                                break;
                            }
                        }
                    }
                }

                // the offset of the frame data is appended as two trailing bytes
                int len = pos - start;
                scripts[i][j] = new byte[len + 2];
                // Stored relative to the record start, so it indexes the copy in scripts[i][j]
                // rather than scriptData.
                scriptOffsets[i][j] = offset - start;
                System.arraycopy(data, start, scripts[i][j], 0, len);
                // The trailing bytes let resetScripts and initOffsets restore the first-frame
                // offset later. runScripts treats any offset at or past length - 2 as the end, so
                // these bytes are never read as frames.
                scripts[i][j][len] = (byte) (scriptOffsets[i][j] & 0xFF);
                scripts[i][j][len + 1] = (byte) ((scriptOffsets[i][j] >> 8) & 0xFF);
            }
        }
        // After this, resetScripts leaves every tick at -1 and every offset at its first frame.
        scriptTicks = new short[c];
        resetScripts();
    }

    /**
     * Advances each started script by one tick. For each record with frames left, it reads only
     * the frame at the current offset. Move opcodes set a target while time is at most the frame's
     * tick, and the record's sprite or the camera steps toward that target. Animation, flag and
     * text opcodes act once time reaches the tick, and the offset then moves to the next frame. A
     * script whose records are all done finishes.
     */
    private void runScripts() {
        if (paused) {
            return;
        }

        for (int i = 0; i < scriptStarts.length; i++) {
            // textId is cleared for every script, so a text id from one script never carries
            // into the next.
            textId = -1;

            // -1 means not started and -2 means finished; either value skips the script.
            if (scriptTicks[i] < 0) {
                continue;
            }

            int done = 1;
            byte[][] script = scripts[i];
            // time is the tick before the increment, so a newly started script runs tick 0 first.
            short time = scriptTicks[i]++;
            // Only script 0 plays triggers, and at most one sound per tick: the first pair whose
            // tick matches.
            if (i == 0 && activeTriggers != null) {
                boolean played = false;
                for (int j = 0; j < activeTriggers.length && !played; j++) {
                    if (activeTriggers[j][0] == time) {
                        GameUtil.playSound(activeTriggers[j][1], false);
                        played = true;
                    }
                }
            }

            for (int j = 0; j < script.length; j++) {
                byte[] current = script[j];
                // The last two bytes hold the stored offset, not frame data.
                if (scriptOffsets[i][j] < current.length - 2) {
                    // Kind 1 makes this record move the camera rather than a sprite.
                    byte type = current[0];
                    int pos = scriptOffsets[i][j];
                    int targetX = 0;
                    int targetY = 0;
                    // -1 means no move this tick. It stays -1 when the frame has no move opcode or
                    // time has passed the frame's tick.
                    short moveEndTick = -1;
                    short frameTick = (short) ((current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8));
                    pos += 2;

                    int count = current[pos++];
                    byte inst = 0;
                    for (int k = 0; k < count; k++) {
                        inst = current[pos++];
                        if (inst >= 100) {
                            continue;
                        }

                        //handle instruction
                        switch (inst) {
                            case 11:
                            case 12:
                            case 21:
                            case 31:
                            case 41: { // x, y
                                int x = (short) ((current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8));
                                pos += 2;
                                int y = (short) ((current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8));
                                pos += 2;

                                // -1 keeps the sprite's current coordinate; for a record without a
                                // slot, -1 itself becomes the target.
                                if (x == -1 && spriteData[j][0] > -1) {
                                    x = spriteData[j][2];
                                }

                                if (y == -1 && spriteData[j][0] > -1) {
                                    y = spriteData[j][3];
                                }

                                // The target is set only up to and including the frame's tick;
                                // once the frame is late, the record does not move for it.
                                if (time <= frameTick) {
                                    targetX = x;
                                    targetY = y;
                                    moveEndTick = frameTick;
                                }
                                break;
                            }

                            // The leading byte is skipped, and x and y are added to the target
                            // built so far in this frame, which starts at (0, 0).
                            case 13: { // x, y
                                pos++;
                                short x = (short) ((current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8));
                                pos += 2;
                                short y = (short) ((current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8));
                                pos += 2;

                                if (time <= frameTick) {
                                    targetX += x;
                                    targetY += y;
                                    moveEndTick = frameTick;
                                }
                                break;
                            }

                            case 22:
                            case 32:
                            case 42: {
                                // Offsets advance on this same condition below, so each frame, and
                                // this call, takes effect only once.
                                if (frameTick <= time) {
                                    byte anim = current[pos];

                                    if (spriteData[j][0] > -1) {
                                        sprites[spriteData[j][0]].setAnimSequence(spriteData[j][1], anim, true);
                                    }
                                }
                                pos += 1;
                                break;
                            }

                            case 23:
                            case 43: {
                                if (frameTick <= time) {
                                    if (spriteData[j][0] > -1) {
                                        // Each nonzero byte sets one flag: 2 and 4 choose the draw
                                        // transform, 8 hides the sprite, and 0x10 freezes its
                                        // animation.
                                        if (current[pos] != 0) {
                                            spriteData[j][4] |= 2;
                                        }
                                        if (current[pos + 1] != 0) {
                                            spriteData[j][4] |= 4;
                                        }
                                        if (current[pos + 2] != 0) {
                                            spriteData[j][4] |= 8;
                                        }
                                        if (current[pos + 3] != 0) {
                                            spriteData[j][4] |= 0x10;
                                            // The animation is stepped once and then paused, and
                                            // render skips advanceAnim while 0x10 is set.
                                            sprites[spriteData[j][0]].advanceAnim(spriteData[j][1]);
                                            sprites[spriteData[j][0]].pauseAnim(spriteData[j][1]);
                                        }
                                    }
                                }
                                pos += 4;
                                break;
                            }

                            case 24:
                            case 44: {
                                if (frameTick <= time) {
                                    if (spriteData[j][0] > -1) {
                                        // Each nonzero byte clears the matching flag that 23 or 43
                                        // set; flags already clear are left alone.
                                        if (current[pos] != 0 && (spriteData[j][4] & 2) != 0) {
                                            spriteData[j][4] &= ~2;
                                        }
                                        if (current[pos + 1] != 0 && (spriteData[j][4] & 4) != 0) {
                                            spriteData[j][4] &= ~4;
                                        }
                                        if (current[pos + 2] != 0 && (spriteData[j][4] & 8) != 0) {
                                            spriteData[j][4] &= ~8;
                                        }
                                        if (current[pos + 3] != 0 && (spriteData[j][4] & 0x10) != 0) {
                                            spriteData[j][4] &= ~0x10;
                                            // Unfreezing resumes the animation, restarts it at
                                            // frame 0 and steps it once.
                                            sprites[spriteData[j][0]].resumeAnim(spriteData[j][1]);
                                            sprites[spriteData[j][0]].setAnimFrame(spriteData[j][1], 0);
                                            sprites[spriteData[j][0]].advanceAnim(spriteData[j][1]);
                                        }
                                    }
                                }
                                pos += 4;
                                break;
                            }

                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                            case 39: {
                                // Word count: 34 and 37 read one word, 35 and 38 read two, and 36
                                // and 39 read three. Only the first word, the text id, is kept;
                                // the rest are stepped over.
                                int len = (inst - 34) % 3 + 1;
                                textId = -1;
                                if (len >= 1) {
                                    textId = (current[pos] & 0xFF) + ((current[pos + 1] & 0xFF) << 8);
                                    pos += 2;
                                }
                                if (len >= 2) {
                                    pos += 2;
                                }
                                if (len >= 3) {
                                    pos += 2;
                                }

                                // Text is shown only on the exact frame tick and only for ids
                                // 1..999. It pauses every script until select closes the text
                                // (handleKeys) or resetScripts runs.
                                if (frameTick == time
                                        && textId > 0 && textId < 1000) {
                                    pause();
                                    showText(textId);
                                }
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }

                    // The frame is consumed once time reaches its tick. Until then it is read
                    // again every tick, so moves can ease toward their target.
                    if (frameTick == time) {
                        scriptOffsets[i][j] = pos;
                    } else if (frameTick < time) {
                        scriptOffsets[i][j] = pos;
                    }

                    // Any record with frames left keeps the whole script running.
                    if (scriptOffsets[i][j] < current.length - 2) {
                        done = 0;
                    }

                    if (moveEndTick >= 0) {
                        if (type == 1) {
                            if (moveEndTick >= 0) {
                                // inst is the last opcode read in this frame, so the camera snaps
                                // to the target when that opcode is 13 and eases toward it
                                // otherwise.
                                if (inst == 13) {
                                    cameraX = targetX;
                                    cameraY = targetY;
                                } else {
                                    int dx = (targetX - cameraX);
                                    // Each tick covers 1/(remaining+1) of the distance. For
                                    // example, with the camera at 0, a target of 100, moveEndTick 4
                                    // and time 0, it moves by 20. At time 4 the divisor is 1, so the
                                    // camera lands exactly on the target, which absorbs the
                                    // rounding loss from integer division.
                                    cameraX += dx / ((moveEndTick - time) + 1);

                                    int dy = (targetY - cameraY);
                                    cameraY += dy / ((moveEndTick - time) + 1);
                                }
                            }
                        }

                        // Sprites ease the same way, but only records with both a slot and an
                        // animation index.
                        if (type != 1) {
                            if (spriteData[j][0] > -1 && spriteData[j][1] > -1) {
                                if (spriteData[j][0] > -1) {
                                    // For example, a sprite at x 10 with target 50, moveEndTick 3
                                    // and time 1 moves by 40 / 3 = 13, to 23; at time 3 the
                                    // divisor is 1 and it reaches 50.
                                    spriteData[j][2] += (targetX - spriteData[j][2]) / ((moveEndTick - time) + 1);
                                    spriteData[j][3] += (targetY - spriteData[j][3]) / ((moveEndTick - time) + 1);
                                }
                            }
                        }
                    }
                }
            }

            // Finishing any started script sets finished, so update ends the scene on the same
            // call.
            if (done != 0) {
                finishScript(i);
            }
        }
    }

    /**
     * Rewinds every record of one script to its first frame, read from the record's two trailing
     * bytes; update uses it on script 0 before starting that script.
     */
    private void initOffsets(int id) {
        byte[][] records = scripts[id];
        for (int i = 0; i < records.length; i++) {
            byte[] record = records[i];
            scriptOffsets[id][i] = (record[record.length - 2] & 0xFF) + ((record[record.length - 1] & 0xFF) << 8);
        }
    }

    /**
     * Unpauses, marks every script as not started and rewinds all records. Ticks stay at -1, so a
     * script runs only after startScript.
     */
    private void resetScripts() {
        paused = false;
        for (int i = 0; i < scriptTicks.length; i++) {
            scriptTicks[i] = -1;
        }

        for (int i = 0; i < scriptStarts.length; i++) {
            byte[][] records = scripts[i];
            for (int j = 0; j < records.length; j++) {
                byte[] record = records[j];
                scriptOffsets[i][j] = (record[record.length - 2] & 0xFF) + ((record[record.length - 1] & 0xFF) << 8);
            }
        }
    }

    /**
     * -2 keeps runScripts skipping the script, and finished ends the whole scene, not just this
     * script.
     */
    private void finishScript(int id) {
        scriptTicks[id] = -2;
        finished = true;
    }

    /**
     * Stops runScripts entirely, freezing every script's tick and movement until select in
     * handleKeys clears it.
     */
    private void pause() {
        paused = true;
    }

    /**
     * Tick 0 makes runScripts process this script from its first tick on the next call.
     */
    private void startScript(int id) {
        scriptTicks[id] = 0;
    }

    /**
     * Text ids start at 1 and use two strings each: the header at 2 * (id - 1) and the body right
     * after it. For example, id 3 reads strings 4 and 5. textTimer 3 makes drawText show the box
     * and lets handleKeys close it.
     */
    private void showText(int id) {
        id = (id - 1) * 2;
        parseTextHeader(TextRenderer.getString(id));
        textString = TextRenderer.getString(id + 1);
        // Clears the cached layout so the new string is laid out afresh.
        GameUtil.textRenderer.clearLayoutCache();
        textPos = 0;
        textTimer = 3;
    }

    /**
     * Splits the header at '|' into at most four fields, dropping leading spaces and trimming
     * each: sprite slot, frame, alignment, and a marker where "99" sets textFlags bit 1. For
     * "2|5|1|99" this gives textSprite 2, textFrame 5, textAlign 1 and textFlags 1. Missing fields
     * keep their old values, a non-numeric field throws NumberFormatException, and a fourth '|'
     * indexes past parts.
     */
    private void parseTextHeader(String header) {
        String part = "";
        int partPos = 0;
        int partId = 0;
        String parts[] = new String[4];

        for (int i = 0; i < header.length(); i++) {
            // The last character is appended before the separator test, so the final field needs
            // no closing '|'; an empty header leaves every part null.
            if (i == header.length() - 1) {
                parts[partId] = part + header.charAt(i);
                parts[partId] = parts[partId].trim();
                break;
            }

            if (header.charAt(i) == '|') {
                partPos = 0;
                parts[partId++] = part.trim();
                part = "";
            } else if (!(header.charAt(i) == ' ' && partPos == 0)) {
                part += header.charAt(i);
                partPos++;
            }
        }

        textFlags = 0;
        if (parts[3] != null && parts[3].equals("99")) {
            textFlags |= 1;
        }
        if (parts[0] != null) {
            textSprite = Integer.parseInt(parts[0]);
        }

        if (parts[1] != null) {
            textFrame = Integer.parseInt(parts[1]);
        }

        if (parts[2] != null) {
            textAlign = Integer.parseInt(parts[2]);
        }
    }

    /**
     * Draws only while a box is open: the portrait frame 95 pixels left or right of centre at
     * screenHeight - 15, then the body wrapped in a 150 by 60 area centred 30 pixels above that
     * point.
     */
    private void drawText() {
        if (textTimer != 0) {
            int bx, by;

            if (textAlign == 0) {
                //left
                bx = GameUtil.centerX - 95;
            } else {
                //right
                bx = GameUtil.centerX + 95;
            }
            by = GameUtil.screenHeight - 15;

            // textSprite is a slot in sprites and textFrame is the frame drawn, so the slot must be
            // loaded.
            sprites[textSprite].drawFrameModules(GameUtil.graphics, textFrame, bx, by, 0, 0, 0);

            GameUtil.textRenderer.setFontStyle(0);
            GameUtil.textRenderer.drawWrappedText(GameUtil.graphics, textString, GameUtil.centerX,
                    by - 30, 150, 60, textPos, Graphics.HCENTER | Graphics.VCENTER, false);
        }
    }
}
