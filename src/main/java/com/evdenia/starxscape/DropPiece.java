/*
 * Runs the falling three-block column. startDropPiece fills it from the IncomingPiece, and
 * updateWorld advances it one tick at a time down the Board until it rests on a solid column,
 * where it is handed to the Board. The left, right, down and rotate methods react to player input.
 * Position is a whole cell (mDropRow, mDropCol) plus pixel offsets (mDropStepPosition down,
 * mDropSideStepPosition sideways) that drawDropPiece adds on top. A damped sideways sway is
 * simulated per tick and clamped against neighbouring cells while drawing, and toJson/fromJson
 * save and restore all of this state.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DropPiece implements Serializable
{
	private GameState mGameState;
	private Board mBoard;
	private IncomingPiece mIncomingPiece;
	
	/**
	 * Blocks ordered top to bottom; index 0 is drawn at mDropRow. After a transfer to the board
	 * every entry is null, so the code only touches them while mDropPieceActive is true.
	 */
	private Block[] mDropPiece = new Block[DROP_PIECE_COUNT];
	private boolean mInit = false;
	private boolean mDropPieceActive = false;

	public static final int DROP_INIT_COLUMN = 3;
	/**
	 * Row of the top block; it starts at -3 so the whole piece sits above the board and emerges
	 * one row at a time.
	 */
	private int mDropRow = -DROP_PIECE_COUNT;
	private int mDropCol = DROP_INIT_COLUMN;
	/**
	 * Pixel offset below mDropRow, from 0 up to one block height; reaching a full block height
	 * moves the piece one row down and resets the offset.
	 */
	private float mDropStepPosition = 0;
	/**
	 * Fall speed in cells per second, so 0.5 means one cell every two seconds before any boost.
	 */
	private float mDropSpeed = 0.5f;
	private float mDropSpeedBoost = 0;
	/**
	 * Horizontal pixel offset left over after a side move; it decays to 0 so the piece slides from
	 * its old column into the new one.
	 */
	private float mDropSideStepPosition = 0;
	private float mDropSideSpeed = 2.0f;
	/**
	 * Sway in pixels; drawDropPiece scales it per block, so lower blocks swing further.
	 */
	private float mDropSwayPosition = 0;
	private float mDropSwayVelocity = 0;
	private float mDropSwayAcceleration = DROP_SWAY_ACCELERATION;
	private float mDropSwayDamping = DROP_SWAY_DAMPING_START;
	
	private boolean mIsGameOver = false;
	
	public static final float DROP_SWAY_ACCELERATION = 0.05f;
	public static final float DROP_SWAY_DAMPING_START = 1.0f;
	public static final float DROP_SWAY_DAMPING_FACTOR = 0.9f;

	
	public static final int DROP_PIECE_COUNT = 3;

	
	DropPiece(GameState gameState, Board board, IncomingPiece incomingPiece)
	{
		mGameState = gameState;
		mBoard = board;
		mIncomingPiece = incomingPiece;
	}
	
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
        JSONArray arrayBlocks = new JSONArray();
        
		// Empty slots are written as JSON null so fromJson can restore the same positions.
		for (int i = 0; i < mDropPiece.length; ++i)
		{
			if (mDropPiece[i] == null)
			{
	        	arrayBlocks.put(JSONObject.NULL);
			}
			else
			{
	        	arrayBlocks.put(mDropPiece[i].toJson());
			}
		}
		jsonObj.put("mDropPiece", arrayBlocks);
		jsonObj.put("mInit", mInit);
		jsonObj.put("mDropPieceActive", mDropPieceActive);	
		jsonObj.put("mDropRow", mDropRow);	
		jsonObj.put("mDropCol", mDropCol);	
		jsonObj.put("mDropStepPosition", mDropStepPosition);	
		jsonObj.put("mDropSpeed", mDropSpeed);	
		jsonObj.put("mDropSpeedBoost", mDropSpeedBoost);	
		jsonObj.put("mDropSideStepPosition", mDropSideStepPosition);	
		jsonObj.put("mDropSideSpeed", mDropSideSpeed);	
		jsonObj.put("mDropSwayPosition", mDropSwayPosition);	
		jsonObj.put("mDropSwayVelocity", mDropSwayVelocity);	
		jsonObj.put("mDropSwayAcceleration", mDropSwayAcceleration);	
		jsonObj.put("mDropSwayDamping", mDropSwayDamping);	
		jsonObj.put("mIsGameOver", mIsGameOver);	
		
		return jsonObj;
	}
	
	public void fromJson(JSONObject jsonObj) throws JSONException
	{
		JSONArray arrayBlocks = jsonObj.optJSONArray("mDropPiece");
		// Slots beyond the stored array's length keep whatever they held before.
		for (int i = 0; i < arrayBlocks.length() && i < mDropPiece.length; ++i)
		{
			if (arrayBlocks.isNull(i))
			{
				mDropPiece[i] = null;
			}
			else
			{
				// A placeholder block is allocated first and then overwritten from its saved JSON.
				mDropPiece[i] = Block.allocateBlock(Block.EMPTY_BLOCK);
				mDropPiece[i].fromJson(arrayBlocks.getJSONObject(i));
			}
		}
		mInit = jsonObj.optBoolean("mInit", false);
		mDropPieceActive = jsonObj.optBoolean("mDropPieceActive", false);
		// Each default matches the field initialiser, so a missing key yields the same value as a
		// freshly built piece.
		mDropRow = jsonObj.optInt("mDropRow", -DROP_PIECE_COUNT);
		mDropCol = jsonObj.optInt("mDropCol", DROP_INIT_COLUMN);
		mDropStepPosition = (float)jsonObj.optDouble("mDropStepPosition", 0);
		mDropSpeed = (float)jsonObj.optDouble("mDropSpeed", 0.5f);
		mDropSpeedBoost = (float)jsonObj.optDouble("mDropSpeedBoost", 0);
		mDropSideStepPosition = (float)jsonObj.optDouble("mDropSideStepPosition", 0);
		mDropSideSpeed = (float)jsonObj.optDouble("mDropSideSpeed", 2.0f);
		mDropSwayPosition = (float)jsonObj.optDouble("mDropSwayPosition", 0);
		mDropSwayVelocity = (float)jsonObj.optDouble("mDropSwayVelocity", 0);
		mDropSwayAcceleration = (float)jsonObj.optDouble("mDropSwayAcceleration", DROP_SWAY_ACCELERATION);
		mDropSwayDamping = (float)jsonObj.optDouble("mDropSwayDamping", DROP_SWAY_DAMPING_START);
		mIsGameOver = jsonObj.optBoolean("mIsGameOver", false);
	}	
	
	
	public void initTransientData()
	{
    
	}

	
	public void setDropSpeed(float value)
	{
		mDropSpeed = value;
	}


	public int getDropRow()
	{
		return mDropRow;
	}

	public int getDropCol()
	{
		return mDropCol;
	}

	
	public float getDropStepPosition()
	{
		return mDropStepPosition;
	}
	
	
	public float getDropSideStepPosition()
	{
		return mDropSideStepPosition;
	}

	
	public float getDropSwayAcceleration()
	{
		return mDropSwayAcceleration;
	}
	
	
	public boolean getInit()
	{
		return mInit;
	}
	
		
	/**
	 * Reports whether a board cell is covered by the active piece. Once the piece has fallen more
	 * than a quarter block into the next row, it counts one row lower. Example: block height 40
	 * gives an integer threshold of 10; with an offset of 12 and mDropRow 2, rows 3 to 5 are hit.
	 */
	public boolean isAtDropPiece(int row, int col)
	{
		boolean hit = false;
		int extraRow = mDropStepPosition > (mGameState.getBlockHeight()*1/4)? 1 : 0;		
		if (mDropPieceActive && col == mDropCol)
		{
			for (int i = 0; i < DROP_PIECE_COUNT; ++i)
			{
				if (mDropRow + i + extraRow == row)
				{
					hit = true;
					break;
				}
			}
		}
		
		return hit;
	}
	
	
	/**
	 * Replaces the blocks with the incoming piece and resets row, column, boost and sway. The sway
	 * starts at 0, -1 or -2 pixels at random.
	 */
	public void startDropPiece()
	{
		mIncomingPiece.transferIncomingToDropPiece(mDropPiece);
		
		// reset drop parameters
		mDropRow = -DROP_PIECE_COUNT;
		mDropCol = DROP_INIT_COLUMN;
		mDropSpeedBoost = 0;
		mDropSwayPosition = -GameState.sRandom.nextInt(3);
		mDropSwayVelocity = 0;
		mDropSwayDamping = DROP_SWAY_DAMPING_START;
		
		mDropPieceActive = true; 
		mInit = true;
	}
	
	
	/**
	 * While playing, a ready incoming piece takes priority and ends the tick. A piece resting on a
	 * solid column is transferred to the board before any movement. When not playing, an active
	 * piece keeps animating, but no contact is detected and no new piece starts.
	 */
	public void updateWorld(boolean isPlaying)
	{
		if (isPlaying)
		{
			if (mIncomingPiece.incomingPieceReady())
			{
				startDropPiece();
				return;
			}
			else if (!mDropPieceActive || detectDropPieceMakeContact())
			{
				return;
			}
		}
		else if (!mDropPieceActive)
		{
			return;
		}
		
		// Ticks each block's own animation; all three are non-null here because the piece is
		// active.
		for (int i = 0; i < DROP_PIECE_COUNT; ++i)
		{
			Block block = mDropPiece[i];
			block.updateWorld(null, 0, 0);
		}

		// The piece falls only while the cell under its bottom block is empty. Each tick adds
		// blockHeight*(speed+boost)/TICKS_PER_SECOND pixels, so at speed 0.5 a cell takes two
		// seconds.
		if (mBoard.isEmpty(mDropRow + DROP_PIECE_COUNT, mDropCol))
		{
			float dropDistancePerUpdate =  mGameState.getBlockHeight() * (mDropSpeed + mDropSpeedBoost) / GameThread.TICKS_PER_SECOND;  
			mDropStepPosition += dropDistancePerUpdate;	
			if (mDropStepPosition >= mGameState.getBlockHeight())
			{
				// The overshoot is dropped rather than carried over. If the move is refused, the
				// offset is still reset.
				mDropStepPosition = 0;
				moveDropPieceByOneCell(1, 0);
			}
		}
		
		// The slide offset shrinks toward 0 at mDropSideSpeed cells per second, so at 2.0 a
		// one-cell slide takes half a second. It is clamped so it never passes 0.
		if (mDropSideStepPosition > 0)
		{
			float sideDistancePerUpdate = mGameState.getBlockWidth() * mDropSideSpeed / GameThread.TICKS_PER_SECOND;  
			mDropSideStepPosition -= sideDistancePerUpdate;
			if (mDropSideStepPosition <= 0)
			{
				mDropSideStepPosition = 0;
			}
		}
		else if (mDropSideStepPosition < 0)
		{
			float sideDistancePerUpdate = mGameState.getBlockWidth() * mDropSideSpeed / GameThread.TICKS_PER_SECOND;  
			mDropSideStepPosition += sideDistancePerUpdate;
			if (mDropSideStepPosition >= 0)
			{
				mDropSideStepPosition = 0;
			}
		}
		
		// The position integrates velocity while the acceleration is always set to point back
		// toward 0, which gives an oscillation. At each zero crossing, velocity is scaled by the
		// current damping and the damping shrinks by 0.9, so the factors run 1.0, 0.9, 0.81 and
		// the swings die out.
		float oldSwayPosition = mDropSwayPosition;
		mDropSwayPosition += mDropSwayVelocity;
        mDropSwayVelocity += mDropSwayAcceleration;

        if (mDropSwayPosition >= 0)
        {
        	mDropSwayAcceleration = -DROP_SWAY_ACCELERATION;
        }
        
        // At exactly 0 both tests pass, and this one runs last, so the acceleration ends up
        // positive.
        if (mDropSwayPosition <= 0)
        {
        	mDropSwayAcceleration = DROP_SWAY_ACCELERATION;
        }
        
        if ((oldSwayPosition < 0 && mDropSwayPosition >= 0) ||
        	(oldSwayPosition > 0 && mDropSwayPosition <= 0))
        {
        	mDropSwayVelocity *= mDropSwayDamping;
        	mDropSwayDamping *= DROP_SWAY_DAMPING_FACTOR;
        }
	}

	
	/**
	 * Each press adds 7 cells per second to the fall speed, cumulatively; rotate and a new piece
	 * clear the boost.
	 */
	public void downDropPiece()
	{
		if (!mIsGameOver)
		{
			mDropSpeedBoost += 7.0f;
		}
	}
	
	
	/**
	 * Acts only if the move succeeds. The side offset is set to +1 block width so drawing begins
	 * at the old column and slides left, and the sway is kicked to its start position with
	 * acceleration pointing left.
	 */
	public void leftDropPiece()
	{
		if (!mIsGameOver && moveDropPieceByOneCell(0, -1))
		{
			mDropSideStepPosition = mGameState.getBlockWidth();
			mDropSwayPosition = mGameState.getDropSwayStartPosition();
			mDropSwayVelocity = 0;
			mDropSwayAcceleration = -DROP_SWAY_ACCELERATION;
			mDropSwayDamping = DROP_SWAY_DAMPING_START;
		}
	}
	
	
	/**
	 * Mirror of leftDropPiece: the offset and sway start on the left and slide right.
	 */
	public void rightDropPiece()
	{
		if (!mIsGameOver && moveDropPieceByOneCell(0, 1))
		{
			mDropSideStepPosition = -mGameState.getBlockWidth();
			mDropSwayPosition = -mGameState.getDropSwayStartPosition();
			mDropSwayVelocity = 0;
			mDropSwayAcceleration = DROP_SWAY_ACCELERATION;
			mDropSwayDamping = DROP_SWAY_DAMPING_START;
		}
	}
	
	
	/**
	 * Cycles the blocks downward, so the bottom block moves to the top: [A,B,C] becomes [C,A,B].
	 * No collision check is needed because the occupied cells stay the same. The speed boost is
	 * cancelled.
	 */
	public void rotateDropPiece()
	{
		if (!mIsGameOver)
		{			
			mDropSpeedBoost = 0;
			
			Block tmpBlock = mDropPiece[DROP_PIECE_COUNT - 1];
			for (int i = DROP_PIECE_COUNT - 1; i > 0; --i)
			{
				mDropPiece[i] = mDropPiece[i - 1];
			}
			mDropPiece[0] = tmpBlock;
		}
	}
	
	
	/**
	 * Stops falling and sway; input methods check mIsGameOver, though updateWorld still finishes
	 * any side slide.
	 */
	public void setGameOver()
	{
		mIsGameOver = true;
		mDropSwayPosition = 0;
		mDropSwayVelocity = 0;
		mDropSpeed = 0;
		mDropSpeedBoost = 0;
	}

	
	/**
	 * The pixel origin is the board corner plus cell times block size plus the sub-cell offsets.
	 * Drawing also changes sway state when a neighbour blocks the sway. The extra-row threshold
	 * here is a third of a block, against a quarter in isAtDropPiece.
	 */
	public void drawDropPiece(Canvas canvas)
	{
		if (mDropPieceActive)
		{		
			RectF boardRectF = mGameState.getBoardRectF(); 
			int x = (int)boardRectF.left + mDropCol * mGameState.getBlockWidth() + (int)getDropSideStepPosition();
			int y = (int)boardRectF.top  + mDropRow * mGameState.getBlockHeight() + (int)getDropStepPosition();
			float currentDropSwayPosition = mDropSwayPosition;
			
			for (int i = 0; i < DROP_PIECE_COUNT; ++i)
			{
				// Each block sways by (i+0.5) times the sway, cast toward zero. A sway of -2 gives
				// -1, -3 and -5 pixels for blocks 0 to 2.
				int swayFactor = (int)(0 + (i + 0.5f) * currentDropSwayPosition);
				int extraRow = mDropStepPosition > (mGameState.getBlockHeight()*1/3)? 1 : 0;
				
				// When the neighbour cell on the sway side refuses sway, the offset is clamped to
				// one pixel. The sway restarts from 0 with its velocity turned away from that side
				// and damped, which makes it bounce.
				if (swayFactor < 0 && !mBoard.allowSway(mDropRow + i + extraRow, mDropCol - 1))
				{
					swayFactor = -1;
					mDropSwayPosition = 0;
					mDropSwayVelocity = Math.abs(mDropSwayVelocity);
					mDropSwayVelocity *= mDropSwayDamping;
				}
				else if (swayFactor > 0 && !mBoard.allowSway(mDropRow + i + extraRow, mDropCol + 1))
				{
					swayFactor = 1;
					mDropSwayPosition = 0;
					mDropSwayVelocity = -Math.abs(mDropSwayVelocity);
					mDropSwayVelocity *= mDropSwayDamping;
				}
				
				mDropPiece[i].drawBlock(canvas, x + swayFactor, y);
				y += mGameState.getBlockHeight();
			}
		}
	}

	
	/**
	 * Commits the move only if all three target cells pass both checks, and returns whether it
	 * moved; an inactive piece never moves. While mid-fall (offset > 0) the piece overlaps the
	 * next row, so each checked row is one lower. Cells above the board (row < 0) are tested
	 * against walls only, not for emptiness.
	 */
	private boolean moveDropPieceByOneCell(int rowIncrement, int colIncrement)
	{
		if (mDropPieceActive)
		{
			int newRow = mDropRow + rowIncrement;
			int newCol = mDropCol + colIncrement;
			
			for (int i = 0; i < DROP_PIECE_COUNT; ++i)
			{
				int row = newRow + i;
				if (mDropStepPosition > 0) row++;
				
				if (mBoard.isWall3Sides(row, newCol))
				{
					return false;
				}
				
				if (row >= 0) // hack to not clip the dropPiece at the top when it first emerges
				{
					if (!mBoard.isEmpty(row, newCol))
					{
						return false;
					}				
				}			
			}
			
			mDropRow = newRow;
			mDropCol = newCol;
			
			return true;
		}
		
		return false;
	}

	
	/**
	 * Contact means the cell under the bottom block is a solid column. The blocks go to the board
	 * and this array drops them, and the now inactive piece makes needNewDropPiece return true.
	 */
	private boolean detectDropPieceMakeContact()
	{
		boolean dropPieceContact = false;
		
		if (mDropPieceActive)
		{
			if (mBoard.isSolidColumn(mDropRow + DROP_PIECE_COUNT, mDropCol))
			{
				mBoard.transferDropPieceToBoard(mDropRow, mDropCol, mDropPiece);
				for (int i = 0; i < DROP_PIECE_COUNT; ++i) mDropPiece[i] = null;
				
				mDropPieceActive = false; 
				dropPieceContact = true;
			}
		}
		
		return dropPieceContact;
	}


	public boolean needNewDropPiece()
	{
		return !mDropPieceActive;
	}
}
