/*
 * Moves a child animation by a fixed velocity inside a bounding rectangle, clamping at each edge
 * and reversing direction there. Each bounce switches to a left-facing or right-facing child and
 * restarts it. Once the bounce limit is reached, movement stops and the AnimationDone is notified.
 * The accumulated offset is added to every draw position.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

public class AnimationAutomata implements Animatable {
	
	private static Random sRandom = new Random();
	
	private int mTicks;
	private int mSkipTicks = 1;
	
	private Animatable mAnimatable;
	private AnimationDone mAnimationDone;
	private RectF mRect;
	
	private float mInitialOffsetX = 0;
	private float mInitialOffsetY = 0;
	private float mInitialVelocityX = 0;
	private float mInitialVelocityY = 0;
	
	private Animatable mLeftAnimatable;
	private Animatable mRightAnimatable;
	private Animatable mInitialAnimatable;
	
	private int mLoopMax = 0;
	private float mLoopCount = 0;

	private float mOffsetX = 0;
	private float mOffsetY = 0;
	private float mVelocityX = 0;
	private float mVelocityY = 0;	
	
	public AnimationAutomata(int skipTicks, int loopMax, AnimationDone animDone, RectF rect, float offsetX, float offsetY, float velocityX, float velocityY, Animatable left, Animatable right, boolean initWithLeft) {

		mSkipTicks = skipTicks;
		
		// A negative loopMax picks a random bounce count from 1 to -loopMax with the same parity;
		// for -5 the loop retries until it draws 1, 3 or 5. Zero means bounce forever.
		if (loopMax < 0) {
			do {
				mLoopMax = sRandom.nextInt(-loopMax) + 1;
			} while ((-loopMax % 2) != (mLoopMax % 2));
		} else {
			mLoopMax = loopMax;
		}
		
		mAnimationDone = animDone;
		mRect = rect;
		
		mInitialOffsetX = offsetX;
		mInitialOffsetY = offsetY;
		mInitialVelocityX = velocityX;
		mInitialVelocityY = velocityY;
		mLeftAnimatable = left;
		mRightAnimatable = right;
		
		mInitialAnimatable = (initWithLeft) ? left : right;
		
		startFrames();
	}
	
	@Override
	public void startFrames() {
		mTicks = 0;
		mLoopCount = 0;
		mOffsetX = mInitialOffsetX;
		mOffsetY = mInitialOffsetY;
		mVelocityX = mInitialVelocityX;
		mVelocityY = mInitialVelocityY;
		mAnimatable = mInitialAnimatable;
		mAnimatable.startFrames();
	}

	@Override
	public boolean hasMoreFrames() {
		boolean hasMoreFrames = (mLoopMax == 0) || (mLoopCount < mLoopMax);
		return hasMoreFrames;
	}
	
	@Override
	public void updateTick() {
		if (hasMoreFrames()) {
			// Position moves only on ticks 0, skipTicks, 2*skipTicks and so on, so skipTicks must
			// be positive or the modulo throws; for 3, ticks 0, 3 and 6 move.
			if ((mTicks++ % mSkipTicks) == 0) {

				mOffsetX += mVelocityX;
				mOffsetY += mVelocityY;

				// Only one edge is handled per move, checked left, right, top, bottom in that
				// order; hitting left or bottom switches to the right child, right or top to the
				// left child.
				if (mOffsetX < mRect.left) {
					mOffsetX = mRect.left;
					// On the last bounce the offset stays clamped, but velocity and child are left
					// as they were and later ticks do nothing.
					if (advanceLoop()) {
						mVelocityX = -mVelocityX;
						mAnimatable = mRightAnimatable;
						mAnimatable.startFrames();
					}
					
				} else if (mOffsetX > mRect.right) {
					mOffsetX = mRect.right;
					if (advanceLoop()) {
						mVelocityX = -mVelocityX;
						mAnimatable = mLeftAnimatable;
						mAnimatable.startFrames();
					}
					
				} else if (mOffsetY < mRect.top) {
					mOffsetY = mRect.top;
					if (advanceLoop()) {
						mVelocityY = -mVelocityY;
						mAnimatable = mLeftAnimatable;
						mAnimatable.startFrames();
					}
					
				} else if (mOffsetY > mRect.bottom) {
					mOffsetY = mRect.bottom;
					if (advanceLoop()) {
						mVelocityY = -mVelocityY;
						mAnimatable = mRightAnimatable;
						mAnimatable.startFrames();
					}
				}
			}

			// The child advances on every tick, including ticks where the position does not move.
			mAnimatable.updateTick();
		}
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		centerX += (int)mOffsetX;
		centerY += (int)mOffsetY;
		mAnimatable.draw(canvas, centerX, centerY);
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		centerX += (int)mOffsetX;
		centerY += (int)mOffsetY;
		mAnimatable.draw(canvas, centerX, centerY, width, height, paint);
	}
	
	@Override
	public boolean canDraw() {
		return true;
	}
	
	private boolean advanceLoop() {
		
		mLoopCount++;
		
		boolean canContinue = true;
		
		if (!hasMoreFrames()) {
			if (mAnimationDone != null) mAnimationDone.animationDone();
			canContinue = false;
		}
		
		return canContinue;
	}
	
}
