/*
 * Draws a sprite sequence whose width grows with frame progress from zero to totalWidth, at a
 * fixed height.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

// An animatable that cycles through a sprite sequence
//
public class AnimationSequenceStretchH extends AnimationSequence {

	private int mOffsetX;
	private int mOffsetY;
	private int mHeight;
	private int mTotalWidth;
	
	public AnimationSequenceStretchH(SpriteSequence ss, int skipTicks, int offsetX, int offsetY, int height, int totalWidth) {
		super(ss, skipTicks);
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mHeight = height;
		mTotalWidth = totalWidth;
	}
		
	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		draw(canvas, centerX, centerY, 0, 0, null);
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		
		// Width is totalWidth scaled by index over frame count, and x shifts by half the unused
		// width; with totalWidth 100 and 4 frames, index 1 gives width 25 and a shift of 37. The
		// caller's width and height are ignored.
		int w = (int)((float)mTotalWidth * super.getIndex() / super.getSize());
		int h = mHeight;
		centerX = centerX + mOffsetX +  (mTotalWidth - w) / 2;
		centerY += mOffsetY;
		super.draw(canvas, centerX, centerY, w, h, paint);
	}

}
