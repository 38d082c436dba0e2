/*
 * Plays its children one after another, starting each when the previous runs out of frames, and
 * restarts the list after the last one. With a positive limit it stops after that many passes and
 * calls its AnimationDone. Drawing goes to the current child, or to the most recent child that
 * could draw.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// An animatable that loops a list of animatables
//
public class AnimationLoop implements Animatable {
	
	private static Random sRandom = new Random();

	private List<Animatable> mAnimatables = new ArrayList<Animatable>();
	private int mIndex = 0;
	private int mLoopCount = 0;
	private int mLastDrawableIndex = 0;
	private boolean mCanDraw = false;
	private int mLoopMax = 0;
	private AnimationDone mDone;

	/**
	 * A negative loopMax picks a random pass count from 1 to -loopMax; zero loops forever.
	 */
	public AnimationLoop(int loopMax, AnimationDone done) {
		if (loopMax < 0) {
			mLoopMax = sRandom.nextInt(-loopMax) + 1;
		} else {
			mLoopMax = loopMax;
		}
		mDone = done;
	}

	public AnimationLoop() {
		this(0, null);
	}
	
	public AnimationLoop(Animatable animatable) {
		this(0, null);
		addAnimatable(animatable);
	}
	
	/**
	 * Adding a child restarts the whole loop; mCanDraw turns true once any child can draw. A null
	 * child throws NullPointerException.
	 */
	public AnimationLoop addAnimatable(Animatable animatable) {
		if (animatable == null)  {
			throw new NullPointerException();
		}
		mAnimatables.add(animatable);
		if (!mCanDraw) {
			for (Animatable a : mAnimatables)  {
				 mCanDraw |= a.canDraw();
				 if (mCanDraw) {
					 break;
				 }
			}
		}
		startFrames();
		return this;
	}
	
	@Override
	public void startFrames() {
		mLoopCount = 0;
		startList();
	}

	private Animatable startList() {
		mIndex = 0;
		mLastDrawableIndex = 0;
		
		Animatable a = mAnimatables.get(mIndex);
		a.startFrames();
		
		return a;
	}
	
	@Override
	public boolean hasMoreFrames() {
		return mIndex < mAnimatables.size();
	}

	@Override
	public void updateTick() {
		if (hasMoreFrames()) {
			Animatable a = mAnimatables.get(mIndex);
			if (!a.hasMoreFrames()) {
				mIndex++;
				if (hasMoreFrames()) {
					a = mAnimatables.get(mIndex);
					a.startFrames();
				} else {
					mLoopCount++;
					// After the final pass mIndex stays equal to the list size, so hasMoreFrames
					// stays false and later ticks do nothing.
					if ((mLoopMax > 0) && (mLoopCount >= mLoopMax)) {
						if (mDone != null) mDone.animationDone();
						return;
						
					} else {
						a = startList();
					}
				}
			}
			a.updateTick();
		}
	}

	@Override
	public void draw(Canvas canvas, int centerX, int centerY) {
		Animatable a = getAnimatable();
		a.draw(canvas, centerX, centerY);
	}
	
	@Override
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint) {
		Animatable a = getAnimatable();
		a.draw(canvas, centerX, centerY, width, height, paint);
	}
	
	private Animatable getAnimatable() {
		
		// After the loop ends, the last child is drawn. If the chosen child cannot draw, the last
		// one that did is used, so for a sprite followed by a delay the sprite keeps showing.
		int index = (hasMoreFrames()) ? mIndex : mAnimatables.size() - 1;
		Animatable a = mAnimatables.get(index);		
		if (a.canDraw()) {
			mLastDrawableIndex = index;
		} else {
			a = mAnimatables.get(mLastDrawableIndex);
		}
		
		return a;
	}
	
	@Override
	public boolean canDraw() {
		return mCanDraw;
	}

}
