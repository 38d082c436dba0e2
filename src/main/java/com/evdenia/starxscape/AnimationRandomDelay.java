/*
 * Draws nothing and waits a random number of ticks, chosen anew each time startFrames runs.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class AnimationRandomDelay implements Animatable {

	private static Random sRandom = new Random();

	private int mTicks;
	private int mTicksToDelay;
	private int mMaxTicksToDelay;
	private int mMinTicksToDelay;
	
	public AnimationRandomDelay(int min, int max) {
		mMaxTicksToDelay = max;
		mMinTicksToDelay = min;
		startFrames();
	}
		
	@Override
	public void startFrames() {
		mTicks = 0;
		// The delay runs from min up to max minus one, so min 10 and max 20 gives 10 to 19 ticks;
		// max must exceed min, otherwise nextInt throws IllegalArgumentException.
		mTicksToDelay = mMinTicksToDelay + sRandom.nextInt(mMaxTicksToDelay - mMinTicksToDelay);
	}

	@Override
	public boolean hasMoreFrames() {
		return mTicks < mTicksToDelay;
	}

	@Override
	public void updateTick() {
		if (hasMoreFrames()) mTicks++;
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {}
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {}
	@Override
	public boolean canDraw() {
		return false;
	}

}
