import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Options menu and help/info pages. The mode (0 or 1) selects the list of
 * option items and the parent state that Back returns to; all pages share a
 * single state machine keyed by screenId.
 */
public final class MenuScreen2 extends Screen {
    /**
     * These are string ids used as row labels. INITIAL_ITEMS is chosen for mode 1 and OPTION_ITEMS
     * for mode 0. Rows 26 and 27 are actions; the others show a value.
     */
    final static int[] INITIAL_ITEMS = new int[] {
        21, 22, 25 };
    final static int[] OPTION_ITEMS = new int[] {
        21, 22, 25, 24, 27, 26 };
    final static int FIRST_PAGE = 2;
    final static int PAGE = 3;
    final static int SUB_PAGE = 4;
    ButtonBar cursor;
    int titleY;
    int panelHeight;
    int centerX;
    int panelY;
    int itemSpacing;
    int textBase;
    int gradeCount;
    int helpOffset;
    Image gradeImage;
    /**
     * This is static, so a mode other than 0 or 1 keeps whatever array an earlier instance
     * selected.
     */
    static int[] items;
    int mode;
    Screen parent;
    int numItems;
    static int creditScrollY = 0;
    static int tickerX = 0;

    /**
     * @param playsMusic whether the screen plays music
     * @param mode       menu mode (0 or 1)
     * @param parent     screen to return to
     */
	public MenuScreen2(boolean playsMusic, int mode, Screen parent)
    {
        titleY = 0;
        panelHeight = 0;
        centerX = Game.centerX;
        panelY = 96;
        itemSpacing = 25;
        textBase = 0;
        gradeCount = 0;
        helpOffset = 0;
        super.playsMusic = playsMusic;
        initMenu();
        this.mode = mode;
        // Runs before mode and parent are assigned, which is fine because state 9 uses neither.
        // soundOn is cleared after it, so the first row starts highlighted.
        setState(9);
        this.parent = parent;
        GameData.soundOn = 0;
        GameData.musicOn = 0;
        if (1 == mode)
            items = INITIAL_ITEMS;
        else
        if (0 == mode)
            items = OPTION_ITEMS;
        numItems = items.length;
    }

    /**
     * In this class GameData.soundOn holds the highlighted row and GameData.musicOn the current
     * page or choice. Each key case pairs a negative code with a digit key: -1/50, -2/56, -3/52,
     * -4/54, -5/53.
     */
    final void handleKeys()
    {
    	
        // 오토 키 별도 처리
        if (Game.getAutoKey() == 2) Game.keyCode = 53;
        else if (Game.getAutoKey() == 1) Game.keyCode = 126;
        
        switch (screenId){
        default: break;

        case 8:
            // Select on a value row is rewritten to -4, so it changes the value like that key.
            // Only rows 26 and 27 act on select.
            if (26 != items[GameData.soundOn] && 27 != items[GameData.soundOn] && (-5 == Game.keyCode || 53 == Game.keyCode))
            	Game.keyCode = -4;
            
            switch (Game.keyCode){
            	default: break;

            	case -5:
                case 53:
                    Game.playSound(689, false);
                    switch (items[GameData.soundOn]){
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
            	case 52:
            	case 54:
                	switch (items[GameData.soundOn])
                    {
                    	default: break;
                    	case 21:
                    		Game.setFirstToggleOn(!Game.isFirstToggleOn());
                            break;
                    	case 22:
                    		Game.setSecondToggleOn(!Game.isSecondToggleOn());
                            break;
                    	case 24:
                    		Game.playSound(690, false);
                    		Game.cycleOption(Game.keyCode);
                    		break;
                    	case 25:
                    		Game.playSound(690, false);
                            Game.setThirdToggleOn(!Game.isThirdToggleOn());
                            break;
                    }
                	// Saves after every value-key press, even on rows whose value did not change.
                	GameData.writeData(false);
                    break;
            	
                case -2:
                case 56:
                    cursor.startMove(3, -26, 4, 80, 80, 30);
                    GameData.soundOn = Game.prevIndex(GameData.soundOn, numItems);
                    Game.playSound(690, false);
                    break;

                case -1:
                case 50:
                    cursor.startMove(3, 34, 4, 80, 80, 30);
                    GameData.soundOn = Game.nextIndex(GameData.soundOn, numItems);
                    Game.playSound(690, false);
                    break;

                // In mode 1 the soft keys are set here before returning to parent state 0. Mode 0
                // returns to state 5 without touching them.
                case 126:
                    Game.playSound(688, false);
                    state = FIRST_PAGE;
                	if (mode == 1){
                		Game.setSoftKeys(2, PAGE);
                		parent.setState(0);
                	}else if (mode == 0)
                		parent.setState(5);
                	break;

            }
            break;

        case 9:
            if (Game.getAutoKey() == 2)
                Game.keyCode = 53;
            else
            	if (Game.getAutoKey() == 1)
            		Game.keyCode = 126;
            
            switch (Game.keyCode)
            {
            	default: break;
            
                case -5:
                case 53:
                    // Row 0 opens screen 16 and row 1 opens screen 17. Movement below wraps over 2
                    // rows.
                    switch (GameData.soundOn)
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
                case 56:
                    Game.playSound(690, false);
                    GameData.soundOn = Game.prevIndex(GameData.soundOn, 2);
                    cursor.startMove(3, Game.centerX - 30, Game.centerX, 80, 80, 30);                    
                    break;                    

                case -1:
                case 50:
                    Game.playSound(690, false);
                    GameData.soundOn = Game.nextIndex(GameData.soundOn, 2);
                    cursor.startMove(3, Game.centerX + 30, Game.centerX, 80, 80, 30);
                    break;                    

                case 126:
                    Game.playSound(688, false);
                    state = FIRST_PAGE;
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
            switch (Game.keyCode){
            	default: break;
            
                case -5:
                case 53:
                	Game.playSound(689, false);
                	// musicOn is the confirm choice here, and setState(12) defaults it to 1. Only
                	// choice 0 goes on to 13, where the save is deleted.
                	if (GameData.musicOn == 0){
                		setState(13);
                		break;
                	}                	
                	setState(8);
                	break;

            	case -4:
                case 54:
                	Game.playSound(690, false);
                    GameData.musicOn = Game.prevIndex(GameData.musicOn, 2);
                    break;
                                    
                case -3:
                case 52:
                    Game.playSound(690, false);
                    GameData.musicOn = Game.nextIndex(GameData.musicOn, 2);
                    break;

                case 126:
                    Game.playSound(688, false);
                	setState(8);
                	break;
            }
        	break;

        case 13:
            switch (Game.keyCode){
            	default: break;

                // Only select leaves screen 13. The deletion already ran on entry, and this always
                // returns to parent state 5 whatever the mode.
                case -5:
                case 53:
                	Game.playSound(689, false);
                	state = FIRST_PAGE;
                	parent.setState(5);
                	break;
            }
            break;
        	        
        case 16:
        case 17:
        case 19:
            if (Game.getAutoKey() == 1) Game.keyCode = 126;
            
            switch (Game.keyCode)
            {
            default:
                return;
    
            case -4:
            case 54:
            	Game.playSound(690, false);
                // On the last page, screens 16 and 17 hand over to each other, so their 4 and 12
                // pages read as one run of 16. Screen 19 has one page and stays put.
                if (GameData.musicOn + 1 >= gradeCount)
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
                GameData.musicOn = Game.prevIndex(GameData.musicOn, gradeCount);
                Game.font.resetPaging();
                // Restarts the credit scroll and the title ticker for the new page.
                creditScrollY = 0;
                tickerX = 0;
                break;
    
            case -3:
            case 52:
            	Game.playSound(690, false);
                // On the first page the jump goes to the other screen's last page. musicOn is set
                // after setState because setState zeroes it: 11 is the last of 17's 12 pages, and
                // 3 the last of 16's 4.
                if (GameData.musicOn - 1 < 0)
                {
                    if (screenId == 16)
                    {
                        setState(17);
                        GameData.musicOn = 11;
                        return;
                    }
                    if (screenId == 17)
                    {
                        setState(16);
                        GameData.musicOn = 3;
                    }
                    return;
                }
                GameData.musicOn = Game.nextIndex(GameData.musicOn, gradeCount);
                Game.font.resetPaging();
                creditScrollY = 0;
                tickerX = 0;
                break;
    
            case 126:
            	Game.playSound(688, false);
                state = FIRST_PAGE;
                if (mode == 1)
                {
                    Game.setSoftKeys(2, PAGE);
                    parent.setState(0);
                } else
                if (mode == 0)
                    parent.setState(5);
                break;
            }
            break;
        case 18:
            if (Game.getAutoKey() == 1) Game.keyCode = 126;
            
            switch (Game.keyCode)
            {
            default: break;
    
            case -4:
            case 54:
            	Game.playSound(690, false);
                // Screen 18 just wraps within its 10 pages and has no neighboring screen.
                GameData.musicOn = Game.prevIndex(GameData.musicOn, gradeCount);
                Game.font.resetPaging();
                break;
    
            case -3:
            case 52:
            	Game.playSound(690, false);
                GameData.musicOn = Game.nextIndex(GameData.musicOn, gradeCount);
                Game.font.resetPaging();
                break;
    
            case 126:
            	Game.playSound(688, false);
                state = FIRST_PAGE;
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
    
    private void initMenu()
    {
        Game.setMenuActive(true);
        Game.clearKeys();
        cursor = new ButtonBar(5);
    }
    
    final void release(int state)
    {
        // Drops the grade image reference. setState(19) loads it again when needed.
        if (gradeImage != null)
           gradeImage = null;
    }
    
    final void setState(int state)
    {
        screenId = state;
        switch(screenId)
        {
            default:
                // Unknown states only record screenId and leave the soft keys as they were.
                return;
            case 9:
                centerX = Game.centerX;
                itemSpacing = 40;
                // Two rows 40 apart centered on centerY: panelY = centerY - 20, so the rows sit at
                // centerY - 20 and centerY + 20.
                panelY = Game.centerY - itemSpacing * (2 - 1) / 2;
                titleY = 60;
                panelHeight = 200;
                cursor.startMove(3, centerX, centerX, 80, 80, 30);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                GameData.musicOn = 0;
                titleY = 15;
                panelHeight = 210;
                centerX = Game.centerX;
                helpOffset = 16;
                // textBase is the first string id, and pages run textBase .. textBase + gradeCount
                // - 1, e.g. 51..60 for screen 18. Screen 17 takes its text from 81 + page in
                // render instead. helpOffset 16 = 4 + 12 is the page total shown for screens 16
                // and 17.
                if (state == 16)
                {
                    textBase = 63;
                    gradeCount = 4;
                } else
                if (state == 17)
                {
                    textBase = 67;
                    gradeCount = 12;
                } else
                if (state == 18)
                {
                    textBase = 51;
                    gradeCount = 10;
                } else
                if (state == 19)
                {
                    textBase = 51;
                    gradeCount = 1;
                    // Loaded once and kept until release.
                    if (gradeImage == null)
                        gradeImage = Game.loadImage("gamegrade.png");
                }
                Game.font.resetPaging();
                Game.setSoftKeys(2, SUB_PAGE);
                return;
            case 8:
            case 12:
            case 13:
                titleY = 60;
                panelHeight = 200;
                // Every entry to 8, 12 or 13, including the return from 12 to 8, moves the
                // highlight back to the first row and sets the confirm choice to 1.
                GameData.soundOn = 0;
                GameData.musicOn = 1;
                cursor.startMove(3, 34, 4, 80, 80, 30);
                Game.font.resetPaging();
                // Entering 13 is what commits the reset. The save is deleted and vibration and the
                // progress flag are cleared before anything is drawn. The early return keeps soft
                // keys (4, PAGE) instead of (2, PAGE).
                if (state == 13)
                {
                    GameData.deleteSave();
                    Vibrator.setVibrate(false);
                    Game.setProgressFlag(false);
                    Game.setSoftKeys(4, PAGE);
                    return;
                }
                break;
        }
        Game.setSoftKeys(2, PAGE);
    }
    
    final void update()
    {
        cursor.tick();
    }
    
    final void render()
    {
        if (mode == 1 && screenId != 9)
            Game.graphics.translate(0, 0);
        switch(screenId)
        {
            default:
            	break;
           
            case 16:
            case 17:
            case 18:
            case 19:
                int pageOffset = 0;
                // Screen 17 pages are numbered after screen 16's four, so its first page shows 5 /
                // 16.
                if (screenId == 17)
                    pageOffset = 4;
                if (screenId == 17)
                {
                    // The title frame moves left 2 pixels per frame from x 176. It restarts once
                    // it has moved past TextMetrics.textWidth plus 176.
                    Game.titleSheet.drawFrame(Game.graphics, 67 + GameData.musicOn, 176 - tickerX, titleY + 14, 6);
                    tickerX += 2;
                    if (tickerX > TextMetrics.textWidth + 176)
                        tickerX = 0;
                }
                String s = null;
                Game.font.setStyle(1);
                Game.font.setStyle(0);
                if (screenId == 18 && GameData.musicOn == 0)
                    s = Strings.replacePlaceholder(Strings.getString(textBase + GameData.musicOn), App.midlet.getAppProperty("MIDlet-Version"));
                else
                if (screenId == 17)
                    s = Strings.getString(81 + GameData.musicOn);
                else
                    s = Strings.getString(textBase + GameData.musicOn);
                if (screenId == 18)
                    Game.font.drawWrapped(Game.graphics, s, centerX, titleY + 7, Game.screenWidth - 4, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                else
                if (screenId == 17)
                {
                    // Credits scroll inside a 95-pixel band starting at titleY + 78. The text
                    // starts at titleY + 173, the band's bottom edge, and rises 2 pixels per
                    // frame. With titleY 15 the band spans y 93..188.
                    Game.graphics.setClip(0, titleY + 78, 176, 95);
                    Game.font.drawWrapped(Game.graphics, s, centerX, titleY + 173 - creditScrollY, 172, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                    Game.graphics.setClip(0, 0, 176, 205);
                    creditScrollY += 2;
                    // Restarts once the text has moved one band height past all its wrapped lines.
                    if (creditScrollY - 95 > TextMetrics.lineCount * (Game.font.getHeight() + Game.font.face.lineGap))
                        creditScrollY = 0;
                    Game.iconSheet.drawFrame(Game.graphics, 21 + GameData.musicOn, Game.screenWidth / 2, titleY + 34, 0);
                    Game.iconSheet.drawFrame(Game.graphics, 33, Game.screenWidth / 2, titleY + 61, 0);
                } else
                {
                    Game.font.drawWrapped(Game.graphics, s, centerX, titleY + 14, Game.screenWidth - 4, panelHeight - 40, Graphics.TOP | Graphics.HCENTER, false);
                }
                if (screenId != 19)
                {
                	if (screenId != 17 && screenId != 16)
                	{
                		if (mode == 1) drawLabel(centerX, Game.screenHeight - 12, GameData.musicOn + 1 + pageOffset, gradeCount);
                		else drawLabel(centerX, Game.screenHeight - 12, GameData.musicOn + 1 + pageOffset, gradeCount);
                	} 
                	else 
                	{
                		if (mode == 1) drawLabel(centerX, Game.screenHeight - 12, GameData.musicOn + 1 + pageOffset, helpOffset);
                		else drawLabel(centerX, Game.screenHeight - 12, GameData.musicOn + 1 + pageOffset, helpOffset);
                	}
                } 
                else
                    Game.graphics.drawImage(gradeImage, centerX, titleY + panelHeight - 15, 33);
                break;
            case 8:
            case 12:
            case 13:
                drawOptionList();
                if (screenId != 8)
                {
                    String message = null;
                    int boxX = 0;
                    int boxY = 0;
                    int spareX = 0;
                    int spareY = 0;
                    int spareW = 0;
                    int spareH = 0;
                    if (screenId == 12)
                    {
                        message = Strings.getString(34);
                        boxX = 20;
                        boxY = 40;
                    } else
                    {
                        message = Strings.getString(35);
                        boxX = 15;
                        boxY = 70;
                    }
                    // On a 176x205 screen, screen 12 gets a 136x125 box at (20,40) with its choice
                    // at y 140 (165 - 25). Screen 13 gets a 146x65 box at (15,70).
                    int boxWidth = Game.screenWidth - boxX * 2;
                    int boxHeight = Game.screenHeight - boxY * 2;
                    int choiceX = Game.centerX - 30;
                    int choiceY = (boxY + boxHeight) - boxHeight / 5;
                    Game.drawPanel(boxX, boxY, boxWidth, boxHeight, 2);
                    Game.font.setStyle(2);
                    Game.font.drawWrapped(Game.graphics, message, Game.centerX, boxY + boxHeight / 5, boxWidth - 10, boxHeight - 10, Graphics.TOP | Graphics.HCENTER, false);
                    if (screenId == 12)
                    {
                    	Game.drawChoice(choiceX, choiceY, 60, GameData.musicOn);
                    } else
                    {
                    	Game.drawConfirmMark(boxX + boxWidth - 15, (boxY + boxHeight) - 19);
                    }
                }
                break;
            case 9:
                fillBackground(0, 0, 176, 205, false, true);
                Game.drawPanel(0, titleY, 176, panelHeight, 0);
                for(int j = 0; j < 2; j++)
                    if (j == GameData.soundOn)
                    {
                        Game.font.setStyle(1);
                        // Only the highlighted row uses the cursor's animated x; the other rows
                        // stay at centerX.
                        Game.font.drawText(Game.graphics, 36 + j, cursor.getValue(3), panelY + j * itemSpacing, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    {
                        Game.font.setStyle(1);
                        Game.font.drawText(Game.graphics, 36 + j, centerX, panelY + j * itemSpacing, Graphics.HCENTER | Graphics.VCENTER);
                    }
                Game.drawCursor(centerX, panelY + GameData.soundOn * itemSpacing);
                break;
        }
        if (mode == 1 && screenId != 9 && screenId != 17 && screenId != 16)
            Game.graphics.translate(0, 0);
    }

    /**
     * Draws the "number / maxValue" page counter at (centerX, baselineY),
     * framed by left and right arrows.
     *
     * @param centerX   center x of the counter
     * @param baselineY top y of the counter
     * @param number    current page number
     * @param maxValue  total page count
     */
    private static void drawLabel(int centerX, int baselineY, int number, int maxValue)
    {
        int padLeft = 0;
        int padRight = 0;
        int padTop = 0;
        int maxPrevWidth = 0;
        // The clip is reset first so that an earlier clip cannot cut off the counter.
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // maxValue is drawn left-aligned from centerX + 10 and number right-aligned ending at
        // centerX - 10, with the separator frame between them. The arrows sit outside the wider of
        // the two widths plus 5.
        int maxValueWidth = Game.drawNumber(Game.digitSheet, maxValue, 11, centerX + 10, baselineY, Graphics.TOP | Graphics.LEFT);
        int numberWidth = Game.drawNumber(Game.digitSheet, number, 11, centerX - 10, baselineY, Graphics.TOP | Graphics.RIGHT);
        maxPrevWidth = maxValueWidth <= numberWidth ? numberWidth : maxValueWidth;
        maxPrevWidth += 5;
        Game.digitSheet.paintFrame(Game.graphics, 32, centerX, baselineY + 1, Graphics.TOP | Graphics.HCENTER);
        Game.arrowSheet.drawFrame(Game.graphics, 1, centerX + maxPrevWidth + 10, baselineY, Graphics.TOP | Graphics.LEFT);
        Game.arrowSheet.paintFrame(Game.graphics, 0, centerX - maxPrevWidth, baselineY, Graphics.TOP | Graphics.RIGHT);
    }

    /** Draws the option list and current-value icons with selection arrows. */
    private void drawOptionList()
    {
        int baseLabelX = 4;
        int baseValueX = Game.centerX + 46;
        int labelX = baseLabelX;
        int valueX = baseValueX;
        if (mode == 1)
        {
            // Mode 1 shifts the labels 14 pixels right, while the value column stays at centerX +
            // 46.
            labelX = baseLabelX + 14;
            valueX = baseValueX + 0;
        }
        // top of the vertically centered list
        int top = 45 + (125 - numItems * 20) / 2 + 6;
        int valueWidth = 0;
        for (int index = 0; index < numItems; index++)
        {
            int valueText;
            if (index == GameData.soundOn)
                Game.font.setStyle(2);
            else
                Game.font.setStyle(1);
            Game.font.drawText(Game.graphics, items[index], labelX, top + 20 * index, Graphics.TOP | Graphics.LEFT);
            
            // 44 is the default value text, and 45 is used when the row's toggle is on. Row 24
            // shows 30, 28 or 29 for saveData[0] values 0, 1 or 2, and keeps 44 otherwise.
            valueText = 44;
            // Action rows 26 and 27 get no value text, and the arrows below skip them too.
            if (26 == items[index] || 27 == items[index])
                continue;
            if (21 == items[index] && Game.isFirstToggleOn() || 25 == items[index] && Game.isThirdToggleOn() || 22 == items[index] && Game.isSecondToggleOn())
                valueText = 45;
            else
                if (24 == items[index])
                	if (GameData.saveData[0] == 0){
                		valueText = 30;
                	}else if (GameData.saveData[0] == 1){
                		valueText = 28;
                	}else if (GameData.saveData[0] == 2) {
                		valueText = 29;
                	}            
            Game.font.drawText(Game.graphics, valueText, valueX, top + 20 * index, Graphics.TOP | Graphics.HCENTER);
            if (index == GameData.soundOn)
            {
                valueWidth = Game.font.getTextWidth(valueText);
                // If valueX plus the full width would pass the screen width, the arrow spacing
                // uses 80% of that width.
                if (valueX + valueWidth - 5 > Game.screenWidth - 5)
                    valueWidth = valueWidth * 80 / 100;
            }
        }

        if (26 != items[GameData.soundOn] && 27 != items[GameData.soundOn]){
            // The arrows flank the value centered on valueX, each half its width plus 9 pixels
            // away.
            Game.arrowSheet.drawTile(Game.graphics, 0, valueX - valueWidth / 2 - 9, (top + 20 * GameData.soundOn) - 3);
            Game.arrowSheet.drawTile(Game.graphics, 1, valueX + valueWidth / 2 + 9, (top + 20 * GameData.soundOn) - 3);
        }
    }
}
