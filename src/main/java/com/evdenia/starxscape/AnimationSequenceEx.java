/*
 * Draws a sprite sequence at a fixed offset from the given center, optionally at a fixed size.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AnimationSequenceEx extends AnimationSequence {
	
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public AnimationSequenceEx(SpriteSequence ss, int skipTicks, int offsetX, int offsetY, int width, int height) {
		super(ss, skipTicks);
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		centerX += mOffsetX;
		centerY += mOffsetY;
		// Width and height both zero means no fixed size, so the plain draw is used here and the
		// caller's size below; otherwise the stored size replaces it, with a null Paint in this
		// overload.
		if ((mWidth == 0) && (mHeight == 0))	{
			super.draw(canvas, centerX, centerY);
		} else {
			super.draw(canvas, centerX, centerY, mWidth, mHeight, null);
		}
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		centerX += mOffsetX;
		centerY += mOffsetY;
		if ((mWidth == 0) && (mHeight == 0))	{
			super.draw(canvas, centerX, centerY, width, height, paint);
		} else {
			super.draw(canvas, centerX, centerY, mWidth, mHeight, paint);
		}
	}
	
}
