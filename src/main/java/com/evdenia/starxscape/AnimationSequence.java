/*
 * Steps a frame index through a SpriteSequence, advancing one frame every skipTicks ticks, and
 * draws the sprite at the current index.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

// An animatable that cycles through a sprite sequence
//
public class AnimationSequence implements Animatable {
	
	private int mTicks;
	private int mSize = 0;
	private int mIndex;
	private int mSkipTicks = 1;
	private Path mPath;
	private SpriteSequence mSpriteSequence;
	
	public AnimationSequence(SpriteSequence ss) {
		mSpriteSequence = ss;
		mSize = mSpriteSequence.getCount();
		startFrames();
	}
	
	public AnimationSequence(SpriteSequence ss, int skipTicks) {
		mSpriteSequence = ss;
		mSize = mSpriteSequence.getCount();
		mSkipTicks = skipTicks;
		startFrames();
	}
	
	public AnimationSequence(SpriteSequence ss, Path p, int skipTicks) {
		mSpriteSequence = ss;
		mSize = mSpriteSequence.getCount();
		mPath = p;
		mSkipTicks = skipTicks;
		startFrames();
	}
		
	/**
	 * getSize and getIndex let subclasses derive drawing sizes from frame progress.
	 */
	public int getSize() {
		return mSize;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	@Override
	public void startFrames() {
		mTicks = 0;
		mIndex = 0;
	}

	@Override
	public boolean hasMoreFrames() {
		return mIndex < mSize;
	}

	@Override
	public void updateTick() {
		// The first advance comes on tick skipTicks, not tick 0. With 3 frames and skipTicks 2,
		// frames 0, 1 and 2 each show for two ticks, and the index reaches 3 on tick 6.
		if ((++mTicks % mSkipTicks) == 0) {
			if (hasMoreFrames()) mIndex++;
		}
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		// Once finished, the index equals mSize, so the last frame keeps being drawn.
		int index = (hasMoreFrames()) ? mIndex : mSize - 1;
		mSpriteSequence.draw(canvas, index, centerX, centerY);
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		int index = (hasMoreFrames()) ? mIndex : mSize - 1;
		mSpriteSequence.draw(canvas, index, centerX, centerY, width, height, paint);
	}
	
	@Override
	public boolean canDraw() {
		return true;
	}
	
}
