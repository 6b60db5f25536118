// Gameplay screen that runs the current level
public final class LevelScreen extends GameScreen3
{
	public LevelScreen( boolean bSound )
	{
		this.keyRepeat = bSound;
		setState( ANIM_LOAD_LEVEL );
	}

	/**
	 * Resets the level state, spawns one type-0 enemy as the opening target, then runs a single
	 * ANIM_READY update before dropping back to ANIM_PREPARE.
	 */
	private void initLevel3()
	{
		points = 0;
		carrots = 0;

		levelEnd = levelStart = 0;
		loadWaves( level );

		sprites.removeAll();
		phase = 1;

		camX = camY = 0;

		timeline.initialize();

		player.reset();
		player.handleEvent( 3, 0, 178000, 0 );

		resetCamera();

		Enemy obj = new Enemy( 0, 130000, 0xa6000 );
		obj.setPower( 0 );
		obj.initSegments( 50000, 1350, 200 );
		obj.setTargetAngle( 10000 );
		obj.setSpeedUp( 0 );
		obj.setSpeedDown( 0 );
		obj.bind( tiles, GameUtil.hudSheet, 0 );
		sprites.append( obj );

		lockedTarget = null;
		attackTarget( obj );

		player.animation.reset();
		finishX = 221000;

		spawnWaves();
			
		// ANIM_READY is set only for this one update() so the first frame's positions and target
		// lock are worked out; the screen then sits in ANIM_PREPARE, where update() does nothing.
		stateId = ANIM_READY;
		update();
		stateId = ANIM_PREPARE;
	}
	
	public final void update()
	{
		switch ( stateId )
		{
		case ANIM_PREPARE:
			return;

		case ANIM_READY:
			// The distance score only ever grows: it keeps the furthest player.posX reached, in whole
			// units times speedFactor, so moving backwards never lowers it.
			if ( this.points < this.player.posX / 1000 * this.speedFactor )
			{
				this.points = this.player.posX / 1000 * this.speedFactor;
			}

			player.update();

			startTargetAnim();

			hasTarget = false;
			bossSeen = false;
			this.sprites.toFirst();

			// One pass over the sprite list: sprites far behind the camera or in state -1 are
			// removed, and the rest are advanced and tested against the player.
			while ( null != this.sprites.cursor )
			{
				// Sprites more than 100000 left of the camera are dropped; removeCurrent moves the
				// cursor itself, so there is no next() on this path.
				if ( camX - 100000 > this.sprites.cursor.posX )
				{
					this.sprites.removeCurrent();
				} else
				{
					if ( 14 == (( Sprite )this.sprites.cursor).state )
					{
						if ( lockedTarget == sprites.cursor )
						{
							retreatNear();
						}
					}

					if ( -1 == (( Sprite )this.sprites.cursor).state )
					{
						this.sprites.removeCurrent();
					} else
					{
						// Only sprites less than one screen width (176000) ahead of the player
						// animate.
						if ( this.player.posX + 176000 > (( Sprite )this.sprites.cursor).posX )
						{
							(( Sprite )this.sprites.cursor).update();
						}

						if ( 4 == (( Sprite )this.sprites.cursor).power )
						{
							bossSeen = true;
						}

						// distanceSq works in whole units, so 375 is a radius of about 19 units.
						if ( 375 > distanceSq( player.posX, player.posY, (( Sprite )sprites.cursor).drawX, (( Sprite )sprites.cursor).drawY ) )
						{
							if ( 3 == (( Sprite )this.sprites.cursor).power )
							{
								if ( 2 == (( Sprite )this.sprites.cursor).state )
								{
									++this.carrots;
									GameUtil.playSound( 695, false );
				 					(( Sprite )this.sprites.cursor).state = 15;

									player.startFalling();
								}

							} else if ( (5 > (( Sprite )this.sprites.cursor).power || 9 < (( Sprite )this.sprites.cursor).power) )
							{
								attackTarget( ( Sprite )this.sprites.cursor );
							}
						}

						if ( 0 == (( Sprite )this.sprites.cursor).power  )
						{
							Enemy obj = (Enemy) sprites.cursor;

							if ( 450 > distanceSq( player.posX, player.posY, obj.posX, obj.posY - 15000 ) )
							{
								attackTarget( ( Sprite )this.sprites.cursor );
							}
						}

						if ( 2 >= (( Sprite )this.sprites.cursor).power || 10 == (( Sprite )this.sprites.cursor).power )
						{
							Enemy obj = (Enemy) sprites.cursor;

							if ( 450 > distanceSq( player.posX, player.posY, obj.posX, obj.posY ) )
							{
								attackTarget( ( Sprite )this.sprites.cursor );
							}

							if ( 375 > distanceSq( player.posX, player.posY, obj.prevX, obj.prevY ) )
							{
								lockTarget( ( Sprite )this.sprites.cursor );
							}
						}

						// Stops at the tail so the cursor is not walked past the last node.
						if ( this.sprites.cursor == this.sprites.tail )
						{
							break;
						}

						this.sprites.next();
					}
				}
			}

			// hasTarget is set again by any attackTarget call in this pass; if no sprite was in
			// range, the current lock is let go.
			if ( !hasTarget )
			{
				releaseTarget();
			}

			resetCamera();

			checkLevelEnd();

			steerToTarget();
			break;

		case ANIM_LOAD_LEVEL:

			// loadStep counts load steps 0 to 8, one case per frame, so loading is spread over
			// several frames and a progress frame can be drawn between them.
			switch ( loadStep )
			{
			case 0:
				screenBase = (GameScreen3) GameView.currentScreen;

				tiles = new SpriteSheet( GameUtil.loadResource( 37, true ) );
				tiles.initAnims( 0, 0, true );
				break;

			case 1:
				smallTiles = new SpriteSheet( GameUtil.loadResource( 49, true ) );
				smallTiles.initAnims( 0, 5, true );
				break;

			case 2:
				timeline = new ComponentHolder( GameUtil.graphics, 6 );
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
				screenBase.initIntro();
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
			
			
			
		case ANIM_HIT_DELAY:
			if ( player.isAnimating() )
			{
				this.setState( ANIM_WAIT_FADE );
			}

			break;

		default:
			return;
		}
		
		timeline.update();
	}

	public final void handleKeys()
	{
		switch ( this.stateId )
		{
		case ANIM_READY:

			// Only keys -5 and 53 break the current lock and push the player back.
			if ( -5 != GameUtil.keyCode && 53 != GameUtil.keyCode )
			{
				break;
			}

			retreatFar();
			break;
	

		case ANIM_LOAD_LEVEL:
			confirmLoaded( loadStep, 8 );
			return;
		}		
	}

	final void render()
	{
		switch ( stateId )
		{
		case ANIM_READY:
		
			timeline.render( GameUtil.graphics, camX, camY );				

			updateVisibleSprites();

			if ( null != lockedTarget )
			{
				lockedTarget.paint( GameUtil.graphics, camX, camY );
			}

			updatePlayer();
			scrollView();			
						
			break;

		case ANIM_LOAD_LEVEL:

			drawLoading( loadStep, 8, SaveData.currentScreen );				
			break;
	
		case ANIM_HIT_DELAY:

			timeline.render( GameUtil.graphics, camX, camY );				
			updateVisibleSprites();

			if ( null != lockedTarget )
			{
				lockedTarget.paint( GameUtil.graphics, camX, camY );
			}

			if ( 0 == bonus )
			{
				drawFlash( GameUtil.graphics );
				++bonus;
			}

			// Each time animation flag 2 is set, the next banner frame is drawn; bonus counts the
			// banner frames drawn so far.
			if ( player.animation.barrelSprite.isAnimAtEnd( 2 ) )
			{
				drawFade( GameUtil.graphics, bonus - 1 );
				++bonus;
			}

			updatePlayer();
			scrollView();
			break;
		}
	}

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

	/**
	 * Takes the first in-range enemy as the chase target, unless a lock is already held or that
	 * enemy was just released or is already being chased.
	 */
	private void lockTarget( Sprite obj )
	{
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
		// player.state is set to 3 again after retreatFar, so the event handler cannot leave it in
		// another state.
		player.state = 3;
		retreatFar();

		player.state = 3;
	}

	/**
	 * Sets hasTarget even when the lock is refused, so the current lock survives the end-of-pass
	 * check in update().
	 */
	private void attackTarget( Sprite obj )
	{	
		hasTarget = true;

		if ( null != lockedTarget )
		{
			return;
		}

		// The most recently released target cannot be locked again right away; this stops the
		// player from re-grabbing it on the next frame.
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

		lockedTarget.handleEvent( 2, 0, 0, 0 );
		player.handleEvent( 2, 0, 0, 0 );

		// Remembered so attackTarget and lockTarget will not take the same sprite again at once.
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

		if ( 0 == (( Sprite )this.lockedTarget).power || 1 == (( Sprite )this.lockedTarget).power || 2 == (( Sprite )this.lockedTarget).power || 10 == (( Sprite )this.lockedTarget).power )
		{							
			Enemy	enemy = ( Enemy )lockedTarget;
			// Turns the enemy's heading around, e.g. 30 becomes 210 and 270 becomes 90, so the
			// player is pushed the opposite way.
			angle = ( enemy.arm.angle + 180 ) % 360;
			
			player.handleEvent( 6, angle, enemy.arm.velocity, 0 );
		}

		player.handleEvent( 3, lockedTarget.drawX, lockedTarget.drawY, 0 );
	}

	private void updateVisibleSprites()
	{
		// Paints from tail to head so earlier-list sprites are drawn on top; the visible box is
		// the 176x205 screen with a 30000 margin on each side.
		sprites.toLast();
		
		while ( null != sprites.cursor )
		{	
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
	
	private void scrollView()
	{
		drawHud( level, points + carriedDistance );

		drawProgressBar( player.posX - levelStart,   levelEnd - levelStart - 176000 );
		
		sceneManager.render( GameUtil.graphics, camX/1000, camY/1000 );
	}

	/**
	 * Lays the five loaded waves one after another along x, each starting at the furthest x
	 * reached by the wave before it.
	 */
	private void spawnWaves()
	{
		int	index = 0;
		int	row = 0;
		int	tmp = 0;

		if ( stateId == ANIM_PREPARE )
		{
			levelStart = levelEnd;
		} else
		{
			// After a handoff the world has been shifted back by 1500000, so the waves start
			// relative to the shifted old end.
			levelStart = levelEnd + -1500000;
			levelEnd = levelStart;
		}

		for ( index = 0; index < 5; index++ )
		{			
			tmp = 0;
			for ( row = 0; row < waveCounts[ index ]; row++ )
			{
				int	x = levelEnd + waves[ index ][ row ].index * 1000,
					y = waves[ index ][ row ].x * 1000;
				if ( tmp < x )
				{
					tmp = x;
				}
				
				Sprite sprite = createSprite( index, row, x, y );
				if ( null != sprite )
				{
					sprites.append( sprite );
				}
			}

			// If a wave is empty, tmp stays 0 and levelEnd drops to 0.
			levelEnd = tmp;
		}

		// The wave data is only needed for spawning and is dropped afterwards.
		waves = ( FrameEntry [][] )null;
	}
		
	private Sprite createSprite( int waveIndex, int spriteIndex, int x, int y )
	{
		int	row = 0;

		switch ( row = waves[ waveIndex ][ spriteIndex ].w )
		{
		case 0:
			{
				Enemy enemy = new Enemy( x, y, 0xa6000 );
				enemy.setPower( row );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setTargetAngle( 40 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 75 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 75 );
				enemy.bind( tiles, GameUtil.hudSheet, 0 );
				
				return enemy;
			}
				
		case 1:
			{
				Enemy enemy = new Enemy( x, y, 0x3e5f );
				enemy.setPower( row );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1200, 160 );
				enemy.setTargetAngle( 20 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( tiles, GameUtil.hudSheet, 3 );
				
				return enemy;
			}
				
		case 2:
			{
				Enemy enemy = new Enemy( x, y, 0xa30000 );
				enemy.setPower( row );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setTargetAngle( 10 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( tiles, GameUtil.hudSheet, 6 );
				
				return enemy;
			}
			
			
		case 10:
			{
				Enemy enemy = new Enemy( x, y, 0x503a39 );
				enemy.setPower( row );
				enemy.initSegments( waves[ waveIndex ][ spriteIndex ].h * 1000, 1000, 160 );
				enemy.setTargetAngle( 30 );
				enemy.setSpeedUp( waves[ waveIndex ][ spriteIndex ].dx * 100 );
				enemy.setSpeedDown( waves[ waveIndex ][ spriteIndex ].dy * 100 );
				enemy.bind( tiles, GameUtil.hudSheet, 9 );
				
				return enemy;
			}
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		{
			StaticSprite obj = new StaticSprite( x, y );
			obj.setSprite( smallTiles, row - 5 );
			obj.power = row;
			return obj;
		}
			
		case 3:
			{
				Explosion obj = new Explosion( this, x, y );
				obj.power = row;
				
				return obj;
			}
		}
		
		// Unlisted kinds give null, which spawnWaves leaves out of the list.
		return null;
	}

	/**
	 * Divides each axis by 1000 before squaring, so small offsets count as 0 and the squares stay
	 * inside int range; e.g. dx=20500 and dy=-3000 give 20*20+3*3=409.
	 */
	private static int distanceSq( int px, int py, int qx, int qy )
	{
		int	tmp = 0;
		
		tmp += ( qx - px ) / 1000 * (  ( qx - px ) / 1000 );
		tmp += ( qy - py ) / 1000 * (  ( qy - py ) / 1000 );
		
		return tmp;
	}

	private boolean checkLevelEnd()
	{
		switch ( phase )
		{
		case 1:
			if ( levelEnd < player.posX + 176000 && null == lockedTarget )
			{
				setState( ANIM_UNLOAD_LEVEL );
				return true;
			}

			break;

		default:
			break;
		}
		
		switch ( phase )
		{
		case 1:
			if ( finishX < player.posY )
			{
				player.posY = finishX;
				setState( ANIM_HIT_DELAY );
				
				return true;
			}

			break;

		default:
			break;
		}

		return false;
	}

	private void updatePlayer()
	{
		player.paint( GameUtil.graphics, camX, camY );
	}
					 

	/**
	 * Picks one wave file id: 100 maps to 460-464 and 200 to 465-469; any other type t gives
	 * 470+(t-1)*5 plus the pooled pick.
	 */
	private int spriteTypeIndex( int spriteType )
	{
		int	itemType = 0,
			index = 0;
	
		itemType = pickFromPool();

		switch ( spriteType )
		{
		case 100:
			switch ( itemType )
			{
				case 0:

					index = 460;
					break;

				case 1:

					index = 461;
					break;

				case 2:

					index = 462;
					break;

				case 3:

					index = 463;
					break;

				case 4:

					index = 464;
					break;
			}			

			break;

		case 200:
			switch ( itemType )
			{
				case 0:

					index = 465;
					break;

				case 1:

					index = 466;
					break;

				case 2:

					index = 467;
					break;

				case 3:

					index = 468;
					break;

				case 4:

					index = 469;
					break;
			}


			break;

		default:

			itemType = ( spriteType - 1 ) * 5 + itemType;
			index = 470 + itemType;
			break;
		}

		return index;
	}

	
	// Loads info for 5 waves
	private void loadWaves( int m )
	{
		int	wave = 0;
		int	index = 0;

		int	tiles[] = null;
		byte data[] = null;

		// Levels above 20 reuse a random layout from 18, 19 or 20.
		if ( 20 < m )
		{
			m = 18 + GameUtil.random( 3 );
		}

		tiles = new int[5];

		// The pool is set up once for all five picks, so the pooled picks within one level are
		// drawn from the same five slots.
		initPool( 5 );

		tiles[ 0 ] = spriteTypeIndex( 100 );
		tiles[ 1 ] = spriteTypeIndex( m );
		tiles[ 2 ] = spriteTypeIndex( m );
		tiles[ 3 ] = spriteTypeIndex( m );
		tiles[ 4 ] = spriteTypeIndex( 200 );

		waves = ( FrameEntry [][] )null;
		waves = new FrameEntry[ 5][];

		waveCounts = null;
		waveCounts = new int[5];

		for ( index = 0; index < 5; index++ )
		{
			data = GameUtil.loadResource( tiles[ index ], true );

			GameUtil.readPos = 0;

			// Number of sprites in a wave
			waveCounts[ index ] = 0;
			waveCounts[ index ] |= GameUtil.readByte( data );

			// skip the 49-byte header
			GameUtil.readPos += 49;

			waves[ index ] = new FrameEntry[ waveCounts[ index ] ];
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

	/**
	 * Keeps the player 60000 from the left edge. camY follows only when the player is above 100000
	 * and is clamped at -100000; shake applies only while a kind-4 sprite was seen in the last
	 * pass.
	 */
	private void resetCamera()
	{
		shakeX = 0;
		if ( true == bossSeen )
		{
			shakeX = GameUtil.random( 8000 ) - 4000;
			// This second random draw is thrown away, so the vertical shake offset stays 0.
			GameUtil.random( 8000 );
		}

		camX = player.posX - 60000 + shakeX;
		camY = 0;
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
		setState( ANIM_PREPARE );
	}
	
	final void continueGame()
	{
		// Banks this level's distance before initLevel3 sets points back to 0.
		carriedDistance += points;
		setState( ANIM_PREPARE );
	}
	
	final void startNewGame()
	{
		if ( 0 == SaveData.pendingFlags )
		{
			level = 1;
		} else
		{
			level = 6;
		}

		carriedDistance = 0;

		setState( ANIM_PREPARE );
		GameUtil.setSoftKeys( 1, 4 );
	}

	final void setState( int newState )
	{
		this.stateId = newState;
		
		switch ( this.stateId )
		{
		case ANIM_PREPARE:

			initLevel3();
			speedFactor = 1;

			if ( 0 != SaveData.pendingFlags )
			{
				speedFactor *= 2;
			}

			bonus = 0;
			break;
			
		case ANIM_WAIT_FADE:

			setResults( player.animation, points + carriedDistance, carrots );
			break;
				
		case ANIM_READY:

			GameUtil.stopMenuSounds( SaveData.scoreLevel );		
			break;
			
		// Seamless handoff: loads the next level's waves and moves the player, every sprite and
		// the scene back by 1500000 so the coordinates stay small.
		case ANIM_UNLOAD_LEVEL:

			++this.level;
			if ( 99 < level )
			{
				level = 99;
			}

			loadWaves( level );

			// The shift's 1500 units of distance move from points to carriedDistance, so the total
			// stays put and grows again as soon as the player moves on.
			carriedDistance += 1500 * speedFactor;
			points -= 1500 * speedFactor;
			player.posX -= 1500000;
			resetCamera();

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

			((ObstacleScene)timeline.layer).scrollBy( 1500000 );

			spawnWaves();
			
			player.startRising();
			showHint();
			update();

			// Set directly instead of through setState, so GameUtil.stopMenuSounds is not called again
			// on the handoff.
			this.stateId = ANIM_READY;
			break;
			
		case ANIM_HIT_DELAY:

			player.boostUp();
			player.setAnimation( 16384, 10 );
			
			GameUtil.playSound( 681, false );
			GameUtil.playSound( 693, false );

			break;
		}
	}

	final void release( int m )
	{

	}

	private static final int

	ANIM_PREPARE					= 1000,
		ANIM_READY						= 1001,
		ANIM_WAIT_FADE					= 1002,
		ANIM_UNLOAD_LEVEL				= 1005,
		ANIM_LOAD_LEVEL					= 1007,
		ANIM_HIT_DELAY					= 1008;

	
	int	speedFactor = 0;

	// distance score carried over from earlier levels
	int	carriedDistance;


	boolean bossSeen, hasTarget;

	int		finishX;


	SpriteList		sprites;
	
	Sprite lockedTarget, lastTarget, chaseTarget;
	int	phase;

	SpriteActor player;

	SpriteSheet tiles;
	SpriteSheet smallTiles;

	ComponentHolder	timeline;

	int camX, camY;
	int shakeX;


	FrameEntry	waves[][];
	int waveCounts[];

	int	levelEnd;
	int levelStart;

	GameScreen3		screenBase;

	SpriteSheet		playerImages;

}
