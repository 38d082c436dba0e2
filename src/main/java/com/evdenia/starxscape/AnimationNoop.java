/*
 * Animatable with no frames that never draws; because hasMoreFrames is always false, a containing
 * AnimationLoop moves past it on its first tick.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

// An animatable that does nothing
//
public class AnimationNoop implements Animatable {
	
	@Override
	public void startFrames() {
	}

	@Override
	public boolean hasMoreFrames() {
		return false;
	}

	@Override
	public void updateTick() {
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
	}

	@Override
	public boolean canDraw() {
		return false;
	}
	
}
