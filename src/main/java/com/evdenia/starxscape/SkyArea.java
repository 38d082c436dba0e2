/*
 * Tracks and draws the electric bar beside the sky area. Requested moves are queued in counters,
 * animated a fraction of a block per tick, and only then applied to the bar level kept in
 * GameState. Callers ask for moves through lowerElectricBar and raiseElectricBar; updateWorld
 * advances queued moves and all animations once per tick; drawSkyArea renders side marks and
 * lightning at the current bar position. The movement fields survive toJson and fromJson, while
 * the animations and paint are transient and must be rebuilt with initTransientData before
 * drawing. beginAnimationGameOver adds a beam that runs alongside the bar until its done handler
 * clears it.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class SkyArea implements Serializable {
	/**
	 * Offset added per tick while a bar is moving. A move lasts until its offset reaches one block
	 * height, e.g. about 100 ticks for a 30-pixel block.
	 */
	public final static float BAR_FALLING_INCREMENT = 0.3f;
	
	private GameState mGameState;

	/**
	 * Pixel height of the lightning strip drawn at the bar. It also sets the length of the side
	 * marks, and the moving strip is drawn three times this tall.
	 */
	private int mLightningHeight = 8;
	/**
	 * Raises waiting to start, kept as a negative count (two waiting raises is -2), so the sums in
	 * the request methods can add it directly.
	 */
	private int mRaiseBars = 0;
	/**
	 * Progress of the raise under way, from 0 down toward minus one block height; 0 means no raise
	 * is moving.
	 */
	private float mRaiseBarOffset = 0;
	/**
	 * Lowers waiting to start, kept as a positive count.
	 */
	private int mLowerBars = 0;
	/**
	 * Progress of the lower under way, from 0 up toward one block height; 0 means no lower is
	 * moving.
	 */
	private float mLowerBarOffset = 0;

	/**
	 * Rebuilt by initTransientData. Like the Animatable fields below, it is left out of both Java
	 * serialization and the JSON form.
	 */
	private transient Paint mPaintElectricBar;
	private transient Animatable mAnimationLightning;
	private transient Animatable mAnimationLightning2;
	private transient Animatable mAnimationGameOver;

	SkyArea(GameState gameState) {
		mGameState = gameState;
	}
	
	/**
	 * Saves only the queued and in-flight move state and the lightning height, so a game-over beam
	 * in progress is not saved.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("mLightningHeight", mLightningHeight);
		jsonObj.put("mRaiseBars", mRaiseBars);
		jsonObj.put("mRaiseBarOffset", mRaiseBarOffset);
		jsonObj.put("mLowerBars", mLowerBars);
		jsonObj.put("mLowerBarOffset", mLowerBarOffset);

		return jsonObj;
	}
	
	/**
	 * Missing keys fall back to the same values as the field initializers, so a partial object
	 * loads as an idle bar. The transient animations are left as they are.
	 */
	public void fromJson(JSONObject jsonObj) throws JSONException {
		mLightningHeight = jsonObj.optInt("mLightningHeight", 8);
		mRaiseBars = jsonObj.optInt("mRaiseBars", 0);
		mRaiseBarOffset = (float) jsonObj.optDouble("mRaiseBarOffset", 0);
		mLowerBars = jsonObj.optInt("mLowerBars", 0);
		mLowerBarOffset = (float) jsonObj.optDouble("mLowerBarOffset", 0);
	}
	
	/**
	 * The lightning loops are built only once, guarded by the first one being null, while the
	 * paint is replaced on every call. The paint is created only here, so this must run before
	 * drawSkyArea. The second loop is the one drawn while the bar moves.
	 */
	public void initTransientData() {
		if (mAnimationLightning == null) {
			mAnimationLightning = 
				new AnimationLoop(0, null)
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 3), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 5), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 3), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 3), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning0-seq"),
																 20), 40))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 4), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 4), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning0-seq"),
																 20), 30))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning0-seq"),
																 20), 30))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 5), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning0-seq"),
																 20), 20))				
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning2-seq"),
						 													 5), 20))				
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning0-seq"),
																 20), 20));				

			mAnimationLightning2 = 
				new AnimationLoop(0, null)
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 3), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 5), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning-seq"),
																 3), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 4), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 4), 50))
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning1-seq"),
																 5), 50))				
				.addAnimatable(new AnimationRandomDraw(new AnimationSequence(SpriteUtil.getSeq("sidelightning2-seq"),
                                                                 5), 20));				
		}
		
		mPaintElectricBar = new Paint();
		mPaintElectricBar.setColor(Color.WHITE);
	}
	
	/**
	 * Runs once per tick. A lower and a raise can progress in the same tick, and the bar level in
	 * GameState changes only when a move completes.
	 */
	public void updateWorld() {
		if (mAnimationLightning != null) {
			mAnimationLightning.updateTick();
			mAnimationLightning2.updateTick();
		}
		
		if (mAnimationGameOver != null) {
			mAnimationGameOver.updateTick();
			// note: animation callback handles any further processing
		}
		
		// process lowering bar
		if ((mLowerBars > 0) && (mLowerBarOffset == 0)) {
			// A new lower starts only when none is in flight. The offset is now positive, so the
			// block below steps it again in this same tick.
			mLowerBars--;
			mLowerBarOffset += BAR_FALLING_INCREMENT;
		}
		if (mLowerBarOffset > 0) {
			// Finishing resets the offset to 0, which lets the next queued lower start on the
			// following tick. With a 30-pixel block the offset climbs 0.3, 0.6 and so on until it
			// reaches 30, then the bar level goes up by one.
			if (mLowerBarOffset >= mGameState.getBlockHeight()) {
				mLowerBarOffset = 0;
				mGameState.incrementElectricBar(1);
			}
			else {
				mLowerBarOffset += BAR_FALLING_INCREMENT; 
			}
		}

		// process raising bar
		if ((mRaiseBars < 0) && (mRaiseBarOffset == 0)) {
			mRaiseBars++;
			mRaiseBarOffset -= BAR_FALLING_INCREMENT;
		}
		if (mRaiseBarOffset < 0) {
			if (mRaiseBarOffset <= -mGameState.getBlockHeight()) {
				mRaiseBarOffset = 0;
				mGameState.incrementElectricBar(-1);
			}
			else {
				mRaiseBarOffset -= BAR_FALLING_INCREMENT; 
			}
		}
	}
	
	public void lowerElectricBar() {
		// An in-flight move has not yet been applied to GameState, so it counts as one whole step
		// in the projection.
		int lowerHeight = (mLowerBarOffset > 0) ? 1 : 0;
		int raiseHeight = (mRaiseBarOffset < 0) ? -1 : 0;

		// Projected level is the current level plus queued lowers, the in-flight lower, queued
		// raises (negative) and the in-flight raise. Level 2 with nothing pending projects 2, so a
		// lower is queued; a second call then sees 3 and is ignored, capping the bar at 3. Each
		// accepted request bumps a sound counter for the next playSounds.
		if (mGameState.getElectricBar() + (mLowerBars + lowerHeight + mRaiseBars + raiseHeight) < 3) {
			mLowerBars += 1;
			mGameState.getSoundTracker().electricity2++;
		}
	}

	public void raiseElectricBar() {
		int lowerHeight = (mLowerBarOffset > 0) ? 1 : 0;
		int raiseHeight = (mRaiseBarOffset < 0) ? -1 : 0;

		// Refuses only when the projected level is exactly 0. Example: level 1 with one lower in
		// flight projects 2, so a raise is queued and mRaiseBars becomes -1.
		if (mGameState.getElectricBar() + (mLowerBars + lowerHeight + mRaiseBars + raiseHeight) != 0) {
			mRaiseBars += -1;
			mGameState.getSoundTracker().electricity1++;
		}
	}

	/**
	 * Needs the paint from initTransientData to exist before it is called.
	 */
	public void drawSkyArea(Canvas canvas) {
		int blockHeight = mGameState.getBlockHeight();
		RectF skyRect = mGameState.getSkyRectF();
		float x = skyRect.left;
		// Top of the first row of side marks, measured up from the sky's bottom edge.
		float y = (skyRect.bottom - mLightningHeight - 2);
		
		// lines on left and right of sky
		for (int i = 0 ; i < 4 ; ++i) {
			// Four rows of marks, one block height apart; each row draws two one-pixel lines just
			// outside the left edge and two just outside the right edge.
			canvas.drawLine(x - 1 - 1, y + (i * blockHeight) - 1, 
							x - 1 - 1, y + (i * blockHeight) + mLightningHeight, mPaintElectricBar);
			canvas.drawLine(x - 1 - 2, y + (i * blockHeight) - 1, 
							x - 1 - 2, y + (i * blockHeight) + mLightningHeight, mPaintElectricBar);

			canvas.drawLine(x + skyRect.width() + 1, y + (i * blockHeight) - 1, 
					        x + skyRect.width() + 1, y + (i * blockHeight) + mLightningHeight, mPaintElectricBar);
			canvas.drawLine(x + skyRect.width() + 1 + 1, y + (i * blockHeight) - 1, 
			        		x + skyRect.width() + 1 + 1, y + (i * blockHeight) + mLightningHeight, mPaintElectricBar);
		}
		
		// While a move or the game-over beam is active, the taller moving strip replaces the
		// static one.
		if ((mLowerBarOffset > 0) || (mRaiseBarOffset < 0) || (mAnimationGameOver != null)) {
 			if (mAnimationLightning2 != null) {
				// Both offsets are added, so a lower and a raise in flight at once partly cancel.
				// The strip starts one lightning height above y and is three heights tall, keeping
				// the moving bar line inside it.
				y = (int) skyRect.bottom + (mGameState.getElectricBar() * mGameState.getBlockHeight()) -
																						mLightningHeight - 2 + (mLowerBarOffset + mRaiseBarOffset);
				mAnimationLightning2.draw(canvas, (int) x, (int) (y - mLightningHeight), 
													(int) skyRect.width(), mLightningHeight * 3, null);
			}
		}
		else {
			if (mAnimationLightning != null) {
				// Static strip at the current level. Example: sky bottom 400, level 2, 30-pixel
				// blocks and height 8 give y = 400 + 60 - 8 - 2 = 450.
				y = (int) skyRect.bottom + (mGameState.getElectricBar() * mGameState.getBlockHeight()) - mLightningHeight - 2;
				mAnimationLightning.draw(canvas, (int) x, (int) y, (int) skyRect.width(), mLightningHeight, null);
			}
		}
		
		if (mAnimationGameOver != null) {
			skyRect = mGameState.getSkyBoardRectF();
			// Drawn at the sky board's top-left corner; the beam's own x, y, w and h were fixed
			// when it was built.
			mAnimationGameOver.draw(canvas, (int) skyRect.left, (int)skyRect.top);
		}
	}

	/**
	 * Does nothing while a beam is already running, so repeated calls keep the first column and
	 * handler.
	 */
	public void beginAnimationGameOver(int colToBeamDown, final AnimationDone gameOverDoneHandler) {
		if (mAnimationGameOver == null) {
			int x, y, w, h;
			w = mGameState.getBlockWidth() / 2;
			h = (int) mGameState.getSkyBoardRectF().height();
			// The beam is half a block wide, centered in the column and shifted one pixel. With
			// 30-pixel blocks and column 2, w = 15 and x = 60 + 7 + 1 = 68. It spans the full sky
			// board height from y = 0.
			x = (mGameState.getBlockWidth() * colToBeamDown) + ((mGameState.getBlockWidth() - w) / 2) + 1;
			y = 0;
			
			AnimationDone doneHandler = new AnimationDone() {
				@Override
				public void animationDone() {
					// Clearing the field first stops updates and drawing of the beam and allows a
					// new beam to start, even from inside the caller's handler.
					mAnimationGameOver = null;
					if (gameOverDoneHandler != null) {
						gameOverDoneHandler.animationDone();
					}
				}
			};
			
			mAnimationGameOver = 
					new AnimationLoop(3, doneHandler)
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning-seq"),
							 													   2, x, y, w, h), 50))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning-seq"),
							 													   2, x, y, w, h), 30))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning0-seq"),
							 													   1, x, y, w, h), 30))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning1-seq"),
							 													   2, x, y, w, h), 50))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning1-seq"),
							 													   2, x, y, w, h), 50))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning0-seq"),
							 													   1, x, y, w, h), 20))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning2-seq"),
							 													   3, x, y, w, h), 30))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning-seq"),
							 													   2, x, y, w, h), 50))
					.addAnimatable(new AnimationRandomDraw(new AnimationSequenceEx(SpriteUtil.getSeq("downlightning0-seq"),
							 													   1, x, y, w, h), 100));
		}
	}
}
