/*
 * Animates nine rows of three stars that wander over the screen. Row 0 is steered by a velocity
 * plus a sideways acceleration, each later row takes the previous row's position one step late,
 * and columns 1 and 2 scatter randomly around column 0. The constructor needs
 * SpriteUtil.buildSprites done first, and initTransientData must run before updateWorld because it
 * creates mBound. drawStars paints only when its layer matches the one picked for the current
 * streak.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class VictoryMgr {
	
	static class Star {
		float mX;		
		float mY;
		int mStage;
	}
	private static final float STAR_GAP = 4f; // Deviation from line.
	private static final float BOUND_EXTRA = 4f;
	private static final int VICTORY_STARS = 9;
	private static final int VICTORY_TAILS = 3;
	private static final double MIN_SPEED = 5;
	private static final double MAX_SPEED = 30;
	private static final double COUNTER_ACCELERATION_THRESHOLD = MAX_SPEED * 2 / 3;
	private Star[][] mStars = new Star[VICTORY_STARS][VICTORY_TAILS];
	private Animatable mAnimationStar;
	/**
	 * Moving steps left before a new layer and turn are picked; it starts at 0, so the first
	 * moving update picks them.
	 */
	private int mStreak = 0;
	private float mVelocityX;
	private float mVelocityY;
	private float mAccelerationX;
	private float mAccelerationY;
	private double mAcceleration;
	private int mStepCounter;
	private int mRenderingLayer = 1;
	private Paint mPaint = new Paint();
	private double mTurnSign = 1;
	private RectF mBound;
	private GameState mGameState;

	VictoryMgr(GameState gs) {
		mGameState = gs;
		for (int i=0;i<VICTORY_STARS;i++) {
			for (int j=0;j<VICTORY_TAILS;j++) {
				mStars[i][j] = new Star();
			}
		}
		initTails();
		mAnimationStar = new AnimationLoop()
			.addAnimatable(new AnimationSequence(SpriteUtil.getSeq("rotating-star-seq"), 4));
	}
	
	/**
	 * Called when the view is rebuilt.
	 */
	public void initTransientData() {
		mBound = new RectF(mGameState.getScreenRectF());
		mBound.inset(-BOUND_EXTRA, -BOUND_EXTRA);
		// (0.5 - f) * 4 + 2 with f in [0, 1) gives a component in (0, 4].
		mVelocityX = (0.5f - GameState.sRandom.nextFloat()) * 4f + 2f;
		mVelocityY = (0.5f - GameState.sRandom.nextFloat()) * 4f + 2f;
		mAcceleration = (GameState.sRandom.nextFloat() * 4f + 4f);
		mTurnSign = (GameState.sRandom.nextInt(2) > 0) ? 1 : -1;
	}
	
	/** Make each of the star tails tight glued. */
	public void initTails() {
		for (int i=0;i<VICTORY_STARS;i++) {
			for (int j=0;j<VICTORY_TAILS;j++) {
				mStars[i][j].mX=0;
				mStars[i][j].mY=0;
				mStars[i][j].mStage=i;
			}
		}
	}
	
	/** Advance the victory stuff since last time.  Show a star. */
	public void updateWorld() {
		mAnimationStar.updateTick();
		// Slow down the movements.
		if (mStepCounter++ % 4 > 0) return;
		
		// Trails shift before the leader moves, so row 1 copies the leader's old position.
		updateStarTrails();
		updateLeadingStars();
		
		if (mStreak==0) {
			// Make another streak
			mStreak = GameState.sRandom.nextInt(20) + 4;
			mRenderingLayer = GameState.sRandom.nextInt(2)+1;
			if (GameState.sRandom.nextInt(2) > 0) {
				mTurnSign = (GameState.sRandom.nextInt(2) > 0) ? 1 : -1;
			} else {
				// Want to change direction and velocity.
				mVelocityX = (0.5f - GameState.sRandom.nextFloat()) * 4f + 2f;
				mVelocityY = (0.5f - GameState.sRandom.nextFloat()) * 4f + 2f;
				mAcceleration = (GameState.sRandom.nextFloat() * 4f + 4f);
				mTurnSign = (GameState.sRandom.nextInt(2) > 0) ? 1 : -1;
			}
		}
		mStreak--;
		limitVelocity();
		// Steers at streak values 20, 15, 10, 5 and 0.
		if (mStreak % 5 == 0) normalAcceleration();
	}
	
	/**
	 * Walks rows from last to first so each row copies its predecessor before that row is
	 * overwritten.
	 */
	private void updateStarTrails() {
		// Draw the star streak.  This logic needs to adapted for each of the VICTORY_TAILS.
		for (int i=VICTORY_STARS-1;i>0;i--) {
			// Trailing stars.
			mStars[i][0].mX = mStars[i-1][0].mX;
			mStars[i][0].mY = mStars[i-1][0].mY;
			// Scatter lies within (-2i, 2i], so row 8 strays up to 16 units.
			float randGapX = STAR_GAP * i * (0.5f - GameState.sRandom.nextFloat());
			float randGapY = STAR_GAP * i * (0.5f - GameState.sRandom.nextFloat());
			mStars[i][1].mX = mStars[i][0].mX+randGapX;
			mStars[i][1].mY = mStars[i][0].mY+randGapY;
			randGapX = STAR_GAP * i * (0.5f - GameState.sRandom.nextFloat());
			randGapY = STAR_GAP * i * (0.5f - GameState.sRandom.nextFloat());
			mStars[i][2].mX = mStars[i][0].mX+randGapX;
			mStars[i][2].mY = mStars[i][0].mY+randGapY;
		}
		
	}
	
	private void updateLeadingStars() {
		// Update x and y of the leading star.
		float nextX = mStars[0][0].mX;
		float nextY = mStars[0][0].mY;

		// Past the enlarged bound, the star is put back 0.5 inside and that axis's velocity and
		// acceleration point inward.
		if (nextX <= mBound.left) {
		    nextX = mBound.left + 0.5f;
		    mVelocityX = Math.abs(mVelocityX);
		    mAccelerationX = Math.abs(mAccelerationX);
		}
		if (nextX >= mBound.right) {
		    nextX = mBound.right - 0.5f;
		    mVelocityX = -Math.abs(mVelocityX);
		    mAccelerationX = -Math.abs(mAccelerationX);
		}
		if (nextY <= mBound.top) {
		    nextY = mBound.top + 0.5f;
		    mVelocityY = Math.abs(mVelocityY);
		    mAccelerationY = Math.abs(mAccelerationY);
		}
		if (nextY >= mBound.bottom) {
		    nextY = mBound.bottom - 0.5f;
		    mVelocityY = -Math.abs(mVelocityY);
		    mAccelerationY = -Math.abs(mAccelerationY);
		}
		nextX += mVelocityX;
		nextY += mVelocityY;
		// Speed up for turning.
		mVelocityX += mAccelerationX;
		mVelocityY += mAccelerationY;
		
		Star h = mStars[0][0], t = mStars[0][1], end=mStars[0][2];
		// Set the new x and y to all the trails, so the t lags the h.
		h.mX = nextX; t.mX = nextX; end.mX = nextX;
		h = mStars[0][0]; t = mStars[0][1]; end=mStars[0][2];
		h.mY = nextY; t.mY = nextY; end.mY = nextY;
		
	}
	
	
	private void limitVelocity() {
		// With no x velocity the slope is undefined, so only an x acceleration is set, its sign
		// from mTurnSign and the direction of y.
		if (mVelocityX == 0) {
			// Moving along the y-axis; accelerate sideways.
			mAccelerationX =  (float) (mTurnSign * ((mVelocityY > 0) ? -mAcceleration : mAcceleration));
			mAccelerationY = 0;
			return;
		}
		final double u = Math.PI / (3+GameState.sRandom.nextInt(20));
		final double m = (1.0*mVelocityY)/(1.0*mVelocityX);
		final double sign = Math.signum(mVelocityX); // Keeps the same sign.
		double r = Math.sqrt(mVelocityX*mVelocityX + mVelocityY*mVelocityY); // Total Velocity.
		if (r > MAX_SPEED) {
			r = MAX_SPEED;
		} else if (r < MIN_SPEED) {
			r = MIN_SPEED;
		} 
		// Rescales to speed r, keeping slope m and the x sign: (30, 40) has r = 50, clamped to 30,
		// giving x = sqrt(900 / (25/9)) = 18 and y = 24.
		mVelocityX = (float) (sign * Math.sqrt(r*r/(1+m*m)));
		mVelocityY = (float) (mVelocityX * m);
		// Above 20, acceleration is reset into [r/4, r/2), e.g. [7.5, 15) at r = 30.
		if (r > COUNTER_ACCELERATION_THRESHOLD) {
			// Increase acceleration to keep it a bit slower.
			mAcceleration = r/4 + GameState.sRandom.nextFloat() * (r/4);
		}
	}
	
	private void normalAcceleration() {
		// mVelocityX and mVelocityY variables are set.  Create slope and reverse.
		final double slope = (1.0*mVelocityY)/(1.0*mVelocityX);
		double sign = Math.signum(mAccelerationX);
		if (sign == 0) sign = 1;
		final double mNormal = 1.0/slope*(-1.0);

		final double  angleRadians = Math.atan(mNormal);
		
		final double p = mAcceleration*mAcceleration;
		// Builds a vector of length mAcceleration along slope -1/slope: for velocity (3, 4) and
		// mAcceleration 5, x = sqrt(25 / (1 + 9/16)) = 4 and y = -3, perpendicular to (3, 4).
		final double accelerationX = sign *  Math.sqrt(p/(1.0+mNormal*mNormal));
		final double accelerationY = mNormal * accelerationX;
		
		// Towards the end curve.		
		mAccelerationX = (float) (mTurnSign*accelerationX);
		mAccelerationY = (float) (mTurnSign*accelerationY);
	}
	
	public void drawStars(Canvas c, int layer) {
		if (mRenderingLayer != layer) return;
		final int w = mGameState.getBlockWidth()/2;
		final int h = mGameState.getBlockHeight()/2;
		for (int i=0;i<VICTORY_STARS;i++) {
			for (int j=0;j<VICTORY_TAILS;j++) {
				// Column 0 fades from 255 to 95 by row 8; the scattered columns fade to 15.
				int a = (j == 0) ? 255-i*20 : 255-i*30;
				mPaint.setAlpha(a);
				// All 27 stars share one animation, so they show the same frame.
				mAnimationStar.draw(c, (int)mStars[i][j].mX, (int)mStars[i][j].mY, w, h, mPaint);
			}
		}
	}
}
