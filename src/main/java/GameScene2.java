/*
 * Runs an endless side-scrolling level as a state machine on screenId: 1007 loads assets step by
 * step, 1000 resets the run, 1001 plays a frame, 1005 appends the next level ahead of the player,
 * 1008 plays the death and 1002 shows results. update, render and handleKeys each switch on the
 * same id, and setState does the work of entering a state. Slopes, pickups, monsters, platforms
 * and hazards live in separate SpriteLists walked with their cursors, and each level is five
 * sections read from resource archives and laid end to end along x.
 */
import javax.microedition.lcdui.Canvas;

public final class GameScene2
    extends GameScreen3
{
    /**
     * setState has no case for 1007, so this only selects the loading screen; update then runs one
     * loading step per frame.
     */
    public GameScene2(final boolean keyRepeat)
    {
        super.keyRepeat = keyRepeat;
        this.setState(1007);
    }

    final void release(final int mode)
    {
    }

    /**
     * Clamps the level to 20 and starts the run over through the 1000 reset.
     */
    final void setLevel(int nextLevel)
    {
        if (nextLevel > 20)
            nextLevel = 20;
        super.level = nextLevel;
        this.setState(1000);
    }

    final void continueGame()
    {
        // Adds the distance from the run that just ended to the carried total, so the HUD figure
        // (points + carriedDistance) keeps growing across restarts.
        this.carriedDistance += super.points;
        this.setState(1000);
    }

    /**
     * With SaveData.pendingFlags set, the run starts at level 6, and state 1000 also doubles
     * distanceScale.
     */
    final void startNewGame()
    {
        if (0 == SaveData.pendingFlags)
            super.level = 1;
        else
            super.level = 6;
        this.carriedDistance = 0;
        this.setState(1000);
        GameUtil.setSoftKeys(1, 4);
    }

    /**
     * Rebuilds what a run needs: camera and counters at zero, fresh sprite lists, the parallax
     * layer and player restarted, then the level built and placed while screenId is still 1000, so
     * placeObjects starts the progress bar at nextChunkX 0.
     */
    private void resetGame(final int level)
    {
        this.cameraX = 0;
        this.cameraY = 0;
        super.level = level;
        super.points = 0;
        super.carrots = 0;
        this.nextChunkX = 0;
        this.progressStartX = 0;
        this.hazardHit = false;
        this.pickupList = null;
        this.pickupList = new SpriteList();
        this.slopeList = null;
        this.slopeList = new SpriteList();
        this.monsterList = null;
        this.monsterList = new SpriteList();
        this.platformList = null;
        this.platformList = new SpriteList();
        this.hazardList = null;
        this.hazardList = new SpriteList();
        this.parallaxLayer.initialize();
        this.player.restart();
        this.phase = 1;
        this.buildLevel(super.level);
        this.placeObjects();
        // One running frame is forced so the player, camera and score are computed before the
        // first render, then the id goes back to 1000.
        super.screenId = 1001;
        this.update();
        super.screenId = 1000;
    }

    final void setState(final int nextScreenId)
    {
        super.screenId = nextScreenId;
        switch (super.screenId)
        {
        // On a fatal fall (gameOver) two more player effects play and startDeath is skipped; an
        // airborne player is also left alone here, and update's 1008 case finishes that death.
        case 1008:
            GameUtil.playSound(693, false);
            this.player.playAnim(2048, 10);
            if (this.gameOver)
            {
                this.player.playAnim(64, 200);
                this.player.playAnim(128, 200);
            }
            if (this.player.getState() != 2 && !this.gameOver)
                this.player.startDeath();
            break;

        case 1000:
            this.gameOver = false;
            this.resetGame(super.level);
            // distanceScale multiplies the distance score; it is 2 while SaveData.pendingFlags is
            // set.
            this.distanceScale = 1;
            if (0 != SaveData.pendingFlags)
                this.distanceScale *= 2;
            super.bonus = 0;
            break;

        case 1001:
            GameUtil.stopMenuSounds(SaveData.scoreLevel);
            break;

        case 1002:
            // Results get the distance of all runs since the new game plus this run's carrots.
            this.setResults(this.player.animator, super.points + this.carriedDistance, super.carrots);
            break;

        // Entered from the running state when the player nears nextChunkX: the next level's five
        // sections are appended after the current ones, without clearing lists or moving the
        // player, and play returns to 1001.
        case 1005:
            super.level++;
            if (99 < super.level)
                super.level = 99;
            this.buildLevel(super.level);
            this.placeObjects();
            this.showHint();
            // Levels 10 and 15 are where buildLevel's speed tiers begin.
            if (super.level == 10 || super.level == 15)
                this.player.startFlyAnim();
            else
                this.player.startIdleAnim();
            super.screenId = 1001;
            break;
        }
    }

    public final void update()
    {
        switch (super.screenId)
        {
        default:
            break;

        case 1007:
            // loadStep counts loading steps. Steps without a case (such as 2 and 7) are plain
            // frames, and the counter stops at 8.
            switch (super.loadStep)
            {
            case 0:
                this.currentScreen = (GameScreen3)GameView.currentScreen;
                this.slopeSprite = new SpriteSheet(GameUtil.loadResource(44, false));
                break;

            case 1:
                this.tileSprite = new SpriteSheet(GameUtil.loadResource(46, false));
                this.tileSprite.initAnims(0, 4, true);
                break;


            case 3:
                this.monsterSprite = new SpriteSheet(GameUtil.loadResource(49, true));
                this.monsterSprite.initAnims(0, 5, true);
                break;

            case 4:
                this.parallaxLayer = new ComponentHolder(GameUtil.graphics, 10);
                this.parallaxLayer.initialize();
                Scenery.loadImages();
                break;

            case 5:
                this.player = new Player2(GameUtil.graphics);
                this.loadTargetSheet();
                this.initEffects();
                break;

            case 6:
                GameUtil.resetInput();
                this.currentScreen.initIntro();
                break;

            case 100:
                this.startNewGame();
                break;
            }
            if (super.loadStep < 8)
                super.loadStep++;
            break;

        case 1008:
            // Non-fatal death: an airborne player keeps moving and colliding, and dies once below
            // y 205 while hazardHit is set; a dying player goes to results when isDeathFinished
            // reports true.
            if (!this.gameOver)
            {
                if (this.player.getState() == 2)
                {
                    this.player.update();
                    this.collideSlopes();
                    if (this.player.drawY > 205 && true == this.hazardHit)
                        this.player.startDeath();
                } else
                if (this.player.getState() == 3 && this.player.isDeathFinished())
                {
                    this.setState(1002);
                    return;
                }
                break;
            }
            // after a fatal fall the player sinks off screen before the level ends
            this.player.drawY += 10;
            if (this.player.drawY > 255)
                this.setState(1002);
            break;

        case 1001:
            // Distance score is pixels travelled past the start x of 60, times distanceScale.
            // Example: posX 160 with distanceScale 2 gives 200.
            super.points = (this.player.posX - 60) * this.distanceScale;
            super.startTargetAnim();
            this.parallaxLayer.update();
            // The player moves before the collision passes, so slopes and terrain are tested at
            // this frame's position, and collideTerrain rebuilds hazardHit before checkGameOver
            // reads it.
            this.player.update();
            this.collideSlopes();
            this.updateMonsters();
            this.collideTerrain();
            this.collectPickups();
            // The camera keeps the player 60 pixels from the left edge.
            this.cameraX = this.player.drawX - 60;
            // The vertical camera moves halfway toward drawY - 112 each frame and never goes past
            // 34. Example: cameraY 0 and drawY 200 target 88, giving 44, clamped to 34.
            this.cameraY = (this.cameraY + (this.player.drawY - 112)) / 2;
            if (this.cameraY > 34)
                this.cameraY = 34;
            // When fewer than 176 pixels of placed terrain remain ahead of the player, state 1005
            // appends the next level.
            if (this.nextChunkX < this.player.posX + 176)
                this.setState(1005);
            this.checkGameOver();
            break;
        }
    }

    public final void handleKeys()
    {
        switch (super.screenId)
        {
        case 1007:
            super.confirmLoaded(super.loadStep, 8);
            return;

        default:
            break;

        case 1001:
            // The fire key (-5) or key 5 jumps with impulse -18, at most twice before landing, as
            // Player2.jump allows.
            if (GameUtil.keyCode == -5 || GameUtil.keyCode == Canvas.KEY_NUM5)
                this.player.jump(-18);
            break;
        }
    }

    final void render()
    {
        switch (super.screenId)
        {
        // The scene is drawn as in 1001, but the player is painted after the flash and fade, so it
        // stays on top of them.
        case 1008:
            this.parallaxLayer.render(GameUtil.graphics, this.cameraX, this.cameraY);
            this.drawSlopes();
            this.drawPlatforms();
            this.drawMonsters();
            this.drawHazards();
            this.drawPickups();
            // bonus counts frames of the death overlay. The flash is drawn on the first frame,
            // and each later drawFade call gets the previous count.
            if (super.bonus == 0)
            {
                drawFlash(GameUtil.graphics);
                super.bonus++;
            }
            // The fade starts once animation 2 of barrelSprite has ended while the player is in
            // state 3, and runs every frame after a fatal fall.
            if (this.player.animator.barrelSprite.isAnimAtEnd(2) && 
                this.player.getState() == 3)
            {
                drawFade(GameUtil.graphics, super.bonus - 1);
                super.bonus++;
            } else
            if (this.gameOver)
            {
                drawFade(GameUtil.graphics, super.bonus - 1);
                super.bonus++;
            }
            this.player.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            super.drawHud(super.level, super.points + this.carriedDistance);
            // Progress is the distance from progressStartX over the span that ends where state
            // 1005 fires (nextChunkX - 176), so the bar fills just as the next level is appended.
            GameScreen3.drawProgressBar(this.player.posX - this.progressStartX, this.nextChunkX - this.progressStartX - 176);
            super.sceneManager.render(GameUtil.graphics, this.cameraX, this.cameraY);
            break;

        default:
            break;

        case 1007:
            super.drawLoading(super.loadStep, 8, SaveData.currentScreen);
            break;

        case 1001:
            this.parallaxLayer.render(GameUtil.graphics, this.cameraX, this.cameraY);
            this.drawSlopes();
            this.drawPlatforms();
            this.drawMonsters();
            // While running, the player is drawn after monsters but before hazards and pickups,
            // which appear on top of it.
            this.player.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            this.drawHazards();
            this.drawPickups();
            super.drawHud(super.level, super.points + this.carriedDistance);
            GameScreen3.drawProgressBar(this.player.posX - this.progressStartX, this.nextChunkX - this.progressStartX - 176);
            super.sceneManager.render(GameUtil.graphics, this.cameraX, this.cameraY);
            break;
        }
    }

    /**
     * Acts only in phase 1, which resetGame sets. Falling below y 239 goes straight to results,
     * while a hazard hit goes through the death state 1008. Returns whether the state changed.
     */
    private boolean checkGameOver()
    {
        switch (this.phase)
        {
        case 1:
            if (this.player.drawY > 239)
            {
                this.player.startDeath();
                this.setState(1002);
                return true;
            }
            // hazardHit here means a platform or hazard touched the player this frame (see
            // collideTerrain), unless invincibility is on.
            if (!CheatScreen.cheatInvincible && true == this.hazardHit)
            {
                this.setState(1008);
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Updates every slope, tests the point 2 pixels behind the player and 15 below drawY, and
     * either snaps the player onto the slope, starts the death, or flags a fatal fall when the
     * feet are too deep. With no slope contact, a player who is not airborne starts falling.
     */
    private void collideSlopes()
    {
        this.slopeList.toFirst();
        int contact = 0;
        do
        {
            if (null == this.slopeList.cursor)
                break;
            this.slopeList.cursor.update();
            if (true == this.slopeList.cursor.isHit(this.player.posX - 2, this.player.drawY + 15))
            {
                // The player's feet are less than 45 pixels below the slope's top (a fall moves
                // several pixels a frame), so the contact counts as standing on or landing on it.
                if (this.slopeList.cursor.drawY - this.player.drawY + 15 > -15)
                {
                    contact = 1;
                    // Running: the floor is the slope's own drawY plus snapOffset; slopes whose
                    // drawY is 1000 are not snapped to but still count as contact.
                    if (1 == this.player.state)
                    {
                        if (1000 != this.slopeList.cursor.drawY)
                            this.player.setFloor(this.slopeList.cursor.drawY + this.snapOffset);
                    } else
                    if (2 == this.player.state)
                    {
                        // Airborne: the height comes from the slope's row under the player.
                        // Without hazardHit the player lands once drawY + 25 passes it: rowY 150
                        // and drawY 126 give 151, so setFloor(143) with snapOffset -7.
                        int rowY = ((Scenery)this.slopeList.cursor).rowYAt(this.player.drawX - 2);
                        if (this.hazardHit)
                        {
                            // With hazardHit set, a landing becomes a death pinned to the slope.
                            if (this.player.drawY + 20 > rowY)
                            {
                                this.player.startDeath();
                                this.player.drawY = rowY + this.snapOffset;
                            }
                        } else
                        if (this.player.drawY + 25 > rowY)
                            this.player.setFloor(rowY + this.snapOffset);
                    }
                } else
                {
                    contact = 1;
                    // The camera terms cancel, so this asks whether the feet are below the slope's
                    // top; if so the fall is fatal and gameOver is set.
                    if (this.player.drawY + 15 - this.cameraY > this.slopeList.cursor.drawY - this.cameraY)
                    {
                        this.hazardHit = true;
                        this.gameOver = true;
                        this.setState(1008);
                    }
                }
            }
            // removeCurrent already moves the cursor to the next sprite, so next() is called only
            // when nothing was removed; reaching the tail ends the walk because next() does not
            // move past it.
            if (-1 == this.slopeList.cursor.state)
                this.slopeList.removeCurrent();
            else
            if (this.slopeList.cursor == this.slopeList.tail)
                break;
            else
                this.slopeList.next();
        } while (true);
        // Leaving every slope starts a fall from rest through jump(0), which also uses up one of
        // the two jumps.
        if (0 == contact && 2 != this.player.state)
            this.player.jump(0);
    }

    private void drawSlopes()
    {
        for (this.slopeList.toFirst(); null != this.slopeList.cursor;)
        {
            this.slopeList.cursor.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            if (this.slopeList.cursor == this.slopeList.tail)
                return;
            this.slopeList.next();
        }
    }

    /**
     * Updates platforms and hazards and ORs every hit into hazardHit. The flag is rebuilt from
     * false each frame and forced off while invincible.
     */
    private void collideTerrain()
    {
        this.hazardHit = false;
        this.platformList.toFirst();
        do
        {
            if (null == this.platformList.cursor)
                break;
            // Moving platforms update only while GameUtil.distance from their x to the player's x,
            // with y fixed at 0, is at most 55; other platforms always update.
            if (!(this.platformList.cursor instanceof MovingPlatform) || 
                GameUtil.distance(this.platformList.cursor.posX, 0, this.player.posX, 0) <= 55)
                this.platformList.cursor.update();
            this.hazardHit |= this.platformList.cursor.isHit(this.player.posX, this.player.drawY - 10);
            if (CheatScreen.cheatInvincible)
                this.hazardHit = false;
            if (-1 == this.platformList.cursor.state)
                this.platformList.removeCurrent();
            else
            if (this.platformList.cursor == this.platformList.tail)
                break;
            else
                this.platformList.next();
        } while (true);
        this.hazardList.toFirst();
        do
        {
            if (null == this.hazardList.cursor)
                break;
            // MovingSprite hazards use a tighter range of 46 for updates.
            if (!(this.hazardList.cursor instanceof MovingSprite) || 
                GameUtil.distance(this.hazardList.cursor.posX, 0, this.player.posX, 0) <= 46)
                this.hazardList.cursor.update();
            this.hazardHit |= this.hazardList.cursor.isHit(this.player.posX, this.player.drawY - 10);
            if (CheatScreen.cheatInvincible)
                this.hazardHit = false;
            if (-1 == this.hazardList.cursor.state)
                this.hazardList.removeCurrent();
            else
            if (this.hazardList.cursor == this.hazardList.tail)
                return;
            else
                this.hazardList.next();
        } while (true);
    }

    private void drawPlatforms()
    {
        for (this.platformList.toFirst(); null != this.platformList.cursor;)
        {
            this.platformList.cursor.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            if (this.platformList.cursor == this.platformList.tail)
                return;
            this.platformList.next();
        }
    }

    private void drawHazards()
    {
        for (this.hazardList.toFirst(); null != this.hazardList.cursor;)
        {
            this.hazardList.cursor.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            if (this.hazardList.cursor == this.hazardList.tail)
                return;
            this.hazardList.next();
        }
    }

    /**
     * Each pickup touched this frame adds a carrot, plays a sound and starts the player's spring
     * effect; pickups in state -1 are removed in the same walk.
     */
    private void collectPickups()
    {
        for (this.pickupList.toFirst(); null != this.pickupList.cursor;)
        {
            this.pickupList.cursor.update();
            // Pickups are tested at screen x. In this class screen x always equals posX, because
            // Player2 copies it.
            if (true == this.pickupList.cursor.isHit(this.player.drawX, this.player.drawY - 10))
            {
                super.carrots++;
                GameUtil.playSound(695, false);
                this.player.startSpringAnim();
            }
            if (-1 == this.pickupList.cursor.state)
            {
                this.pickupList.removeCurrent();
            } else
            {
                if (this.pickupList.cursor == this.pickupList.tail)
                    return;
                this.pickupList.next();
            }
        }
    }

    private void drawPickups()
    {
        for (this.pickupList.toFirst(); null != this.pickupList.cursor;)
        {
            this.pickupList.cursor.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            if (this.pickupList.cursor == this.pickupList.tail)
                return;
            this.pickupList.next();
        }
    }

    /**
     * The five monster animations live on the sheet set up by initAnims(0, 5) in loading step 3,
     * so they advance once per frame here and not once per monster.
     */
    private void updateMonsters()
    {
        for (int i = 0; i < 5; i++)
            this.monsterSprite.advanceAnim(i);

        for (this.monsterList.toFirst(); null != this.monsterList.cursor;)
        {
            this.monsterList.cursor.update();
            if (-1 == this.monsterList.cursor.state)
                this.monsterList.removeCurrent();
            else
            if (this.monsterList.cursor == this.monsterList.tail)
                return;
            else
                this.monsterList.next();
        }
    }

    private void drawMonsters()
    {
        for (this.monsterList.toFirst(); null != this.monsterList.cursor;)
        {
            this.monsterList.cursor.paint(GameUtil.graphics, this.cameraX, this.cameraY);
            if (this.monsterList.cursor == this.monsterList.tail)
                return;
            this.monsterList.next();
        }
    }

    private void initEffects()
    {
        this.effectList = new SpriteList();
        this.effectList.removeAll();
    }

    /**
     * The first section (100) always takes archive 0 and the last (200) archive 1; a random number
     * is drawn in every case.
     */
    private static int chooseArchive(final int section)
    {
        final int random = GameUtil.random(5);
        switch (section)
        {
        case 100:
            return 0;

        case 200:
            return 1;
        }
        return 2 + random;
    }

    /**
     * Builds seven archives: 0 and 1 come from pools at resources 350 and 355, and 2 to 6 are the
     * level's own five resources starting at 360 + (level - 1) * 5. Level 3, for example, loads
     * 370 to 374.
     */
    private byte[][] loadLevelData(final int level)
    {
        final byte[][] archives = new byte[7][];
        archives[0] = GameUtil.loadResource(350 + pickFromPool(), false);
        archives[1] = GameUtil.loadResource(355 + pickFromPool(), false);
        for (int i = 0; i < 5; i++)
            archives[2 + i] = GameUtil.loadResource(360 + (level - 1) * 5 + i, i == 4);

        return archives;
    }

    /**
     * Loads the level's archives, picks an archive for each of the five sections and parses each
     * one into FrameEntry records for placeObjects.
     */
    private void buildLevel(final int level)
    {
        final int[] map = new int[5];
        int actualLevel = level;
        // Past level 20, the data of a random level from 18 to 20 is used.
        if (actualLevel > 20)
            actualLevel = 18 + GameUtil.random(3);
        // Speed tiers: Player2 moves 9 + boost per frame, so 9 up to level 9, 10 up to level 14
        // and 11 up to level 20.
        if (actualLevel >= 0 && actualLevel <= 9)
            this.player.setBoost(0);
        else
        if (actualLevel >= 10 && actualLevel <= 14)
            this.player.setBoost(1);
        else
        if (actualLevel >= 15 && actualLevel <= 20)
            this.player.setBoost(2);
        // The pool is set up before loadLevelData calls pickFromPool for archives 0 and 1.
        initPool(5);
        final byte[][] archive = loadLevelData(actualLevel);
        map[0] = chooseArchive(100);
        // The three middle sections each use a random archive from 2 to 6.
        map[1] = chooseArchive(1);
        map[2] = chooseArchive(2);
        map[3] = chooseArchive(3);
        map[4] = chooseArchive(200);
        this.levelObjects = null;
        this.levelObjects = new FrameEntry[5][];
        this.objectCounts = null;
        this.objectCounts = new int[5];
        for (int i = 0; i < 5; i++)
        {
            final byte[] data = archive[map[i]];
            // All sections share GameUtil.readPos, so it is reset for each archive; after the
            // count, 49 header bytes are skipped.
            GameUtil.readPos = 0;
            this.objectCounts[i] = 0;
            this.objectCounts[i] = this.objectCounts[i] | GameUtil.readUnsigned(data);
            GameUtil.readPos += 49;
            this.levelObjects[i] = new FrameEntry[this.objectCounts[i]];
            // Each record is a byte and seven ints; placeObjects reads index as the x offset, x as
            // the y, w as the type, and h, dx and y as spawn arguments.
            for (int j = 0; j < this.objectCounts[i]; j++)
            {
                this.levelObjects[i][j] = new FrameEntry();
                this.levelObjects[i][j].kind = (byte) GameUtil.readUnsigned(data);
                this.levelObjects[i][j].index = GameUtil.readInt(data);
                this.levelObjects[i][j].x = GameUtil.readInt(data);
                this.levelObjects[i][j].y = GameUtil.readInt(data);
                this.levelObjects[i][j].w = GameUtil.readInt(data);
                this.levelObjects[i][j].h = GameUtil.readInt(data);
                this.levelObjects[i][j].dx = GameUtil.readInt(data);
                this.levelObjects[i][j].dy = GameUtil.readInt(data);
            }
        }
    }

    /**
     * Spawns every object of the five sections, laying them end to end from nextChunkX. On a
     * reset, progressStartX is the new chunk's start; otherwise it is one look-ahead (176) back.
     */
    private void placeObjects()
    {
        if (super.screenId == 1000)
            this.progressStartX = this.nextChunkX;
        else
            this.progressStartX = this.nextChunkX - 176;
        for (int i = 0; i < 5; i++)
        {
            int sectionLength = 0;
            for (int j = 0; j < this.objectCounts[i]; j++)
            {
                // Offsets in a section are relative to where it starts, so each section begins
                // where the previous one ended.
                final int localX = this.levelObjects[i][j].index + this.nextChunkX;
                final int localY = this.levelObjects[i][j].x;
                final int objectType = this.levelObjects[i][j].w;
                // Only types 11 to 54, all of which spawnObject makes into slopes, set the
                // section's length.
                if (sectionLength < localX && 10 < objectType && 55 > objectType)
                    sectionLength = localX;
                spawnObject(objectType, localX, localY, this.levelObjects[i][j].h, this.levelObjects[i][j].dx, this.levelObjects[i][j].y);
            }
            // The furthest such x plus a 75-pixel gap is where the next section starts. Example:
            // nextChunkX 1000 and offset 400 give 1400, so the next section starts at 1475. A
            // section with none of these types restarts at 75.
            this.nextChunkX = sectionLength + 75;
        }
        // The parsed records are dropped once spawned; buildLevel makes new ones for the next
        // level.
        this.levelObjects = null;
    }

    /**
     * Turns one record into a sprite in its list: 0 is a Target2 pickup, 1 to 5 a Monster of kind
     * 0 to 4, 6 and 7 a moving platform, 8 and 9 moving hazards with tile animations 0 and 1, 10
     * nothing, and any other type a Scenery slope.
     */
    private void spawnObject(final int type, final int xPos, final int yPos, final int varyMin, final int varyMax, final int varyCount)
    {
        switch (type)
        {
        case 10:
            break;

        default:
        {
            final Scenery slope = new Scenery(xPos, yPos, varyCount, varyMin);
            slope.setImages(this.slopeSprite);
            slope.setTileImages(this.tileSprite);
            this.slopeList.append(slope);
            break;
        }

        case 0:
            final Target2 star = new Target2(this, xPos, yPos);
            this.pickupList.append(star);
            break;

        case 1:
            // fall through

        case 2:
            // fall through

        case 3:
            // fall through

        case 4:
            // fall through

        case 5:
            final Monster monster = new Monster(xPos, yPos, type - 1);
            monster.setSprite(this.monsterSprite);
            this.monsterList.append(monster);
            break;

        case 6:
            // fall through

        case 7:
            final MovingPlatform platform = new MovingPlatform(xPos, yPos);
            platform.setAnimation(this.tileSprite, 2);
            this.platformList.append(platform);
            break;

        case 8:
            this.sumRowY(xPos);
            final MovingSprite mover = new MovingSprite(xPos, yPos, varyMin, varyMax);
            mover.setAnimation(this.tileSprite, 0);
            this.hazardList.append(mover);
            break;

        case 9:
            this.sumRowY(xPos);
            final MovingSprite hazard = new MovingSprite(xPos, yPos, varyMin, varyMax);
            hazard.setAnimation(this.tileSprite, 1);
            this.hazardList.append(hazard);
            break;
        }
    }

    private int sumRowY(final int x)
    {
        int total = 0;
        for (this.slopeList.toFirst(); null != this.slopeList.cursor;)
        {
            total += ((Scenery)this.slopeList.cursor).rowYAt(x);
            if (this.slopeList.cursor == this.slopeList.tail)
                break;
            this.slopeList.next();
        }
        return total;
    }

    SpriteSheet slopeSprite;
    
    SpriteSheet tileSprite;
    SpriteSheet monsterSprite;
    SpriteList slopeList;
    SpriteList pickupList;
    SpriteList platformList;
    SpriteList hazardList;
    SpriteList monsterList;
    Player2 player;
    ComponentHolder parallaxLayer;
    int cameraX;
    int cameraY;
    /**
     * World x where the next section starts, which update also treats as the end of placed
     * terrain.
     */
    int nextChunkX;
    int progressStartX;
    int phase;
    /**
     * Rebuilt each frame by collideTerrain, and also set by a fatal fall in collideSlopes.
     */
    boolean hazardHit;
    /**
     * Set only by the fatal-fall branch of collideSlopes; state 1000 clears it.
     */
    boolean gameOver = false;
    FrameEntry[][] levelObjects;
    int[] objectCounts;
    int distanceScale;
    /**
     * Added to a slope's y when snapping, so the player stands 7 pixels above it.
     */
    int snapOffset = -7;
    int carriedDistance;
    GameScreen3 currentScreen;
    SpriteList effectList;
}
