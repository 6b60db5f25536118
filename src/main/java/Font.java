/*
 * Loads a packed image bank from a byte array, decodes palette-indexed module pixels into Images,
 * and draws modules, frames built from modules, timed animation sequences and bitmap text.
 * parseData fills the module sizes, frame-module records, frame and sequence tables, palettes and
 * compressed pixel data. decodeModule expands a module with the current paletteIndex. Either
 * setCaching pre-decodes every module for chosen palettes, or drawModule decodes on a miss into a
 * ring-evicted imageCache. Drawing runs drawAnim or drawSeqFrame, then drawFrameModules,
 * drawFrameModule and drawModule, toggling transform bits at each level. Text maps characters
 * through charMap to frames and keeps measurement, clipping and line-break state in static fields
 * shared by all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Font
{
	/**
	 * Reads the flat cache, which is laid out palette-major: palette 2, module 5 with 30 modules
	 * reads slot 65. Returns null when no cache exists, or when the slot was never decoded or has
	 * been evicted.
	 */
	final Image getImage(final int iPaletteIndex , final int iModuleIndex)
	{
		if(imageCache == null)
			return null;
		return imageCache[iPaletteIndex * moduleCount + iModuleIndex];
	}
	Font()
	{
	}
	/**
	 * Parses abData starting at offset i; the byte layout is described at parseData.
	 */
	Font(final byte abData[] , int i)
	{
		parseData(abData, i);
	}
	/**
	 * Reads the sections in a fixed order: header, module sizes, frame-module records, frame
	 * table, sequences, then palettes, compression and pixel data. Multi-byte values are
	 * little-endian, and i only moves forward, so each section must follow the previous one
	 * exactly.
	 */
	private void parseData(final byte abData[] , int i)
	{
		// Any exception, such as reading past the end of abData, is caught below and ends parsing
		// quietly, leaving the fields filled up to that point.
		try
		{
			short version;
			version = (short)((abData[i++] & 0xff) + (abData[i++] & 0xff)*256);
			// A version mismatch only prints a message; parsing carries on.
			if(version != 991)
				System.out.println("ERROR: Invalid BSprite version ! " + version);
			int f0 = abData[i++] & 0xff;
			int f1 = abData[i++] & 0xff;
			int f2 = abData[i++] & 0xff;
			int f3 = abData[i++] & 0xff;
			// Bit 0x1000 of flags suppresses the frame bounds table and bit 0x2000 adds the extra
			// frame table; both are read below.
			int flags = f0 + (f1 << 8) + (f2<<16) + (f3<<24);
			moduleCount = (abData[i++] & 0xff) + ((abData[i++] & 0xff)*256);
			if(moduleCount > 0)
			{
				moduleWidths = new byte[moduleCount];
				moduleHeights = new byte[moduleCount];
				int module;
				for(module = 0; module < moduleCount; module++)
				{
					// Sizes are stored as raw bytes and readers mask them with 0xff, so widths and
					// heights of 1 to 255 are usable.
					moduleWidths[module] = abData[i++];
					moduleHeights[module] = abData[i++];
				}
			}
			int recordCount;
			if((recordCount = ((abData[i++] & 0xff) + ((abData[i++] & 0xff)*256))) > 0)
			{
				// Each record is four bytes: a module or nested-frame index, a signed x, a signed
				// y, and flag bits.
				frameModules = new byte[recordCount * 4];
				System.arraycopy(abData, i, frameModules, 0, frameModules.length);
				i += frameModules.length;
			}
			int frameCount;
			if( ( frameCount = ((abData[i++] & 0xff) + ((abData[i++] & 0xff)*256)) ) > 0)
			{
				frameModuleCounts = new byte[frameCount];
				frameModuleStarts = new short[frameCount];
				// Each frame entry takes four bytes: the module count, one skipped byte, then the
				// 16-bit index of its first record in frameModules.
				for(int frame = 0; frame < frameCount; frame++)
				{
					frameModuleCounts[frame] = abData[i++];
					i++;
					frameModuleStarts[frame] = (short)((abData[i++] & 0xff) + (abData[i++] & 0xff)*256);
				}
				if((flags & 0x1000) != 4096)
				{
					// Four bytes per frame; the getters read byte 1 as a signed y, byte 2 as the
					// width and byte 3 as the height.
					int size = frameCount * 4;
					frameData = new byte[size];
					for(int b = 0; b < size; b++)
						frameData[b] = abData[i++];
				}
				if((flags & 0x2000) == 8192)
				{
					int size = frameCount * 4;
					frameExtra = new byte[size];
					for(int b = 0; b < size; b++)
						frameExtra[b] = abData[i++];
				}
			}
			int seqFrameCount;
			if((seqFrameCount = ((abData[i++] & 0xff) + ((abData[i++] & 0xff)*256))) > 0)
			{
				// Five bytes per sequence entry: frame id, duration in ticks, x offset, y offset,
				// and flag bits whose low four bits are combined with the caller's transform.
				seqData = new byte[seqFrameCount * 5];
				System.arraycopy(abData, i, seqData, 0, seqData.length);
				i += seqData.length;
			}
			int seqCount;
			if((seqCount = ((abData[i++] & 0xff) + ((abData[i++] & 0xff)*256))) > 0)
			{
				seqLengths = new byte[seqCount];
				seqStarts = new short[seqCount];
				// Uses the same four-byte entry shape as frames: a length, a skipped byte, then
				// the index of the first entry in seqData.
				for(int seq = 0; seq < seqCount; seq++)
				{
					seqLengths[seq] = abData[i++];
					i++;
					seqStarts[seq] = (short)((abData[i++] & 0xff) + (abData[i++] & 0xff)*256);
				}
			}
			short colorFormat;
			// With no modules, the palette, compression and pixel sections are not read, and
			// palettes, imageCache and remapTables stay null.
			if(moduleCount <= 0)
			{
				System.out.println("WARNING: sprite with num modules = " + moduleCount);
			} else
			{
				colorFormat = (short)((abData[i++] & 0xff) + (abData[i++] & 0xff)*256);
				paletteCount = abData[i++] & 0xff;
				int colorCount;
				// A stored count of 0 means a full 256-entry palette.
				if((colorCount = abData[i++] & 0xff) == 0)
					colorCount = 256;
				// Room for 16 palettes is fixed, matching the 16 mask bits that setCaching checks;
				// slots past paletteCount stay null.
				palettes = new int[16][];
				for(int p = 0; p < paletteCount; p++)
				{
					// If the color format matches none of the branches, this array stays all zero,
					// so every pixel decodes as transparent black.
					palettes[p] = new int[colorCount];
					if(colorFormat == -30584) // 32-bit ARGB
					{
						for(int c = 0; c < colorCount; c++)
						{
							int pixel = (abData[i++] & 0xff) + ((abData[i++] & 0xff) << 8) + ((abData[i++] & 0xff) << 16) + ((abData[i++] & 0xff) << 24);
							palettes[p][c] = pixel;
						}
					} else
					if(colorFormat == 17476) // 16-bit ARGB 4444
					{
						for(int c = 0; c < colorCount; c++)
						{
							int color = (abData[i++] & 0xff) + ((abData[i++] & 0xff)*256);
							int alpha = color & 0xf000;
							int red = color & 0xf00;
							int green = color & 0xf0;
							int blue = color & 0xf;
							// Each 4-bit channel is copied into both nibbles of its 8-bit channel,
							// so 0xF00F becomes 0xFF0000FF.
							palettes[p][c] = (alpha << 16) + (alpha << 12) + (red << 12) + (red << 8) + (green << 8) + (green << 4) + (blue << 4) + blue;
						}

					} else
					if(colorFormat == 21781) // 16-bit ARGB 1555
					{
						for(int c = 0; c < colorCount; c++)
						{
							int color = (abData[i++] & 0xff) + ((abData[i++] & 0xff)*256);
							int alpha = 0xff000000;
							if((color & 0x8000) != 32768)
								alpha = 0;
							int red = color & 0x7c00;
							int green = color & 0x3e0;
							int blue = color & 0x1f;
							// Alpha is all or nothing from the top bit, and each 5-bit channel
							// moves to the top of its byte, so 0xFFFF becomes 0xFFF8F8F8.
							palettes[p][c] = alpha + (red << 9) + (green << 6) + (blue << 3);
						}

					} else
					if(colorFormat == 25861) // 16-bit RGB 565, magenta is transparent
					{
						for(int c = 0; c < colorCount; c++)
						{
							int color = (abData[i++] & 0xff) + ((abData[i++] & 0xff)*256);
							// Every other value is opaque; each channel moves to the top of its
							// byte, so 0xFFFF becomes 0xFFF8FCF8.
							int alpha = 0xff000000;
							if(color == 63519)
								alpha = 0;
							int red = color & 0xf800;
							int green = color & 0x7e0;
							int blue = color & 0x1f;
							palettes[p][c] = alpha + (red << 8) + (green << 5) + (blue << 3);
						}

					}
				}

				if(imageCache == null)
					imageCache = new Image[paletteCount * moduleCount];
				compression = (short)((abData[i++] & 0xff) + (abData[i++] & 0xff)*256);
				if(compression == 25840)
				{
					// mask and shift that split a byte into palette index and run length
					int bits = colorCount - 1;
					pixelMask = 1;
					pixelShift = 0;
					// For colorCount 16 the loop runs four times, giving pixelMask 15 and
					// pixelShift 4, so byte 0x35 means palette index 5 written 3 + 1 times.
					while(bits != 0)
					{
						bits >>= 1;
						pixelMask <<= 1;
						pixelShift++;
					}
					pixelMask--;
				}
				if (moduleCount > 0)
				{
					// The first pass only sums the 16-bit length prefixes, to size pixelData and
					// record each module's start. The second pass copies the bytes without their
					// prefixes, so pixelOffsets point at raw compressed data.
					pixelOffsets = new short[moduleCount];
					int offset = 0;
					int pos = i;
					int m;
					for(m = 0; m < moduleCount; m++)
					{
						int len = (abData[pos++] & 0xff) + ((abData[pos++] & 0xff)*256);
						// Offsets are stored in a short and read back with & 0xffff, so the total
						// pixel data can reach 65535 bytes.
						pixelOffsets[m] = (short) offset;
						pos += len;
						offset += len;
					}

					pixelData = new byte[offset];
					for(m = 0; m < moduleCount; m++)
					{
						int len = (abData[i++] & 0xff) + ((abData[i++] & 0xff)*256);
						System.arraycopy(abData, i, pixelData, pixelOffsets[m] & 0xffff, len);
						i += len;
					}

				}
				// setRemapTable creates the tables lazily, one per slot; -1 turns remapping off in
				// drawModule.
				remapTables = new int[16][];
				remapIndex = -1;
			}
			return;
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * After this call, decodeModule returns null, so only images already in imageCache can still
	 * be drawn.
	 */
	final void releaseData()
	{
		pixelData = null;
		pixelOffsets = null;
	}

	/**
	 * Fills imageCache for one palette over modules iStart to iEnd inclusive, where iEnd -1 means
	 * the last module. With iCopyFrom at 0 or above it shares the Image objects already cached for
	 * that palette instead of decoding, so that palette must be cached first.
	 */
	private void cacheModules(final int iPaletteIndex, final int iStart, int iEnd, int iCopyFrom)
	{
		if (moduleCount == 0)
			return;
		if (iEnd == -1)
			iEnd = moduleCount - 1;
		if (imageCache == null)
			imageCache = new Image[paletteCount * moduleCount];
		if (iCopyFrom >= 0)
		{
			for (int k = iStart; k <= iEnd; k++)
				imageCache[iPaletteIndex * moduleCount + k] = imageCache[iCopyFrom * moduleCount + k];

		} else
		{
			// decodeModule reads the palette from paletteIndex, so the index is switched for the
			// loop and restored afterward.
			int savedPalette = paletteIndex;
			paletteIndex = iPaletteIndex;
			Runtime.getRuntime().freeMemory();
			for (int j = iStart; j <= iEnd; j++)
			{
				int width = moduleWidths[j] & 0xff;
				int height = moduleHeights[j] & 0xff;
				// A zero-size module gets no image and its slot stays null; drawModule skips such
				// modules anyway.
				if (width > 0 && height > 0)
				{
					int pixels[];
					if ((pixels = decodeModule(j)) != null)
					{
						boolean hasAlpha = false;
						int size = width * height;
						// The image is created with alpha only if some pixel's top byte is not
						// 0xFF.
						for (int p = 0; p < size; p++)
							if ((pixels[p] & -16777216) != -16777216)
							{
								hasAlpha = true;
								break;
							}

						imageCache[iPaletteIndex * moduleCount + j] = Image.createRGBImage(pixels, width, height, hasAlpha);
					}
				}
			}

			paletteIndex = savedPalette;
		}
	}

	/**
	 * Chooses between two modes. On demand makes an empty cache plus a 200-slot eviction ring,
	 * which drawModule fills as it draws. Otherwise each set bit j of iPaletteMask decodes every
	 * module with palette j (mask 0x5 caches palettes 0 and 2), and the compressed data is then
	 * dropped.
	 */
	final void setCaching(final int iPaletteMask, boolean iOnDemand)
	{
		if(iOnDemand)
		{
			// drawModule's decode-on-miss path reads cacheQueue, which only this branch creates.
			cacheSize = 200;
			cacheQueue = new int[cacheSize];
			imageCache = new Image[paletteCount * moduleCount];
			return;
		}
		int mask = 1;
		for(int j = 0; j < 16; j++)
		{
			if((iPaletteMask & mask) != 0)
				cacheModules(j, 0, -1, -1);
			mask <<= 1;
		}

		releaseData();
	}

	/**
	 * Creates an identity table for the slot on first use, then applies iData as 4-byte entries
	 * holding little-endian 16-bit from and to module indices: bytes 01 00 07 00 send module 1 to
	 * module 7. A null iData only ensures the table exists. Mappings accumulate across calls.
	 */
	final void setRemapTable(final int iRemapIndex, byte iData[])
	{
		if(remapTables[iRemapIndex] == null)
		{
			remapTables[iRemapIndex] = new int[moduleCount];
			for(int j = 0; j < moduleCount; j++)
				remapTables[iRemapIndex][j] = j;

		}
		if(iData == null)
			return;
		for(int j = 0; j < iData.length;)
		{
			int from = (iData[j++] & 0xff) + ((iData[j++] & 0xff) << 8);
			int to = (iData[j++] & 0xff) + ((iData[j++] & 0xff) << 8);
			remapTables[iRemapIndex][from] = to;
		}

	}

	/**
	 * Selects the table drawModule applies to every module index; -1 disables remapping.
	 */
	final void setRemapIndex(final int iRemapIndex)
	{
		remapIndex = iRemapIndex;
	}

	final int getFrameModuleCount(int iFrameIndex)
	{
		return frameModuleCounts[iFrameIndex] & 0xff;
	}
	final int getModuleWidth(final int iModuleIndex)
	{
		return moduleWidths[iModuleIndex] & 0xff;
	}
	final int getModuleHeight(final int iModuleIndex)
	{
		return moduleHeights[iModuleIndex] & 0xff;
	}
	final int getFrameWidth(final int iFrameIndex)
	{
		if(frameData == null)
			System.out.println("frame null");
		return frameData[iFrameIndex * 4 + 2] & 0xff;
	}

	final int getFrameHeight(int iFrameIndex)
	{
		return frameData[iFrameIndex * 4 + 3] & 0xff;
	}

	final int getFrameY(int iFrameIndex)
	{
		return frameData[iFrameIndex * 4 + 1];
	}

	final int getFrameModuleY(final int iFrameIndex , int iModuleIndex)
	{
		// Shift binds looser than plus, so this is (start + index) * 4, the byte offset of the
		// record; byte 2 holds the signed y.
		iModuleIndex = frameModuleStarts[iFrameIndex] + iModuleIndex << 2;
		return frameModules[iModuleIndex + 2];
	}

	final int getFrameModuleX(final int iFrameIndex , int iModuleIndex)
	{
		iModuleIndex = frameModuleStarts[iFrameIndex] + iModuleIndex << 2;
		// Byte 1 of the record holds the signed x.
		return frameModules[iModuleIndex + 1];
	}

	final int getFrameModuleIndex(final int iFrameIndex, int iModuleIndex)
	{
		iModuleIndex = frameModuleStarts[iFrameIndex] + iModuleIndex << 2;
		return frameModules[iModuleIndex];
	}

	final int getFrameModuleHeight(final int iFrameIndex, int iModuleIndex)
	{
		iModuleIndex = frameModuleStarts[iFrameIndex] + iModuleIndex << 2;
		// Returns the height of the module the record points at, not the height of a frame.
		iModuleIndex = frameModules[iModuleIndex] & 0xff;
		return moduleHeights[iModuleIndex] & 0xff;
	}

	final int getSeqFrameX(final int iSeqIndex , final int iSeqFrame , final int iSeqFrameModule)
	{
		// Each sequence entry spans five bytes of seqData; byte 0 is the frame id passed on.
		int iCurSeqOffset = (seqStarts[iSeqIndex] + iSeqFrame) * 5;
		return getFrameModuleX(seqData[iCurSeqOffset] & 0xff, iSeqFrameModule);
	}

	final int getSeqFrameY(final int iSeqIndex , final int iSeqFrame , final int iSeqFrameModule)
	{
		int iCurSeqOffset = (seqStarts[iSeqIndex] + iSeqFrame) * 5;
		return getFrameModuleY(seqData[iCurSeqOffset] & 0xff, iSeqFrameModule);
	}

	final int getSeqFrameId(final int iSeqIndex , final int iSeqFrame)
	{
		int iCurSeqOffset = (seqStarts[iSeqIndex] + iSeqFrame) * 5;
		return seqData[iCurSeqOffset] & 0xff;
	}

	final int getSeqFrameDuration(final int iSeqIndex , final int iSeqFrame)
	{
		// Byte 1 of the entry is the tick count that advanceAnim compares against.
		return seqData[(seqStarts[iSeqIndex] + iSeqFrame) * 5 + 1] & 0xff;
	}

	/**
	 * Restarts slot iAnimIndex (0 to 39) on a sequence, at its first entry with zero ticks.
	 * animPaused and animDone are left as they were.
	 */
	final void setAnimSequence(final int iAnimIndex, final int iSeqIndex, final boolean iLoop)
	{
		animSeq[iAnimIndex] = iSeqIndex;
		animFrame[iAnimIndex] = 0;
		animTick[iAnimIndex] = 0;
		animLoop[iAnimIndex] = iLoop;
	}

	final int getAnimFrame(final int iAnimIndex)
	{
		return animFrame[iAnimIndex];
	}

	final void drawAnim(final Graphics g, final int iAnimIndex , final int iDrawX, final int iDrawY, final int iTransform, final int iAnchorX, final int iAnchorY)
	{
			// Entry offsets mirror with the transform: with bit 1 set, the x offset is added to
			// the anchor rather than subtracted; bit 2 does the same for y.
			int iCurSeqOffset = (seqStarts[animSeq[iAnimIndex]] + animFrame[iAnimIndex]) * 5;
			int iFrameIndex = seqData[iCurSeqOffset] & 0xff;
			int iDrawAnchorX;
			if((iTransform & 1) != 0)
				iDrawAnchorX = iAnchorX + seqData[iCurSeqOffset + 2];
			else
				iDrawAnchorX = iAnchorX - seqData[iCurSeqOffset + 2];
			int iDrawAnchorY;
			if((iTransform & 2) != 0)
				iDrawAnchorY = iAnchorY + seqData[iCurSeqOffset + 3];
			else
				iDrawAnchorY = iAnchorY - seqData[iCurSeqOffset + 3];
			// ^ binds looser than &, so the entry's low four flag bits toggle the caller's
			// transform bits. The anchor values are only handed on to nested frames; placement
			// comes from the adjusted draw position.
			drawFrameModules(g, iFrameIndex, iDrawX - iDrawAnchorX, iDrawY - iDrawAnchorY, iTransform ^ seqData[iCurSeqOffset + 4] & 0xf, iDrawAnchorX, iDrawAnchorY);
	}

	/**
	 * Advances one tick and returns the current entry index. An entry shows for as many calls as
	 * its duration: with duration 3, calls one and two only count ticks, and call three moves to
	 * the next entry and zeroes the tick. Durations 0 and 1 advance on every call. Paused slots do
	 * not move.
	 */
	final int advanceAnim(final int iAnimIndex)
	{
		int iCurSeqOffset = (seqStarts[animSeq[iAnimIndex]] + animFrame[iAnimIndex]) * 5;
		if(!animPaused[iAnimIndex] && ++animTick[iAnimIndex] >= (seqData[iCurSeqOffset + 1] & 0xff))
			if(++animFrame[iAnimIndex] >= (seqLengths[animSeq[iAnimIndex]] & 0xff))
				if(animLoop[iAnimIndex])
				{
					animTick[iAnimIndex] = 0;
					animFrame[iAnimIndex] = 0;
				} else
				{
					// A non-looping sequence stays on its last entry with the tick left at or
					// above the duration, which is the state isAnimAtEnd checks.
					animFrame[iAnimIndex]--;
					animDone[iAnimIndex] = true;
				}
			else
				animTick[iAnimIndex] = 0;
		return animFrame[iAnimIndex];
	}

	/**
	 * Undoes one tick. When the tick drops below zero, it moves back one entry and reloads the
	 * tick from the duration of the entry just left, read before the decrement. At entry 0 with
	 * tick 0 nothing changes.
	 */
	public final void stepAnimBack(int iAnimIndex)
	{
		if(animTick[iAnimIndex] == 0 && animFrame[iAnimIndex] == 0)
			return;
		animTick[iAnimIndex]--;
		if(animTick[iAnimIndex] < 0)
		{
			int iCurSeqOffset = (seqStarts[animSeq[iAnimIndex]] + animFrame[iAnimIndex]) * 5;
			animFrame[iAnimIndex]--;
			animTick[iAnimIndex] = seqData[iCurSeqOffset + 1] & 0xff;
		}
	}

	public final void pauseAnim(int iAnimIndex)
	{
		animPaused[iAnimIndex] = true;
	}

	public final void resumeAnim(int iAnimIndex)
	{
		animPaused[iAnimIndex] = false;
	}

	final int getAnimFrameCount(int iAnimIndex)
	{
		return seqLengths[animSeq[iAnimIndex]] & 0xff;
	}

	/**
	 * Jumps straight to an entry without touching the tick, pause or done state; the value is not
	 * range-checked.
	 */
	final int setAnimFrame(int iAnimIndex , int iFrame)
	{
		animFrame[iAnimIndex] = iFrame;
		return animFrame[iAnimIndex];
	}

	/**
	 * True only for a non-looping slot on its last entry whose tick has reached that entry's
	 * duration, the state advanceAnim leaves at the end.
	 */
	final boolean isAnimAtEnd(int iAnimIndex)
	{
		int iCurSeqOffset = (seqStarts[animSeq[iAnimIndex]] + animFrame[iAnimIndex]) * 5;
		return !animLoop[iAnimIndex] && animFrame[iAnimIndex] + 1 == (seqLengths[animSeq[iAnimIndex]] & 0xff) && animTick[iAnimIndex] >= (seqData[iCurSeqOffset + 1] & 0xff);
	}

	/**
	 * Places frames as drawAnim does, but for an explicit sequence entry rather than an animation
	 * slot.
	 */
	final void drawSeqFrame(final Graphics g, final int iSeqIndex , final int iSeqFrame , final int iDrawX, final int iDrawY, final int iTransform, final int iAnchorX, final int iAnchorY)
	{
		int iCurSeqOffset = (seqStarts[iSeqIndex] + iSeqFrame) * 5;
		int iFrameIndex = seqData[iCurSeqOffset] & 0xff;
		int iDrawAnchorX;
		if((iTransform & 1) != 0)
			iDrawAnchorX = iAnchorX + seqData[iCurSeqOffset + 2];
		else
			iDrawAnchorX = iAnchorX - seqData[iCurSeqOffset + 2];
		int iDrawAnchorY;
		if((iTransform & 2) != 0)
			iDrawAnchorY = iAnchorY + seqData[iCurSeqOffset + 3];
		else
			iDrawAnchorY = iAnchorY - seqData[iCurSeqOffset + 3];

		
		drawFrameModules(g, iFrameIndex, iDrawX - iDrawAnchorX, iDrawY - iDrawAnchorY, iTransform ^ seqData[iCurSeqOffset + 4] & 0xf, iDrawAnchorX, iDrawAnchorY);
	}

	final void drawAnim(final Graphics g, final int iAnimIndex, final int iDrawX, final int iDrawY)
	{
		drawAnim(g, iAnimIndex, iDrawX, iDrawY, 0, 0, 0);
	}

	/**
	 * Shifts the current frame by a Graphics anchor before drawing, using the frame-size helpers
	 * below.
	 */
	final void drawAnim(final Graphics g, final int iAnimIndex, final int iDrawX, final int iDrawY, final int iAnchor)
	{
		int iFrameIndex = getSeqFrameId(animSeq[iAnimIndex], animFrame[iAnimIndex]);
		drawAnim(g, iAnimIndex, iDrawX - anchorX(iFrameIndex, iAnchor), iDrawY - anchorY(iFrameIndex, iAnchor), 0, 0, 0);
	}

	final void drawFrameModules(final Graphics g, final int iFrameIndex, final int iDrawX, final int iDrawY)
	{
		drawFrameModules(g, iFrameIndex, iDrawX, iDrawY, 0, 0, 0);
	}

	/**
	 * Draws a frame with a Graphics anchor. TOP|LEFT (20) or 0 draws at the frame origin; the
	 * other anchors shift by the frame's width or height, as drawText does with the text size.
	 */
	final void drawFrameModules(final Graphics g, final int iFrameIndex, final int iDrawX, final int iDrawY, final int iAnchor)
	{
		drawFrameModules(g, iFrameIndex, iDrawX - anchorX(iFrameIndex, iAnchor), iDrawY - anchorY(iFrameIndex, iAnchor), 0, 0, 0);
	}

	/**
	 * RIGHT (8) shifts by the full frame width and HCENTER (1) by half; with both set, RIGHT wins.
	 * Frame sizes come from frameData, which parseData reads only when flag bit 0x1000 is clear.
	 */
	private int anchorX(final int iFrameIndex, final int iAnchor)
	{
		if((iAnchor & 8) != 0)
			return getFrameWidth(iFrameIndex);
		return (iAnchor & 1) != 0 ? getFrameWidth(iFrameIndex) >> 1 : 0;
	}

	/**
	 * BOTTOM (32) uses the full frame height and VCENTER (2) half of it, so a height of 15 shifts
	 * by 7.
	 */
	private int anchorY(final int iFrameIndex, final int iAnchor)
	{
		if((iAnchor & 32) != 0)
			return getFrameHeight(iFrameIndex);
		return (iAnchor & 2) != 0 ? getFrameHeight(iFrameIndex) >> 1 : 0;
	}

	final void drawFrameModules(final Graphics g, final int iFrameIndex, final int iDrawX, final int iDrawY, final int iTransform, final int iAnchorX, final int iAnchorY)
	{
		// Modules are drawn in record order, so later records paint over earlier ones.
		int moduleCountInFrame = frameModuleCounts[iFrameIndex] & 0xff;
		for (int j = 0; j < moduleCountInFrame; j++)
			drawFrameModule(g, iFrameIndex, j, iDrawX, iDrawY, iTransform, iAnchorX, iAnchorY);
	}

	/**
	 * Flipped axes subtract the record offset instead of adding it, and for a module also subtract
	 * its width or height, so the module lands mirrored about the draw point: offset 5 and width
	 * 10 at x 100, flipped, cover 85 to 94.
	 */
	private void drawFrameModule(final Graphics g, final int iFrameIndex , final int iModuleIndex , final int iDrawX, final int iDrawY, final int iTransform, final int iAnchorX, final int iAnchorY)
	{
		int flags;
		int iFrameModuleOffset;
		int iFrameModuleIndex;
		iFrameModuleOffset = frameModuleStarts[iFrameIndex] + iModuleIndex << 2;
		flags = frameModules[iFrameModuleOffset + 3] & 0xff;
		iFrameModuleIndex = frameModules[iFrameModuleOffset] & 0xff;
		int iDrawModuleX;
		if((iTransform & 1) != 0)
			iDrawModuleX = iDrawX - frameModules[iFrameModuleOffset + 1];
		else
			iDrawModuleX = iDrawX + frameModules[iFrameModuleOffset + 1];
		int iDrawModuleY;
		if((iTransform & 2) != 0)
			iDrawModuleY = iDrawY - frameModules[iFrameModuleOffset + 2];
		else
			iDrawModuleY = iDrawY + frameModules[iFrameModuleOffset + 2];
		// flag 0x10 marks a nested frame instead of a module
		if((flags & 0x10) != 0)
		{
			// A nested frame recurses with its own flag bits toggled into the transform. Its size
			// is not subtracted, because its own modules do their own mirroring.
			drawFrameModules(g, iFrameModuleIndex, iDrawModuleX, iDrawModuleY, iTransform ^ flags & 0xf, iAnchorX, iAnchorY);
			return;
		}
		if((iTransform & 1) != 0)
			iDrawModuleX -= moduleWidths[iFrameModuleIndex] & 0xff;
		if((iTransform & 2) != 0)
			iDrawModuleY -= moduleHeights[iFrameModuleIndex] & 0xff;
		drawModule(g, iFrameModuleIndex, iDrawModuleX, iDrawModuleY, iTransform ^ flags & 0xf);
	}

	/**
	 * Draws one module at a top-left position. The remap table is applied first, so the cache slot
	 * and the size belong to the replacement module. Sets curWidth and curHeight, which
	 * transformPixels also uses.
	 */
	final void drawModule(final Graphics g, int iModuleIndex, final int iDrawModuleX, final int iDrawModuleY, final int iTransform)
	{
		if(remapIndex >= 0)
			iModuleIndex = remapTables[remapIndex][iModuleIndex];
		curWidth = moduleWidths[iModuleIndex] & 0xff;
		curHeight = moduleHeights[iModuleIndex] & 0xff;
		if(curWidth <= 0 || curHeight <= 0)
			return;
		Image image = null;
		if(imageCache != null)
			image = imageCache[paletteIndex * moduleCount + iModuleIndex];
		if(image == null)
		{
			// On a miss, the module is decoded and cached untransformed, while this draw uses a
			// separately transformed copy. This path writes to cacheQueue and imageCache, so both
			// must exist.
			int cacheIndex = paletteIndex * moduleCount + iModuleIndex;
			// evict the oldest cached image in the ring
			if(cacheQueue[cacheHead] > 0)
			{
				imageCache[cacheQueue[cacheHead] - 1] = null;
			}
			// Slots are stored plus one, so 0 marks an empty ring entry; with 200 slots, the 201st
			// miss clears the image cached by the first.
			cacheQueue[cacheHead] = cacheIndex + 1;
			cacheHead = (cacheHead + 1) % cacheSize;
			int pixels[];
			if ((pixels = decodeModule(iModuleIndex)) == null) {
				System.out.println("DecodeImage() FAILED !");
				return;
			}
			imageCache[cacheIndex] = Image.createRGBImage(pixels, curWidth, curHeight, true);
			
			// Java evaluates arguments left to right, so transformPixels runs before curWidth and
			// curHeight are read here. A rotation has already swapped them, and the image gets the
			// rotated size. transformOrder turns the flag bits into a transformPixels case: flag 1
			// gives case 2 (horizontal flip), flag 2 gives case 1 (vertical flip), and flag 3
			// gives case 3 (both flips). The pixels go through an image: MicroEmulator's drawRGB
			// neither clips nor blends, and throws past the screen's edge.
			g.drawImage(Image.createRGBImage(transformPixels(pixels, transformOrder[iTransform & 7]), curWidth, curHeight, true), iDrawModuleX, iDrawModuleY, 0);

			return;
		}
		curWidth = image.getWidth();
		curHeight = image.getHeight();
		if(image == null)
		{
			System.out.println("PaintModule");
			return;
		}
		// An exception from drawRegion skips this draw without any message.
		try
		{
			// Bit 1 selects TRANS_MIRROR (2), bit 2 TRANS_MIRROR_ROT180 (1, a vertical flip), and
			// both select TRANS_ROT180 (3). Bit 4 adds a quarter turn: 4 alone gives TRANS_ROT90
			// (5), 5 gives TRANS_MIRROR_ROT90 (7), 6 gives TRANS_MIRROR_ROT270 (4) and 7 gives
			// TRANS_ROT270 (6).
			if((iTransform & 1) != 0)
			{
				if((iTransform & 2) != 0)
				{
					if((iTransform & 4) != 0)
					{
						g.drawRegion(image, 0, 0, curWidth, curHeight, 6, iDrawModuleX, iDrawModuleY, 0);
						return;
					}
					g.drawRegion(image, 0, 0, curWidth, curHeight, 3, iDrawModuleX, iDrawModuleY, 0);
					return;
				}
				if((iTransform & 4) != 0)
				{
					g.drawRegion(image, 0, 0, curWidth, curHeight, 7, iDrawModuleX, iDrawModuleY, 0);
					return;
				}
				g.drawRegion(image, 0, 0, curWidth, curHeight, 2, iDrawModuleX, iDrawModuleY, 0);
				return;
			}
			if((iTransform & 2) != 0)
			{
				if((iTransform & 4) != 0)
				{
					g.drawRegion(image, 0, 0, curWidth, curHeight, 4, iDrawModuleX, iDrawModuleY, 0);
					return;
				}
				g.drawRegion(image, 0, 0, curWidth, curHeight, 1, iDrawModuleX, iDrawModuleY, 0);
				return;
			}
			if((iTransform & 4) != 0)
			{
				g.drawRegion(image, 0, 0, curWidth, curHeight, 5, iDrawModuleX, iDrawModuleY, 0);
				return;
			}
			g.drawRegion(image, 0, 0, curWidth, curHeight, 0, iDrawModuleX, iDrawModuleY, 0);
			return;
		}
		catch(Exception exception)
		{
			return;
		}
	}

	/**
	 * Expands a module into ARGB ints using palettes[paletteIndex]. Returns null once releaseData
	 * has run, or when the current palette was never loaded. An unknown compression value yields
	 * all-zero pixels.
	 */
	private int[] decodeModule(int iModuleIndex)
	{
		if(pixelData == null || pixelOffsets == null)
			return null;
		int pixels[] = null;
		int width = moduleWidths[iModuleIndex] & 0xff;
		int height = moduleHeights[iModuleIndex] & 0xff;
		int palette[];
		if((palette = palettes[paletteIndex]) == null)
			return null;
		byte data[] = pixelData;
		int offset = pixelOffsets[iModuleIndex] & 0xffff;
		int pos = 0;
		// The seven spare slots absorb the packed formats, which always write a whole byte's worth
		// of pixels: a 1-bit module of 10 pixels writes 16 entries, which fits in 10 + 7.
		pixels = new int[width * height + 7];
		if(compression == 25840) // palette index in the low bits, run length in the high bits
		{
			while(pos < width * height)
			{
				int value = data[offset++] & 0xff;
				int color = palette[value & pixelMask];
				int run;
				// run-- >= 0 runs value >> pixelShift plus one times, so a zero run still writes
				// one pixel.
				for(run = value >> pixelShift; run-- >= 0; pixels[pos++] = color);
			}
		} else
		if(compression == 10225) // bytes above 127 start a run of one color
		{
			for(; pos < width * height;)
			{
				int value;
				if((value = data[offset++] & 0xff) > 127)
				{
					int color;
					color = palette[data[offset++] & 0xff];
					// Bytes 0x83 0x05 write three pixels of palette entry 5; a byte below 128 is a
					// single index.
					for(value -= 128; value-- > 0; pixels[pos++] = color);
				} else
				{
					pixels[pos++] = palette[value];
				}
			}

		} else
		if(compression == 22258) // bytes above 127 start a literal block, others a run
		{
			for(; pos < width * height;)
			{
				int value;
				if((value = data[offset++] & 0xff) > 127)
				{
					// Bytes 0x82 0x04 0x09 write palette entries 4 then 9; bytes 0x02 0x07 write
					// entry 7 twice.
					for(value -= 128; value-- > 0; pixels[pos++] = palette[data[offset++] & 0xff]);
				} else
				{
					int color = palette[data[offset++] & 0xff];
					for(; value-- > 0; pixels[pos++] = color);
				}
			}

		} else
		if(compression == 5632) // two 4-bit indices per byte
		{
			for(; pos < width * height; offset++)
			{
				int value = data[offset] & 0xff;
				// The high nibble comes first, so the left pixel of each pair sits in the upper
				// bits.
				pixels[pos++] = palette[value >> 4 & 0xf];
				pixels[pos++] = palette[value & 0xf];
			}

		} else
		if(compression == 1024) // four 2-bit indices per byte
		{
			for(; pos < width * height; offset++)
			{
				int value = data[offset] & 0xff;
				// The most significant pair comes first, as the leftmost pixel.
				pixels[pos++] = palette[value >> 6 & 3];
				pixels[pos++] = palette[value >> 4 & 3];
				pixels[pos++] = palette[value >> 2 & 3];
				pixels[pos++] = palette[value & 3];
			}

		} else
		if(compression == 512) // eight 1-bit indices per byte
		{
			for(; pos < width * height; offset++)
			{
				int value = data[offset] & 0xff;
				pixels[pos++] = palette[value >> 7 & 1];
				pixels[pos++] = palette[value >> 6 & 1];
				pixels[pos++] = palette[value >> 5 & 1];
				pixels[pos++] = palette[value >> 4 & 1];
				pixels[pos++] = palette[value >> 3 & 1];
				pixels[pos++] = palette[value >> 2 & 1];
				pixels[pos++] = palette[value >> 1 & 1];
				pixels[pos++] = palette[value & 1];
			}

		} else
		if(compression == 22018) // one 8-bit index per byte
		{
			while(pos < width * height)
				pixels[pos++] = palette[data[offset++] & 0xff];
		}
		return pixels;
	}

	/**
	 * Selects the palette used by later decodes; cached images are looked up under this index too.
	 */
	final void setPaletteIndex(final int iPaletteIndex)
	{
		this.paletteIndex = iPaletteIndex;
	}

	final int getPaletteIndex()
	{
		return this.paletteIndex;
	}

	/**
	 * Stores the size of s, or of its clipStart to clipEnd range, in the static textWidth and
	 * textHeight. Height starts at module 0's height and grows by lineGap plus that height for
	 * each '|'. A glyph advances by 1, plus its module width, minus its first module's x, plus
	 * byte 1 of frameModules; a space uses module 0's width. Width 6, x 0 and byte 1 of value 1
	 * give an advance of 8.
	 */
	final void measureText(String s)
	{
		// charSpacing is raised for the whole string and lowered at the end. The pop and push
		// around each '|' and '^' leave it unchanged, and the palette that '^' sets resets at each
		// line.
		pushSpacing();
		textWidth = 0;
		textHeight = moduleHeights[0] & 0xff;
		int x = 0;
		int savedPalette = paletteIndex;
		int start = clipStart >= 0? clipStart : 0;
		int end = clipEnd >= 0? clipEnd : s.length();
		for(int index = start; index < end; index++)
		{
			int ch;
			if((ch = s.charAt(index) & 0xffff) == 32)
			{
				x += 1 + (moduleWidths[0] & 0xff) + frameModules[1];
			} else
			if(ch == 124)
			{
				if(x > textWidth)
					textWidth = x;
				x = 0;
				popSpacing();
				paletteIndex = savedPalette;
				pushSpacing();
				textHeight += lineGap + (moduleHeights[0] & 0xff);
			} else
			if(ch == 94)
			{
				// '^' must be followed by a digit character, which selects the palette: "^3"
				// switches to palette 3, and the digit itself is not measured.
				index++;
				popSpacing();
				paletteIndex = s.charAt(index) - 48;
				pushSpacing();
			} else
			if(ch > 32)
			{
				// (1 + ch % charMap[0]) << 1 indexes pairs that follow a header count: with
				// charMap[0] at 96, 'A' (65) reads its frame from charMap[132].
				int frameId = charMap[1 + ch % charMap[0] << 1];
				int moduleIndex = frameModules[frameModuleStarts[frameId] << 2] & 0xff;
				x += 1 + (moduleWidths[moduleIndex] & 0xff) - frameModules[(frameModuleStarts[frameId] << 2) + 1] + frameModules[1];
			}
		}

		if(x > textWidth)
			textWidth = x;
		if(textWidth > 0)
		{
			// Removes the trailing gap after the last glyph; with charSpacing 0, the pushed value
			// 1 matches the 1 added per glyph above.
			textWidth -= frameModules[1];
			textWidth -= charSpacing;
		}
		popSpacing();
		paletteIndex = savedPalette;
	}

	/**
	 * Only anchors among RIGHT, HCENTER, BOTTOM and VCENTER (mask 0x2b) need measuring, and
	 * measuring overwrites the static textWidth and textHeight. y is first raised by byte 2 of
	 * frameModules.
	 */
	final void drawText(final Graphics g, String s, final int iDrawX, int iDrawY, final int iAnchor)
	{
		int x;
		int y;
		x = iDrawX;
		y = iDrawY - frameModules[2];
		if((iAnchor & 0x2b) != 0)
		{
			measureText(s);
			if((iAnchor & 8) != 0)
				x -= textWidth;
			else
			if((iAnchor & 1) != 0)
				x -= textWidth >> 1;
			if((iAnchor & 32) != 0)
				y -= textHeight;
			else
			if((iAnchor & 2) != 0)
				y -= textHeight >> 1;
		}
		pushSpacing();
		int penX = x;
		int penY = y;
		int savedPalette = paletteIndex;
		int start = clipStart >= 0? clipStart : 0;
		int end = clipEnd >= 0? clipEnd : s.length();
		for(int index = start; index < end; index++)
		{
			int ch;
			if((ch = s.charAt(index) & 0xffff) == 32)
			{
				// While drawing, charSpacing holds its field value plus one, so the default
				// advance matches measureText.
				penX += charSpacing + (moduleWidths[0] & 0xff) + frameModules[1];
				continue;
			}
			if(ch == 124)
			{
				// '|' returns to the anchored start x, not to iDrawX.
				penX = x;
				penY += lineGap + (moduleHeights[0] & 0xff);
				popSpacing();
				paletteIndex = savedPalette;
				pushSpacing();
			} else
			if(ch == 94)
			{
				index++;
				popSpacing();
				paletteIndex = s.charAt(index) - 48;
				pushSpacing();
			} else
			if(ch > 32)
			{
				int frameId = charMap[1 + ch % charMap[0] << 1];
				int moduleIndex = frameModules[frameModuleStarts[frameId] << 2], moduleWidth = moduleWidths[moduleIndex & 0xff] & 0xff;
				// Each glyph is its frame, drawn untransformed at the pen position.
				drawFrameModules(g, frameId, penX, penY, 0, 0, 0);
				penX += charSpacing + moduleWidth - frameModules[(frameModuleStarts[frameId] << 2) + 1] + frameModules[1];
			}
		}
		popSpacing();
		paletteIndex = savedPalette;
	}

	/**
	 * Fills the static lineBreaks with the end index of each line (a space or '|' position,
	 * finally length) and sets lineCount. A space records the width so far and its index as a
	 * candidate break, and a later space on the same line overwrites it. Once a glyph pushes the
	 * width past maxLineWidth, the candidate is committed. A word with no earlier space on its
	 * line is never split, and '^' skips its digit without adding width. The array holds 200
	 * breaks.
	 */
	final void layoutText(String s, int maxLineWidth)
	{
		int lines = 0;
		int length = s.length();
		int breaks[] = lineBreaks;
		int x;
		int breakWidth;
		x = 0;
		breakWidth = 0;
		int index = 0;
		do
		{
			if(index >= length)
				break;
			int ch;
			if((ch = s.charAt(index) & 0xffff) == 32)
			{
				breakWidth = x;
				breaks[lines] = index;
				x += 1 + (moduleWidths[0] & 0xff) + frameModules[1];
			} else
			if(ch == 124)
			{
				x = 0;
				breakWidth = 0;
				breaks[lines++] = index;
			} else
			if(ch == 94)
				index++;
			else
			if(ch > 32)
			{
				int frameId = charMap[1 + ch % charMap[0] << 1];
				int moduleIndex = frameModules[frameModuleStarts[frameId] << 2] & 0xff;
				x += 1 + (moduleWidths[moduleIndex] & 0xff) - frameModules[(frameModuleStarts[frameId] << 2) + 1] + frameModules[1];
				// wrap at the last space once the line is too wide
				if(x > maxLineWidth && breakWidth != 0)
				{
					// Subtracts the width up to the space plus the space's own advance, leaving
					// only the glyphs after it.
					x -= breakWidth + 1 + (moduleWidths[0] & 0xff);
					x -= frameModules[1];
					breakWidth = 0;
					lines++;
				}
			}
			index++;
		} while(true);
		breaks[lines++] = length;
		lineCount = lines;
	}

	/**
	 * Draws text wrapped to maxLineWidth inside a box visibleHeight tall starting at iDrawY, one
	 * line at a time through clipStart and clipEnd. With layoutCached set, the last static layout
	 * is reused. With a margin, total 49, visible 30, scroll 10 and margin 3 return 49 - 30 - 10 +
	 * 6 = 15.
	 */
	final int drawTextWrapped(final Graphics g, final String text, final int iDrawX, int iDrawY , final int maxLineWidth, final int visibleHeight, final int scroll, final boolean hasMargin, final int anchor)
	{
		if(!layoutCached)
			layoutText(text, maxLineWidth);
		int margin;
		if(hasMargin)
			margin = 3;
		else
			margin = 0;
		int boxTop = iDrawY;
		int lines = lineCount;
		int breaks[] = lineBreaks;
		g.getClipX();
		g.getClipY();
		g.getClipWidth();
		g.getClipHeight();
		int totalHeight;
		int lineHeight = lineGap + (moduleHeights[0] & 0xff);
		// Scrolling applies only when the content is at least as tall as the box. Five lines of
		// height 10 with gap 1 total 49; with visible 30 and margin 3, scroll 22 or more pins the
		// bottom with a shift of 19, scroll 10 shifts by 7, and scroll under 3 does not shift.
		if((totalHeight = lineHeight * lines - lineGap) >= visibleHeight)
		{
			if(scroll >= totalHeight - visibleHeight + margin)
				iDrawY -= totalHeight - visibleHeight;
			else
			if(scroll >= margin)
				iDrawY -= scroll - margin;
		}

		for(int i = 0; i < lines; i++)
		{
			// The +1 skips the space or '|' that ended the previous line.
			clipStart = i > 0 ? breaks[i - 1] + 1 : 0;
			clipEnd = breaks[i];
			// Lines below the box or more than one line-height above its top are skipped.
			if(iDrawY >= boxTop - lineHeight && iDrawY < boxTop + visibleHeight)
				drawText(g, text, iDrawX, iDrawY, anchor);
			iDrawY += lineHeight;
		}

		// Reset so that later drawText and measureText calls see the whole string again.
		clipStart = -1;
		clipEnd = -1;
		if(!hasMargin)
			return totalHeight - scroll;
		if(totalHeight >= visibleHeight && scroll >= margin)
			return totalHeight - visibleHeight - scroll + (margin << 1);
		else
			return totalHeight - visibleHeight;
	}

	/**
	 * Paired with popSpacing in the text methods, so charSpacing returns to its value after each
	 * call.
	 */
	private void pushSpacing()
	{
		charSpacing++;
	}

	private void popSpacing()
	{
		charSpacing--;
	}

	/**
	 * Applies one of eight pixel orientations using curWidth and curHeight, swapping them after a
	 * quarter turn. The add-and-subtract swap needs no temporary: 3 by 5 becomes 8 and 5, then 8
	 * and 3, then 5 by 3.
	 */
	private int[] transformPixels(int pixels[], int iTransformType)
	{
		int result[] = pixels;
		switch(iTransformType)
		{
		case 0:
		default:
			break;

		case 1:
			result = flipVertical(result, curWidth, curHeight);
			break;

		case 2:
			result = flipHorizontal(result, curWidth, curHeight);
			break;

		case 3:
			result = reversePixels(result, curWidth, curHeight);
			break;

		case 4:
			result = rotate90(result, curWidth, curHeight);
			curWidth += curHeight;
			curHeight = curWidth - curHeight;
			curWidth -= curHeight;
			result = flipVertical(result, curWidth, curHeight);
			break;

		case 5:
			result = rotate270(result, curWidth, curHeight);
			curWidth += curHeight;
			curHeight = curWidth - curHeight;
			curWidth -= curHeight;
			break;

		case 6:
			result = rotate90(result, curWidth, curHeight);
			curWidth += curHeight;
			curHeight = curWidth - curHeight;
			curWidth -= curHeight;
			break;

		case 7:
			result = rotate90(result, curWidth, curHeight);
			curWidth += curHeight;
			curHeight = curWidth - curHeight;
			curWidth -= curHeight;
			result = flipHorizontal(result, curWidth, curHeight);
			break;
		}
		return result;
	}

	/**
	 * Output row r is input row height - 1 - r.
	 */
	private static int[] flipVertical(int pixels[], int width, int height)
	{
		int result[] = new int[width * height];
		for(int k = 0; k < result.length; k++)
			result[k] = pixels[(height - k / width - 1) * width + k % width];

		return result;
	}

	/**
	 * Output column c is input column width - 1 - c within the same row.
	 */
	private static int[] flipHorizontal(int pixels[], int width, int height)
	{
		int result[] = new int[width * height];
		for(int k = 0; k < result.length; k++)
			result[k] = pixels[k / width * width + (width - k % width - 1)];

		return result;
	}

	/**
	 * The output is height pixels wide. A 2 by 3 input p0 to p5 yields p1, p3, p5, p0, p2, p4, so
	 * the new first row is the old right column read top to bottom. The modulo wraps the index
	 * back into the array.
	 */
	private static int[] rotate90(int pixels[], int width, int height)
	{
		int result[] = new int[width * height];
		for(int k = 0; k < result.length; k++)
			result[k] = pixels[((k + 1) * width - k / height - 1) % result.length];

		return result;
	}

	/**
	 * Reversing the whole array turns the image half a turn, the same as flipping both axes.
	 */
	private static int[] reversePixels(int pixels[], int width, int height)
	{
		int result[] = new int[width * height];
		System.arraycopy(pixels, 0, result, 0, result.length);
		for(int k = 0; k < (width * height) / 2; k++)
		{
			int tmp = result[k];
			result[k] = result[(width * height - k) - 1];
			result[(width * height - k) - 1] = tmp;
		}

		return result;
	}

	/**
	 * A 2 by 3 input p0 to p5 yields p4, p2, p0, p5, p3, p1, so the new first row is the old left
	 * column read bottom to top. A zero remainder is replaced by the length so the index stays in
	 * range.
	 */
	private static int[] rotate270(int pixels[], int width, int height)
	{
		int result[] = new int[width * height];
		for(int k = 0; k < result.length; k++)
		{
			int src;
			if((src = width * (k + 1) % result.length) == 0)
				src = result.length;
			result[k] = pixels[result.length + k / height - src];
		}

		return result;
	}

	int moduleCount;
	byte moduleWidths[];
	byte moduleHeights[];
	byte frameModuleCounts[];
	/**
	 * Index of each frame's first 4-byte record in frameModules.
	 */
	short frameModuleStarts[];
	byte frameData[];
	byte frameExtra[];
	byte frameModules[];
	byte seqLengths[];
	/**
	 * Index of each sequence's first 5-byte entry in seqData.
	 */
	short seqStarts[];
	byte seqData[];
	int remapTables[][];
	private int remapIndex;
	int palettes[][];
	int paletteCount;
	private int paletteIndex;
	short compression;
	int pixelMask;
	int pixelShift;
	byte pixelData[];
	short pixelOffsets[];
	/**
	 * Flat palette-major cache, indexed by paletteIndex * moduleCount + module.
	 */
	Image imageCache[];
	/**
	 * Per-slot animation state for 40 independent slots, indexed by iAnimIndex.
	 */
	int animSeq[] = new int[40];
	int animFrame[] = new int[40];
	int animTick[] = new int[40];
	boolean animLoop[] = new boolean[40];
	boolean animDone[] = new boolean[40];
	boolean animPaused[] = new boolean[40];
	int cacheQueue[];// imageCache indices plus one, in eviction order
	int cacheHead;
	int cacheSize;
	/**
	 * Static text state is shared by every instance, so measuring or laying out with one instance
	 * overwrites the results of another.
	 */
	static int textWidth;
	static int textHeight;
	short charMap[];
	public int lineGap = 1;
	public int charSpacing = 0;
	/**
	 * -1 makes the text methods use the whole string.
	 */
	static int clipStart = -1;
	static int clipEnd = -1;
	static int lineBreaks[] = new int[200];
	static int lineCount;
	static boolean layoutCached = false;
	/**
	 * Size of the module being drawn; transformPixels swaps the two values for rotations, and
	 * drawModule reads them afterward.
	 */
	int curWidth;
	int curHeight;
	static final int transformOrder[] = {
		0, 2, 1, 3, 5, 7, 4, 6
	};
}
