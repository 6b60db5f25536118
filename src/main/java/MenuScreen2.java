/*
 * Drives an options list, a two-entry chooser, a reset confirmation and several paged text screens
 * through one state machine. setState lays out the screen for an id and sets the soft keys,
 * handleKeys reads GameUtil.keyCode each frame and moves between ids, and render draws whichever
 * id is current. The highlighted row and the current page or choice live in SaveData.rowCursor and
 * SaveData.pageCursor, which are static and shared with the rest of the game, so each entry zeroes
 * or seeds them. Toggling an option changes the live setting in GameUtil, mirrors it into a save
 * slot through keepOption, and then writes the save. Leaving sets the inherited state to CLOSED
 * and hands the parent state 0 in mode 1 or state 5 in mode 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Options menu and help/info pages. The mode (0 or 1) selects the list of
 * option items and the parent state that Back returns to; all pages share a
 * single state machine keyed by screenId.
 */
public final class MenuScreen2 extends Screen {
    /**
     * These are string ids used as row labels. IN_GAME_ITEMS is chosen for mode 1 and OPTION_ITEMS
     * for mode 0. Rows 26 and 27 are actions; the others show a value.
     */
    final static int[] IN_GAME_ITEMS = new int[] {
        21, 22, 25 };
    /**
     * Six rows for mode 0, so the list and its wrap-around cover all six entries, including the
     * two action rows at the end.
     */
    final static int[] OPTION_ITEMS = new int[] {
        21, 22, 25, 24, 27, 26 };
    /**
     * Written to the inherited state field by every path that leaves this screen.
     */
    final static int CLOSED = 2;
    /**
     * Soft key ids passed to GameUtil.setSoftKeys. setState shows SOFT_KEY_NONE on paged screens
     * and SOFT_KEY_OK on lists and dialogs.
     */
    final static int SOFT_KEY_OK = 3;
    final static int SOFT_KEY_NONE = 4;
    /**
     * Only button 3 is configured here. On screen 9, render draws the highlighted label at that
     * button's value.
     */
    ButtonBar cursor;
    /**
     * setState assigns titleY and panelHeight per screen: 60 and 200 for lists and dialogs, 15 and
     * 210 for paged text.
     */
    int titleY;
    int panelHeight;
    /**
     * centerX, panelY and itemSpacing place screen 9's rows. The constructor's values 96 and 25
     * are replaced as soon as setState(9) runs.
     */
    int centerX;
    int panelY;
    int itemSpacing;
    /**
     * textBase and pageCount select a paged screen's string range. combinedPageCount is the total
     * that the counter shows for screens 16 and 17 together.
     */
    int textBase;
    int pageCount;
    int combinedPageCount;
    /**
     * Loaded on entry to screen 19 and dropped again by release.
     */
    Image gradeImage;
    /**
     * Static, so every instance shares it and each constructor replaces it.
     */
    static int[] items;
    int mode;
    Screen parent;
    int numItems;
    /**
     * Scroll offsets for screen 17's credit text and title ticker. render advances both by 2 per
     * frame and wraps them, and a page turn on 16 or 17 sets them back to 0.
     */
    static int creditScrollY = 0;
    static int tickerX = 0;

    /**
     * @param keyRepeat whether a held key reaches handleKeys on every frame
     * @param mode       menu mode (0 or 1)
     * @param parent     screen to return to
     */
	public MenuScreen2(boolean keyRepeat, int mode, Screen parent)
    {
        // Layout defaults. setState overwrites most of these for the screen it enters.
        titleY = 0;
        panelHeight = 0;
        centerX = GameUtil.centerX;
        panelY = 96;
        itemSpacing = 25;
        textBase = 0;
        pageCount = 0;
        combinedPageCount = 0;
        // Stored on the Screen base class, which reads it when deciding how often to call
        // handleKeys.
        super.keyRepeat = keyRepeat;
        // Must run before setState(9), because setState calls cursor.setButton and initMenu is
        // where cursor is created.
        initMenu();
        this.mode = mode;
        // Runs before mode and parent are assigned, which is fine because state 9 uses neither.
        // rowCursor is cleared after it, so the first row starts highlighted.
        setState(9);
        this.parent = parent;
        SaveData.rowCursor = 0;
        // Page cursor starts at the first page or choice. Screen 9 itself reads only rowCursor.
        SaveData.pageCursor = 0;
        // Mode must be 0 or 1. Because items is static, any other value leaves the array that an
        // earlier instance set.
        if (1 == mode)
            items = IN_GAME_ITEMS;
        else
        if (0 == mode)
            items = OPTION_ITEMS;
        // 3 rows in mode 1 and 6 in mode 0. Row wrapping and drawOptionList both use this count.
        numItems = items.length;
    }

    /**
     * In this class SaveData.rowCursor holds the highlighted row and SaveData.pageCursor the current
     * page or choice. Each key case pairs a negative code with a digit key: -1/50, -2/56, -3/52,
     * -4/54, -5/53.
     */
    final void handleKeys()
    {
    	
        // 오토 키 별도 처리
        if (GameUtil.getSoftKey() == 2) GameUtil.keyCode = 53;
        else if (GameUtil.getSoftKey() == 1) GameUtil.keyCode = 126;
        
        // screenId is written only by setState, so a transition made inside a case takes effect
        // for rendering on the same frame.
        switch (screenId){
        default: break;

        case 8:
            // On a value row, confirm is rewritten as -4, so it toggles the value exactly like a
            // right press. Only rows 26 and 27 keep the confirm code.
            if (26 != items[SaveData.rowCursor] && 27 != items[SaveData.rowCursor] && (-5 == GameUtil.keyCode || Canvas.KEY_NUM5 == GameUtil.keyCode))
            	GameUtil.keyCode = -4;
            
            switch (GameUtil.keyCode){
            	default: break;

            	case -5:
                case Canvas.KEY_NUM5:
                    GameUtil.playSound(689, false);
                    // Only the two action rows respond. 26 opens the reset dialog (state 12). 27
                    // sets GameState.pendingState and switches the parent to state 20 without
                    // closing this screen.
                    switch (items[SaveData.rowCursor]){
                    	default: break;
                    	case 26:
                    		setState(12);
                    		break;
                        
                        case 27:
                            GameState.pendingState = 4;
                            parent.setState(20);
                            break;                        
                    }
                    break;

            	case -4:
            	case -3:
            	case Canvas.KEY_NUM4:
            	case Canvas.KEY_NUM6:
                	// Left and right both toggle sound effects, music and vibration, because each
                	// is a boolean. Row 24 passes the key code to GameUtil.cycleOption, which
                	// decides the direction.
                	switch (items[SaveData.rowCursor])
                    {
                    	default: break;
                    	case 21:
                    		GameUtil.setSfxOn(!GameUtil.isSfxOn());
                    		// Reads the setting again after the toggle, so the slot bit is set
                    		// exactly when sound effects end up off.
                    		keepOption(4, 1, !GameUtil.isSfxOn());
                            break;
                    	case 22:
                    		GameUtil.setMusicOn(!GameUtil.isMusicOn());
                    		keepOption(4, 2, !GameUtil.isMusicOn());
                            break;
                    	case 24:
                    		GameUtil.playSound(690, false);
                    		GameUtil.cycleOption(GameUtil.keyCode);
                    		break;
                    	case 25:
                    		GameUtil.playSound(690, false);
                            GameUtil.setVibrateOn(!GameUtil.isVibrateOn());
                            keepOption(5, 1, GameUtil.isVibrateOn());
                            break;
                    }
                	// Saves after every left or right press on this screen, whichever row is
                	// selected.
                	SaveData.writeData(false);
                    break;
            	
                case -2:
                case Canvas.KEY_NUM8:
                    // Button 3 is re-set before the row changes. Its values only matter on screen
                    // 9, where render reads them.
                    cursor.setButton(3, -26, 4, 80, 80, 30);
                    // Moves down within numItems rows. With 6 rows, down from row 5 returns to row
                    // 0.
                    SaveData.rowCursor = GameUtil.wrapNext(SaveData.rowCursor, numItems);
                    GameUtil.playSound(690, false);
                    break;

                case -1:
                case Canvas.KEY_NUM2:
                    cursor.setButton(3, 34, 4, 80, 80, 30);
                    SaveData.rowCursor = GameUtil.wrapPrev(SaveData.rowCursor, numItems);
                    GameUtil.playSound(690, false);
                    break;

                case 126:
                    GameUtil.playSound(688, false);
                    // Back closes the screen. In mode 1 the soft keys are also restored before the
                    // parent goes to state 0.
                    state = CLOSED;
                	if (mode == 1){
                		GameUtil.setSoftKeys(2, SOFT_KEY_OK);
                		parent.setState(0);
                	}else if (mode == 0)
                		parent.setState(5);
                	break;

            }
            break;

        // Two-row chooser whose labels are strings 36 and 37. Confirm opens screen 16 for row 0
        // and screen 17 for row 1.
        case 9:
            if (GameUtil.getSoftKey() == 2)
                GameUtil.keyCode = 53;
            else
            	if (GameUtil.getSoftKey() == 1)
            		GameUtil.keyCode = 126;
            
            switch (GameUtil.keyCode)
            {
            	default: break;
            
                case -5:
                case Canvas.KEY_NUM5:
                    switch (SaveData.rowCursor)
                    {
                    	case 0:
                    		setState(16);
                    		break;
                    	case 1:
                    		setState(17);
                    		break;
                    	case 2:
                    		setState(18);
                    		break;
                    	case 3:
                    		setState(19);
                    		break;
                    }                
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    GameUtil.playSound(690, false);
                    // The count is fixed at 2 here rather than numItems, so the chooser only ever
                    // reaches rows 0 and 1.
                    SaveData.rowCursor = GameUtil.wrapNext(SaveData.rowCursor, 2);
                    // The two values give the highlighted label's placement. Down passes centerX -
                    // 30 first and up passes centerX + 30 first, so the label is offset to
                    // opposite sides for the two directions.
                    cursor.setButton(3, GameUtil.centerX - 30, GameUtil.centerX, 80, 80, 30);                    
                    break;                    

                case -1:
                case Canvas.KEY_NUM2:
                    GameUtil.playSound(690, false);
                    SaveData.rowCursor = GameUtil.wrapPrev(SaveData.rowCursor, 2);
                    cursor.setButton(3, GameUtil.centerX + 30, GameUtil.centerX, 80, 80, 30);
                    break;                    

                case 126:
                    GameUtil.playSound(688, false);
                    state = CLOSED;
                    if (mode == 1)
                    {
                        parent.setState(0);
                    } else
	                    if(mode == 0){
	                    	parent.setState(5);
	                    }
                    break;

            }
            break;

        case 12:
            switch (GameUtil.keyCode){
            	default: break;
            
                case -5:
                case Canvas.KEY_NUM5:
                	GameUtil.playSound(689, false);
                	// pageCursor is the confirm choice here, and setState(12) defaults it to 1. Only
                	// choice 0 goes on to 13, where the save is deleted.
                	if (SaveData.pageCursor == 0){
                		setState(13);
                		break;
                	}                	
                	setState(8);
                	break;

            	// Right and left both flip the confirm choice between 0 and 1. With two choices,
            	// wrapNext and wrapPrev give the same result.
            	case -4:
                case Canvas.KEY_NUM6:
                	GameUtil.playSound(690, false);
                    SaveData.pageCursor = GameUtil.wrapNext(SaveData.pageCursor, 2);
                    break;
                                    
                case -3:
                case Canvas.KEY_NUM4:
                    GameUtil.playSound(690, false);
                    SaveData.pageCursor = GameUtil.wrapPrev(SaveData.pageCursor, 2);
                    break;

                case 126:
                    GameUtil.playSound(688, false);
                	setState(8);
                	break;
            }
        	break;

        // The reset has already happened on entering 13. This screen only waits for confirm, then
        // closes to parent state 5 whatever the mode.
        case 13:
            switch (GameUtil.keyCode){
            	default: break;

                case -5:
                case Canvas.KEY_NUM5:
                	GameUtil.playSound(689, false);
                	state = CLOSED;
                	parent.setState(5);
                	break;
            }
            break;
        	        
        // Screen 19 has pageCount 1: right gives 0 + 1 >= 1 and left gives 0 - 1 < 0, and neither
        // matches 16 or 17, so only back does anything there.
        case 16:
        case 17:
        case 19:
            if (GameUtil.getSoftKey() == 1) GameUtil.keyCode = 126;
            
            switch (GameUtil.keyCode)
            {
            default:
                // Unhandled keys return instead of breaking, which is equivalent here because
                // nothing follows the switch.
                return;
    
            case -4:
            case Canvas.KEY_NUM6:
            	GameUtil.playSound(690, false);
                // On the last page, 16 and 17 hand over to each other at page 0, because setState
                // zeroes pageCursor. For example, right on page 3 of 16 opens page 0 of 17.
                if (SaveData.pageCursor + 1 >= pageCount)
                {
                    if (screenId == 16)
                    {
                        setState(17);
                        return;
                    }
                    if (screenId == 17)
                    {
                        setState(16);
                    }
                    return;
                }
                SaveData.pageCursor = GameUtil.wrapNext(SaveData.pageCursor, pageCount);
                // Drops the cached layout of the old page and restarts screen 17's credit scroll
                // and title ticker, so the new page begins from the top.
                GameUtil.textRenderer.clearLayoutCache();
                creditScrollY = 0;
                tickerX = 0;
                break;
    
            case -3:
            case Canvas.KEY_NUM4:
            	GameUtil.playSound(690, false);
                // On the first page the jump goes to the other screen's last page. pageCursor is set
                // after setState because setState zeroes it: 11 is the last of 17's 12 pages, and
                // 3 the last of 16's 4.
                if (SaveData.pageCursor - 1 < 0)
                {
                    if (screenId == 16)
                    {
                        setState(17);
                        SaveData.pageCursor = 11;
                        return;
                    }
                    if (screenId == 17)
                    {
                        setState(16);
                        SaveData.pageCursor = 3;
                    }
                    return;
                }
                SaveData.pageCursor = GameUtil.wrapPrev(SaveData.pageCursor, pageCount);
                GameUtil.textRenderer.clearLayoutCache();
                creditScrollY = 0;
                tickerX = 0;
                break;
    
            case 126:
            	GameUtil.playSound(688, false);
                state = CLOSED;
                if (mode == 1)
                {
                    GameUtil.setSoftKeys(2, SOFT_KEY_OK);
                    parent.setState(0);
                } else
                if (mode == 0)
                    parent.setState(5);
                break;
            }
            break;
        // Screen 18 wraps within its own 10 pages. Right on page 9 returns to page 0 and nothing
        // jumps to another screen. The scroll counters are left alone because screen 18 does not
        // use them.
        case 18:
            if (GameUtil.getSoftKey() == 1) GameUtil.keyCode = 126;
            
            switch (GameUtil.keyCode)
            {
            default: break;
    
            case -4:
            case Canvas.KEY_NUM6:
            	GameUtil.playSound(690, false);
                SaveData.pageCursor = GameUtil.wrapNext(SaveData.pageCursor, pageCount);
                GameUtil.textRenderer.clearLayoutCache();
                break;
    
            case -3:
            case Canvas.KEY_NUM4:
            	GameUtil.playSound(690, false);
                SaveData.pageCursor = GameUtil.wrapPrev(SaveData.pageCursor, pageCount);
                GameUtil.textRenderer.clearLayoutCache();
                break;
    
            case 126:
            	GameUtil.playSound(688, false);
                state = CLOSED;
                if (mode == 1)
                    parent.setState(0);
                else
                if (mode == 0)
                    parent.setState(5);
                break;
            }
            break;
        }
    }
    
    /**
     * Keeps a toggle in the save that the next writeData stores: slot 4 bit 1 = sound effects off,
     * bit 2 = music off (they stay off over the boot prompt's "yes", see GameState state 3);
     * slot 5 bit 1 = vibration on. A reset zeroes both.
     */
    private static void keepOption(int slot, int bit, boolean set)
    {
        // Sets or clears one bit and keeps the rest of the slot. For example, slot value 3, bit 1,
        // set false gives 3 & ~1 = 2.
        SaveData.setSlot(slot, set ? SaveData.getSlot(slot) | bit : SaveData.getSlot(slot) & ~bit);
    }

    /**
     * Marks the menu ready and clears pending input, so a key held from the previous screen is not
     * read as a choice here.
     */
    private void initMenu()
    {
        GameUtil.menuReady = true;
        GameUtil.resetInput();
        cursor = new ButtonBar(5);
    }
    
    /**
     * Drops the grade image reference so it can be collected. setState(19) loads it again whenever
     * the field is null.
     */
    final void release(int state)
    {
        if (gradeImage != null)
           gradeImage = null;
    }
    
    final void setState(int state)
    {
        // Stored before the switch, so an id with no case still becomes current. Such an id
        // returns without touching the soft keys.
        screenId = state;
        switch(screenId)
        {
            default:
                return;
            case 9:
                centerX = GameUtil.centerX;
                itemSpacing = 40;
                // With itemSpacing 40 this gives centerY - 20. The two rows then sit at centerY -
                // 20 and centerY + 20, straddling the screen centre.
                panelY = GameUtil.centerY - itemSpacing * (2 - 1) / 2;
                titleY = 60;
                panelHeight = 200;
                cursor.setButton(3, centerX, centerX, 80, 80, 30);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                // Every paged screen opens on its first page. The left-key jump in handleKeys sets
                // pageCursor only after calling this.
                SaveData.pageCursor = 0;
                titleY = 15;
                panelHeight = 210;
                centerX = GameUtil.centerX;
                combinedPageCount = 16;
                // textBase is the first string id, and pages run textBase .. textBase + pageCount
                // - 1, e.g. 51..60 for screen 18. Screen 17 takes its text from 81 + page in
                // render instead. combinedPageCount 16 = 4 + 12 is the page total shown for
                // screens 16 and 17.
                if (state == 16)
                {
                    textBase = 63;
                    pageCount = 4;
                } else
                if (state == 17)
                {
                    textBase = 67;
                    pageCount = 12;
                } else
                if (state == 18)
                {
                    textBase = 51;
                    pageCount = 10;
                } else
                if (state == 19)
                {
                    textBase = 51;
                    pageCount = 1;
                    // Loaded once. Reentering 19 reuses the image until release clears it.
                    if (gradeImage == null)
                        gradeImage = GameUtil.loadImage("gamegrade.png");
                }
                GameUtil.textRenderer.clearLayoutCache();
                GameUtil.setSoftKeys(2, SOFT_KEY_NONE);
                return;
            case 8:
            case 12:
            case 13:
                titleY = 60;
                panelHeight = 200;
                // Row 0 is highlighted again whenever 8 is entered, including when a dialog
                // returns to 8.
                SaveData.rowCursor = 0;
                SaveData.pageCursor = 1;
                cursor.setButton(3, 34, 4, 80, 80, 30);
                GameUtil.textRenderer.clearLayoutCache();
                // Entering 13 is what commits the reset. The save is deleted and vibration and the
                // loading flag are cleared before anything is drawn. The early return keeps soft
                // keys (SOFT_KEY_NONE, SOFT_KEY_OK) instead of (2, SOFT_KEY_OK).
                if (state == 13)
                {
                    SaveData.deleteSave();
                    SoundManager.setVibrate(false);
                    GameUtil.setLoading(false);
                    GameUtil.setSoftKeys(SOFT_KEY_NONE, SOFT_KEY_OK);
                    return;
                }
                break;
        }
        // Reached only by screens 9, 8 and 12. The paged screens and screen 13 return earlier with
        // their own soft keys.
        GameUtil.setSoftKeys(2, SOFT_KEY_OK);
    }
    
    final void update()
    {
        // Advances the button bar each frame. This is what changes cursor.getValue(3), which
        // screen 9's render reads.
        cursor.tick();
    }
    
    final void render()
    {
        if (mode == 1 && screenId != 9)
            GameUtil.graphics.translate(0, 0);
        switch(screenId)
        {
            default:
            	break;
           
            case 16:
            case 17:
            case 18:
            case 19:
                // Shifts screen 17's counter after screen 16's four pages: page 0 of 17 shows as 5
                // of 16.
                int pageOffset = 0;
                if (screenId == 17)
                    pageOffset = 4;
                if (screenId == 17)
                {
                    // The title frame moves left 2 pixels per frame from x 176. It restarts once
                    // it has moved past Font.textWidth plus 176.
                    GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 67 + SaveData.pageCursor, 176 - tickerX, titleY + 14, 6);
                    tickerX += 2;
                    if (tickerX > Font.textWidth + 176)
                        tickerX = 0;
                }
                String s = null;
                GameUtil.textRenderer.setFontStyle(1);
                GameUtil.textRenderer.setFontStyle(0);
                // The first page of screen 18 has the MIDlet-Version application property, read
                // from the MIDP descriptor, put into its string.
                if (screenId == 18 && SaveData.pageCursor == 0)
                    s = TextRenderer.replacePlaceholder(TextRenderer.getString(textBase + SaveData.pageCursor), GameView.midlet.getAppProperty("MIDlet-Version"));
                else
                if (screenId == 17)
                    s = TextRenderer.getString(81 + SaveData.pageCursor);
                else
                    s = TextRenderer.getString(textBase + SaveData.pageCursor);
                if (screenId == 18)
                    GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, s, centerX, titleY + 7, GameUtil.screenWidth - 4, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                else
                if (screenId == 17)
                {
                    // Credit text is drawn inside a 95-pixel window starting at titleY + 78. It
                    // begins 95 pixels lower, at titleY + 173, and rises 2 pixels per frame. The
                    // clip is then restored to 176x205.
                    GameUtil.graphics.setClip(0, titleY + 78, 176, 95);
                    GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, s, centerX, titleY + 173 - creditScrollY, 172, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                    GameUtil.graphics.setClip(0, 0, 176, 205);
                    creditScrollY += 2;
                    // Restarts after the text has risen the window height plus its full block
                    // height. For example, 5 lines of height 12 with gap 2 make 70, so
                    // creditScrollY resets once it passes 165.
                    if (creditScrollY - 95 > Font.lineCount * (GameUtil.textRenderer.measureLineHeight() + GameUtil.textRenderer.font.lineGap))
                        creditScrollY = 0;
                    // Icon frames 21 to 32 go with the twelve pages of 17, and frame 33 is drawn
                    // below them on every page.
                    GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 21 + SaveData.pageCursor, GameUtil.screenWidth / 2, titleY + 34, 0);
                    GameUtil.iconSheet.drawFrameModules(GameUtil.graphics, 33, GameUtil.screenWidth / 2, titleY + 61, 0);
                } else
                {
                    GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, s, centerX, titleY + 14, GameUtil.screenWidth - 4, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                }
                // Screen 18 counts against its own pageCount. Screens 16 and 17 count against
                // combinedPageCount 16. Screen 19 shows the grade image instead, anchored 33
                // (HCENTER | BOTTOM) at titleY + panelHeight - 15, which is 210.
                if (screenId != 19)
                {
                	if (screenId != 17 && screenId != 16)
                	{
                		if (mode == 1) drawPageCounter(centerX, GameUtil.screenHeight - 12, SaveData.pageCursor + 1 + pageOffset, pageCount);
                		else drawPageCounter(centerX, GameUtil.screenHeight - 12, SaveData.pageCursor + 1 + pageOffset, pageCount);
                	} 
                	else 
                	{
                		if (mode == 1) drawPageCounter(centerX, GameUtil.screenHeight - 12, SaveData.pageCursor + 1 + pageOffset, combinedPageCount);
                		else drawPageCounter(centerX, GameUtil.screenHeight - 12, SaveData.pageCursor + 1 + pageOffset, combinedPageCount);
                	}
                } 
                else
                    GameUtil.graphics.drawImage(gradeImage, centerX, titleY + panelHeight - 15, 33);
                break;
            case 8:
            case 12:
            case 13:
                // Dialogs 12 and 13 are drawn over the option list, so the list stays visible
                // around the box.
                drawOptionList();
                if (screenId != 8)
                {
                    String message = null;
                    int boxX = 0;
                    int boxY = 0;
                    if (screenId == 12)
                    {
                        message = TextRenderer.getString(34);
                        boxX = 20;
                        boxY = 40;
                    } else
                    {
                        message = TextRenderer.getString(35);
                        boxX = 15;
                        boxY = 70;
                    }
                    // Margins are mirrored on both sides. On a 176x205 screen, dialog 12 is
                    // 136x125 with its choices at y 165 - 25 = 140, and dialog 13 is 146x65.
                    int boxWidth = GameUtil.screenWidth - boxX * 2;
                    int boxHeight = GameUtil.screenHeight - boxY * 2;
                    int choiceX = GameUtil.centerX - 30;
                    int choiceY = (boxY + boxHeight) - boxHeight / 5;
                    GameUtil.drawBox(boxX, boxY, boxWidth, boxHeight, 2);
                    GameUtil.textRenderer.setFontStyle(2);
                    GameUtil.textRenderer.drawWrappedTextDefault(GameUtil.graphics, message, GameUtil.centerX, boxY + boxHeight / 5, boxWidth - 10, boxHeight - 10, Graphics.TOP | Graphics.HCENTER, false);
                    if (screenId == 12)
                    {
                    	// pageCursor is the highlighted choice, 0 or 1, as toggled by left and
                    	// right in handleKeys.
                    	GameUtil.drawChoice(choiceX, choiceY, 60, SaveData.pageCursor);
                    } else
                    {
                    	GameUtil.drawContinueIcon(boxX + boxWidth - 15, (boxY + boxHeight) - 19);
                    }
                }
                break;
            case 9:
                fillBackground(0, 0, 176, 205, false, true);
                GameUtil.drawBox(0, titleY, 176, panelHeight, 0);
                // Both rows use font style 1. Only the highlighted row's x comes from the animated
                // cursor value rather than centerX.
                for(int j = 0; j < 2; j++)
                    if (j == SaveData.rowCursor)
                    {
                        GameUtil.textRenderer.setFontStyle(1);
                        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 36 + j, cursor.getValue(3), panelY + j * itemSpacing, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    {
                        GameUtil.textRenderer.setFontStyle(1);
                        GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, 36 + j, centerX, panelY + j * itemSpacing, Graphics.HCENTER | Graphics.VCENTER);
                    }
                GameUtil.drawCursor(centerX, panelY + SaveData.rowCursor * itemSpacing);
                break;
        }
        if (mode == 1 && screenId != 9 && screenId != 17 && screenId != 16)
            GameUtil.graphics.translate(0, 0);
    }

    /**
     * Draws the "number / maxValue" page counter at (centerX, topY),
     * framed by left and right arrows.
     *
     * @param centerX   center x of the counter
     * @param topY top y of the counter
     * @param number    current page number
     * @param maxValue  total page count
     */
    private static void drawPageCounter(int centerX, int topY, int number, int maxValue)
    {
        int maxWidth = 0;
        GameUtil.graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        int maxValueWidth = GameUtil.drawNumber(GameUtil.hudSheet, maxValue, 11, centerX + 10, topY, Graphics.TOP | Graphics.LEFT);
        int numberWidth = GameUtil.drawNumber(GameUtil.hudSheet, number, 11, centerX - 10, topY, Graphics.TOP | Graphics.RIGHT);
        maxWidth = maxValueWidth <= numberWidth ? numberWidth : maxValueWidth;
        maxWidth += 5;
        GameUtil.hudSheet.drawFrameModules(GameUtil.graphics, 32, centerX, topY + 1, Graphics.TOP | Graphics.HCENTER);
        GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 1, centerX + maxWidth + 10, topY, Graphics.TOP | Graphics.LEFT);
        GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 0, centerX - maxWidth - 10, topY, Graphics.TOP | Graphics.RIGHT);
    }

    /** Draws the option list and current-value icons with selection arrows. */
    private void drawOptionList()
    {
        int baseLabelX = 4;
        int baseValueX = GameUtil.centerX + 46;
        int labelX = baseLabelX;
        int valueX = baseValueX;
        if (mode == 1)
        {
            labelX = baseLabelX + 14;
            valueX = baseValueX + 0;
        }
        // top of the vertically centered list
        int top = 45 + (125 - numItems * 20) / 2 + 6;
        int valueWidth = 0;
        for (int index = 0; index < numItems; index++)
        {
            int valueText;
            if (index == SaveData.rowCursor)
                GameUtil.textRenderer.setFontStyle(2);
            else
                GameUtil.textRenderer.setFontStyle(1);
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, items[index], labelX, top + 20 * index, Graphics.TOP | Graphics.LEFT);
            
            // String 44 is the default value label. 45 replaces it for a switch that is on, and
            // row 24 shows 30, 28 or 29 for saveData[0] values 0, 1 or 2.
            valueText = 44;
            // Action rows skip the value column, so valueWidth is never measured for them.
            if (26 == items[index] || 27 == items[index])
                continue;
            if (21 == items[index] && GameUtil.isSfxOn() || 25 == items[index] && GameUtil.isVibrateOn() || 22 == items[index] && GameUtil.isMusicOn())
                valueText = 45;
            else
                if (24 == items[index])
                	if (SaveData.saveData[0] == 0){
                		valueText = 30;
                	}else if (SaveData.saveData[0] == 1){
                		valueText = 28;
                	}else if (SaveData.saveData[0] == 2) {
                		valueText = 29;
                	}            
            GameUtil.textRenderer.drawIndexedText(GameUtil.graphics, valueText, valueX, top + 20 * index, Graphics.TOP | Graphics.HCENTER);
            if (index == SaveData.rowCursor)
            {
                valueWidth = GameUtil.textRenderer.getIndexedWidth(valueText);
                // Shrinks the arrow spread to 80% when the value nears the right edge. With valueX
                // 134 on a 176-wide screen and width 50, 179 > 171 gives 40.
                if (valueX + valueWidth - 5 > GameUtil.screenWidth - 5)
                    valueWidth = valueWidth * 80 / 100;
            }
        }

        // Arrows frame only value rows, and they are spaced by half the measured width plus 9 on
        // each side of valueX.
        if (26 != items[SaveData.rowCursor] && 27 != items[SaveData.rowCursor]){
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 0, valueX - valueWidth / 2 - 9, (top + 20 * SaveData.rowCursor) - 3);
            GameUtil.menuSheet.drawFrameModules(GameUtil.graphics, 1, valueX + valueWidth / 2 + 9, (top + 20 * SaveData.rowCursor) - 3);
        }
    }
}
