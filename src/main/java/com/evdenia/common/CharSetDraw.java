/*
 * Draws text from one prebuilt CharDraw bitmap per character, kept in a map that addChar and
 * addCharSet fill. updateDimension then takes the widest and tallest glyph, and the size getters
 * report 0 until it runs. Measuring and drawing step x forward by each glyph's width plus a gap
 * and return the total width, or -1 when a character has no glyph. The centered variants measure
 * first and then start drawing at the offset that centers the text in the given span.
 */
package com.evdenia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.evdenia.starxscape.CharDraw;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CharSetDraw
{
	/**
	 * Holds one glyph per character; adding a character again replaces its glyph.
	 */
	private Map<Character, CharDraw> mCharDraws 
		= new HashMap<Character, CharDraw>();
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
		CharDraw charDraw = new CharDraw(
			ch, mTextSize, mTextColor, mShadowColor, shadowPad);
		mCharDraws.put(ch, charDraw);
	}

	public void addCharSet(String str, int shadowPad)
	{
		for (int i=0; i<str.length(); i++)
		{
			addChar(str.charAt(i), shadowPad);
		}
	}

	public void updateDimension()
	{
		float width = 0;
		float height = 0; 
		Set<Character> keys = mCharDraws.keySet();
		for (Character c: keys)
		{
			CharDraw cd = mCharDraws.get(c);
			// Keeps the maximum over all glyphs, so an empty map leaves both sizes at 0.
			if (width < cd.getCharWidth()) width = cd.getCharWidth();
			if (height < cd.getCharHeight()) height = cd.getCharHeight();
		}
		this.mCharWidth = width;
		this.mCharHeight = height;
	}
	
	public float getCharWidth()
	{
		return mCharWidth;
	}
	
	public float getCharHeight()
	{ 
		return mCharHeight;
	}
	
	public int measureText(char ch)
	{
		CharDraw cd = mCharDraws.get(ch);
		// -1 marks a missing glyph, and each caller passes it on unchanged.
		if(cd == null) return -1;
		return (int) cd.getCharWidth();
	}
	
	public int measureText(String str, int textGap)
	{
		int width = 0;
		for(int i=0; i<str.length(); i++)
		{
			int charWidth = measureText(str.charAt(i)); 
			if(charWidth < 0) return -1;
			// The gap follows every character, including the last, e.g. two 10-pixel glyphs with
			// gap 2 measure 24.
			width += (charWidth + textGap);
		}
		return width;
	}
	
	/**
	 * Splits the absolute value into decimal digits by recursion, e.g. 123 becomes measureInt(12)
	 * plus measureInt(3), and each digit adds its width plus the gap; no minus sign is counted.
	 */
	public int measureInt(int intValue, int textGap)
	{
		int width;
		intValue = Math.abs(intValue);
		if(intValue < 10)
		{
			char ch = (char) (intValue + '0');
			width = measureText(ch);
			if(width < 0) return -1;
			width += textGap;
		}
		else
		{
			int numLeft = intValue / 10;
			int w1 =  measureInt(numLeft, textGap);
			if( w1 < 0) return -1;
			int numRight = intValue % 10;
			int w2 = measureInt(numRight, textGap);
			if(w2 < 0) return -1;
			return w1 + w2;
		}			
		return width;
	}
	
	public int drawChar(char ch, Canvas canvas, float x, float y)
	{
		CharDraw cd =  mCharDraws.get(ch);
		if( cd == null) return -1;
		Bitmap bitmap = cd.getBitmap();
		canvas.drawBitmap(bitmap, x, y, null);
		return (int) cd.getCharWidth();
	}
	
	public int drawStr(String str, Canvas canvas, float x, float y, 
		int textGap)
	{
		int width = 0;
		// This first pass checks that every glyph exists, so nothing is drawn when any is missing.
		for(int i=0; i<str.length(); i++)
        {
			CharDraw cd = mCharDraws.get(str.charAt(i));
			if( cd == null) return -1;
		}
		for(int i=0; i<str.length(); i++)
        {
			char ch = str.charAt(i);
			// Each glyph goes at x plus the width drawn so far.
			width = width + drawChar(ch, canvas, x + width, y) + textGap;
        }
		return width; 
	}
	
	public int drawStrCenter(String str, Canvas canvas, float rectLeft, float rectWidth, 
		float y, int textGap)
	{
		int width = measureText(str, textGap);
		// E.g. a span 100 wide and text 40 wide gives x = rectLeft + 30.
		float x = rectLeft + (rectWidth - width) / 2.0f;
		return drawStr(str, canvas, x, y, textGap);		
	}
	
	public int drawInt(int intValue, Canvas canvas, float x, float y, int textGap)
	{
		int width;
		intValue = Math.abs(intValue);
		if(intValue < 10)
		{
			char ch = (char) (intValue + '0');
			width = drawChar(ch, canvas, x, y);
			if(width < 0) return -1;
			width += textGap;
		}
		else
		{
			int numLeft = intValue / 10;
			// Leading digits are drawn first at x, then the last digit at x + w1.
			int w1 =  drawInt(numLeft, canvas, x, y, textGap);
			if( w1 < 0) return -1;
			int numRight = intValue % 10;
			int w2 = drawInt(numRight, canvas, x + w1, y, textGap);
			if(w2 < 0) return -1;
			return w1 + w2;
		}			
		return width;
	}
	
	public int drawIntCenter(int intVal, Canvas canvas, float rectLeft, float rectWidth, 
		float y, int textGap)
	{
		int width = measureInt(intVal, textGap);
		float x = rectLeft + (rectWidth - width) / 2.0f;
		return drawInt(intVal, canvas, x, y, textGap);		
	}
}
