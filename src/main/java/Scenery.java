/*
 * Draws a building-like block from a frame of the tiles sheet, with three decorative slots at
 * random offsets, wall tiles filled down to the bottom of the 205-high view, a dark strip on the
 * right edge and a two-frame glow. setImages and setTileImages must both be called before paint,
 * which uses their sheets. isHit and rowYAt give the block's top y at a given x inside its 75-wide
 * column. The glow images are built once, on first use, and shared by all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scenery extends Sprite
{
	public Scenery( int x, int y, int type, int variant )
	{
		this.posX = x;
		this.posY = y;
		this.kind = type;

		// type is a copy of kind and is the frame used from tiles.
		this.type = kind;

		randomizeOffsets();
	}

	private void randomizeOffsets()
	{
		// Each slot gets its own offsets and a frame chosen from its row of slotTable; a -1 pick
		// leaves that slot empty.
		offsetX = new int[ slotTable.length ];
		offsetY = new int[ slotTable.length ];
		slotType = new int[ slotTable.length ];

		for ( int i = 0; i < slotTable.length; i++ )
		{
			offsetX[ i ] = GameUtil.randomInt( 20, 80 );
			offsetY[ i ] = GameUtil.randomInt( 35, 150 );
			slotType[ i ] = slotTable[ i ][ GameUtil.random( slotTable[ i ].length ) ];
		}
	}

	public final void reset()
	{
	}

	public final void setImages( SpriteSheet tiles )
	{
		this.tiles = tiles;
		// count is the number of modules in the frame, which paint walks.
		count = tiles.getFrameModuleCount( type );
	}

	public final void setTileImages( SpriteSheet renderer )
	{
		this.renderer = renderer;
	}

	public final int handleEvent( int type, int px, int py, int flags )
	{
		return 0;
	}

	public final void update()
	{
		// frame picks the glow image, switching between the two on each update.
		++frame;
	}

	private void drawLayer( Graphics g, int camX, int camY, int slot )
	{
		int	x = 0,
			y = 0,
			minY = tiles.getFrameY( type ),
			maxY = tiles.getFrameHeight( type ) + minY;

		if ( 0 > slotType[ slot ] )
		{
			return;
		}

		// Slot 1 is drawn above the frame's top, with the glow centred on it and raised by 4.
		if ( 1 == slot )
		{
			x = this.posX - camX + offsetX[ slot ];
			y = this.posY - camY - offsetY[ slot ] + minY;
			renderer.drawFrameModules( g, slotType[ slot ], x, y, 20 );

			if ( null == images )
			{
				loadImages();
			}

			g.drawImage( images[ frame % 2 ], x -  ( images[ frame % 2 ].getWidth() >> 1 ), y - ( images[ frame % 2 ].getHeight() >> 1 ) - 4, 20 );

			return;
		}

		if ( 0 == slot )
		{
			int tileWidth = renderer.getFrameWidth( slotType[ slot ] ),
				tileHeight = renderer.getFrameHeight( slotType[ slot ] );

			// Slot 0 is snapped to a grid of its own tile size; e.g. with a width of 16 and
			// this.posX+offset=45, it lands at 32.
			x = ( this.posX + offsetX[ slot ] ) / tileWidth * tileWidth - camX;
			y = ( this.posY - offsetY[ slot ] + minY ) / tileHeight * tileHeight - camY;
			renderer.drawFrameModules( g, slotType[ slot ], x, y, 20 );

			return;
		}

		// Slot 2 sits below the frame's bottom edge.
		if ( 2 == slot )
		{
			x = this.posX - camX + offsetX[ slot ];
			y = this.posY - camY + offsetY[ slot ] + maxY;
			renderer.drawFrameModules( g, slotType[ slot ], x, y, 20 );
		}
	}

	public final void paint( Graphics g, int camX, int camY )
	{
		int x = 0, y = 0;

		if ( this.posX > 176 + camX )
		{
			return;
		}

		drawLayer( g, camX, camY, 0 );
		drawLayer( g, camX, camY, 1 );

		for ( int i = 0; i < this.count; i++ )
		{
			int tile = this.tiles.getFrameModuleIndex( this.type, i ) & 0xFF;

			// Only modules 0, 1 and 2 get a wall drawn under them.
			if ( 0 != ( ( tile == 0? 1:0 ) | ( tile == 1? 1:0 ) | ( tile == 2? 1:0 ) ) )
			{
				int	cellX = tiles.getFrameModuleX( this.type, i ),
					cellY = tiles.getFrameModuleY( this.type, i ),
					tileHeight = tiles.getModuleHeight( tile ),
					tileWidth = tiles.getModuleWidth( tile );

				x = this.posX - camX + cellX;
				y = this.posY - camY + cellY + tileHeight;

				int wallHeight = 205 - y - camY;

				if ( x > 176 || x + tileWidth < 0 )
				{
					continue;
				}

				g.setClip( x, y, tileWidth, 205 - y );

				// The 30-wide wall tiles are aligned to world x, so they do not slide with the
				// camera; for example, posX + cellX = 95 gives a shift of 5.
				int shift = ( this.posX + cellX ) % 30;
				int rows = wallHeight / 30 + 2;

				// wall tiles below the building
				for ( int row = 0; row < rows; row++ )
				{
					int rowY;

					if ( ( rowY = 205 - 30 * row ) <= 205 && rowY + 30 >= 0 )
					{
						tiles.drawFrameModules( g, 45, x - shift, rowY - camY, 20 );
					}
				}

				int top = y - tileHeight;
				g.setClip( x, top, tileWidth, 205 - top );

				g.setColor( 0x222222 );
				// A 6-wide dark strip along the right edge of the module and its wall.
				g.fillRect( x + tileWidth - 6, top, 6, wallHeight + tileHeight );

				// The clip goes back to the full 176 by 205 view before the module itself is drawn
				// over its wall.
				g.setClip( 0, 0, 176, 205 );
				tiles.drawModule( g, tile, x, top, 0 );
			}

			g.setClip( 0, 0, 176, 205 );
		}

		drawLayer( g, camX, camY, 2 );

		// Marks the sprite for removal by GameScene2 once it is 112 or more left of the camera.
		if ( camX - 112 > this.posX )
		{
			this.state = -1;
		}
	}

	/**
	 * Columns are 75 wide; if x is in another column, drawY is left at 750.
	 */
	public final boolean isHit( int x, int y )
	{
		this.drawY = 750;

		if ( this.posX / 75 != x / 75 )
		{
			return false;
		}

		this.drawY = rowYAt( x );

		return true;
	}

	public final int rowYAt( int x )
	{
		if ( this.posX / 75 != x / 75 )
		{
			return 0;
		}

		// The column is split into five 15-wide cells: x = 200 gives 200 % 75 = 50, which is cell
		// 3.
		int j = x % 75 / 15;

		return tiles.getFrameModuleY( this.type, j ) + posY;
	}

	/**
	 * Builds two yellow glow discs, 30 and 28 pixels across. Each pixel tries rings from the outer
	 * radius inward while GameUtil.plotRing returns true; every success raises alpha by 9, up to
	 * 133, for the next ring's color, and a pixel that fails the first ring is set to 0, which is
	 * fully transparent.
	 */
	static void loadImages()
	{
		images = new Image[ 2 ];

		int	x = 0,
			y = 0;

		int[][] originalPixels = new int[ 2 ][];
		originalPixels[ 0 ] = new int[ 900 ];
		originalPixels[ 1 ] = new int[ 784 ];

		for ( x = 0; x < 30; x++ )
		{
			for ( y = 0; y < 30; y++ )
			{
				int alpha = 0;
				int color = 0xffda33;

				for ( int r = 0; r < 14; r++ )
				{
					if ( GameUtil.plotRing( x, y, 15 - r * 1, 30, 15, 15, originalPixels[0], color ) )
					{
						alpha += 9;

						if ( alpha > 133 )
						{
							alpha = 133;
						}

						color = alpha << 24 | 0xffda33;
					}
					else if ( 0 == r )
					{
						originalPixels[0][ x + y * 30 ] = 0;
						break;
					}
					else
					{
						break;
					}
				}
			}
		}

		images[0] = Image.createRGBImage( originalPixels[0], 30, 30, true );

		for ( x = 0; x < 28; x++ )
		{
			for ( y = 0; y < 28; y++ )
			{
				int alpha = 0;
				int color = 0xffda33;

				for ( int r = 0; r < 14; r++ )
				{
					if ( GameUtil.plotRing( x, y, 14 - r * 1, 28, 14, 14, originalPixels[1], color ) )
					{
						alpha += 9;

						if ( alpha > 133 )
						{
							alpha = 133;
						}

						color = alpha << 24 | 0xffda33;
					}
					else if ( 0 == r )
					{
						originalPixels[1][ x + y * 28 ] = 0;
						break;
					}
					else
					{
						break;
					}
				}
			}
		}

		images[1] = Image.createRGBImage( originalPixels[1], 28, 28, true );
	}

	/**
	 * One row per slot, giving the frames it may use; -1 entries mean no drawing.
	 */
	static final int[][]	slotTable =
	{
		{ 19, 20, 21, 22, -1, -1 },
		{ 17, 18, -1 },
		{ 23, 24, -1, -1 }
	};

	int[] offsetX, offsetY;
	int[] slotType;

	
	SpriteSheet		tiles;
	int	type, count;

	int frame;

	SpriteSheet		renderer;

	static Image images[];
}
