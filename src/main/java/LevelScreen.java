/*
 * Runs one level of a side-scrolling game as a state machine on screenId: setState switches mode
 * and does that mode's setup, update advances one frame, handleKeys reacts to a key and render
 * draws. Loading is spread over several frames, after which resetLevel builds the level from five
 * wave files through loadWaves and spawnWaves. During play, update scans the sprite list and picks
 * a target through attackTarget, lockTarget and releaseTarget, which share lockedTarget,
 * lastTarget and chaseTarget; steerToTarget then pulls the player toward the locked target.
 * checkLevelEnd either shifts the whole world back by 1500000 and appends fresh waves, or starts
 * the fall that leads to the results state.
 */
import javax.microedition.lcdui.Canvas;

// Gameplay screen that runs the current level
public final class LevelScreen extends GameScreen3
{
	public LevelScreen( boolean keyRepeat )
	{
		// keyRepeat is inherited; entering STATE_LOADING makes update run the load steps one frame
		// at a time.
		this.keyRepeat = keyRepeat;
		setState( STATE_LOADING );
	}

	/**
	 * Resets the level state, spawns one type-0 enemy as the opening target, then runs a single
	 * STATE_PLAY update before dropping back to STATE_START.
	 */
	private void resetLevel()
	{
		points = 0;
		carrots = 0;

		// levelEnd must be 0 because spawnWaves, running while screenId is STATE_START, lays the
		// first wave out from levelEnd.
		levelEnd = levelStart = 0;
		// Must come before spawnWaves, which reads waves and then sets it to null.
		loadWaves( level );

		sprites.removeAll();
		phase = 1;

		camX = camY = 0;

		scene.initialize();

		player.reset();
		// Event 3 takes a point, as in steerToTarget; here it is (0, 178000).
		player.handleEvent( 3, 0, 178000, 0 );

		updateCamera();

		// Set up like a kind-0 wave enemy in createSprite, but with fixed values: a hit time of
		// 10000 instead of 40 and zero speeds.
		Enemy obj = new Enemy( 0, 130000, 0xa6000 );
		obj.setKind( 0 );
		obj.initSegments( 50000, 1350, 200 );
		obj.setHitTime( 10000 );
		obj.setSpeedUp( 0 );
		obj.setSpeedDown( 0 );
		obj.bind( enemySheet, GameUtil.hudSheet, 0 );
		sprites.append( obj );

		// attackTarget returns early while a target is locked, so this must be cleared first.
		lockedTarget = null;
		attackTarget( obj );

		player.animation.reset();
		// checkLevelEnd starts STATE_FALL once player.posY goes below this line.
		floorY = 221000;

		spawnWaves();
			
		// STATE_PLAY is set only for this one update() so the first frame's positions and target
		// lock are worked out; the screen then sits in STATE_START, where update() does nothing.
		screenId = STATE_PLAY;
		update();
		screenId = STATE_START;
	}
	
	public final void update()
	{
		switch ( screenId )
		{
		case STATE_START:
			return;

		case STATE_PLAY:
			// The distance score only ever grows: it keeps the furthest player.posX reached, in whole
			// units times speedFactor, so moving backwards never lowers it.
			if ( this.points < this.player.posX / 1000 * this.speedFactor )
			{
				this.points = this.player.posX / 1000 * this.speedFactor;
			}

			player.update();

			startTargetAnim();

			// attackTarget sets this again whenever any sprite is in range this frame; if none is,
			// releaseTarget runs after the loop.
			hasTarget = false;
			bossSeen = false;
			this.sprites.toFirst();

			while ( null != this.sprites.cursor )
			{
				// Sprites more than 100000 left of the camera are dropped for good.
				if ( camX - 100000 > this.sprites.cursor.posX )
				{
					this.sprites.removeCurrent();
				} else
				{
					// A locked target that reaches state 14 makes the player let go through
					// retreatNear.
					if ( 14 == this.sprites.cursor.state )
					{
						if ( lockedTarget == sprites.cursor )
						{
							retreatNear();
						}
					}

					// State -1 marks a sprite for removal, as Scenery sets once it is far enough
					// left.
					if ( -1 == this.sprites.cursor.state )
					{
						this.sprites.removeCurrent();
					} else
					{
						// Only sprites less than 176000 right of the player are updated, but the
						// range checks below still run for all of them.
						if ( this.player.posX + 176000 > this.sprites.cursor.posX )
						{
							this.sprites.cursor.update();
						}

						if ( 4 == this.sprites.cursor.kind )
						{
							bossSeen = true;
						}

						// distanceSq works in whole units, so 375 means a distance under about
						// 19.4: a gap of 19 units passes (361), a gap of 20 does not (400).
						if ( 375 > distanceSq( player.posX, player.posY, sprites.cursor.drawX, sprites.cursor.drawY ) )
						{
							// A kind-3 sprite in state 2 is collected once: it gets state 15, adds
							// a carrot and makes the player fall. Kinds 5 to 9 are never targeted.
							if ( 3 == this.sprites.cursor.kind )
							{
								if ( 2 == this.sprites.cursor.state )
								{
									++this.carrots;
									GameUtil.playSound( 695, false );
				 					this.sprites.cursor.state = 15;

									player.startFalling();
								}

							} else if ( (5 > this.sprites.cursor.kind || 9 < this.sprites.cursor.kind) )
							{
								attackTarget( this.sprites.cursor );
							}
						}

						// Kind 0 is also tested against a point 15000 above its posY, with the
						// wider radius of about 21.2 (450).
						if ( 0 == this.sprites.cursor.kind  )
						{
							Enemy obj = (Enemy) sprites.cursor;

							if ( 450 > distanceSq( player.posX, player.posY, obj.posX, obj.posY - 15000 ) )
							{
								attackTarget( this.sprites.cursor );
							}
						}

						// Enemies are tested at their current position for attack and at
						// prevX/prevY for lockTarget.
						if ( 2 >= this.sprites.cursor.kind || 10 == this.sprites.cursor.kind )
						{
							Enemy obj = (Enemy) sprites.cursor;

							if ( 450 > distanceSq( player.posX, player.posY, obj.posX, obj.posY ) )
							{
								attackTarget( this.sprites.cursor );
							}

							if ( 375 > distanceSq( player.posX, player.posY, obj.prevX, obj.prevY ) )
							{
								lockTarget( this.sprites.cursor );
							}
						}

						if ( this.sprites.cursor == this.sprites.tail )
						{
							break;
						}

						this.sprites.next();
					}
				}
			}

			if ( !hasTarget )
			{
				releaseTarget();
			}

			// The camera follows the moved player before checkLevelEnd, which can change state and
			// shift every position.
			updateCamera();

			checkLevelEnd();

			steerToTarget();
			break;

		case STATE_LOADING:

			// loadStep counts load steps 0 to 8, one case per frame, so loading is spread over
			// several frames and a progress frame can be drawn between them.
			switch ( loadStep )
			{
			case 0:
				currentScreen = (GameScreen3) GameView.currentScreen;

				enemySheet = new SpriteSheet( GameUtil.loadResource( 37, true ) );
				enemySheet.initAnims( 0, 0, true );
				break;

			case 1:
				smallTiles = new SpriteSheet( GameUtil.loadResource( 49, true ) );
				smallTiles.initAnims( 0, 5, true );
				break;

			case 2:
				scene = new ComponentHolder( GameUtil.graphics, 6 );
				break;

			case 3:
				sprites = new SpriteList();
				this.sprites.removeAll();	
				break;

			case 4:
				player = new SpriteActor( GameUtil.graphics, this );
				player.sheet = playerImages;
				break;

			case 5:
				loadTargetSheet();
				break;


			case 6:
				GameUtil.resetInput();
				currentScreen.initIntro();
				break;

			case 100:
				startNewGame();
				break;

			}

			// It stops at 8, so cases 0 to 6 run once each, and case 100 runs only if loadStep is
			// set to 100 elsewhere.
			if ( loadStep < 8 )
			{
				++loadStep;
				return;
			}						

			return;
			
			
			
		case STATE_FALL:
			if ( player.isAnimating() )
			{
				this.setState( STATE_RESULTS );
			}

			break;

		default:
			return;
		}
		
		// Only STATE_PLAY and STATE_FALL reach this line; every other state returns earlier.
		scene.update();
	}

	public final void handleKeys()
	{
		switch ( this.screenId )
		{
		case STATE_PLAY:

			// Any other key leaves play unchanged.
			if ( -5 != GameUtil.keyCode && Canvas.KEY_NUM5 != GameUtil.keyCode )
			{
				break;
			}

			retreatFar();
			break;
	

		case STATE_LOADING:
			confirmLoaded( loadStep, 8 );
			return;
		}		
	}

	final void render()
	{
		switch ( screenId )
		{
		case STATE_PLAY:
		
			scene.render( GameUtil.graphics, camX, camY );				

			drawVisibleSprites();

			// The locked target is painted a second time, after all the other sprites, so it shows
			// on top of them.
			if ( null != lockedTarget )
			{
				lockedTarget.paint( GameUtil.graphics, camX, camY );
			}

			drawPlayer();
			drawStatus();			
						
			break;

		case STATE_LOADING:

			drawLoading( loadStep, 8, SaveData.currentScreen );				
			break;
	
		case STATE_FALL:

			scene.render( GameUtil.graphics, camX, camY );				
			drawVisibleSprites();

			if ( null != lockedTarget )
			{
				lockedTarget.paint( GameUtil.graphics, camX, camY );
			}

			// bonus counts fall frames: the flash is drawn once, while bonus is 0 after setState
			// STATE_START, and the fade step grows by one each frame once the barrel animation
			// reaches its end.
			if ( 0 == bonus )
			{
				drawFlash( GameUtil.graphics );
				++bonus;
			}

			if ( player.animation.barrelSprite.isAnimAtEnd( 2 ) )
			{
				drawFade( GameUtil.graphics, bonus - 1 );
				++bonus;
			}

			drawPlayer();
			drawStatus();
			break;
		}
	}

	/**
	 * releaseTarget does nothing when no target is locked, so this can also be used to start the
	 * event-5 move on its own.
	 */
	private void retreatFar()
	{
		releaseTarget();
		player.handleEvent( 5, 52500, -105000, 0 );
	}

	private void retreatNear()
	{
		releaseTarget();	
		player.handleEvent( 5, 0, 0, 0 );
	}

	private void lockTarget( Sprite obj )
	{
		// A new chase target is taken only when nothing is locked and the sprite is neither the
		// last released target nor the current chase target.
		if ( null != lockedTarget )
		{
			return;
		}

		if ( lastTarget == obj )
		{
			return;
		}

		if ( chaseTarget == obj )
		{
			return;
		}

		chaseTarget = obj;
		chaseTarget.handleEvent( 16, 0, 0, 0 );
		player.state = 3;
		retreatFar();

		// Set again after retreatFar, so the player state is 3 whatever that call leaves.
		player.state = 3;
	}

	private void attackTarget( Sprite obj )
	{	
		// This is set before the early returns, so a sprite in range keeps the current lock alive
		// even when it cannot become the target itself.
		hasTarget = true;

		if ( null != lockedTarget )
		{
			return;
		}

		// The target just released cannot be attacked again until another one has been locked and
		// released.
		if ( lastTarget == obj )
		{
			return;
		}

		obj.handleEvent( 1, player.physics.startY, 0, 0 );
		player.handleEvent( 1, 0, 0, 0 );

		lockedTarget = obj;	
	}

	private void releaseTarget()
	{
		if ( null == lockedTarget )
		{
			return;
		}

		// The target and the player are both told about the release, and lastTarget remembers it
		// for attackTarget and lockTarget.
		lockedTarget.handleEvent( 2, 0, 0, 0 );
		player.handleEvent( 2, 0, 0, 0 );

		lastTarget = lockedTarget;
		lockedTarget = null;
	}

	private void steerToTarget()
	{
		int angle;
	
		if ( null == lockedTarget )
		{
			return;
		}
		
		angle = 0;

		if ( 0 == this.lockedTarget.kind || 1 == this.lockedTarget.kind || 2 == this.lockedTarget.kind || 10 == this.lockedTarget.kind )
		{							
			Enemy	enemy = ( Enemy )lockedTarget;
			// The player is sent opposite the arm: an arm angle of 270 gives 90, and 90 gives 270.
			angle = ( enemy.arm.angle + 180 ) % 360;
			
			player.handleEvent( 6, angle, enemy.arm.velocity, 0 );
		}

		// Sent every frame, so the player keeps following the target's draw position.
		player.handleEvent( 3, lockedTarget.drawX, lockedTarget.drawY, 0 );
	}

	private void drawVisibleSprites()
	{
		// Painted from tail to head, so sprites appended earlier are drawn later and end up on
		// top.
		sprites.toLast();
		
		while ( null != sprites.cursor )
		{	
			// The view is 176000 by 205000, with a 30000 margin on each side so sprites entering
			// the view are not cut off.
			if (
				camX - 30000 < sprites.cursor.posX && camX + 176000 + 30000 > sprites.cursor.posX && 
				camY - 30000 < sprites.cursor.posY && camY + 205000 + 30000 > sprites.cursor.posY
			)
			{
				sprites.cursor.paint( GameUtil.graphics, camX, camY );
			}
			
			if ( sprites.cursor == sprites.head )
			{
				return;
			}

			sprites.previous();
		}
	}
	
	private void drawStatus()
	{
		// The score shown is this level's distance plus everything banked in carriedDistance.
		drawHud( level, points + carriedDistance );

		// The bar's length matches checkLevelEnd, which ends the level once levelEnd is less than
		// player.posX + 176000.
		drawProgressBar( player.posX - levelStart,   levelEnd - levelStart - 176000 );
		
		sceneManager.render( GameUtil.graphics, camX/1000, camY/1000 );
	}

	private void spawnWaves()
	{
		int	index = 0;
		int	row = 0;
		int	waveEnd = 0;

		if ( screenId == STATE_START )
		{
			levelStart = levelEnd;
		} else
		{
			// levelEnd is not moved with the sprites, so subtracting 1500000 brings it into the
			// shifted coordinates.
			levelStart = levelEnd + -1500000;
			levelEnd = levelStart;
		}

		// The five waves are laid end to end: each wave's x offsets count from the furthest x of
		// the wave before it. For example, from levelEnd 0 with offsets 100 and 400, sprites land
		// at 100000 and 400000, and the next wave starts at 400000.
		for ( index = 0; index < 5; index++ )
		{			
			waveEnd = 0;
			for ( row = 0; row < waveCounts[ index ]; row++ )
			{
				// In each entry, index is used as the x offset and x as the y, both scaled by
				// 1000.
				int	x = levelEnd + waves[ index ][ row ].index * 1000,
					y = waves[ index ][ row ].x * 1000;
				if ( waveEnd < x )
				{
					waveEnd = x;
				}
				
				Sprite sprite = createSprite( index, row, x, y );
				if ( null != sprite )
				{
					sprites.append( sprite );
				}
			}

			// If a wave is empty, waveEnd stays 0 and levelEnd drops to 0.
			levelEnd = waveEnd;
		}

		// Dropping the data means spawnWaves needs a fresh loadWaves before it can run again.
		waves = null;
	}
		
	private Sprite createSprite( int waveIndex, int spriteIndex, int x, int y )
	{
		int	kind = 0;

		// The entry's w field selects the kind.
		switch ( kind = waves[ waveIndex ][ spriteIndex ].w )
		{
		case 0:
			{
				Enemy enemy = new Enemy( x, y, 0xa6000 );
				enemy.setKind( kind );
				// Segment length comes from h, and the two speeds from dx and dy times 75 here and
				// times 100 for the other enemy kinds.
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setHitTime( 40 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 75 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 75 );
				enemy.bind( enemySheet, GameUtil.hudSheet, 0 );
				
				return enemy;
			}
				
		case 1:
			{
				Enemy enemy = new Enemy( x, y, 0x3e5f );
				enemy.setKind( kind );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1200, 160 );
				enemy.setHitTime( 20 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( enemySheet, GameUtil.hudSheet, 3 );
				
				return enemy;
			}
				
		case 2:
			{
				Enemy enemy = new Enemy( x, y, 0xa30000 );
				enemy.setKind( kind );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setHitTime( 10 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( enemySheet, GameUtil.hudSheet, 6 );
				
				return enemy;
			}
			
			
		case 10:
			{
				Enemy enemy = new Enemy( x, y, 0x503a39 );
				enemy.setKind( kind );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setHitTime( 30 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( enemySheet, GameUtil.hudSheet, 9 );
				
				return enemy;
			}
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		{
			StaticSprite obj = new StaticSprite( x, y );
			// Kinds 5 to 9 map to tile frames 0 to 4.
			obj.setSprite( smallTiles, kind - 5 );
			obj.kind = kind;
			return obj;
		}
			
		case 3:
			{
				Explosion obj = new Explosion( this, x, y );
				obj.kind = kind;
				
				return obj;
			}
		}
		
		// Unlisted kinds give null, which spawnWaves leaves out of the list.
		return null;
	}

	private static int distanceSq( int px, int py, int qx, int qy )
	{
		// Each difference is divided by 1000, rounding toward zero, before it is squared, so the
		// result is in whole units squared. For example, a gap of 19999 counts as 19, giving 361,
		// and any gap under 1000 counts as 0.
		int	sum = 0;
		
		sum += ( qx - px ) / 1000 * (  ( qx - px ) / 1000 );
		sum += ( qy - py ) / 1000 * (  ( qy - py ) / 1000 );
		
		return sum;
	}

	private boolean checkLevelEnd()
	{
		// phase is only ever set to 1 here, by resetLevel. Reaching the end is checked before the
		// floor, so finishing the level wins over falling in the same frame.
		switch ( phase )
		{
		case 1:
			if ( levelEnd < player.posX + 176000 && null == lockedTarget )
			{
				setState( STATE_NEXT_LEVEL );
				return true;
			}

			break;

		default:
			break;
		}
		
		switch ( phase )
		{
		case 1:
			if ( floorY < player.posY )
			{
				player.posY = floorY;
				setState( STATE_FALL );
				
				return true;
			}

			break;

		default:
			break;
		}

		return false;
	}

	private void drawPlayer()
	{
		player.paint( GameUtil.graphics, camX, camY );
	}
					 

	private int pickWaveFile( int waveType )
	{
		int	pick = 0,
			fileId = 0;
	
		// With a pick from 0 to 4, type 100 gives files 460 to 464 and type 200 gives 465 to 469;
		// any other pick leaves those two at 0.
		pick = pickFromPool();

		switch ( waveType )
		{
		case 100:
			switch ( pick )
			{
				case 0:

					fileId = 460;
					break;

				case 1:

					fileId = 461;
					break;

				case 2:

					fileId = 462;
					break;

				case 3:

					fileId = 463;
					break;

				case 4:

					fileId = 464;
					break;
			}			

			break;

		case 200:
			switch ( pick )
			{
				case 0:

					fileId = 465;
					break;

				case 1:

					fileId = 466;
					break;

				case 2:

					fileId = 467;
					break;

				case 3:

					fileId = 468;
					break;

				case 4:

					fileId = 469;
					break;
			}


			break;

		default:

			// Each level owns five files in a row: level 3 with pick 2 gives 470 + 10 + 2 = 482.
			pick = ( waveType - 1 ) * 5 + pick;
			fileId = 470 + pick;
			break;
		}

		return fileId;
	}

	
	// Loads info for 5 waves
	private void loadWaves( int levelNumber )
	{
		int	wave = 0;
		int	index = 0;

		int	waveFiles[] = null;
		byte data[] = null;

		if ( 20 < levelNumber )
		{
			// Levels above 20 reuse one of the files for 18 plus GameUtil.random(3).
			levelNumber = 18 + GameUtil.random( 3 );
		}

		waveFiles = new int[5];

		// The pool is prepared before the five picks that draw from it.
		initPool( 5 );

		waveFiles[ 0 ] = pickWaveFile( 100 );
		waveFiles[ 1 ] = pickWaveFile( levelNumber );
		waveFiles[ 2 ] = pickWaveFile( levelNumber );
		waveFiles[ 3 ] = pickWaveFile( levelNumber );
		waveFiles[ 4 ] = pickWaveFile( 200 );

		waves = null;
		waves = new FrameEntry[ 5][];

		waveCounts = null;
		waveCounts = new int[5];

		for ( index = 0; index < 5; index++ )
		{
			// GameUtil.readPos is a shared read cursor, so it is reset for each file.
			data = GameUtil.loadResource( waveFiles[ index ], true );

			GameUtil.readPos = 0;

			// Number of sprites in a wave
			waveCounts[ index ] = 0;
			waveCounts[ index ] |= GameUtil.readByte( data );

			// skip the 49-byte header
			GameUtil.readPos += 49;

			waves[ index ] = new FrameEntry[ waveCounts[ index ] ];
			// Each entry is one byte followed by seven shorts, read in field order.
			for ( wave = 0; wave < waveCounts[ index ]; wave++ )
			{
				waves[ index ][ wave ] = new FrameEntry();

				waves[ index ][ wave ].kind = ( byte )GameUtil.readByte( data );
				waves[ index ][ wave ].index = GameUtil.readShort( data );
				waves[ index ][ wave ].x = GameUtil.readShort( data );
				waves[ index ][ wave ].y = GameUtil.readShort( data );
				waves[ index ][ wave ].w = GameUtil.readShort( data );
				waves[ index ][ wave ].h = GameUtil.readShort( data );
				waves[ index ][ wave ].dx = GameUtil.readShort( data );
				waves[ index ][ wave ].dy = GameUtil.readShort( data );
			}
		}
	}

	private void updateCamera()
	{
		shakeX = 0;
		if ( true == bossSeen )
		{
			// Only while a kind-4 sprite is in the list, the camera shakes by up to 4000 either
			// side.
			shakeX = GameUtil.random( 8000 ) - 4000;
			GameUtil.random( 8000 );
		}

		camX = player.posX - 60000 + shakeX;
		camY = 0;
		// camY is the lower of 0 and player.posY - 100000, then clamped to -100000: posY 50000
		// gives -50000, and posY -80000 gives -100000.
		if ( camY > player.posY - 100000 )
		{
			camY = player.posY - 100000;
		}

		if ( -100000 > camY )
		{
			camY = -100000;
		}
	}
	
	final void setLevel( int level )
	{
		this.level = level;
		setState( STATE_START );
	}
	
	final void continueGame()
	{
		// Banks this level's distance before resetLevel sets points back to 0.
		carriedDistance += points;
		setState( STATE_START );
	}
	
	final void startNewGame()
	{
		// Whether pendingFlags is set decides between starting at level 1 or level 6.
		if ( 0 == SaveData.pendingFlags )
		{
			level = 1;
		} else
		{
			level = 6;
		}

		carriedDistance = 0;

		setState( STATE_START );
		GameUtil.setSoftKeys( 1, 4 );
	}

	final void setState( int newState )
	{
		// Set before the switch so resetLevel and spawnWaves see the new state.
		this.screenId = newState;
		
		switch ( this.screenId )
		{
		case STATE_START:

			resetLevel();
			// Set after resetLevel, so this level's distance counts double while
			// SaveData.pendingFlags is non-zero.
			speedFactor = 1;

			if ( 0 != SaveData.pendingFlags )
			{
				speedFactor *= 2;
			}

			bonus = 0;
			break;
			
		case STATE_RESULTS:

			setResults( player.animation, points + carriedDistance, carrots );
			break;
				
		case STATE_PLAY:

			GameUtil.stopMenuSounds( SaveData.scoreLevel );		
			break;
			
		case STATE_NEXT_LEVEL:

			++this.level;
			// The level number is capped at 99.
			if ( 99 < level )
			{
				level = 99;
			}

			loadWaves( level );

			// The shift's 1500 units of distance move from points to carriedDistance, so the total
			// stays put and grows again as soon as the player moves on.
			carriedDistance += 1500 * speedFactor;
			points -= 1500 * speedFactor;
			// The player, every sprite and the scene layer all move back by the same 1500000, so
			// positions stay small while the level appears to continue.
			player.posX -= 1500000;
			updateCamera();

			this.sprites.toFirst();
			while ( null != this.sprites.cursor )
			{
				this.sprites.cursor.posX -= 1500000;
				
				if ( this.sprites.cursor == this.sprites.tail )
				{
					break;
				}
				
				this.sprites.next();
			}

			((ObstacleScene)scene.layer).scrollBy( 1500000 );

			spawnWaves();
			
			player.startRising();
			showHint();
			update();

			// Set directly instead of through setState, so GameUtil.stopMenuSounds is not called again
			// on the handoff.
			this.screenId = STATE_PLAY;
			break;
			
		case STATE_FALL:

			// Entering the fall starts its animation and sounds; update then moves on to
			// STATE_RESULTS.
			player.boostUp();
			player.setAnimation( 16384, 10 );
			
			GameUtil.playSound( 681, false );
			GameUtil.playSound( 693, false );

			break;
		}
	}

	final void release( int mode )
	{

	}

	/**
	 * Values held in screenId.
	 */
	private static final int

	STATE_START					= 1000,
		STATE_PLAY						= 1001,
		STATE_RESULTS					= 1002,
		STATE_NEXT_LEVEL				= 1005,
		STATE_LOADING					= 1007,
		STATE_FALL					= 1008;

	
	/**
	 * Multiplies the distance score; it is 1 or 2, set when a level starts.
	 */
	int	speedFactor = 0;

	// distance score carried over from earlier levels
	int	carriedDistance;


	boolean bossSeen, hasTarget;

	int		floorY;


	SpriteList		sprites;
	
	/**
	 * lockedTarget is the sprite the player currently follows, lastTarget the last one released,
	 * and chaseTarget the last one passed to lockTarget.
	 */
	Sprite lockedTarget, lastTarget, chaseTarget;
	int	phase;

	SpriteActor player;

	SpriteSheet enemySheet;
	SpriteSheet smallTiles;

	ComponentHolder	scene;

	int camX, camY;
	int shakeX;


	FrameEntry	waves[][];
	int waveCounts[];

	int	levelEnd;
	int levelStart;

	GameScreen3		currentScreen;

	SpriteSheet		playerImages;

}
