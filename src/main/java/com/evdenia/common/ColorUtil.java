package com.evdenia.common;

public class ColorUtil
{
	public static final int getDarkerColor(int color)
	{
		// Alpha is kept and each channel is halved. The mask clears the bits that shift in from
		// the next channel, e.g. 0xFF8040 becomes 0x7F4020.
		int newcolor = (color & ~0xFFFFFF)  // alpha
			| ((color >> 1) & 0x7F7F7F);
		return newcolor;
	}

	public static final int getDarkerColor(int color, int dimFactor)
	{
		// Each channel is shifted down on its own; the mask drops the bits that spill in from the
		// next channel, e.g. 0xFFFFFF dimmed by 2 becomes 0x3F3F3F.
		int newcolor = (color & ~0xFFFFFF)  // alpha
			| ((color >> dimFactor) & ((0xFF >> dimFactor) * 0x010101));
		return newcolor;
	}

	public static final int getBrighterColor(int color)
	{
        int newcolor = (color & ~0xFFFFFF)  // alpha
            | ((color << 1) & 0xFEFEFE )
            | (((color >> 7) & 0x010101) * 0xFF); // a channel of 0x80 or more stays at 0xFF
		return newcolor;
	}

}
