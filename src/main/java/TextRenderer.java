/*
 * Holds a static table of game strings decoded from resource 0, plus a Font used to draw them.
 * readString unpacks a string table made of a width byte, a big-endian entry count, a table of
 * big-endian offsets and zero-terminated text in which bytes below 32 start two-byte characters.
 * The draw and measure methods forward to Font, restoring its palette index when they change it,
 * and take their sizes from Font's static textWidth and textHeight. replacePlaceholder substitutes
 * the first "YYY" using one shared StringBuffer.
 */
import javax.microedition.lcdui.Graphics;

final class TextRenderer
{
	Font font;
	static String strings[] = new String[4];
	private static byte byteCache[][][] = new byte[4][][];
	static StringBuffer cachedString = new StringBuffer();
	
   /**
    * A null array returns the already loaded strings[index]. Otherwise the header byte gives the
    * width w of each number; the offset of entry index is read from w bytes at 3+index*w, and the
    * text starts at offset+w*count+3 and ends at the next zero byte. With w 2 and count 10, offset
    * 5 puts the text at byte 28. Any exception while decoding leaves the result null.
    */
   static String readString(byte[] bytes, int index)
    {
        if(bytes == null)
            {
                return strings[index];
            }
        byte width = bytes[0];
        int count = 0;
        for(int l = 0; l < width; l++)
            {
                count = (count << 8) + (bytes[(l + 1)] & 0xff);
            }

        int offset = 0;
        for(int n = 0; n < width; n++)
            {
                offset = (offset << 8) + (bytes[(n + 3) + (index * width)] & 0xff);
            }

        int start;
        int end = start = offset + (width * count + 3);
        while(bytes[end] != 0)
            {
                end++;
            }
        String s = null;
        try
            {
                char chars[] = new char[end - start];
                int length = 0;
                for(int pos = 0; pos < end - start; pos++)
                    {
                        // A byte below 32 starts a two-byte character
                        if((bytes[start + pos] & 0xff) < 32)
                            {
                            	// In a two-byte character this byte is the high byte and the next
                            	// one the low byte, so bytes 1 and 65 give char 321; pos then
                            	// skips the second byte.
                            	chars[length++] = (char) (bytes[start + pos] << 8 | (bytes[(start + pos) + 1] & 0xff));
                                pos++;
                            } else
                            {
                                chars[length++] = (char) (bytes[start + pos] & 0xff);
                            }
                    }

                s = new String(chars, 0, length);
            }
        catch(Exception e)
            {
            }
        return s;
    }

    static void loadStrings()
        {
            byte data[] = GameUtil.loadResource(0,false);
            int  count;
            // The entry count uses the same width-prefixed header as readString, and the array
            // loaded here replaces the initial four empty slots.
            strings = new String[count = readInt(data)];
            for(int l = 0; l < count; l++)
            	strings[l] = readString(data, l);
        }

    /**
     * Drops the byte arrays cached in one of the four slots; a slot that is already null is left
     * alone.
     */
    static void clearCache(int slot) {
    	if(byteCache[slot] != null){
    		for (int i =0;i<byteCache[slot].length;i++){
    			byteCache[slot][i] = null;
    		}
    		
    		byteCache[slot] = null;
		}
	}

    
    private static int readInt(byte data[])
        {
            byte width = data[0];
            int value = 0;
            for(int j = 0; j < width; j++)
                {
                    value = (value << 8) + (data[j + 1] & 0xff);
                }

            return value;
        }
	
	TextRenderer() {
	}
	
    TextRenderer(int fontId, int charMapId)
    {
        font = new Font(GameUtil.loadResource(fontId,false),0);
        font.setCaching(255,false);
        font.charMap = (short[]) SerialReader.load(charMapId);
    }
	

	/**
	 * Changes the palette index only for this call and restores the previous one afterwards.
	 */
	final void drawTextColored(Graphics g, String s, int x, int y, int anchor,int color)
	{
		int previousStyle = this.font.getPaletteIndex();
		this.font.setPaletteIndex(color);
		this.font.drawText(g, s, x, y, anchor);
		this.font.setPaletteIndex(previousStyle);
	}
	
	final void drawIndexedTextColored(Graphics g, int i, int x, int y, int anchor,int color)
	{
		drawTextColored(g,strings[i], x, y, anchor,color);
	}
	
	final void setFontStyle(int style)
	{
		this.font.setPaletteIndex(style);
	}
	
	
	final void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		this.font.drawText(g, s, x, y, anchor);
	}
	
	final void drawIndexedText(Graphics g, int i, int x, int y, int anchor)
	{
		drawText(g,strings[i],x, y, anchor);
		
	}

	final void clearLayoutCache()
	{
		Font.layoutCached = false;
	}

	/**
	 * Font.drawTextWrapped takes hasMargin before anchor, the reverse of this method's parameter
	 * order.
	 */
	final int drawWrappedText(Graphics g, String s, int x, int y, int width,int height, int scroll, int anchor, boolean hasMargin)
	{
		return this.font.drawTextWrapped(g,s,x, y, width, height,scroll,hasMargin,anchor);
	}
	
	final int drawWrappedTextDefault(Graphics g, String s, int x, int y, int width, int height, int anchor, boolean hasMargin)
	{
		return this.font.drawTextWrapped(g, s, x, y, width, height,0,hasMargin,anchor);
	}
	
	final int drawIndexedWrappedText(Graphics g, int i, int x, int y, int width,int height, int anchor,boolean hasMargin)
	{
		return drawWrappedTextDefault(g,strings[i],x,y,width,height,anchor, hasMargin);
	}
	
	
	final int getIndexedWidth(int i)
	{
		return this.measureText(strings[i]);
	}
	
	/**
	 * The width is read from the static Font.textWidth that font.measureText sets, so it reflects
	 * the most recent measurement by any Font.
	 */
	final int measureText(String s)
	{
		this.font.measureText(s);
		return Font.textWidth;
	}
	
	/**
	 * Returns the measured height of strings[0], so loadStrings must run first.
	 */
	final int measureLineHeight()
	{
		this.font.measureText(strings[0]);
		return Font.textHeight;
	}
	
	public static String getString(int id)
	{
		return strings[id];
	}
	
	static String formatInt(String text, int value)
	{
		return replacePlaceholder(text, value + "");
	}
	
	/**
	 * Only the first YYY is replaced, e.g. formatInt("Level YYY", 7) gives "Level 7", and text
	 * without a YYY comes back unchanged. The buffer is shared and emptied on every call, while
	 * toString returns a separate String.
	 */
	static String replacePlaceholder(String text, String rep)
	{
		int index = text.indexOf("YYY");
		cachedString.delete(0,cachedString.length());
	    cachedString.append(text);
		if (index  < 0)
			return cachedString.toString();
		cachedString.delete(index,index +3);
		cachedString.insert(index,rep);
		
		return cachedString.toString();		
	}
}
