/*
 * Runs the game's screens as a state machine keyed on screenId: 1007 loads resources one step per
 * frame, 1000 starts a level, 1001 is play, 1005 moves to the next level and returns to play, 1008
 * plays the crash and 1002 reports results. In play, update scrolls the view and steps the layer
 * and board. checkEnemyHits then spawns rows and formations from stageData and spawnTable and
 * tests enemies, and pickups, shots and transitions follow in that order. render draws the shared
 * layer in two passes around the board and sprites. startLevel resets points, carrots and
 * progress, while bankedDistance carries across attempts.
 */
import javax.microedition.lcdui.Canvas;

public final class GameController extends GameScreen3
{
    /**
     * Cell rows for all stages, read from resource 88: stage s uses rows s*5 onward, loadCell
     * reads columns 0 to 9 of a row, and column 0 is the row count that loadStage sums.
     */
    int[][] stageData;
    /**
     * One row per stage, read from resource 89; loadCell copies its columns 0 to 5 into the
     * formation fields.
     */
    int[][] spawnTable;
    ComponentHolder layerSet;
    SpriteSheet spriteSheet;
    /**
     * Horizontal view offset, raised by 8 each play frame and passed as the x offset to the layer,
     * board and sprite paint calls.
     */
    int scrollX;
    /**
     * Vertical view offset: 0 while board.drawY is 51 or more, otherwise drawY-51, so drawY minus
     * cameraY never drops below 51; e.g. drawY 20 gives cameraY -31 and 20-(-31) = 51.
     */
    int cameraY;
    /**
     * Added to drawPlayer's x; state 1000 sets it to 0, and it then grows by 6 on every crash
     * frame.
     */
    int animX;
    /**
     * Set on every crash frame and cleared by state 1000; while it is set, the play-state render
     * skips drawShots.
     */
    boolean crashed;
    
    /**
     * Next cell of the current stage to load, 0 to 3; spawnEnemies ends the level once it passes
     * 3.
     */
    int column;
    
    /**
     * checkTransitions acts only when this is 1, which startLevel sets.
     */
    int transitionMode;
    /**
     * Index into stageData and spawnTable; it equals level up to 20, and past 20 it is 18 plus
     * GameUtil.random(3).
     */
    int stage;
    /**
     * Added to points each play frame: 1, or 2 when SaveData.pendingFlags is non-zero.
     */
    int speed;
    /**
     * Distance from earlier attempts: continueGame adds points to it, a new game clears it, and
     * the HUD and results show points plus this.
     */
    int bankedDistance;
    
    /**
     * Set by spawnEnemies after the fourth cell runs out; checkTransitions acts on it and clears
     * it.
     */
    boolean levelDone;
    /**
     * True when any enemy touched the board during the latest checkEnemyHits call; each such call
     * clears it first.
     */
    boolean collided;
    
    Board board;
    /**
     * A balloon already in shotList but not yet launched; the fire key launches it with state 1000
     * and clears this field, otherwise the key appends a new launched balloon.
     */
    Balloon waitingBalloon;
    SpriteList enemyList;
    SpriteList shotList;
    SpriteList pickupList;
    
    /**
     * Captured from GameView.currentScreen in load step 0 and used in step 5 to call initIntro.
     */
    GameScreen3 currentScreen;
    
    /**
     * Rows left in the current cell; spawnEnemies lowers it by one per call and loads the next
     * cell once it goes below 0.
     */
    int rowCountdown;
    /**
     * Frames between enemy waves within a cell; cellTimer counts down from it.
     */
    int cellPeriod;
    int enemySpeedBase;
    /**
     * boostChance and the fields from descendChance to coinChance are percentages compared against
     * GameUtil.random(100) in spawnEnemies.
     */
    int boostChance;
    /**
     * Enemies per wave; it also scales the fifth Projectile argument, spawnCount*4+3 plus a random
     * part.
     */
    int spawnCount;
    int descendChance;
    int riseChance;
    int zigzagChance;
    int homingChance;
    int coinChance;
    /**
     * Frames between formation attempts; spawnTimer counts down from it.
     */
    int spawnInterval;
    int formationSpeedBase;
    /**
     * Percent weights for formations of 1, 2, 3 and 4 pieces, tried in that order by
     * spawnFormation.
     */
    int weightOne;
    int weightTwo;
    int weightThree;
    int weightFour;
    /**
     * cellTimer and spawnTimer restart from cellPeriod and spawnInterval whenever loadCell runs.
     */
    int cellTimer;
    int spawnTimer;
    
    /**
     * Enters loading state 1007, which has no entry action in setState; resetGame then picks the
     * starting level without starting it.
     */
    public GameController(boolean keyRepeat)
        {
            super.keyRepeat = keyRepeat;
            setState(1007);
            resetGame();
        }
    
    final void release(int value)
        {
    
        }
    
    /**
     * Resets everything for one attempt at newLevel. The sprite lists are emptied before the new
     * waiting balloon is appended, so that balloon is the only shot, and pickupList is replaced by
     * a new list rather than emptied. loadStage runs after stage is set because it reads stageData
     * at stage*5.
     */
    private void startLevel(int newLevel)
        {
            level = newLevel;
            stage = level;
            // Levels past 20 reuse a random one of the last stage layouts
            if(20 < level)
                {
                    stage = 18 + GameUtil.random(3);
                }
            column = 0;
            // A crash leaves its row half run: the first play frame loads row 0 afresh.
            rowCountdown = 0;
            // points and carrots restart at zero for each started level; carried totals live in
            // bankedDistance.
            points = 0;
            carrots = 0;
            scrollX = 0;
            cameraY = 0;
            transitionMode = 1;
            collided = false;
            levelDone = false;
            enemyList.removeAll();
            shotList.removeAll();
    
            waitingBalloon = new Balloon();
            waitingBalloon.setSheet(spriteSheet);
            shotList.append(waitingBalloon);
    
            pickupList = null;
            pickupList = new SpriteList();
            loadStage();
    
            board.resetPosition();
        }
    
    /**
     * Stores the requested level and starts it through state 1000, which passes it to startLevel.
     */
    final void setLevel(int level)
        {
            this.level = level;
            setState(1000);
        }
    
    /**
     * Replays the same level, since level is left unchanged; past level 20 the restart rolls a new
     * random stage.
     */
    final void continueGame()
        {
            // Banks the distance run in this attempt into bankedDistance before the level restarts
            // and points goes back to zero.
            bankedDistance += points;
            setState(1000);
        }
    
    /**
     * Chooses the first level, 1 or 6 when SaveData.pendingFlags is non-zero, and clears
     * bankedDistance without calling setState, so the controller stays in its current state (1007
     * when called from the constructor).
     */
    private void resetGame()
        {
            if(0 == SaveData.pendingFlags)
                {
                    level = 1;
                }
            else
                {
                    level = 6;
                }
            bankedDistance = 0;
            stage = level;
            if(20 < level)
                {
                    stage = 18 + GameUtil.random(3);
                }
            levelDone = false;
            column = 0;
            // Shares its setup with startNewGame, which also enters state 1000.
            GameUtil.setSoftKeys(1,4);
        }
    
    /**
     * Makes the same level choice as resetGame, then starts that level through state 1000; loading
     * step 100 calls it.
     */
    final void startNewGame()
        {
            if(0 == SaveData.pendingFlags)
                {
                    level = 1;
                }
            else
                {
                    level = 6;
                }
            bankedDistance = 0;
            stage = level;
            if(20 < level)
                {
                    stage = 18 + GameUtil.random(3);
                }
            levelDone = false;
            column = 0;
            setState(1000);
            GameUtil.setSoftKeys(1,4);
        }
    
    /**
     * Sets screenId, then runs the entry action of the new state; a state without a case only
     * changes screenId.
     */
    final void setState(int state)
        {
            screenId = state;
            switch (screenId)
                {
                case 1001:
                    GameUtil.stopMenuSounds(SaveData.scoreLevel);
                    return;
                // bonus 0 makes the next crash render draw drawFlash once before the fade steps
                // begin.
                case 1008:
                    bonus = 0;
                    board.setSpriteEffect(2048,10);
                    return;
                // Advances one level, capped at 99, and ends the call in play state 1001.
                // rowCountdown is already below 0 when levelDone is set, so the next spawnEnemies
                // call loads cell 0 of the new stage.
                case 1005:
                    level++;
                    if(99 < level)
                        {
                            level = 99;
                        }
                    stage = level;
                    if(20 < level)
                        {
                            stage = 18 + GameUtil.random(3);
                        }
                    column = 0;
                    // Stage data is reloaded, but sprites and the counters points and carrots carry
                    // into the next level.
                    loadStage();
                    board.setLookLeft();
                    showHint();
                    screenId = 1001;
                    return;
                // Starts the level, then sets the play speed; screenId stays 1000, for which
                // update and render have no case.
                case 1000:
                    startLevel(level);
                    speed = 1;
                    if(0 != SaveData.pendingFlags)
                        {
                            speed *= 2;
                        }
                    animX = 0;
                    crashed = false;
                    bonus = 5;
                    return;
                case 1002:
                    // The reported total is this attempt's distance plus bankedDistance, along
                    // with the pickups collected.
                    setResults(board.sprite, points + bankedDistance, carrots);
                    return;
                default:
                    return;
                }
        }
    
    /**
     * Advances one frame of the current state.
     */
    public final void update()
        {
            switch (screenId)
                {
                case 1001:
                    // points grows by speed every play frame, so it counts distance rather than
                    // remaining tries.
                    points += speed;
                    if(51 > board.drawY)
                        {
                            cameraY = board.drawY - 51;
                        }
                    else
                        {
                            cameraY = 0;
                        }
                    // scrollX moves 8 per frame whatever the speed, while points moves by speed.
                    scrollX += 8;
                    layerSet.update();
                    // board.update runs before the hit tests, so collisions and pickups use this
                    // frame's board position. checkTransitions runs last, so a hit or level end
                    // found in this frame changes the state at once.
                    board.update();
                    checkEnemyHits();
                    collectPickups();
                    updateShots();
                    checkTransitions();
                    return;
                case 1007:
                    // Resources are loaded one step per frame
                    switch (loadStep)
                        {
                        case 0:
                            // GameView.currentScreen is this game while it loads; step 5 runs its
                            // initLevel through this reference, once everything here is loaded.
                            currentScreen = (GameScreen3) GameView.currentScreen;
                            stageData = (int[][]) SerialReader.load(88);
                            spawnTable = (int[][]) SerialReader.load(89);
                            spriteSheet = new SpriteSheet(GameUtil.loadResource(43,true));
                            spriteSheet.initAnims(0, 6, true);
                            break;
                        case 1:
                            layerSet = new ComponentHolder(GameUtil.graphics,2);
                            layerSet.initialize();
                            break;
                        case 2:
                            board = new Board(GameUtil.graphics);
                            break;
                        case 3:
                            enemyList = new SpriteList();
                            shotList = new SpriteList();
                            // loadTargetSheet needs the sprite lists, so it must stay after they are
                            // created.
                            loadTargetSheet();
                            break;
                        case 4:
                            System.gc();
                            break;
                        case 5:
                            GameUtil.resetInput();
                            currentScreen.initIntro();
                            break;
                        case 100:
                            startNewGame();
                            break;
                        }
                    // loadStep stops at 7, the total passed to confirmLoaded and drawLoading, so
                    // cases 0 to 5 run once each and steps 6 and 7 do nothing here.
                    if(loadStep < 7)
                        {
                            loadStep++;
                        }
                    return;
                case 1005:
                    return;
                case 1008:
                    // Crash frames: the camera still follows the board, pickups and enemies keep
                    // moving, and spawning continues through checkEnemyHits, but pickup hits are
                    // not counted.
                    crashed = true;
                    if(51 > board.drawY)
                        {
                            cameraY = board.drawY - 51;
                        }
                    else
                        {
                            cameraY = 0;
                        }
                    startTargetAnim();
                    pickupList.toFirst();
                    // After removeCurrent the loop goes on without calling next, using the cursor
                    // that removeCurrent leaves; it stops at null or once the tail has been
                    // handled.
                    while (null != pickupList.cursor)
                        {
                            pickupList.cursor.handleEvent(16,board.drawX,board.drawY,0);
                            pickupList.cursor.update();
                            if(-1 == pickupList.cursor.state)
                                {
                                    pickupList.removeCurrent();
                                    continue;
                                }
                            if(pickupList.cursor == pickupList.tail)
                                {
                                    break;
                                }
                            pickupList.next();
                        }
                    checkEnemyHits();
                    // The board falls 6 pixels per frame, with animX moving alongside, until drawY
                    // is clamped at 182; from drawY 100 that takes 14 frames, and results follow
                    // once board.isReady returns true.
                    board.drawY += 6;
                    animX += 6;
                    if(board.drawY >= 182)
                        {
                            board.drawY = 182;
                            // State 256 is the state where the board is already reset, so the
                            // reset and its sound run once.
                            if(board.sprite.state != 256)
                                {
                                    board.flashSprite();
                                    GameUtil.playSound(693,false);
                                }
                            if(board.isReady())
                                {
                                    setState(1002);
                                }
                        }
                    return;
                }
        }
    
    /**
     * In play, key code -5 or KEY_NUM5 fires a balloon unless shotList already holds 10 or more.
     */
    public final void handleKeys()
        {
            switch (screenId)
                {
                case 1001:
                    if(GameUtil.keyCode != -5 && GameUtil.keyCode != Canvas.KEY_NUM5 || 10 <= shotList.size())
                        {
                            break;
                        }
                    if(null != waitingBalloon)
                        {
                            waitingBalloon.state = 1000;
                            waitingBalloon = null;
                        }
                    else
                        {
                            Balloon balloon = new Balloon();
                            balloon.setSheet(spriteSheet);
                            balloon.state = 1000;
                            shotList.append(balloon);
                        }
                    GameUtil.playSound(685,false);
                    break;
                case 1007:
                    // While loading, confirmLoaded gets the current step and the total of 7.
                    confirmLoaded(loadStep,7);
                    break;
                }
        }
    
    /**
     * Draws one frame for the current state; any state other than 1001, 1007 and 1008 draws
     * nothing here.
     */
    final void render()
        {
            switch (screenId)
                {
                case 1001:
                    // The layer is rendered twice, with paintPass 0 before the board and player
                    // and paintPass 2 after them; enemies, pickups, the HUD and sceneManager
                    // follow on top.
                    layerSet.layer.paintPass = 0;
                    layerSet.render(GameUtil.graphics,scrollX,cameraY);
                    if(!crashed)
                        {
                            drawShots();
                        }
                    drawBoard();
                    drawPlayer();
                    layerSet.layer.paintPass = 2;
                    layerSet.render(GameUtil.graphics,scrollX,cameraY);
                    drawEnemies();
                    drawPickups();
                    drawHud(level,points + bankedDistance);
                    drawProgressBar(progress,progressGoal);
                    sceneManager.render(GameUtil.graphics,scrollX,cameraY);
                    break;
                case 1007:
                    drawLoading(loadStep,7,SaveData.currentScreen);
                    break;
                case 1008:
                    layerSet.layer.paintPass = 0;
                    layerSet.render(GameUtil.graphics,scrollX,cameraY);
                    drawPlayer();
                    layerSet.layer.paintPass = 2;
                    layerSet.render(GameUtil.graphics,scrollX,cameraY);
                    drawEnemies();
                    drawPickups();
                    // bonus is 0 on the first crash frame after setState(1008), so the flash is
                    // drawn once and bonus becomes 1.
                    if(bonus == 0)
                        {
                            drawFlash(GameUtil.graphics);
                            bonus++;
                        }
                    // Pages turn once the barrel's animation 2 has ended, and only in board state 256.
                    if(board.sprite.barrelSprite.isAnimAtEnd(2) && board.sprite.state == 256)
                        {
                            // drawFade gets bonus-1, so bonus 1 draws fade step 0 and each later
                            // drawn frame moves one step further.
                            drawFade(GameUtil.graphics,bonus - 1);
                            bonus++;
                        }
                    drawBoard();
                    drawHud(level,points + bankedDistance);
                    drawProgressBar(progress,progressGoal);
                    sceneManager.render(GameUtil.graphics,scrollX,cameraY);
                    break;
                }
        }
    
    /**
     * Returns true when it changes the state. The level-end check comes first, so a frame that
     * both finishes the level and collides moves to state 1005. CheatScreen.cheatInvincible
     * suppresses only the crash.
     */
    private boolean checkTransitions()
        {
            switch (transitionMode)
                {
                case 1:
                    if(true == levelDone)
                        {
                            setState(1005);
                            levelDone = false;
                            return true;
                        }
                }
            switch (transitionMode)
                {
                case 1:
                    if(!CheatScreen.cheatInvincible && true == collided)
                        {
                            setState(1008);
                            return true;
                        }
                }
            return false;
        }
    
    private void drawBoard()
        {
            board.paint(GameUtil.graphics,scrollX,cameraY);
        }
    
    /**
     * Draws item 1 of spriteSheet with palette index 1 at x 28+animX and y 192-cameraY, so it
     * slides right as animX grows during a crash.
     */
    private void drawPlayer()
        {
            spriteSheet.setPaletteIndex(1);
            spriteSheet.drawFrameModules(GameUtil.graphics,1,28 + animX,192 - cameraY,20);
        }
    
    /**
     * Steps every balloon and reacts to those whose drawY is at or above board.drawY+15; e.g. a
     * board at 100 reacts to balloons at y 115 or less.
     */
    private void updateShots()
        {
            shotList.toFirst();
            while (null != shotList.cursor)
                {
                    shotList.cursor.update();
                    if(board.drawY + 15 >= shotList.cursor.drawY)
                        {
                            // A launched balloon in state 1000 gives the stronger jump of -8 and
                            // receives event 3 at its own x and y board.drawY+15, then event 19. A
                            // balloon in state 999 gives only a jump of -3.
                            if(1000 == shotList.cursor.state )
                                {
                                    GameUtil.playSound(687,false);
                                    board.jump(-8);
                                    board.setSpriteEffect(64,33);
                                    shotList.cursor.handleEvent(3,shotList.cursor.posX,board.drawY + 15,0);
                                    shotList.cursor.handleEvent(19,0,0,0);
                                }
                            if(999 == shotList.cursor.state )
                                {
                                    GameUtil.playSound(687,false);
                                    board.setSpriteEffect(64,33);
                                    board.jump(-3);
                                }
                        }
                    if(-1 == shotList.cursor.state)
                        {
                            shotList.removeCurrent();
                            continue;
                        }
                    if(shotList.cursor == shotList.tail)
                        {
                            break;
                        }
                    shotList.next();
                }
            // An empty list always gets a new waiting balloon, so waitingBalloon is set again for
            // the next shot.
            if(0 == shotList.count)
                {
                    waitingBalloon = new Balloon();
                    waitingBalloon.setSheet(spriteSheet);
                    shotList.append(waitingBalloon);
                }
        }
    
    private void drawShots()
        {
            shotList.toFirst();
            // The first branch runs when the first entry is not the tail; with one entry the
            // cursor is the tail, and the else loop draws just that entry.
            if(shotList.cursor != shotList.tail)
                {
                    // With several shots only the highest one is drawn
                    int topY = 205;
                    Sprite topmost = shotList.cursor;
                    // topY starts at 205, so only a shot with drawY below 205 can replace the
                    // first entry as the one drawn; setCurrent leaves the cursor on the drawn
                    // shot.
                    for(int index = 0;index < shotList.count;index++)
                        {
                            if(shotList.cursor.drawY < topY)
                                {
                                    topY = shotList.cursor.drawY;
                                    topmost = shotList.cursor;
                                }
                            shotList.next();
                        }
                    shotList.setCurrent(topmost);
                    shotList.cursor.paint(GameUtil.graphics,scrollX,cameraY);
                }
            else
                {
                    while (null != shotList.cursor)
                        {
                            shotList.cursor.paint(GameUtil.graphics,scrollX,cameraY);
                            if(shotList.cursor != shotList.tail)
                                {
                                    shotList.next();
                                    continue;
                                }
                            break;
                        }
                }
        }
    
    /**
     * progress is the progress count; progressGoal is the sum of the row counts of the first 4
     * of the stage's 5 rows.
     */
    private void loadStage()
        {
            // Only the progress counters are set here; the cell fields are filled later by
            // loadCell as spawnEnemies reaches each cell.
            progress = 0;
            progressGoal = 0;
            // Example: if rows 0 to 3 of the stage start with 30, 40, 50 and 60, progressGoal is
            // 180; row stage*5+4 is not summed.
            for(int cell = 0;cell < 4;cell++)
                {
                    progressGoal += stageData[stage * 5 + cell][0];
                }
        }
    
    /**
     * Copies one cell row and the stage's formation row into the spawn fields; stage 2, cell 1
     * reads stageData row 11 and spawnTable row 2. Both timers restart at full length, so the
     * first wave comes cellPeriod calls later.
     */
    private void loadCell(int stageIndex,
                          int cellIndex)
        {
            rowCountdown = stageData[stageIndex * 5 + cellIndex][0];
            cellPeriod = stageData[stageIndex * 5 + cellIndex][1];
            enemySpeedBase = stageData[stageIndex * 5 + cellIndex][2];
            boostChance = stageData[stageIndex * 5 + cellIndex][3];
            spawnCount = stageData[stageIndex * 5 + cellIndex][4];
            descendChance = stageData[stageIndex * 5 + cellIndex][5];
            riseChance = stageData[stageIndex * 5 + cellIndex][6];
            zigzagChance = stageData[stageIndex * 5 + cellIndex][7];
            homingChance = stageData[stageIndex * 5 + cellIndex][8];
            coinChance = stageData[stageIndex * 5 + cellIndex][9];
            spawnInterval = spawnTable[stageIndex][0];
            formationSpeedBase = spawnTable[stageIndex][1];
            weightOne = spawnTable[stageIndex][2];
            weightTwo = spawnTable[stageIndex][3];
            weightThree = spawnTable[stageIndex][4];
            weightFour = spawnTable[stageIndex][5];
            cellTimer = cellPeriod;
            spawnTimer = spawnInterval;
        }
    
    /**
     * Runs every frame; when spawnInterval counts down, one formation of up to 4 sprites is built
     * at speed formationSpeedBase-1 to +1.
     */
    private void spawnFormation()
        {
            spawnTimer--;
            if(0 < spawnTimer)
                {
                    return;
                }
            // The timer is reset before the pattern roll, so a failed roll still waits a full
            // spawnInterval before the next try.
            spawnTimer  = spawnInterval;
            int formationSpeed = formationSpeedBase - 1 + GameUtil.random(3);
            int pattern;
            // Each weight gets its own roll and is tried only after every earlier roll has failed;
            // if GameUtil.random(100) is uniform over 0 to 99, weightOne 50 and weightTwo 50 give
            // pattern 1 on about a quarter of tries.
            if(weightOne > GameUtil.random(100))
                {
                    pattern = 0;
                }
            else
                {
                    if(weightTwo > GameUtil.random(100))
                        {
                            pattern = 1;
                        }
                    else
                        {
                            if(weightThree > GameUtil.random(100))
                                {
                                    pattern = 2;
                                }
                            else
                                {
                                    if(weightFour > GameUtil.random(100))
                                        {
                                            pattern = 3;
                                        }
                                    else
                                        {
                                            return;
                                        }
                                }
                        }
                }
            // Pattern n appends n+1 pieces on lane 7, each with -1 in the slot where spawnEnemies
            // passes its movement code. The pieces sit at x offsets 0, 19, 38 and 57, the
            // rightmost is appended first, and the piece at offset 0 always uses sprite 993.
            switch (pattern)
                {
                case 0:
                    Projectile projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,993);
                    enemyList.append(projectile);
                    break;
                case 1:
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,992);
                    projectile.posX += 19;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,993);
                    enemyList.append(projectile);
                    break;
                case 2:
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,991);
                    projectile.posX += 38;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,992);
                    projectile.posX += 19;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,993);
                    enemyList.append(projectile);
                    break;
                case 3:
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,993);
                    projectile.posX += 57;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,991);
                    projectile.posX += 38;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,992);
                    projectile.posX += 19;
                    enemyList.append(projectile);
                    projectile = new Projectile(7,-1,formationSpeed,0,0);
                    projectile.setSprite(spriteSheet,993);
                    enemyList.append(projectile);
                    break;
                }
        }
    
    /**
     * Called once per frame through checkEnemyHits; progress rises by one on every call, loading
     * calls included. A cell lasts rowCountdown+1 calls: with rowCountdown 5 after loading, calls
     * 1 to 5 may spawn waves, and call 6 drops it to -1 and loads the next cell or sets levelDone
     * once cells 0 to 3 have run. The loading call spawns nothing.
     */
    private void spawnEnemies()
        {
            rowCountdown--;
            progress++;
            if(0 > rowCountdown)
                {
                    if(3 < column)
                        {
                            levelDone = true;
                            return;
                        }
                    loadCell(stage,column);
                    column++;
                    return;
                }
            cellTimer--;
            if(0 < cellTimer)
                {
                    return;
                }
            cellTimer = cellPeriod;
            int lane = 0;
            for(int n = 0;n < spawnCount;n++)
                {
                    // Each enemy gets speed enemySpeedBase+2 or +3 and, by boostChance, a boost of
                    // 2 to 4.
                    int enemySpeed = enemySpeedBase + (2 + GameUtil.random(2));
                    int enemyBoost = 0;
                    if(boostChance > GameUtil.random(100))
                        {
                            enemyBoost = 2 + GameUtil.random(3);
                        }
                    int movement;
                    if(descendChance > GameUtil.random(100))
                        {
                            movement = 1;
                        }
                    else
                        {
                            if(riseChance > GameUtil.random(100))
                                {
                                    movement = 2;
                                }
                            else
                                {
                                    if(zigzagChance > GameUtil.random(100))
                                        {
                                            movement = 3;
                                        }
                                    else
                                        {
                                            if(homingChance > GameUtil.random(100))
                                                {
                                                    movement = 4;
                                                }
                                            else
                                                {
                                                    movement = 0;
                                                }
                                        }
                                }
                        }
                    initPool(9);
                    switch (movement)
                        {
                        case 0:
                            lane = 1 + pickFromPool();
                            break;
                        case 1:
                            lane = 0 + pickFromPool() - 1;
                            break;
                        case 2:
                            lane = 3 + pickFromPool() + 1;
                            break;
                        case 3:
                            lane = 2 + pickFromPool();
                            break;
                        // e.g. board.drawY 80 gives (80-22)/29 = 2 by integer division.
                        case 4:
                            // Aim at the lane the board is currently in
                            lane = (board.drawY - 22) / 29;
                            break;
                        }
                    // A successful coin roll puts a pickup in place of the enemy, at x 204 and y
                    // 135*lane/11-12; lane 3 gives 405/11 = 36, so y is 24.
                    if(coinChance > GameUtil.random(100))
                        {
                            pickupList.append(new Pickup(this,204,135 * lane / 11 - 12,-5));
                        }
                    else
                        {
                            // The fifth argument is spawnCount*4+3 plus GameUtil.random(6). Sprite
                            // 3 goes with movement 0, sprite 4 with movements 1 and 2, and sprite
                            // 5 with movements 3 and 4.
                            Projectile enemy = new Projectile(lane,movement,enemySpeed,enemyBoost,spawnCount * 4 + 3 + GameUtil.random(6));
                            if(0 == movement)
                                {
                                    enemy.setSprite(spriteSheet,3);
                                }
                            else if(1 == movement || 2 == movement)
                                {
                                    enemy.setSprite(spriteSheet,4);
                                }
                            else
                                {
                                    enemy.setSprite(spriteSheet,5);
                                }
                            enemyList.append(enemy);
                        }
                }
        }
    
    /**
     * Runs both spawners first, so spawning advances on every play and crash frame. Each enemy
     * gets event 16 with the board position, steps, and is tested against the board; hitKind keeps
     * the kind of the last hitting enemy in list order. The hit sound plays at most once per call
     * and never in crash state 1008: 681 for kind -1, 684 otherwise.
     */
    private void checkEnemyHits()
        {
            spawnEnemies();
            spawnFormation();
            collided = false;
            int hitKind = 0;
            enemyList.toFirst();
            while (null != enemyList.cursor)
                {
                    enemyList.cursor.handleEvent(16,board.drawX,board.drawY,0);
                    enemyList.cursor.update();
                    if(true == enemyList.cursor.isHit(board.drawX,board.drawY))
                        {
                            collided = true;
                            hitKind = ((Projectile)enemyList.cursor).kind;
                        }
                    if(-1 == enemyList.cursor.state)
                        {
                            enemyList.removeCurrent();
                            continue;
                        }
                    if(enemyList.cursor == enemyList.tail)
                        {
                            break;
                        }
                    enemyList.next();
                }
            if(collided && screenId != 1008)
                {
                    if(-1 == hitKind)
                        {
                            GameUtil.playSound(681,false);
                        }
                    else
                        {
                            GameUtil.playSound(684,false);
                        }
                }
        }
    
    /**
     * Draws in list order, so later-appended enemies are painted over earlier ones.
     */
    private void drawEnemies()
        {
            enemyList.toFirst();
            while (null != enemyList.cursor)
                {
                    enemyList.cursor.paint(GameUtil.graphics,scrollX,cameraY);
                    if(enemyList.cursor == enemyList.tail)
                        {
                            return;
                        }
                    enemyList.next();
                }
        }
    
    /**
     * Each pickup that hits adds one to carrots, plays sound 695 and calls setLookRight;
     * startTargetAnim runs first on every call. Removal uses the same cursor walk as the crash
     * loop in update.
     */
    private void collectPickups()
        {
            startTargetAnim();
            pickupList.toFirst();
            while (null != pickupList.cursor)
                {
                    pickupList.cursor.handleEvent(16,board.drawX,board.drawY,0);
                    pickupList.cursor.update();
                    if(true == pickupList.cursor.isHit(board.drawX,board.drawY))
                        {
                            carrots++;
                            GameUtil.playSound(695,false);
                            board.setLookRight();
                        }
                    if(-1 == pickupList.cursor.state)
                        {
                            pickupList.removeCurrent();
                            continue;
                        }
                    if(pickupList.cursor == pickupList.tail)
                        {
                            return;
                        }
                    pickupList.next();
                }
        }
    
    private void drawPickups()
        {
            pickupList.toFirst();
            while (null != pickupList.cursor)
                {
                    pickupList.cursor.paint(GameUtil.graphics,scrollX,cameraY);
                    if(pickupList.cursor == pickupList.tail)
                        {
                            return;
                        }
                    pickupList.next();
                }
        }
}
