package com.evdenia.starxscape;

class ColorUtil
{
	
	public final static int getDarkerColor(final int color)
	{
		int alpha = color & 0xff000000;//keep high order 8 bit
		// The shift halves each RGB channel, the mask drops bits spilled from the next channel,
		// and alpha is kept; e.g. 0xFF8040C0 gives 0xFF402060.
		int rgb = (color >> 1) & 0x007f7f7f;
		return alpha | rgb;		
	}
	
	
	public final static int getDarkerColor(final int color, final int shift)
	{
		int alpha = color & 0xff000000;//keep high order 8 bit
		//per-component mask so shifted bits do not spill into the next component
		int rgb = (color >> shift) & ((0xff >> shift) * 0x010101);
		return alpha | rgb;		
	}
	
	
	public final static int getBrighterColor(final int color)
	{
		int alpha = color & 0xff000000;//keep high order 8 bit
		// Channels of 0x80 and above stay at 0xff, e.g. 0x90 becomes 0xff.
		int rgb = ((color << 1) & 0x00fefefe) | (((color >> 7) & 0x010101) * 0xff);
		return alpha | rgb;		
	}
}
