package com.evdenia.starxscape;

class ColorUtil
{
	
	public final static int getDarkerColor(final int color)
	{
		int mask2 = color & 0xff000000;//keep high order 8 bit
		// The shift halves each RGB channel, the mask drops bits spilled from the next channel,
		// and alpha is kept; e.g. 0xFF8040C0 gives 0xFF402060.
		int mask3 = (color >> 1) & 0x007f7f7f;
		return mask2 | mask3;		
	}
	
	
	public final static int getDarkerColor(final int color, final int shift)
	{
		int mask2 = color & 0xff000000;//keep high order 8 bit
		//per-component mask so shifted bits do not spill into the next component
		int mask3 = (color >> shift) & ((0xff >> shift) * 0x010101);
		return mask2 | mask3;		
	}
	
	
	public final static int getBrighterColor(final int color)
	{
		int mask2 = color & 0xff000000;//keep high order 8 bit
		// Channels of 0x80 and above stay at 0xff, e.g. 0x90 becomes 0xff.
		int mask3 = ((color << 1) & 0x00fefefe) | (((color >> 7) & 0x010101) * 0xff);
		return mask2 | mask3;		
	}
}
