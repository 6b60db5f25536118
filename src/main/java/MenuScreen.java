/*
 * Runs a menu with a level board, a score table for each level and an item picker on one screen,
 * switching among numbered states with setState. handleKeys reads the key code and either moves a
 * selection through moveSelection, which feeds the ButtonBar slide animations, or calls setState.
 * setState lays out the grid fields (origin, cell size, columns, rows, counts) that cellX, cellY,
 * wrapIndex and the painters all read. update advances the frame counters, and render picks
 * paintBoard, paintSelect or paintItems by screenId; those painters draw the purchase and notice
 * dialogs over their grids. Buying spends 50 carrots and marks an unlock slot in SaveData (level +
 * 6 for levels, item + 392 for items), after which a sparkle animation plays.
 */
import javax.microedition.lcdui.Canvas;

final class MenuScreen extends Screen {

    /**
     * Animated values: buttons 0 and 1 slide the cursor, button 2 offsets the selected icon, and
     * button 3 slides the level icon in the score table.
     */
    ButtonBar hud;

    /**
     * Cursor position, copied from hud buttons 0 and 1 on each board or item frame and used as the
     * start point of the next slide.
     */
    int cursorX;
    int cursorY;
    /**
     * Slot on the level board; the level number itself is levelOrder[selected].
     */
    int selected;
    /**
     * First score row shown in the table, which draws three rows starting here.
     */
    int scroll;
    /**
     * Slot in the item list; the item number is itemOrder[cellIndex]. Nothing resets it when state
     * 6 opens, so the picker reopens at the last item.
     */
    int cellIndex;
    /**
     * Index of the first item on the current page, always a multiple of columns * rows.
     */
    int pageOffset;
    /**
     * Choice in the buy dialogs: 0 takes the purchase branch in states 1 and 15, and 1 cancels.
     */
    int toggle;
    /**
     * Frame counter of the purchase animations. Board state 7 runs it from 0 to 18, and the item
     * picker plays its sparkle while it is below 5.
     */
    int animStep;
    /**
     * Cursor position captured at the moment of purchase; the purchase animations are drawn here.
     */
    int savedX;
    int savedY;

    /**
     * Grid layout set by setState. The level board uses 6 x 2 cells of 28 x 30 starting at (19,
     * 50); the item picker uses 4 x 1 cells of 40 x 44 starting at (27, 68).
     */
    int originX;
    int originY;
    int cellWidth;
    int cellHeight;
    int columns = 0;
    int rows = 0;
    /**
     * visibleCount is the number of cells drawn per page; totalCount and pageCount are set only
     * for the item picker.
     */
    int visibleCount = 0;
    int totalCount = 0;
    int pageCount = 0;

    /**
     * One animation counter per level slot. Each starts at a random phase in setState, is stepped
     * in advanceTicks, and drives the vertical bob of its board icon.
     */
    int[] ticks;

    /** The unlock and purchase sparkle, loaded with the menu's assets. */
    SpriteSheet orbit;


    /**
     * Display order of the levels: board slot i shows level levelOrder[i], and each level from 0
     * to 11 appears once.
     */
    static final int[] levelOrder = {
            0,  10,  2,  3,  4,  5,
                6,   7,  8,  9,  1, 11
    };

    int levelCount = levelOrder.length;


    /**
     * Display order of the 16 items: slot i shows item itemOrder[i], and each item from 0 to 15
     * appears once.
     */
    static final int[] itemOrder = {
            0,  11,  7,  2, 13, 14,
                10,  5,  8,  9, 15,
                12,  1, 3, 6, 4
    };

    int itemCount = itemOrder.length;


    /**
     * Offsets for the sliding effect of the unlock animation. On a 176-pixel-wide screen, padX is
     * 880 / 100 = 8 and padY is 2288 / 100 - 1 = 21.
     */
    public static final int padX =
            GameUtil.screenWidth * 5 / 100;

    public static final int padY =
            GameUtil.screenWidth * 13 / 100 - 1;


    /**
     * Being static, these positions outlive one MenuScreen and carry over to the next instance.
     * selectScrollX and boardScrollX are the pixel offsets of the level-name tickers in
     * paintSelect and paintBoard; textScroll is the offset of the item description.
     */
    static int selectScrollX = 0;
    static int boardScrollX = 0;
    static int textScroll = 0;


    /**
     * Loads the assets, then opens the level board (state 0). When the player holds at least 50
     * carrots and at least one level is still locked, it opens the notice of state 5 instead,
     * which returns to the board on a confirm or back key.
     */
    public MenuScreen(boolean keyRepeat) {
        this.keyRepeat = keyRepeat;

        loadAssets(100);

        hud = new ButtonBar(4);

        selected = 0;

        // Set when the unlock slot (level + 6) of any level reads as locked.
        boolean hasLocked = false;

        for (int i = 0; i < levelCount; i++) {
            if (!GameUtil.isUnlocked(levelOrder[i] + 6)) {
                hasLocked = true;
            }
        }

        if (SaveData.getCarrots() >= 50 && hasLocked) {
            setState(5);
        } else {
            setState(0);
        }

        if (GameUtil.menuSheet != null) {
            GameUtil.menuSheet.initAnims(0, 0, true);
        }

        // 18 is past the end of both purchase animations, so none plays until a purchase sets this
        // to 0.
        animStep = 18;

        GameUtil.setLoading(false);
        GameUtil.setSoftKeys(2, 3);
    }


    /**
     * Builds the menu and then switches to the score table (state 4). The constructor's board
     * setup runs first, so columns and rows still hold the 6 x 2 layout that moveSelection uses in
     * state 4.
     */
    public static MenuScreen create(boolean keyRepeat) {
        MenuScreen screen = new MenuScreen(keyRepeat);
        screen.setState(4);
        return screen;
    }


    /**
     * Only phase 100 loads anything. It always loads the menu's own orbit sheet, loads the shared
     * menu, item and label sheets only when they are null, then loads the shared sheets and the
     * background. Phases 0 and 4 restart the menu sheet's animations and run the garbage
     * collector.
     */
    private void loadAssets(int phase) {
        switch (phase) {
            case 0:
            case 4:
                if (GameUtil.menuSheet != null) {
                    GameUtil.menuSheet.initAnims(0, 0, true);
                }

                System.gc();
                return;

            case 6:
                return;

            case 100:
                orbit = new SpriteSheet(GameUtil.loadResource(85, true));

                if (GameUtil.menuSheet == null) {
                    GameUtil.menuSheet =
                            new SpriteSheet(GameUtil.loadResource(68, true));
                    GameUtil.menuSheet.initAnims(0, 0, true);
                }

                if (GameUtil.itemSheet == null) {
                    GameUtil.itemSheet =
                            new SpriteSheet(GameUtil.loadResource(66, true));
                }

                if (GameUtil.labelSheet == null) {
                    GameUtil.labelSheet =
                            new SpriteSheet(GameUtil.loadResource(70, true));
                }

                GameUtil.loadSharedSheets();

                GameUtil.initBackground();
                return;

            default:
                return;
        }
    }


    /**
     * Only phase 100 frees anything: it drops the tick array and the orbit sheet. Every caller
     * shown runs it just before changing to another screen.
     */
    final void release(int phase) {
        switch (phase) {
            case 0:
            case 4:
                return;

            case 6:
                return;

            case 100:
                ticks = null;
                releaseAssets();
                return;

            default:
                return;
        }
    }


    /**
     * Frees only the menu's own sheet. The shared sheets stay loaded for GameState and the games,
     * which load them only when null.
     */
    private void releaseAssets() {
        if (orbit != null) {
            orbit.releaseData();
            orbit = null;
        }
    }


    /**
     * Resets ticksInState, which drives the blinks and wobbles, and sets screenId before laying
     * out the state, so moveSelection below acts on the new state.
     */
    final void setState(int nextState) {
        ticksInState = 0;
        screenId = nextState;

        switch (nextState) {
            case 0:
            case 5:
                // Keeps scoreLevel within levels 0 to 11 whenever the board or table opens.
                if (SaveData.scoreLevel >= 12) {
                    SaveData.scoreLevel = 0;
                }

                originX = 19;
                originY = 50;
                cellWidth = 28;
                cellHeight = 30;
                columns = 6;
                rows = 2;

                visibleCount = levelCount;

                // cursorX/cursorY are the starting point that moveSelection hands to the HUD
                // animation. Setting them to the selected cell first means the cursor starts in
                // place instead of sliding in from an old position.
                cursorX = cellX(selected);
                cursorY = cellY(selected);

                // Direction 4 keeps the selection and only restarts the cursor and icon animations
                // from the cursor set above.
                moveSelection(4);

                ticks = null;
                // Each level starts its bob at a random phase from GameUtil.random(7), so the
                // icons don't move in step.
                ticks = new int[levelCount];

                for (int i = 0; i < levelCount; i++) {
                    ticks[i] = GameUtil.random(7);
                }

                GameUtil.setSoftKeys(2, 3);
                break;

            case 4:
                if (SaveData.scoreLevel >= 12) {
                    SaveData.scoreLevel = 0;
                }

                // The table opens at its top row for the currently selected level.
                scroll = 0;

                moveSelection(4);

                // Button 3 runs from 0 to 0, so the level icon starts still; the left and right
                // keys later give it a start of 108 or -108.
                hud.setButton(3, 0, 0, 50, 60, 20);

                GameUtil.setSoftKeys(2, 4);

                SaveData.loadScores(levelOrder[selected]);
                break;

            case 1:
            case 2:
            case 3:
                toggle = 0;

                // Records which level the dialog is about.
                SaveData.scoreLevel = levelOrder[selected];

                // States 1, 2 and 3 return before the shared clearLayoutCache at the end of setState,
                // so they call it themselves above.
                if (nextState == 1) {
                    GameUtil.setSoftKeys(2, 3);
                } else {
                    GameUtil.setSoftKeys(4, 3);
                }

                GameUtil.textRenderer.clearLayoutCache();

                if (nextState == 3) {
                    animStep = 0;
                }
                return;

            case 6:
                GameUtil.setSoftKeys(2, 3);

                originX = 27;
                originY = 68;
                cellWidth = 40;
                cellHeight = 44;
                columns = 4;
                rows = 1;

                // Rounds up: 16 items in 4 columns give (16 - 1) / 4 + 1 = 4 pages, which
                // wrapIndex then treats as 4 rows.
                pageCount = (itemCount - 1) / columns + 1;

                // With one row of four, four of the 16 items show at a time.
                visibleCount = Math.min(itemCount, columns * rows);
                totalCount = itemCount;

                // This is the position within the page. The cursor starts at that cell, and
                // moveSelection(4) below recomputes pageOffset from cellIndex.
                int localIndex = cellIndex % (columns * rows);

                pageOffset = 0;

                cursorX = cellX(localIndex);
                cursorY = cellY(localIndex);

                moveSelection(4);
                break;

            case 15:
            case 16:
            case 17:
                toggle = 0;

                // Records which item the dialog is about.
                SaveData.selectedCostume = itemOrder[cellIndex];

                if (nextState == 15) {
                    GameUtil.setSoftKeys(2, 3);
                } else {
                    GameUtil.setSoftKeys(4, 3);
                }
                break;

            case 7:
                // Prepares the two effect animations, 28 and 30, that paintBoard draws during the
                // unlock sequence.
                GameUtil.effectSheet.initAnims(28, 30, true);
                return;

            default:
                return;
        }

        GameUtil.textRenderer.clearLayoutCache();
    }


    /**
     * Handles one key press for the current state. Each change of state goes through setState, and
     * back (126) from the board or the table leaves for screen 12 after release(100).
     */
    final void handleKeys() {
        // Overwriting keyCode makes every state below treat soft key 2 exactly like key 53 and
        // soft key 1 exactly like key 126.
        if (GameUtil.getSoftKey() == 2) {
            // 53 equals Canvas.KEY_NUM5, so soft key 2 runs each state's select branch.
            GameUtil.keyCode = 53;
        } else if (GameUtil.getSoftKey() == 1) {
            GameUtil.keyCode = 126;
        }

        switch (screenId) {
            case 0:
                switch (GameUtil.keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (screenId != 0)
                            break;

                        GameUtil.playSound(689, false);

                        // An unlocked level opens the item picker with the pending flags and
                        // costume choice reset. A locked level opens the buy dialog if 50 carrots
                        // are affordable, and the not-enough-carrots notice otherwise.
                        if (GameUtil.isUnlocked(levelOrder[selected] + 6)) {
                            SaveData.scoreLevel = levelOrder[selected];
                            SaveData.pendingFlags = 0;
                            SaveData.selectedCostume = 0;
                            setState(6);

                            boardScrollX = 0;
                        } else if (GameUtil.canAfford(50, SaveData.getCarrots())) {
                            setState(1);
                        } else {
                            setState(2);
                        }
                        break;

                    case -4:
                    case Canvas.KEY_NUM6:
                        GameUtil.playSound(690, false);

                        // Right. The arrows below map left to 2, down to 1 and up to 0, as
                        // wrapIndex expects.
                        moveSelection(3);

                        // Restarts the board's name ticker for the newly selected level.
                        boardScrollX = 0;
                        break;

                    case -3:
                    case Canvas.KEY_NUM4:
                        GameUtil.playSound(690, false);

                        moveSelection(2);

                        boardScrollX = 0;
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        GameUtil.playSound(690, false);

                        moveSelection(1);

                        boardScrollX = 0;
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        GameUtil.playSound(690, false);

                        moveSelection(0);

                        boardScrollX = 0;
                        break;

                    case 126:
                        GameUtil.playSound(688, false);

                        // Hands pendingState 1 to GameState, changes to screen 12, then frees the
                        // menu's own assets.
                        GameState.pendingState = 1;
                        GameView.changeScreen(12, false);
                        release(100);

                        boardScrollX = 0;
                        break;
                }
                return;

            case 1:
                switch (GameUtil.keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        // toggle 1 is the cancel choice.
                        if (toggle != 0) {
                            GameUtil.playSound(688, false);
                            setState(0);
                        } else {
                            GameUtil.playSound(689, false);

                            if (GameUtil.canAfford(50, SaveData.getCarrots())) {
                                // The unlock slot is written before the carrots are spent. The
                                // cursor position is then kept for the animation, the sparkle is
                                // rewound, and state 7 plays the unlock.
                                SaveData.setSlot(levelOrder[selected] + 6, 1);
                                SaveData.trySpendCarrots(50);

                                savedX = cursorX;
                                savedY = cursorY;
                                animStep = 0;

                                orbit.setAnimSequence(0, 0, false);

                                setState(7);
                            } else {
                                setState(2);
                            }
                        }
                        break;

                    case 126:
                        GameUtil.playSound(688, false);
                        setState(0);
                        break;

                    case -4:
                    case -3:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM4:
                        GameUtil.playSound(690, false);
                        // Left and right both flip the choice between 0 and 1.
                        toggle = (toggle == 0) ? 1 : 0;
                        break;
                }
                return;

            case 2:
            case 3:
            case 5:
                // The notice states return to the board on select, back or soft key 2.
                switch (GameUtil.keyCode) {
                    case -5:
                    case 126:
                    case Canvas.KEY_NUM5:
                        setState(0);
                        break;
                }
                return;

            case 4:
                switch (GameUtil.keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        GameUtil.playSound(690, false);

                        // Changing level reloads its scores and scrolls the table back to the top;
                        // selectScrollX = 0 restarts the name ticker.
                        selected = GameUtil.wrapNext(selected, levelCount);

                        SaveData.loadScores(levelOrder[selected]);
                        scroll = 0;
                        // After moving right, the new level's icon slides in from -108; after
                        // moving left it slides in from 108, as set below.
                        hud.setButton(3, -108, 0, 40, 80, 20);

                        selectScrollX = 0;
                        break;

                    case -3:
                    case Canvas.KEY_NUM4:
                        GameUtil.playSound(690, false);

                        selected = GameUtil.wrapPrev(selected, levelCount);

                        SaveData.loadScores(levelOrder[selected]);
                        scroll = 0;
                        hud.setButton(3, 108, 0, 40, 80, 20);

                        selectScrollX = 0;
                        break;

                    case -2:
                    case Canvas.KEY_NUM8:
                        GameUtil.playSound(690, false);

                        // Down and up move the three-row window through the score list using
                        // GameUtil's scroll helpers, with limits 8 and 0.
                        scroll = GameUtil.scrollUp(scroll, 8);
                        break;

                    case -1:
                    case Canvas.KEY_NUM2:
                        GameUtil.playSound(690, false);

                        scroll = GameUtil.scrollDown(scroll, 0);
                        break;

                    case 126:
                        GameUtil.playSound(688, false);

                        GameState.pendingState = 1;
                        GameView.changeScreen(12, false);
                        release(100);

                        selectScrollX = 0;
                        break;
                }
                return;

            case 6:
                switch (GameUtil.keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        GameUtil.playSound(689, false);

                        if (GameUtil.isUnlocked(itemOrder[cellIndex] + 392)) {
                            // Starting a game: caches are cleared both before and after the menu
                            // and item sheets are freed, so the game screen opens with that memory
                            // released.
                            GameUtil.clearCache();

                            SaveData.selectedCostume = itemOrder[cellIndex];

                            // The menu's own assets and the item sheet are released, and the
                            // cache cleared, before the screen change.
                            release(100);

                            if (GameUtil.itemSheet != null) {
                                GameUtil.itemSheet.releaseData();
                                GameUtil.itemSheet = null;
                            }

                            GameUtil.clearCache();

                            // The instructions page shows until GameScreen3 marks it seen in
                            // slot 408 + level.
                            GameUtil.storyVisible =
                                    SaveData.getSlot(SaveData.scoreLevel + 408) != 1;

                            // When isCutsceneSeen holds, the next screen id equals the level
                            // number; otherwise screen 15 opens. pendingFlag is cleared in both
                            // cases.
                            if (SaveData.isCutsceneSeen(SaveData.scoreLevel)) {
                                // Games 0 to 11 go through LoadingScreen, which calls onStart,
                                // stopMenuSounds and resetCheats for them.
                                if (
                                        SaveData.scoreLevel == 2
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
                                                || SaveData.scoreLevel == 3
                                ) {
                                    GameView.changeScreen(SaveData.scoreLevel, true);
                                } else {
                                    GameView.changeScreen(SaveData.scoreLevel, true);
                                }

                                GameUtil.pendingFlag = 0;
                            } else {
                                GameView.changeScreen(15, false);
                                GameUtil.pendingFlag = 0;
                            }
                        } else if (GameUtil.canAfford(50, SaveData.getCarrots())) {
                            setState(15);
                        } else {
                            setState(16);
                        }
                        break;

                    case 126:
                        GameUtil.playSound(688, false);
                        setState(0);
                        break;

                    case Canvas.KEY_NUM6:
                    case -4:
                        moveSelection(3);
                        GameUtil.playSound(690, false);
                        break;

                    case Canvas.KEY_NUM4:
                    case -3:
                        moveSelection(2);
                        GameUtil.playSound(690, false);
                        break;

                    case Canvas.KEY_NUM8:
                    case -2:
                        moveSelection(1);
                        GameUtil.playSound(690, false);
                        break;

                    case Canvas.KEY_NUM2:
                    case -1:
                        moveSelection(0);
                        GameUtil.playSound(690, false);
                        break;

                    // The pound key is accepted but does nothing.
                    case Canvas.KEY_POUND:
                        break;
                }
                return;

            case 15:
                switch (GameUtil.keyCode) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        GameUtil.playSound(689, false);

                        // Cancel was chosen: the break reaches setState(6) below without buying.
                        if (toggle != 0) {
                            break;
                        }

                        if (GameUtil.canAfford(50, SaveData.getCarrots())) {
                            SaveData.setSlot(itemOrder[cellIndex] + 392, 1);
                            SaveData.trySpendCarrots(50);

                            savedX = cursorX;
                            savedY = cursorY;
                            animStep = 0;

                            GameUtil.playSound(694, false);

                            orbit.setAnimSequence(0, 0, false);
                        } else {
                            // If the carrots can no longer be afforded when confirming, notice 16
                            // replaces the dialog.
                            setState(16);
                            return;
                        }
                        break;

                    // Back also reaches setState(6) below, closing the dialog.
                    case 126:
                        GameUtil.playSound(688, false);
                        break;

                    case -4:
                    case -3:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM4:
                        GameUtil.playSound(690, false);
                        toggle = (toggle == 0) ? 1 : 0;
                        // Toggling stays in the dialog, so it returns instead of reaching
                        // setState(6).
                        return;

                    default:
                        return;
                }
                // Reached after a purchase, a cancel or back. After a purchase animStep is 0, so
                // paintItems plays the sparkle for the next five frames.
                setState(6);
                return;

            case 16:
            case 17:
                // Both notices return to the item picker.
                switch (GameUtil.keyCode) {
                    case -5:
                    case 126:
                    case Canvas.KEY_NUM5:
                        setState(6);
                        break;
                }
                break;
        }
    }


    /**
     * Directions are as in wrapIndex; 4 keeps the index and only restarts the animations. HUD
     * buttons 0 and 1 slide the cursor from cursorX/cursorY to the new cell. The value read back
     * through hud.getValue(2) is added to the selected icon's position.
     */
    private void moveSelection(int direction) {
        int targetX = 0;
        int targetY = 0;

        switch (screenId) {
            case 0:
            case 4:
                // The board and the table wrap within the 6 x 2 grid of 12 levels.
                selected = wrapIndex(
                        selected, columns, rows, visibleCount, direction);

                targetX = cellX(selected);
                targetY = cellY(selected);

                if (!GameUtil.isUnlocked(levelOrder[selected] + 6)) {
                    GameUtil.textRenderer.clearLayoutCache();
                }
                break;

            case 6:
                // The 16 items act as a 4 x 4 grid whose rows are pages, so up and down change the
                // page.
                cellIndex = wrapIndex(
                        cellIndex, columns, pageCount, totalCount, direction);

                // Example: cellIndex 13 gives pageOffset 13 - 13 % 4 = 12 and local cell 1.
                pageOffset = cellIndex - (cellIndex % (columns * rows));

                int localIndex = cellIndex - pageOffset;

                targetX = cellX(localIndex);
                targetY = cellY(localIndex);
                // the new item's description starts from the top of its box
                textScroll = 0;
                break;
        }

        // Each slide starts from the last drawn cursor position, so a move made during a slide
        // continues from where the cursor is.
        hud.setButton(0, cursorX, targetX, 70, 80, 50);
        hud.setButton(1, cursorY, targetY, 70, 80, 50);
        // Button 2 runs from 5 to 0; the painters add it to the selected icon's position, so the
        // icon settles into its cell.
        hud.setButton(2, 5, 0, 70, 60, 90);
    }


    /**
     * Advances the frame counter and the HUD animations every frame; only the board steps the
     * per-level ticks.
     */
    final void update() {
        ticksInState++;
        hud.tick();

        switch (screenId) {
            case 0:
                advanceTicks();
                break;
        }
    }


    private void advanceTicks() {
        // Steps only on frames where Screen.animFrame is 0, so the bob runs slower than the frame
        // rate.
        if (Screen.animFrame == 0) {
            for (int i = 0; i < levelCount; i++) {
                ticks[i]++;
            }
        }
    }


    /**
     * The board and its dialogs (states 1, 2, 3 and 5) share paintBoard with the unlock animation
     * (state 7); the item dialogs (states 15 to 17) share paintItems.
     */
    final void render() {
        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
                paintBoard();
                break;

            case 4:
                paintSelect();
                break;

            case 6:
            case 15:
            case 16:
            case 17:
                paintItems();
                break;
        }

        GameUtil.endPaint();
    }


    // Shaded overlay with moving alternating stripes, drawn over locked levels.
    private void drawLockedShade(int x, int y, int w, int h) {
        int mode = 0;

        // The stripes start at ticksInState % 5 and repeat every 4 pixels, alternating 2 and 1 pixel
        // high, so the pattern moves as the frame counter advances.
        GameUtil.fillAlphaRect(GameUtil.graphics, 1610612736, x, y, w, h);

        // Example: ticksInState 7 starts at row 2, so stripes sit at rows 2 (1 pixel), 6 (2
        // pixels), 10 (1 pixel) and so on. mode flips before each draw, so the first stripe is
        // always 1 pixel high.
        for (int i = ticksInState % 5; i < h; i += 4) {
            mode = (mode == 0) ? 1 : 0;
            GameUtil.fillAlphaRect(GameUtil.graphics, 805306368, x, y + i, w, (mode != 0) ? 1 : 2);
        }
    }


    /**
     * Draws the level's label frame, shades it when the level is locked, and draws frame 13 last
     * so it sits above the shade.
     */
    private void drawLevelIcon(int x, int y, int index) {
        GameUtil.labelSheet.drawFrameModules(GameUtil.graphics, 0 + levelOrder[index], x, y);

        if (!GameUtil.isUnlocked(levelOrder[index] + 6)) {
            drawLockedShade(x - 25, y - 18, 58, 46);
        }

        GameUtil.labelSheet.drawFrameModules(GameUtil.graphics, 13, x, y);
    }


    private void paintSelect() {
        int scorePanelH = 55;
        int namePanelY = 94;
        int namePanelH = 30;

        fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);

        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 12, GameUtil.centerX, 4, 17);

        int[] scores = SaveData.scores;
        String[] names = SaveData.names;

        GameUtil.drawBox(0, 137, GameUtil.screenWidth, scorePanelH, 0);

        // Draws rows scroll to scroll + 2. Rows 0 to 2, the top three ranks, use font style 2 and
        // the rest use style 1. With scroll 4, ranks 5, 6 and 7 show at y 147, 162 and 177.
        for (int i = scroll; i - scroll < 3; i++) {
            if (i < 3) {
                GameUtil.textRenderer.setFontStyle(2);
            } else {
                GameUtil.textRenderer.setFontStyle(1);
            }

            GameUtil.textRenderer.drawText(GameUtil.graphics, (i + 1) + ". " + names[i], 22, 147 + (i - scroll) * 15, 20);
            GameUtil.textRenderer.drawText(GameUtil.graphics, GameUtil.formatDigits(scores[i] + ""), 154, 147 + (i - scroll) * 15, 24);
        }

        GameUtil.drawBox(0, namePanelY, GameUtil.screenWidth, namePanelH, 0);

        int wid = GameUtil.textRenderer.getIndexedWidth(67 + levelOrder[selected]);

        // Names wider than the panel scroll as a ticker.
        if (wid > 174) {
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 67 + levelOrder[selected], 176 - selectScrollX, 109, 6);
            // The text moves 2 pixels left per frame and restarts once the offset passes
            // Font.textWidth + 176.
            selectScrollX += 2;
            if (selectScrollX > Font.textWidth + 176)
                selectScrollX = 0;
        } else {
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 67 + levelOrder[selected], GameUtil.centerX, 109, 3);
        }

        // While hud flag 3 is set, the icon is drawn once without arrows and the flag is cleared.
        if (hud.pressed[3]) {
            hud.pressed[3] = false;
            drawLevelIcon(88, 56, selected);
        } else {
            drawLevelIcon(88, 56, selected);

            // The left and right arrows wobble by one pixel on alternate frames, in opposite
            // directions.
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 0, 33 + ticksInState % 2, 56);
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 1, 143 - ticksInState % 2, 56);

            // The up arrow shows only when rows lie above; the down arrow shows while the window
            // ends before row 10.
            if (scroll > 0) {
                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 2, 88, 132 + ticksInState % 2);
            }

            if (scroll + 3 < 10) {
                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 3, 88, 192 - ticksInState % 2 + 2);
            }
        }

        GameUtil.endPaint();
    }


    /**
     * Draws the level grid, the carrot counter, and the selected level's icon, price and name,
     * then either the unlock animation, a dialog or the cursor.
     */
    private void paintBoard() {
        int iconX = 0;

        fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);

        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 93, GameUtil.centerX, 6, 17);

        // The box spans from one cell height above originY down over both rows, plus 12 pixels.
        GameUtil.drawBox(0, originY - cellHeight, GameUtil.screenWidth, cellHeight * rows + 12, 0);

        for (int i = 0; i < levelCount; i++) {
            if (i == selected) {
                // In state 7 the selected icon is skipped here and drawn by the unlock animation
                // instead.
                if (screenId != 7) {
                    iconX = cellX(i) + hud.getValue(2);
                } else {
                    continue;
                }
            } else {
                iconX = cellX(i);
            }

            int iconY = cellY(i);

            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 4, iconX, iconY);

            if (GameUtil.isUnlocked(levelOrder[i] + 6)) {
                // Unlocked icons use frame 6 and locked ones use animation 0. That animation is
                // advanced once after the loop, so every locked icon shows the same frame.
                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 6, iconX, iconY + GameUtil.getAnimOffset(4, ticks[i]) - 2);
            } else {
                GameUtil.menuSheet.drawAnim(GameUtil.graphics, 0, iconX, iconY + GameUtil.getAnimOffset(4, ticks[i]) - 2);
            }
        }

        GameUtil.menuSheet.advanceAnim(0);

        drawCounter(174, 107);

        GameUtil.drawBox(0, 164, GameUtil.screenWidth, 30, 0);

        drawLevelIcon(44, 130, selected);

        if (!GameUtil.isUnlocked(levelOrder[selected] + 6)) {
            // ticksInState counts frames, so the price text shows for 5 of every 8 frames and blinks.
            if (ticksInState % 8 >= 3) {
                GameUtil.textRenderer.setFontStyle(2);

                String buy = TextRenderer.getString(139);

                // Fills the price of 50 into string 139.
                buy = TextRenderer.formatInt(buy, 50);

                GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, buy, GameUtil.centerX, 135, GameUtil.screenWidth - 10, 40, 17, false);
            }
        }

        int wid = GameUtil.textRenderer.getIndexedWidth(67 + levelOrder[selected]);

        if (wid > 174) {
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 67 + levelOrder[selected], 176 - boardScrollX, 173, 20);

            boardScrollX += 2;

            if (boardScrollX > Font.textWidth + 176)
                boardScrollX = 0;
        } else {
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 67 + levelOrder[selected], 88, 173, 17);
        }

        // Unlock animation: an effect slides in, the level opens, the effect slides out.
        if (screenId == 7) {
            int animY = savedY - 7;

            // Steps 0 to 5: effect 28 moves from padX beyond the right edge to padY right of the
            // saved cursor, while the locked icon stays in place.
            if (animStep < 6) {
                int px = GameUtil.interpolate(animStep, 6, GameUtil.screenWidth + padX, savedX + padY);

                GameUtil.effectSheet.advanceAnim(28);
                GameUtil.effectSheet.drawAnim(GameUtil.graphics, 28, px, animY);

                GameUtil.menuSheet.advanceAnim(0);
                GameUtil.menuSheet.drawAnim(GameUtil.graphics, 0, cellX(selected) + hud.getValue(2), savedY);

                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 4, cellX(selected) + hud.getValue(2), cellY(selected));
            } else if (animStep < 12) {
                int px = savedX;

                GameUtil.effectSheet.advanceAnim(30);
                GameUtil.effectSheet.drawAnim(GameUtil.graphics, 30, px, animY);

                GameUtil.menuSheet.advanceAnim(0);
                GameUtil.menuSheet.drawAnim(GameUtil.graphics, 0, cellX(selected) + hud.getValue(2), savedY);

                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 4, cellX(selected) + hud.getValue(2), cellY(selected));
            } else if (animStep < 18) {
                // Steps 12 to 17: a sound plays once at step 12, then the sparkle and the unlocked
                // frame 6 show, and effect 28 moves from padY left of the cursor to padX beyond
                // the left edge.
                if (animStep == 12) {
                    GameUtil.playSound(694, false);
                }

                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 4, cellX(selected) + hud.getValue(2), cellY(selected));

                orbit.drawAnim(GameUtil.graphics, 0, savedX, savedY - 7);
                orbit.advanceAnim(0);

                GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 6, cellX(selected) + hud.getValue(2), savedY);

                int px = GameUtil.interpolate(animStep - 12, 6, savedX - padY, -padX);

                GameUtil.effectSheet.advanceAnim(28);
                GameUtil.effectSheet.drawAnim(GameUtil.graphics, 28, px, animY);
            } else {
                // Step 18 returns to the board and starts a 50-frame transition.
                setState(0);

                GameUtil.transitionTarget = -1;
                GameUtil.transitionFrames = 50;
            }

            animStep++;
            // Returning here skips the dialog and the cursor while the animation plays.
            return;
        }

        if (screenId != 0) {
            drawDialog(50);
        } else {
            // Reading the slide values here keeps cursorX and cursorY equal to the drawn position,
            // which the next moveSelection starts from.
            cursorX = hud.getValue(0);
            cursorY = hud.getValue(1);

            GameUtil.drawCursor(cursorX - 2, cursorY - 12);
        }

        GameUtil.endPaint();
    }


    /**
     * Draws the current page of items, the carrot counter, page arrows, the selected item's name
     * and description, a blinking lock notice, then a dialog or the cursor, and finally any
     * purchase sparkle.
     */
    private void paintItems() {
        fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);

        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 95, GameUtil.centerX, 5, 17);

        int start = pageOffset;

        // Draws at most visibleCount items from the page start and stops at totalCount.
        for (int i = start; i < totalCount && i - start < visibleCount; i++) {
            int localIndex = i - start;
            int iconX = cellX(localIndex);
            int iconY = cellY(localIndex);

            GameUtil.itemSheet.drawFrameModules(GameUtil.graphics, 17, iconX, iconY + 3);

            int side = 0;

            // side is 1 for icons left of the screen centre and is passed to drawFrameModules.
            if (iconX < GameUtil.centerX) {
                side = 1;
            }

            if (i == cellIndex) {
                if (GameUtil.isUnlocked(itemOrder[i] + 392)) {
                    GameUtil.itemSheet.drawFrameModules(GameUtil.graphics, itemOrder[i], iconX, iconY + hud.getValue(2), side, 0, 0);
                } else {
                    // Locked items are drawn in palette 1, which is reset to 0 right after so later
                    // draws on the shared sheet are unaffected.
                    GameUtil.itemSheet.setPaletteIndex(1);
                    GameUtil.itemSheet.drawFrameModules(GameUtil.graphics, itemOrder[i], iconX, iconY + hud.getValue(2), side, 0, 0);
                    GameUtil.itemSheet.setPaletteIndex(0);
                }
            } else {
                if (GameUtil.isUnlocked(itemOrder[i] + 392)) {
                    GameUtil.itemSheet.drawFrameModules(GameUtil.graphics, itemOrder[i], iconX, iconY, side, 0, 0);
                } else {
                    GameUtil.itemSheet.setPaletteIndex(1);
                    GameUtil.itemSheet.drawFrameModules(GameUtil.graphics, itemOrder[i], iconX, iconY, side, 0, 0);
                    GameUtil.itemSheet.setPaletteIndex(0);
                }
            }
        }

        drawCounter(174, 89);

        // The page arrows show only when the items don't fit on one page.
        if (visibleCount < totalCount) {
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 2, 88, 29 - ticksInState % 2);
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 3, 88, 29 + rows * cellHeight + ticksInState % 2);
        }

        GameUtil.drawBox(0, 113, GameUtil.screenWidth, 30, 0);

        GameUtil.textRenderer.setFontStyle(0);
        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 103 + itemOrder[cellIndex], 88, 128, 3);

        GameUtil.drawBox(0, 141, GameUtil.screenWidth, 48, 0);
        GameUtil.textRenderer.clearLayoutCache();
        GameUtil.textRenderer.setFontStyle(2);

        // Lays out the description at 174 pixels wide only to count its lines for the height check
        // below.
        GameUtil.textRenderer.font.layoutText(TextRenderer.getString(119 + itemOrder[cellIndex]), 174);

        int textHeight = Font.lineCount * (GameUtil.textRenderer.font.lineGap + GameUtil.textRenderer.measureLineHeight());

        // Descriptions taller than the box scroll upwards inside a clip.
        if (textHeight > 38) {
            // The clip is 36 pixels high from y 147. The text starts at 149 - textScroll and rises
            // one pixel per frame; once its whole height has passed, it restarts at offset -36,
            // that is at y 185, just below the clip.
            GameUtil.graphics.setClip(0, 147, 176, 36);

            GameUtil.textRenderer.drawIndexedWrappedText(GameUtil.graphics, 119 + itemOrder[cellIndex], 2, 149 - textScroll, GameUtil.screenWidth - 4, 40, 20, false);

            textScroll++;

            if (textScroll > Font.lineCount * (GameUtil.textRenderer.measureLineHeight() + GameUtil.textRenderer.font.lineGap)) {
                textScroll = -36;
            }

            // Restores the full 176 x 205 clip for the rest of the frame.
            GameUtil.graphics.setClip(0, 0, 176, 205);
        } else {
            GameUtil.textRenderer.drawIndexedWrappedText(GameUtil.graphics, 119 + itemOrder[cellIndex], 2, 149, GameUtil.screenWidth - 4, 40, 20, false);
        }

        if (!GameUtil.isUnlocked(itemOrder[cellIndex] + 392)) {
            // Like the board's price, the locked notice shows for 5 of every 8 frames.
            if (ticksInState % 8 >= 3) {
                GameUtil.textRenderer.setFontStyle(2);
                GameUtil.textRenderer.drawText(GameUtil.graphics,
                        TextRenderer.getString(138), GameUtil.centerX, 193, 17);
            }
        }

        if (screenId != 6) {
            drawDialog(50);
        } else {
            cursorX = hud.getValue(0);
            cursorY = hud.getValue(1);

            GameUtil.drawCursor(cursorX - 2, cursorY - 12);
        }

        GameUtil.endPaint();

        // After an item purchase animStep is 0, so the sparkle plays at the saved cursor for 5
        // frames, with a sound whenever its animation reaches its end.
        if (animStep < 5) {
            animStep++;

            orbit.drawAnim(GameUtil.graphics, 0, savedX, savedY);
            orbit.advanceAnim(0);

            if (orbit.isAnimAtEnd(0)) {
                GameUtil.playSound(694, false);
            }
        }
    }


    /**
     * Draws the carrot count right-aligned to x, inside a box with the coin icon to the left of
     * the digits.
     */
    private void drawCounter(int x, int y) {
        int counter = SaveData.getCarrots();
        int temp = counter;
        int digits = 0;

        // Counts decimal digits. 0 carrots gives 0 digits, so the width never drops below 25.
        while (temp > 0) {
            temp /= 10;
            digits++;
        }

        // Example: 123 carrots gives 3 digits and a width of 40, so the box is 40 + coin width + 5
        // wide and starts that far left of x.
        int counterWidth = digits * 5 + 25;

        int coinW = GameUtil.iconSheet.getFrameWidth(33);

        int totalWidth = counterWidth + coinW + 5;
        x -= totalWidth;
        y -= 8;

        GameUtil.drawBox(x, y, totalWidth, 30, 2);

        GameUtil.textRenderer.setFontStyle(2);

        GameUtil.textRenderer.drawText(GameUtil.graphics, GameUtil.formatDigits(counter + ""), x + totalWidth - 5, y + 11, 24);

        GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 33, x + totalWidth - counterWidth, y + 8, 24);
    }


    /**
     * Draws the dialog box over a grid. Notice states get their message and a continue icon; buy
     * states 1 and 15 get a message and the yes/no choice.
     */
    private void drawDialog(int cost) {
        String msg = null;
        int w = GameUtil.screenWidth - 30;
        int h = GameUtil.screenHeight - 98;
        int barY = 0;

        boolean canAfford = GameUtil.canAfford(cost, SaveData.getCarrots());

        GameUtil.drawBox(15, 49, w, h, 2);

        if (screenId != 1 && screenId != 15) {
            // The notices for states 2 and 16 show the cost; those for states 5, 3 and 17 show the
            // carrots held.
            if (
                    screenId == 2
                            || screenId == 3
                            || screenId == 16
                            || screenId == 17
                            || screenId == 5
            ) {
                GameUtil.textRenderer.clearLayoutCache();
                GameUtil.textRenderer.setFontStyle(2);

                if (screenId == 2) {
                    msg = TextRenderer.formatInt(TextRenderer.getString(143), cost);
                } else if (screenId == 16) {
                    msg = TextRenderer.formatInt(TextRenderer.getString(146), cost);
                } else if (screenId == 5) {
                    msg = TextRenderer.formatInt(TextRenderer.getString(136), SaveData.getCarrots());
                } else if (screenId == 3) {
                    msg = TextRenderer.formatInt(TextRenderer.getString(142), SaveData.getCarrots());
                } else if (screenId == 17) {
                    msg = TextRenderer.formatInt(TextRenderer.getString(145), SaveData.getCarrots());
                }

                GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, msg, GameUtil.centerX, 59, w - 10, h - 10, 17, false);
            } else {
                GameUtil.textRenderer.clearLayoutCache();
                GameUtil.textRenderer.setFontStyle(2);

                GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, msg, GameUtil.centerX, GameUtil.noticeY, w - 10, h - 10, 3, false);

                if (canAfford) {
                    barY = 49 + h - 20;

                    GameUtil.drawChoice(GameUtil.centerX - 30, barY, 60, toggle);
                    return;
                }
            }

            // The continue icon sits 15 pixels in from the box's lower right corner.
            int arrowX = 15 + w - 15;
            int arrowY = 49 + h - 15;

            GameUtil.drawContinueIcon(arrowX, arrowY);

            return;
        }

        GameUtil.textRenderer.clearLayoutCache();
        GameUtil.textRenderer.setFontStyle(2);

        // The first formatInt fills in the cost and the second the carrots held.
        if (screenId == 1) {
            msg = TextRenderer.formatInt(TextRenderer.getString(141), cost);
        } else {
            msg = TextRenderer.formatInt(TextRenderer.getString(144), cost);
        }

        msg = TextRenderer.formatInt(msg, SaveData.getCarrots());

        GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, msg, GameUtil.centerX, 59, w - 10, h - 10, 17, false);

        // The yes/no bar sits 20 pixels above the bottom of the box and is centred 60 pixels wide.
        barY = 49 + h - 20;

        GameUtil.drawChoice(GameUtil.centerX - 30, barY, 60, toggle);
    }


    // Moves a grid index up (0), down (1), left (2) or right (3), wrapping within the grid; 4 keeps it.
    private static int wrapIndex(int index, int perRow, int rowCount, int total, int direction) {
        int lastIndex = total - 1;
        // lastIndex bounds the whole list, while lastIndexOfPage bounds the grid being wrapped.
        int lastIndexOfPage = (perRow * rowCount) - 1;

        switch (direction) {
            case 0:
                // Example on the 6 x 2 board: up from 2 gives -4, which wraps to 8 in the bottom
                // row.
                index -= perRow;

                if (index < 0) {
                    index += lastIndexOfPage + 1;
                }

                if (index > lastIndex) {
                    index = lastIndex;
                }

                return index;

            case 1:
                index += perRow;

                // Going down past the page's last cell wraps to the top of the same column. In the
                // 4-column item list, rowCount is the page count (4), so down from 13 gives 17 -
                // 16 = 1.
                if (index > lastIndexOfPage) {
                    index -= lastIndexOfPage + 1;
                } else if (index > lastIndex) {
                    index = lastIndex;
                }

                return index;

            case 2:
                // Example: left from 0 gives -1, which moves to 5; left from 6 gives 5, which ends
                // a row, so it becomes 11.
                index -= 1;

                if (index < 0) {
                    index += perRow;
                } else if (index % perRow == perRow - 1) {
                    index += perRow;
                }

                // On a short last row the result is pulled back to the last item.
                if (index > lastIndex) {
                    index = lastIndex;
                }

                return index;

            case 3:
                index += 1;

                // Example with 16 items in 4 columns: right from 15 gives 16 - (15 % 4 + 1) = 12,
                // the start of the last row; right from 3 gives 4, a row start, so it goes back to
                // 0.
                if (index > lastIndex) {
                    index -= lastIndex % perRow + 1;
                } else if (index % perRow == 0) {
                    index -= perRow;
                }

                return index;

            case 4:
                return index;
        }

        // Any direction outside 0 to 4 gives 0.
        return 0;
    }


    private int cellX(int index) {
        // Example on the board: index 7 is column 1, so x = 19 + 28 = 47.
        return originX + (index % columns) * cellWidth;
    }


    private int cellY(int index) {
        // Example on the board: index 7 is row 1, so y = 50 + 30 = 80.
        return originY + (index / columns) * cellHeight;
    }
}
