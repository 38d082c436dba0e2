/*
 * Wraps another animation and, on each startFrames, randomly decides whether this run plays it or
 * skips it entirely.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class AnimationRandomDraw implements Animatable {

	private static Random sRandom = new Random();

	private Animatable mAnimatable;

	/**
	 * Decided once per startFrames and held until the next one.
	 */
	private boolean mDrawing;
	private int mPercentage;
	
	public AnimationRandomDraw(Animatable animatable, int percentage) {
		mAnimatable = animatable;
		mPercentage = percentage;
		startFrames();
	}

	@Override
	public void startFrames() {
		// nextInt(100) yields 0 to 99, so a percentage of 0 never draws and 100 or more always
		// does. For example, 25 draws on about one start in four.
		if (sRandom.nextInt(100) < mPercentage) {
			mDrawing = true;
			mAnimatable.startFrames();
		} else  {
			mDrawing = false;
		}		
	}

	@Override
	public boolean hasMoreFrames() {
		// A skipped run reports no frames, so a containing loop moves on at once.
		boolean hasMoreFrames = (mDrawing) ? mAnimatable.hasMoreFrames() : false;
		return hasMoreFrames;
	}

	@Override
	public void updateTick() {
		if (mDrawing) mAnimatable.updateTick();
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		if (mDrawing) mAnimatable.draw(canvas, centerX, centerY);
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		if (mDrawing) mAnimatable.draw(canvas, centerX, centerY, width, height, paint);
	}
	
	@Override
	public boolean canDraw() {
		// A skipped run cannot draw, so an AnimationLoop falls back to its last drawable child.
		return (mDrawing) ? mAnimatable.canDraw() : false;
	}
}
