/**
 * An animated sprite sheet read from a resource's bytes. It is a Font (BSprite) whose module
 * images are decoded on demand, so it can be drawn in any of its palettes.
 */
final class SpriteSheet extends Font
{
	SpriteSheet(final byte abData[])
	{
		super(abData, 0);
		// drawModule needs the ring that setCaching(..., true) creates.
		setCaching(0, true);
	}

	/**
	 * Starts slots iFirst to iLast, each playing the sequence of the same index.
	 */
	final void initAnims(final int iFirst, final int iLast, final boolean iLoop)
	{
		// Both ends are inclusive; iFirst greater than iLast starts no slot.
		for(int i = iFirst; i <= iLast; i++)
			setAnimSequence(i, i, iLoop);
	}
}
