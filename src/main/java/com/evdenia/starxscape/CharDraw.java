/*
 * Pre-renders one character into its own ARGB bitmap, with a solid shadow offset down and right by
 * a pad, so it can later be blitted instead of drawn as text.
 */
package com.evdenia.starxscape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CharDraw
{
	private Bitmap mBitmap;
	private int mCharWidth;
	private int mCharHeight;
	private int mShadowPad = 1;
	
	private char mChar;
	private int mTextSize;
	private int mTextColor;
	private int mShadowColor;
	
	public CharDraw(char ch, int textSize, int textColor, int shadowColor, int shadowPad)
	{
		mChar = ch;
		mTextSize = textSize;
		mTextColor = textColor;
		mShadowColor = shadowColor;
		mShadowPad = shadowPad;
		
		createCharBitmap();
	}
	
	private void createCharBitmap()
	{
		Canvas canvas = new Canvas();
		Paint paintFront = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
		String text = String.valueOf(mChar);
		
		paintFront.setColor(mTextColor);
		paintFront.setTextSize(mTextSize);
		paintFront.setDither(true);
		
		paintBack.setColor(mShadowColor);
		paintBack.setTextSize(mTextSize);
		paintBack.setDither(true);
		
		Paint.FontMetricsInt fm = paintFront.getFontMetricsInt();
		// The reported width excludes the shadow pad, which only widens the bitmap.
		mCharWidth = (int)paintFront.measureText(text);
		// The height spans the font's full top-to-bottom extent, not just this glyph, so every
		// character of one size gets the same height.
		mCharHeight = fm.bottom - fm.top;
		
		// Since bottom is at least descent, this baseline leaves at least the font's full top
		// extent above it inside the bitmap.
		int baseLine = mCharHeight - fm.descent;
		
		//have shadow pad.
		//charHeight+shadowPad
		mBitmap = Bitmap.createBitmap(mCharWidth + mShadowPad, mCharHeight + mShadowPad, Bitmap.Config.ARGB_8888);
	    canvas.setBitmap(mBitmap);
	    canvas.drawColor(Color.TRANSPARENT);
	    
	    //draw shadow, offset by mShadowPad to the lower-right
	    canvas.drawText(text, mShadowPad, mShadowPad + baseLine, paintBack);
	    
	    //draw front text
	    canvas.drawText(text, 0, baseLine, paintFront);
	}
	
	public char getChar() {return mChar;}
	public int getCharWidth() {return mCharWidth;}
	public int getCharHeight() {return mCharHeight;}
	public Bitmap getBitmap() {return mBitmap;}
}
