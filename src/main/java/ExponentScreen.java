import javax.microedition.lcdui.Canvas;

/**
 * Results and menu screen shown after a level completes or a game ends.
 * Displays player stats, high-scores, and provides navigation options.
 */
final class ExponentScreen extends Screen
{
    /** Reference to the current game scene. */
    GameScreen3 scene;
    /** Currently selected menu index. */
    int choice;
    /** Selected answer in the confirmation dialog. */
    int dialogChoice;
    /** Cached sprite used for idle animation. */
    static Turret avatar;
    /** Precomputed info strings drawn on the screen. */
    String[] infoLines;
    /** The current game (SaveData.currentScreen), whose high-score table is used. */
    int gameId;
    /** The round's score, the first term of the total. */
    static int points;
    /** The carrots won this round, counted twice in the total. */
    static int carrots;
    /** Total used for score insertion. */
    int total;
    /** The carrot counter from before this round. */
    int carrotsBefore;
    /** True if the current score qualifies for the leaderboard. */
    boolean ranked;
    /** Index of the placement in the high score table if any. */
    int rank;
    /** Number of attempts made by the player. */
    static int attempts;
    /** True if the extra menu option is offered. */
    boolean hasBonus;
    /** Internal screen mode value. */
    int mode;
    /** Animated panel edges and cursor offsets. */
    ButtonBar buttons;
    /** Offset added to the shown high score rows. */
    static int scrollOffset;
    /** Timer that controls pause between scrolling intervals. */
    static int scrollTimer;

    /**
     * Order matters: the rank is looked up before finishRound inserts the score, and the table is
     * loaded after the insert, so the shown rows include the new entry.
     */
    private void setUp()
    {
        // Assumes the screen being left is a GameScreen3; any other screen type throws
        // ClassCastException here.
        scene = (GameScreen3)GameView.currentScreen;
        gameId = SaveData.currentScreen;
        hasBonus = false;
        // The extra option appears only while fewer than 3 attempts are counted and the level is
        // above 1.
        if(attempts < 3 && scene.level > 1)
        {
            hasBonus = true;
        }
        // Read before finishRound adds carrots, so this holds the counter from before this
        // round.
        carrotsBefore = SaveData.getCarrots();
        // Example: points 120 and carrots 15 give 120 + 30 = 150.
        total = points + carrots * 2;
        // A negative rank means the total does not place in the table; ranked is derived from
        // it.
        rank = SaveData.findRank(gameId, total);
        ranked = rank >= 0;
        if(ranked)
        {
            GameUtil.playSound(704, false);
        } else
        {
            GameUtil.playSound(702, false);
        }
        finishRound();
        buildInfoLines();
        SaveData.loadScores(gameId);
    }
    /**
     * The counter grows by carrots on every call, ranked or not; only the table insert depends
     * on ranked.
     */
    private void finishRound()
    {
        if(ranked)
        {
            SaveData.insertScore(gameId, total, SaveData.playerName);
        }
        SaveData.addCarrots(carrots);
    }
    private void buildInfoLines()
    {
        // Render draws these in pairs, even index on the left and odd index on the right of the
        // same row, so the length must stay even.
        infoLines = new String[6];
        infoLines[0] = TextRenderer.getString(156);
        infoLines[1] = (new StringBuffer()).append("^2").append(GameUtil.formatDigits((new StringBuffer()).append("").append(points).toString())).append(TextRenderer.getString(158)).toString();
        // Ends with the literal factor 2 that carrots is scaled by in the total.
        infoLines[2] = (new StringBuffer()).append(TextRenderer.formatInt(TextRenderer.getString(159), carrots)).append("").append(2).toString();
        // Shows carrots * 2, the second term of total.
        infoLines[3] = (new StringBuffer()).append("^2").append(GameUtil.formatDigits((new StringBuffer()).append("").append(carrots * 2).toString())).append(TextRenderer.getString(158)).toString();
        infoLines[4] = TextRenderer.getString(157);
        infoLines[5] = (new StringBuffer()).append("^2").append(GameUtil.formatDigits((new StringBuffer()).append("").append(total).toString())).append(TextRenderer.getString(158)).toString();
    }
    /**
     * ticksInState is zeroed last so that input stays locked for the first updates of this screen.
     */
    public ExponentScreen(boolean keyRepeat)
    {
        super.keyRepeat = keyRepeat;
        choice = 0;
        initAssets();
        buttons = new ButtonBar(6);
        // Slots 0 to 3 are read by render as the left, right, top and bottom edges of the frame;
        // slot 4 is the main cursor offset and slot 5 the dialog cursor offset.
        buttons.setButton(0, GameUtil.centerX - 30, 0, 80, 90, 40);
        buttons.setButton(1, GameUtil.centerX + 30, 176, 80, 90, 40);
        buttons.setButton(2, GameUtil.centerY - 40, 6, 80, 90, 40);
        buttons.setButton(3, GameUtil.centerY + 40, 196, 80, 90, 40);
        GameUtil.setSoftKeys(4, 3);
        setMode(0);
        setUp();
        // avatar is static and is cleared by exitToMenu, so it can be null here.
        if(avatar != null)
        {
            avatar.setShowTrail(false);
            avatar.setShowParticles(false);
            avatar.reset();
            avatar.setMode(16);
            avatar.applyState(8);
        }
        ticksInState = 0;
    }
    private static void initAssets()
    {
        GameUtil.loadSharedSheets();
        // the array is discarded right away
        (new int[1])[0] = 690;
    }
    final void release(int i)
    {
    }
    final void setState(int i)
    {
        screenId = i;
    }
    /**
     * Key state 2 becomes -5, the select code, and key state 1 becomes 126, the back code the
     * dialogs react to. This rewrite happens even while input is locked.
     */
    final void handleKeys()
    {
        if(GameUtil.getSoftKey() == 2)
        {
            GameUtil.keyCode = -5;
        } else
        if(GameUtil.getSoftKey() == 1)
        {
            GameUtil.keyCode = 126;
        }
        // ticksInState grows once per update, so keys are ignored for the first 10 updates after the
        // screen opens.
        if(ticksInState < 10)
        {
            return;
        }
        switch(mode)
        {
        case 0:
            handleMenu();
            return;

        case 1:
            handleExitDialog();
            return;

        case 2:
            handleRestartDialog();
            break;
        }
    }
    /**
     * choice indexes must match optionIds in render. With the extra option: 0 starts the bonus
     * round, 1 opens the restart dialog and 2 opens the exit dialog. Without it: 0 restarts and 1
     * exits with no dialog.
     */
    private void handleMenu()
    {
        switch(GameUtil.keyCode)
        {
        case -2:
        case Canvas.KEY_NUM8:
            GameUtil.playSound(690, false);
            if(hasBonus)
            {
                choice = GameUtil.wrapNext(choice, 3);
            } else
            {
                choice = GameUtil.wrapNext(choice, 2);
            }
            // Restarts the slot 4 animation that render uses as the cursor offset.
            buttons.setButton(4, -8, 0, 60, 60, 80);
            return;

        case -1:
        case Canvas.KEY_NUM2:
            GameUtil.playSound(690, false);
            if(hasBonus)
            {
                choice = GameUtil.wrapPrev(choice, 3);
            } else
            {
                choice = GameUtil.wrapPrev(choice, 2);
            }
            buttons.setButton(4, -8, 0, 60, 60, 80);
            return;

        case -5:
        case Canvas.KEY_NUM5:
            if(hasBonus)
            {
                switch(choice)
                {
                case 0:
                    state = 2;
                    startBonusRound();
                    break;

                case 1:
                    setMode(2);
                    break;

                case 2:
                    setMode(1);
                    break;
                }
            } else
            {
                switch(choice)
                {
                case 0:
                    startPlay();
                    break;

                case 1:
                    exitToMenu();
                    break;
                }
            }
            // The statics are reset on every select, including the selects that leave this screen.
            scrollOffset = 0;
            scrollTimer = 0;
            break;
        }
    }
    /**
     * Exit dialog. dialogChoice toggles between 0 and 1, and setMode starts it at 1, so the default
     * answer returns to the menu; only 0 exits.
     */
    private void handleExitDialog()
    {
        switch(GameUtil.keyCode)
        {
        case 126: 
            setMode(0);
            return;

        case -4:
        case Canvas.KEY_NUM6:
            GameUtil.playSound(690, false);
            dialogChoice = GameUtil.wrapNext(dialogChoice, 2);
            buttons.setButton(5, -8, 0, 60, 60, 80);
            return;

        case -3:
        case Canvas.KEY_NUM4:
            GameUtil.playSound(690, false);
            dialogChoice = GameUtil.wrapPrev(dialogChoice, 2);
            buttons.setButton(5, -8, 0, 60, 60, 80);
            return;

        case -5:
        case Canvas.KEY_NUM5:
            if(dialogChoice == 0)
            {
                exitToMenu();
                return;
            } else
            {
                setMode(0);
                break;
            }
        }
    }
    /**
     * Restart dialog. Same answers as the exit dialog, but 0 restarts play.
     */
    private void handleRestartDialog()
    {
        switch(GameUtil.keyCode)
        {
        case 126: 
            setMode(0);
            return;

        case -4:
        case Canvas.KEY_NUM6:
            GameUtil.playSound(690, false);
            dialogChoice = GameUtil.wrapNext(dialogChoice, 2);
            buttons.setButton(5, -8, 0, 60, 60, 80);
            return;

        case -3:
        case Canvas.KEY_NUM4:
            GameUtil.playSound(690, false);
            dialogChoice = GameUtil.wrapPrev(dialogChoice, 2);
            buttons.setButton(5, -8, 0, 60, 60, 80);
            return;

        case -5:
        case Canvas.KEY_NUM5:
            if(dialogChoice == 0)
            {
                startPlay();
                return;
            } else
            {
                setMode(0);
                break;
            }
        }
    }
    /**
     * Unlike startPlay, attempts counts this continue (offered while below 3) and points is set to 0.
     */
    private void startBonusRound()
    {
        attempts++;
        GameUtil.setSoftKeys(1, 4);
        scene.points = 0;
        scene.continueGame();
        scene.initIntro();
        GameUtil.stopMenuSounds(SaveData.currentScreen);
    }
    private void startPlay()
    {
        attempts = 0;
        state = 2;
        scene.startNewGame();
        scene.initIntro();
        GameUtil.stopMenuSounds(SaveData.currentScreen);
    }
    /**
     * Drops the static avatar and the scene's intro data before switching, so a later
     * ExponentScreen starts without an avatar.
     */
    private void exitToMenu()
    {
        avatar = null;
        attempts = 0;
        scene.introFrames = null;
        scene.introAnim = null;
        release(0);
        GameView.changeScreen(14, true);
    }
    /**
     * Every mode change resets the dialog answer to 1 and swaps the key map: (2, 3) for the
     * dialogs, (4, 3) for the main menu.
     */
    private void setMode(int i)
    {
        mode = i;
        dialogChoice = 1;
        switch(mode)
        {
        case 1:
        case 2:
            GameUtil.setSoftKeys(2, 3);
            return;

        case 0:
            GameUtil.setSoftKeys(4, 3);
            break;
        }
    }
    /**
     * ticksInState also drives the blink: a test like ticksInState % 8 >= 3 is true on 5 of every 8
     * updates.
     */
    final void update()
    {
        buttons.tick();
        ticksInState++;
    }
    final void render()
    {
        fillBackground(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, false, true);
        GameUtil.drawBox(buttons.getValue(0), buttons.getValue(2), buttons.getValue(1) - buttons.getValue(0), buttons.getValue(3) - buttons.getValue(2), 2);
        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 165, GameUtil.centerX, 3, 17);
        // Drawing from here on is clipped to the animated frame.
        GameUtil.graphics.setClip(buttons.getValue(0), buttons.getValue(2), buttons.getValue(1) - buttons.getValue(0), buttons.getValue(3) - buttons.getValue(2));
        if(avatar != null)
        {
            avatar.resetAndUpdate(150, 173);
            avatar.paint(GameUtil.graphics, 0, 0);
        }
        GameUtil.textRenderer.setFontStyle(0);
        // Rows are 17 pixels apart: y 22, 39 and 56.
        for(int i = 0; i < infoLines.length; i += 2)
        {
            GameUtil.textRenderer.drawText(GameUtil.graphics, infoLines[i], 6, 22 + (i / 2) * 17, 20);
            GameUtil.textRenderer.drawText(GameUtil.graphics, infoLines[i + 1], 170, 22 + (i / 2) * 17, 24);
        }
        GameUtil.graphics.setColor(0xffffff);
        GameUtil.graphics.drawLine(6, 50, 170, 50);
        GameUtil.graphics.setColor(0xfb8600);
        GameUtil.graphics.drawLine(6, 51, 170, 51);
        int scores[] = SaveData.scores;
        String names[] = SaveData.names;
        GameUtil.fillAlphaRect(GameUtil.graphics, 0x50ffffff, 6, 97, 164, 32);
        GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(155), GameUtil.centerX, 85, 17, 2);
        // two rows: the one above the new rank and the rank itself
        int first;
        // first is clamped to 0..8, so rows 9 and 10 of the table are needed at most. Rank 5
        // shows rows 4 and 5, rank 9 shows rows 8 and 9, and an unranked (negative) rank shows
        // rows 0 and 1.
        for(int row = first = Math.min(Math.max(0, rank - 1), 8); row < first + 2; row++)
        {
            // The new rank blinks in style 2 on 5 of every 8 updates.
            if(row == rank && ticksInState % 8 >= 3)
            {
                GameUtil.textRenderer.setFontStyle(2);
            } else
            {
                GameUtil.textRenderer.setFontStyle(1);
            }
            GameUtil.textRenderer.drawText(GameUtil.graphics, (new StringBuffer()).append(row + 1 + scrollOffset).append(". ").append(names[row + scrollOffset]).toString(), 6, 101 + (row - first) * 14 + 2, 20);
            GameUtil.textRenderer.drawText(GameUtil.graphics, GameUtil.formatDigits((new StringBuffer()).append(scores[row + scrollOffset]).append("").toString()), 170, 101 + (row - first) * 14 + 2, 24);
        }
        // Counts rendered frames, not updates.
        scrollTimer++;
        if(scrollTimer >= 30)
        {
            scrollTimer = 0;
            scrollOffset++;
            // Values above 0 are clamped back to 0, so the offset never moves the rows past the
            // computed ones.
            if(scrollOffset > 0)
            {
                scrollOffset = 0;
            }
        }
        GameUtil.graphics.setColor(0xffffff);
        GameUtil.graphics.drawLine(6, 97, 170, 97);
        GameUtil.graphics.drawLine(6, 129, 170, 129);
        GameUtil.graphics.setColor(0xfb8600);
        GameUtil.graphics.drawLine(6, 98, 170, 98);
        GameUtil.graphics.drawLine(6, 130, 170, 130);
        // Anchors 20 and 24 are the MIDP Graphics TOP|LEFT and TOP|RIGHT, so label and value share
        // a row between x 6 and 170.
        String counterText = (new StringBuffer()).append(" ").append(SaveData.getCarrots()).toString();
        GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(160), 6, 137, 20, 2);
        GameUtil.textRenderer.drawTextColored(GameUtil.graphics, (new StringBuffer()).append("  ").append(counterText).toString(), 170, 137, 24, 2);
        // The measured string is one space shorter than the drawn one, so the icon ends inside the
        // leading blanks of the drawn value, clear of its digits.
        GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 33, 170 - GameUtil.textRenderer.measureText((new StringBuffer()).append(" ").append(counterText).toString()), 134, 24);
        if(ranked && ticksInState % 8 >= 3)
        {
            GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(154), 88, 69, 17, 4);
        }
        // The order must match the choice handling in handleMenu.
        int optionIds[];
        if(hasBonus)
        {
            optionIds = (new int[] {
                161, 162, 163
            });
        } else
        {
            optionIds = (new int[] {
                162, 163
            });
        }
        for(int i = 0; i < optionIds.length; i++)
        {
            if(choice == i)
            {
                int cursorOffset = buttons.getValue(4);
                GameUtil.drawHighlight(20 + cursorOffset, 150 + 14 * i, TextRenderer.getString(optionIds[i]), GameUtil.textRenderer, false);
                GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(optionIds[i]), 20 + cursorOffset, 150 + 14 * i, 20, 2);
            } else
            {
                GameUtil.textRenderer.drawTextColored(GameUtil.graphics, TextRenderer.getString(optionIds[i]), 20, 150 + 14 * i, 20, 1);
            }
        }
        // The dialog panel is inset 20 pixels on each side and 40 pixels at top and bottom of the
        // frame.
        int panelX = buttons.getValue(0) + 20;
        int panelY = buttons.getValue(2) + 40;
        int panelWidth = (buttons.getValue(1) - buttons.getValue(0)) - 40;
        int panelHeight = (buttons.getValue(3) - buttons.getValue(2)) - 80;
        // Drawn after the menu so the dialog covers it.
        if(mode != 0)
        {
            GameUtil.drawBox(panelX, panelY, panelWidth, panelHeight, 2);
            GameUtil.textRenderer.setFontStyle(0);
        }
        if(mode == 1)
        {
            GameUtil.textRenderer.clearLayoutCache();
            GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(170), GameUtil.centerX, panelY + 10, panelWidth - 14, panelHeight - 10, 17, false);
            GameUtil.drawChoice(GameUtil.centerX - 20, (panelY + panelHeight) - 20, 50, dialogChoice);
            return;
        }
        if(mode == 2)
        {
            GameUtil.textRenderer.clearLayoutCache();
            GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, TextRenderer.getString(169), GameUtil.centerX, panelY + 10, panelWidth - 14, panelHeight - 10, 17, false);
            GameUtil.drawChoice(GameUtil.centerX - 20, (panelY + panelHeight) - 20, 50, dialogChoice);
        }
    }
}
