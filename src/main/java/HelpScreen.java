import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Minigame 1, a ring toss: the arrows move the ring sideways, -5 or 53 throws it at a peg that
 * drifts at the far end, and a ring that misses the peg ends the game. Driven by screenId like
 * its siblings: 1007 loads, 1000 starts a level, 1001 is play, 1005 advances a level, 1008 runs
 * the miss and 1002 hands off the result.
 */
final class HelpScreen extends GameScreen3
{
    // depth of the peg; a thrown ring lands when it gets there
    static final int PEG_DEPTH = 300;
    // rotatePoints turns the ring about its horizontal axis by turn, then centres it on
    // (viewX, viewY)
    static int turn;
    static int viewX;
    static int viewY;
    PointRing ring;
    // sideways positions, 0 = screen centre
    int ringX;
    int pegX;
    int pegDir;
    int depth;
    // 0 held, 1 thrown
    int phase;
    int startLevel;
    int endTicks;

    public HelpScreen(boolean keyRepeat)
    {
        super.keyRepeat = keyRepeat;
        setState(1007);
    }

    final void release(int mode)
    {
    }

    /**
     * Each point holds the ring's x, y and depth z; the screen position goes to screenX and
     * screenY. Depth 0 draws at full size.
     */
    static void rotatePoints(Rect[] points)
    {
        for(int i = 0; i < points.length; i++)
        {
            int y = scaleTable(cosTable, turn, points[i].y);
            // The tilted y adds to depth. The divide by z / 100 shrinks the point, so z 400 draws
            // at a quarter size. z must stay positive.
            int z = 100 + points[i].z + scaleTable(sinTable, turn, points[i].y);
            points[i].screenX = viewX + points[i].x * 100 / z;
            points[i].screenY = viewY + y * 100 / z;
        }
    }

    /**
     * Starts a run from level 1, or from level 6 when SaveData.pendingFlags is set.
     */
    final void startNewGame()
    {
        points = 0;
        // Any non-zero pendingFlags starts the run at level 6.
        if(0 == SaveData.pendingFlags)
        {
            startLevel = 1;
        }
        else
        {
            startLevel = 6;
        }
        setState(1000);
        // The left soft key shows back/pause (1) and the right shows none (4).
        GameUtil.setSoftKeys(1, 4);
    }

    final void continueGame()
    {
        startLevel = level;
        setState(1000);
    }

    final void setLevel(int level)
    {
        startLevel = level;
        setState(1000);
    }

    final void setState(int state)
    {
        screenId = state;
        switch(screenId)
        {
            case 1000:
                level = startLevel;
                carrots = 0;
                // five rings land per level; progress counts them for the progress bar
                progressGoal = 5;
                progress = 0;
                ringX = 0;
                pegX = 0;
                pegDir = 1;
                endTicks = 0;
                holdRing();
                avatar.applyState(8);
                avatar.resetAndUpdate(GameUtil.centerX, 195);
                super.sceneLayer.initialize();
                break;
            case 1001:
                GameUtil.stopMenuSounds(SaveData.scoreLevel);
                break;
            case 1002:
                setResults(avatar, points, carrots);
                break;
            case 1005:
                level++;
                // The level stays within 1..99.
                if(99 < level)
                {
                    level = 99;
                }
                progress = 0;
                showHint();
                // screenId is set directly so play resumes without going back through
                // setState(1001), which would rerun stopMenuSounds.
                screenId = 1001;
                avatar.setEffect(16, 40);
                break;
            case 1008:
                GameUtil.playSound(693, false);
                break;
            default:
                break;
        }
    }

    private void holdRing()
    {
        phase = 0;
        depth = 0;
        turn = 0;
    }

    /**
     * The peg drifts sideways and turns at 60 pixels either side; it moves faster every 4
     * levels, up to level 20.
     */
    private void updateRing()
    {
        // The step is 1 for levels 1 to 3, 2 from level 4, and 6 from level 20 on. pegX can
        // overshoot ±60 by up to one step before it turns.
        pegX += pegDir * (1 + Math.min(level, 20) / 4);
        if(pegX > 60 || pegX < -60)
        {
            pegDir = -pegDir;
        }
        if(phase == 1)
        {
            // A throw reaches PEG_DEPTH in 20 ticks, and turn makes a full spin every 12 ticks.
            depth += 15;
            turn = GameUtil.wrapAngle(turn + 30);
            if(depth >= PEG_DEPTH)
            {
                // A ring lands when its centre is within 12 pixels of the peg's.
                if(Math.abs(ringX - pegX) < 12)
                {
                    GameUtil.playSound(695, false);
                    points = scaledOffset(points, 100);
                    carrots += carrotsPerHit();
                    progress++;
                    avatar.setEffect(256, 8);
                    holdRing();
                    if(progress >= progressGoal)
                    {
                        // The ring is back in hand before the level advances.
                        setState(1005);
                    }
                }
                else if(!CheatScreen.cheatInvincible)
                {
                    setState(1008);
                }
                else
                {
                    // While invincible, a missed ring just returns to the hand.
                    holdRing();
                }
            }
        }
        avatar.resetAndUpdate(GameUtil.centerX + ringX, 195);
    }

    final void handleKeys()
    {
        switch(screenId)
        {
            case 1001:
                // A thrown ring cannot be steered or thrown again.
                if(phase != 0)
                {
                    break;
                }
                switch(GameUtil.keyCode)
                {
                    case -5:
                    case Canvas.KEY_NUM5:
                        phase = 1;
                        GameUtil.playSound(687, false);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        ringX = Math.max(ringX - 4, -70);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        ringX = Math.min(ringX + 4, 70);
                        break;
                    default:
                        break;
                }
                break;
            case 1007:
                confirmLoaded(loadStep, 6);
                break;
            default:
                break;
        }
    }

    final void update()
    {
        switch(screenId)
        {
            case 1001:
                super.sceneLayer.update();
                updateRing();
                break;
            case 1007:
                switch(loadStep)
                {
                    case 0:
                        avatar = new Turret(GameUtil.graphics, SaveData.selectedCostume);
                        avatar.loadSprites();
                        break;
                    case 1:
                        super.sceneLayer = new ComponentHolder(GameUtil.graphics, 1);
                        ring = new PointRing(20, 20, 0, 0);
                        break;
                    case 2:
                        loadTargetSheet();
                        break;
                    case 3:
                        GameUtil.resetInput();
                        initIntro();
                        break;
                    case 100:
                        startNewGame();
                        break;
                    default:
                        break;
                }
                // Loading stops counting at 6.
                if(loadStep < 6)
                {
                    loadStep++;
                }
                break;
            // The missed ring stays where it fell; after 30 frames the game over screen follows.
            case 1008:
                super.sceneLayer.update();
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
     * Depth moves the ring from y 160 up toward the horizon and toward the centre; the peg sits
     * at the ring's landing depth.
     */
    private void drawRing(Graphics g)
    {
        // At depth 0 the ring sits at y 160 and full width. At depth 300, 11000 / 400 truncates to
        // 27, giving y 77, and the x offset shrinks to a quarter.
        drawTarget(GameUtil.centerX + pegX * 100 / (100 + PEG_DEPTH), 50 + 11000 / (100 + PEG_DEPTH));
        viewX = GameUtil.centerX + ringX * 100 / (100 + depth);
        viewY = 50 + 11000 / (100 + depth);
        ring.reposition(ring.radius, depth);
        ring.transformPoints();
        g.setColor(16777215);
        ring.drawRing(g);
        avatar.paint(g, 0, 0);
    }

    final void render()
    {
        switch(screenId)
        {
            case 1001:
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                drawRing(GameUtil.graphics);
                drawHud(level, points);
                drawProgressBar(progress, progressGoal);
                sceneManager.render(GameUtil.graphics, 0, 0);
                break;
            case 1007:
                drawLoading(loadStep, 6, SaveData.currentScreen);
                break;
            case 1008:
                super.sceneLayer.render(GameUtil.graphics, 0, 0);
                drawRing(GameUtil.graphics);
                drawFade(GameUtil.graphics, endTicks);
                // The flash shows only on the first frame of the miss.
                if(endTicks == 1)
                {
                    drawFlash(GameUtil.graphics);
                }
                drawHud(level, points);
                drawProgressBar(progress, progressGoal);
                break;
            default:
                break;
        }
    }
}
