/*
 * Caches one pre-rendered bitmap per character, all in one size and color, and draws strings and
 * integers by placing those bitmaps side by side with a fixed gap. Measuring and drawing return -1
 * when a needed character was never added. drawStr checks every character before drawing, so a
 * string is drawn whole or not at all. The centred variants measure first and shift the left edge
 * by half the spare width.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

public class CharSetDraw
{
	private Map<Character, CharDraw> mCharDraws = new HashMap<Character, CharDraw>();
	
	private int mTextSize;
	private int mTextColor;
	private int mShadowColor;
	
	private float mCharWidth;
	private float mCharHeight;
	
	public CharSetDraw(int textSize, int textColor, int shadowColor)
	{
		mTextSize = textSize;
		mTextColor = textColor;
		mShadowColor = shadowColor;
	}	
	
	public void addChar(char ch, int shadowPad)
	{
		CharDraw charDraw = new CharDraw(ch, mTextSize, mTextColor, mShadowColor, shadowPad);
		// Adding a character again replaces its earlier bitmap.
		mCharDraws.put(ch, charDraw);
	}
	
	public void addCharSet(String chars, int shadowPad)
	{
		for (int i=0; i<chars.length(); i++)
		{
			this.addChar(chars.charAt(i),shadowPad);
		}
	}	
	
	/**
	 * Must be called after characters are added for the getters to reflect them; an empty set
	 * yields 0 for both.
	 */
	public void updateDimension()
	{
		//find largest char width and char height
		
		float maxWidth = 0;
		float maxHeight = 0;	
		
		for (CharDraw cd : mCharDraws.values())
		{
			if (maxWidth < cd.getCharWidth())
				maxWidth = cd.getCharWidth();
			if (maxHeight < cd.getCharHeight())
				maxHeight = cd.getCharHeight();
		}
		
		mCharWidth = maxWidth;
		mCharHeight = maxHeight;
	}
	
	public float getCharWidth() {return mCharWidth;}
	public float getCharHeight() {return mCharHeight;}
	
	//-------------------------------------------
	
	public int measureText(char ch)
	{
		CharDraw cd = mCharDraws.get(ch);
		if (cd == null)
			return -1;
		
		return cd.getCharWidth();
	}
	
	public int measureText(String str, int gap)
	{
		int len = str.length();
		int width=0;
		int w;
		// Each character adds its width plus the gap, so the total includes one trailing gap:
		// widths 10 and 12 with gap 2 give 26.
		for (int i=0; i<len; i++)
		{
			w = this.measureText(str.charAt(i)); 
			if (w < 0)
			{
				width = -1;
				break;
			}
			else width += (w+gap);
		}
		return width;
	}
	
	public int measureInt(int i, int gap)
	{
		//has gap
		int width = 0;
		// The sign is dropped, and digits are measured by recursing on val/10 and then val%10; 305
		// with gap 1 sums three digit widths plus 3.
		int val = Math.abs(i);
		if (val < 10)
		{
			char ch = (char) ('0' + val);
			int w = this.measureText(ch);
			width = (w < 0) ? -1 : w + gap;
		}
		else
		{
			int w1 = measureInt(val/10, gap);
			if (w1 < 0)
				width = -1;
			else
			{
				int w2 = measureInt(val%10,gap);
				if (w2 < 0)
					width = -1;
				else
					width = w1+w2;
			}
		}
		return width;
	}
	
	public int drawChar(char ch, Canvas canvas, float left, float bottom)
	{
		CharDraw cd = mCharDraws.get(ch);
		if (cd == null)
			return -1;
		
		// The bitmap's top-left corner goes at (left, bottom), and the returned width excludes the
		// shadow pad.
		canvas.drawBitmap(cd.getBitmap(), left, bottom, null);
		return cd.getCharWidth();
	}
	
	public int drawStr(String str, Canvas canvas, float left, float bottom, int gap)//atomic
	{
		int width = 0;//overall width
		
		//check all chars exist
		int len = str.length();
		for (int i=0; i<len; i++)
		{
			CharDraw cd = mCharDraws.get(str.charAt(i));
			if (cd == null)
			{
				width = -1;
				return width;
			}
		}
		
		//all exist, draw
		len = str.length();
		for (int i=0; i<len; i++)
		{
			// Each character starts at left plus the running width, which already includes every
			// earlier gap.
			width += drawChar(str.charAt(i), canvas, left+ width, bottom);
			width += gap;
		}
		
		return width;
	}
	
	public int drawStrCenter(String chars, Canvas canvas, float left, float rectWidth, float bottom, int gap)//atomic
	{
		int strWidth = this.measureText(chars, gap);
		float leftBound = left + (rectWidth - strWidth)/2;
		return drawStr(chars, canvas, leftBound, bottom, gap);
	}
	
	public int drawInt(int i, Canvas canvas, float left, float bottom, int gap)
	{
		//has gap
		int val = Math.abs(i);
		int width = 0;
		if (val < 10)
		{
			char ch = (char) ('0' + val);
			 width = drawChar(ch, canvas, left, bottom);
			 if (width >= 0)
				 width += gap;
		}
		else
		{
			// Higher digits are drawn first, and the low digit starts where they ended.
			int w1 = drawInt(val/10, canvas, left, bottom, gap);
			if (w1 < 0)
				width = -1;
			else
			{
				int w2 = drawInt(val%10, canvas, left+w1,bottom, gap);
				if (w2 < 0)
					width = -1;
				else
					width = w1+w2;
			}
		}
		return width;
	}
	
	public int drawIntCenter(int i, Canvas canvas, float left, float rectWidth, float bottom, int gap)
	{
		int strWidth = this.measureInt(i, gap);
		float leftBound = left + (rectWidth - strWidth)/2;
		return this.drawInt(i, canvas, leftBound, bottom, gap);
	}
}
