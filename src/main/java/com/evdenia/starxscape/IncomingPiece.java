/*
 * Holds the next piece of DropPiece.DROP_PIECE_COUNT blocks shown in the incoming area and
 * animates it. A new piece slides down into the area, and later flies toward the board before it
 * is handed to the drop piece. updateWorld advances both offsets once per tick, and
 * drawIncomingArea draws the blocks with those same offsets. The expected order is startFlying,
 * then ticks until incomingPieceReady, then transferIncomingToDropPiece, which clears the flight
 * and generates the next piece. toJson and fromJson round-trip the blocks and animation fields,
 * with empty slots stored as JSON null.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IncomingPiece implements Serializable {
	private static final int ANIMATION_STEPS=25;
	private static final int FLYING_STEPS=10;
	private Block[] mIncomingPiece=new Block[DropPiece.DROP_PIECE_COUNT];
	/**
	 * Vertical slide-in offset in pixels. It starts at minus three block heights and rises to 0.
	 */
	private int mAnimationPos;
	private int mFlyingStep;
	private float mFlyingX;
	private float mFlyingY;
	/**
	 * Pixels moved per flight step; isFlying treats only a positive value as flying.
	 */
	private float mVelocityX;
	private float mVelocityY;
	private GameState mGameState;

	IncomingPiece(GameState gameState) {
		mGameState=gameState;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jsonObj=new JSONObject();
		JSONArray arrayBlocks=new JSONArray();
		for (int i=0;i<mIncomingPiece.length;i++) {
			if (mIncomingPiece[i]==null) {
				arrayBlocks.put(JSONObject.NULL);
			}
			else {
				arrayBlocks.put(mIncomingPiece[i].toJson());
			}
		}
		jsonObj.put("mIncomingPiece",arrayBlocks);
		jsonObj.put("mAnimationPos",mAnimationPos);
		jsonObj.put("mFlyingStep",mFlyingStep);
		jsonObj.put("mFlyingX",mFlyingX);
		jsonObj.put("mFlyingY",mFlyingY);
		jsonObj.put("mVelocityX",mVelocityX);
		jsonObj.put("mVelocityY",mVelocityY);
		return jsonObj;
	}

	public void fromJson(JSONObject jsonObj) throws JSONException {
		JSONArray arrayBlocks=jsonObj.optJSONArray("mIncomingPiece");
		// A shorter array leaves the remaining slots as they were, and extra entries are ignored.
		for (int i=0;i<arrayBlocks.length() && i<mIncomingPiece.length;i++) {
			if (arrayBlocks.isNull(i)) {
				mIncomingPiece[i]=null;
			}
			else {
				mIncomingPiece[i]=Block.allocateBlock(Block.EMPTY_BLOCK);
				mIncomingPiece[i].fromJson(arrayBlocks.getJSONObject(i));
			}
		}
		mAnimationPos=jsonObj.optInt("mAnimationPos",0);
		mFlyingStep=jsonObj.optInt("mFlyingStep",0);
		mFlyingX=(float)jsonObj.optDouble("mFlyingX",0);
		mFlyingY=(float)jsonObj.optDouble("mFlyingY",0);
		mVelocityX=(float)jsonObj.optDouble("mVelocityX",0);
		mVelocityY=(float)jsonObj.optDouble("mVelocityY",0);
	}

	public void initTransientData() {
	}

	public void startFlying() {
		resetFlying();
		float desX=mGameState.getBoardRectF().left+mGameState.getBlockWidth()*2;
		float startX=mGameState.getIncomingInnerRectF().left;
		float desY=mGameState.getBoardRectF().top;
		float startY=mGameState.getIncomingInnerRectF().bottom;
		// Example: the piece starts at x=20 and targets x=120, giving 10 px per step. A target
		// left of the start gives a negative velocity, which isFlying does not count as flying.
		mVelocityX=(desX-startX)/FLYING_STEPS;
		mVelocityY=(desY-startY)/FLYING_STEPS;
	}

	private void resetFlying() {
		mAnimationPos=0;
		mFlyingStep=0;
		mFlyingX=0;
		mFlyingY=0;
		mVelocityX=0;
		mVelocityY=0;
	}

	public boolean isFlying() {
		return mVelocityX>0;
	}

	public boolean incomingPieceReady() {
		return isFlying() && mFlyingStep>=FLYING_STEPS;
	}

	public void transferIncomingToDropPiece(Block dropPiece[]) {
		resetFlying();
		// Generates a piece first if none exists yet, so that there are blocks to hand over.
		if (mIncomingPiece[0]==null) {
			generateIncomingPiece();
		}
		// Ownership of the blocks moves to the drop piece: STATE_DROPPIECE there, while incoming
		// blocks use STATE_INCOMING. These slots are then refilled.
		for (int i=0;i<DropPiece.DROP_PIECE_COUNT;i++) {
			dropPiece[i]=mIncomingPiece[i];
			dropPiece[i].setState(Block.STATE_DROPPIECE);
			mIncomingPiece[i]=null;
		}
		generateIncomingPiece();
	}

	public void updateWorld() {
		if (mAnimationPos<0) {
			// Example: with a block height of 40, the step is 120/25 = 4 px, so the piece reaches
			// 0 from -120 in 30 ticks.
			int stepSize=(mGameState.getBlockHeight()*3)/ANIMATION_STEPS;
			mAnimationPos+=stepSize;
		}
		// Clamps any overshoot past the resting position.
		if (mAnimationPos>0) {
			mAnimationPos=0;
		}
		for (int i=0;i<DropPiece.DROP_PIECE_COUNT;i++) {
			mIncomingPiece[i].updateWorld(null,0,0);
		}
		if (mVelocityX>0) {
			mFlyingStep++;
			// The position advances on steps 1 to 10, so the piece rests at the target.
			if (mFlyingStep<=FLYING_STEPS) {
				mFlyingX+=mVelocityX;
				mFlyingY+=mVelocityY;
			}
			if (mFlyingStep==1) {
				// Counted once per flight, on its first step, for the sound tracker.
				mGameState.getSoundTracker().block_pushed++;
			}
		}
	}

	public void drawIncomingArea(Canvas canvas) {
		RectF rectf=mGameState.getIncomingInnerRectF();
		// The blocks are stacked downward from this corner, one block height apart.
		int left=(int)(rectf.left+mFlyingX);
		int top=(int)(rectf.top+mAnimationPos+mFlyingY);
		for (int i=0;i<DropPiece.DROP_PIECE_COUNT;i++) {
			mIncomingPiece[i].drawBlock(canvas,left,top);
			top+=mGameState.getBlockHeight();
		}
	}

	private void generateIncomingPiece() {
		for (int i=0;i<DropPiece.DROP_PIECE_COUNT;i++) {
			mIncomingPiece[i]=mGameState.createRandomBlock();
			mIncomingPiece[i].setState(Block.STATE_INCOMING);
		}
		mAnimationPos=-(mGameState.getBlockHeight()*3);
	}


}
