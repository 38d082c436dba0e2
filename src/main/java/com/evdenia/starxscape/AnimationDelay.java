/*
 * Draws nothing and only counts ticks until ticksToDelay have passed, so a containing sequence can
 * pause; because canDraw is false, containers keep drawing something else.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AnimationDelay implements Animatable {

	private int mTicks;
	private int mTicksToDelay;
	
	public AnimationDelay(int ticksToDelay) {
		mTicksToDelay = ticksToDelay;
		startFrames();
	}
		
	@Override
	public void startFrames() {
		mTicks = 0;
	}

	@Override
	public boolean hasMoreFrames() {
		return mTicks < mTicksToDelay;
	}
	
	@Override
	public void updateTick() {
		// Counting stops at the limit until startFrames resets it.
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
