/*
 * Keeps the playing field as a grid of Block objects indexed [row][col], with row 0 drawn at the
 * top, plus a pool of detached free blocks and a queue of rows waiting to be added. updateWorld
 * advances one tick in this order: block and evil powers, shaking, animations, per-block updates,
 * an optional same-type sequence check, free-block updates, at most one queued row while playing,
 * and scoring. Blocks receive this board in their update and power calls, and the public power and
 * evil methods below change cells, start animations or queue rows. Most methods dereference every
 * cell, so the grid must be filled by generateRandomBlocks or clearBoard, and initTransientData
 * must build the transient arrays, before updating or drawing.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Board implements Serializable
{
	static public final int VICTORY_STARS = 20;	// stars required to win
	static public final int VICTORY_TAILS = 3;	// tails required to win
	static public final int COLLAPSE_BLOCK_COUNT = 3;	// how many blocks of same type required to collapse
	static public final int NOT_ALLOWED = 0;	// allowFallingInto: solid column below
	static public final int DO_DROP = 1;	// allowFallingInto: empty or falling, drop into it
	static public final int JUST_HANG = 2;	// allowFallingInto: hang where it is

	/**
	 * Number of non-null entries in mFreeBlocks; the entries need not be contiguous, so
	 * updateFreeBlocks and drawBoard stop once they have seen this many rather than at a fixed
	 * index.
	 */
	private int mFreeBlockCount;
	/**
	 * Blocks detached from the grid by addFreeBlock, each placed in the first null slot; capacity
	 * equals the cell count. They are updated with row and column 0 and drawn at the board origin
	 * instead of at a cell.
	 */
	private Block[] mFreeBlocks;
	/**
	 * Pending rows in FIFO order: true adds a row of stones (stoneRainEvil), false a row of random
	 * blocks (rowGrowEvil). updateWorld consumes at most the head entry per tick.
	 */
	private List<Boolean> mQueuedRows;
	/**
	 * Once filled by generateRandomBlocks or clearBoard, cells hold EMPTY_BLOCK blocks rather than
	 * null; toJson and fromJson still carry null cells as JSON null.
	 */
	private Block[][] mBoard;
	
	/**
	 * Entries 0 to mDyingRangeCount-1 of mDyingRanges hold the runs found by
	 * checkSameColorSequence; eliminateBlocks consumes them and resets the count to 0.
	 */
	private transient int mDyingRangeCount;	// counter for handling collapsing 
	private transient CellRange[] mDyingRanges;	// used to collapse blocks
	/**
	 * One flame animation per column and one beam animation per row; a slot is null while idle and
	 * is set back to null by its animation's done handler, which lets a new animation start in
	 * that slot.
	 */
	private transient Animatable[] mAnimationFlame;
	private transient Animatable[] mAnimationBottom;
	private GameState mGameState;

	/**
	 * Static, so shared by every Board; when true, the next updateWorld runs
	 * checkSameColorSequences once and clears it. Being public, it can also be set from outside
	 * this class.
	 */
	static public boolean sRequireCheckingOnStationary = true;

	/**
	 * Grid cells start null and the transient arrays are not created here; generateRandomBlocks or
	 * clearBoard, and initTransientData, must run before updateWorld or drawBoard.
	 */
	Board(GameState gameState)
	{
		mBoard = new Block[GameState.BOARD_ROWS][GameState.BOARD_COLUMNS];
		mQueuedRows = new ArrayList<Boolean>();
		mFreeBlocks = new Block[GameState.BOARD_ROWS*GameState.BOARD_COLUMNS];
		mFreeBlockCount = 0;
		mGameState = gameState;
	}
	
	/**
	 * Rows become nested JSON arrays with JSON null for null cells; the free pool is written at
	 * its full length, null slots included, so slot positions survive a round trip, with the count
	 * stored beside it.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		JSONArray array1 = new JSONArray();
		for (int i = 0; i < GameState.BOARD_ROWS; ++i)
		{
			JSONArray array2 = new JSONArray();
			for (int j = 0; j < GameState.BOARD_COLUMNS; ++j)
			{
				if (mBoard[i][j] == null)
				{
					array2.put(JSONObject.NULL);
				}
				else
				{
					JSONObject o = mBoard[i][j].toJson();
					array2.put(o);
				}
			}
			array1.put(array2);
		}
		jsonObj.put("mBoard", array1);

		JSONArray queuedRows = new JSONArray();
		Iterator<Boolean> iterator = mQueuedRows.iterator();
		while (iterator.hasNext())
		{
			queuedRows.put(iterator.next());
		}
		jsonObj.put("mQueuedRows", queuedRows);
		
		JSONArray freeBlock = new JSONArray();
		for (int i = 0; i < mFreeBlocks.length; ++i)
		{
			if (mFreeBlocks[i] == null)
			{
				freeBlock.put(JSONObject.NULL);
			}
			else
			{
				freeBlock.put(mFreeBlocks[i].toJson());
			}
		}
		jsonObj.put("mFreeBlocks", freeBlock);
		jsonObj.put("mFreeBlockCount", mFreeBlockCount);
		
		return jsonObj;
	}
	
	/**
	 * Reads exactly BOARD_ROWS by BOARD_COLUMNS cells: a saved grid with fewer rows makes
	 * getJSONArray throw JSONException, while a missing column value reads as null through isNull.
	 * Queued rows are appended to the current list rather than replacing it, so this expects a
	 * newly constructed board.
	 */
	public void fromJson(JSONObject jsonObj) throws JSONException
	{
		JSONArray array1 = jsonObj.optJSONArray("mBoard");
		for (int i = 0; i < GameState.BOARD_ROWS; ++i)
		{
			JSONArray array2 = array1.getJSONArray(i);
			for (int j = 0; j < GameState.BOARD_COLUMNS; ++j)
			{
				if (array2.isNull(j))
				{
					mBoard[i][j] = null;
				}
				else
				{
					mBoard[i][j] = Block.allocateBlock(Block.EMPTY_BLOCK);	// don't care of block type
					mBoard[i][j].fromJson(array2.getJSONObject(j));
				}
			}
		}

		JSONArray queuedRows = jsonObj.optJSONArray("mQueuedRows");
		int len = queuedRows.length();
		for (int i = 0; i < len; ++i)
		{
			mQueuedRows.add(queuedRows.optBoolean(i, false));
		}

		JSONArray freeBlocks = jsonObj.optJSONArray("mFreeBlocks");
		len = freeBlocks.length();
		// Bounded by both lengths, so a longer saved pool is cut to this board's capacity.
		for (int i = 0; i < len && i < mFreeBlocks.length; ++i)
		{
			if (freeBlocks.isNull(i))
			{
				mFreeBlocks[i] = null;
			}
			else
			{
				mFreeBlocks[i] = Block.allocateBlock(Block.EMPTY_BLOCK);	// don't care of block type
				mFreeBlocks[i].fromJson(freeBlocks.getJSONObject(i));
			}
		}
		// The count is read on its own, defaulting to 0 when absent, and is not recomputed from
		// the restored slots.
		mFreeBlockCount = jsonObj.optInt("mFreeBlockCount", 0);
	}

	/**
	 * Rebuilds the transient state, which is null after construction and after Java
	 * deserialization; the CellRange objects are allocated here once and reused by every sequence
	 * check.
	 */
	public void initTransientData()
	{
		mDyingRangeCount = 0;
		mDyingRanges = new CellRange[GameState.BOARD_ROWS*GameState.BOARD_COLUMNS];
		for (int i = 0; i < mDyingRanges.length; ++i)
		{
			mDyingRanges[i] = new CellRange();
		}
		mAnimationFlame = new Animatable[GameState.BOARD_COLUMNS];
		mAnimationBottom = new Animatable[GameState.BOARD_ROWS];

		sRequireCheckingOnStationary = true; // force a sequence check on the next update
	}
	
	public void generateRandomBlocks(float initialBlockPercentage)
	{
		// Percentage as an integer threshold: 0.5 gives 50, and nextInt(100) returns 0 to 99, so
		// about half the cells get a random block; 1.0 fills every cell and 0 fills none.
		int threshold = (int)(initialBlockPercentage * 100);
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				if (GameState.sRandom.nextInt(100) < threshold)
				{
					recycleAndSetBlock(row, col, mGameState.createRandomBlock());
					// Initial blocks start HANGING, while empty cells keep whatever state
					// createBlock gives them.
					mBoard[row][col].setState(Block.STATE_HANGING);
				}
				else
				{
					recycleAndSetBlock(row, col, mGameState.createBlock(Block.EMPTY_BLOCK));
				}
			}
		}
	}
	
	/**
	 * Replaces every cell with a new empty block, releasing each previous occupant to the Block
	 * pool; it also works as the first fill of a new board, since recycleAndSetBlock skips null
	 * cells.
	 */
	public void clearBoard()
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				recycleAndSetBlock(row, col, mGameState.createBlock(Block.EMPTY_BLOCK));
			}
		}
	}
	
	/**
	 * Board size in pixels: for example, 40-pixel blocks across 8 columns give 320.
	 */
	public int getBoardWidth()
	{
		return mGameState.getBlockWidth() * GameState.BOARD_COLUMNS;
	}
	
	public int getBoardHeight()
	{
		return mGameState.getBlockHeight() * GameState.BOARD_ROWS;
	}
	
	/**
	 * No bounds check; row and col must lie inside the grid.
	 */
	public Block getBlock(int row, int col)
	{
		return mBoard[row][col];
	}
	
	/**
	 * Replaces the cell without releasing its previous block, for callers that keep that block or
	 * have already moved it elsewhere.
	 */
	public void setBlock(int row, int col, Block block)
	{
		mBoard[row][col] = block;
	}

	/**
	 * Returns the current occupant to the Block pool before storing the new block, so nothing else
	 * may keep using the old block afterward; a null cell is simply overwritten.
	 */
	public void recycleAndSetBlock(int row, int col, Block block)
	{
		if (mBoard[row][col] != null)
		{
			Block.releaseBlock(mBoard[row][col]);
		}
		mBoard[row][col] = block;
	}
	
	// return -1 if no loss detected, otherwise return its board column
	public int detectGameOver(int startingRow)
	{
		// Scans columns left to right and returns the first whose cell at startingRow is a
		// non-empty stationary block on a solid column. When startingRow is the bottom row,
		// isSolidColumn gets a row past the grid and returns true, so any stationary block there
		// counts.
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			if (!mBoard[startingRow][col].isEmpty() && mBoard[startingRow][col].isStationary() && isSolidColumn(startingRow + 1, col))
			{
				return col;
			}
		}
		
		return -1;
	}
	
	/**
	 * Powers run before the per-block updates so their effects are updated in the same tick, and
	 * the sequence check runs after blocks have moved. Only the count from updateBlocks reaches
	 * scoring; the result of checkSameColorSequences is not used here.
	 */
	public void updateWorld()
	{
		updateBoard(); //do block powers stuff, - not animation state
		updateShaking();
		updateBoardAnimation();
		int blockCollapsed = updateBlocks();

		if (sRequireCheckingOnStationary)
		{
			checkSameColorSequences(); //check for connecting blocks to collapse
			sRequireCheckingOnStationary = false;
		}

		updateFreeBlocks();

		// add a queued row if needed
		if (mGameState.getState() == GameState.STATE_PLAYING && mQueuedRows.size() > 0)
		{
			// The head entry is removed only if addQueuedRow placed at least one block; otherwise
			// it is tried again on the next tick while playing.
			if (addQueuedRow(mQueuedRows.get(0)))
			{
				mQueuedRows.remove(0);
			}
		}

		mGameState.scoring(blockCollapsed);
	}
	
	/**
	 * Two full passes: every cell applies its block power before any cell applies its evil power,
	 * so within one tick each evil power sees the grid after all block powers.
	 */
	private void updateBoard()	//power blocks
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				mBoard[row][col].applyBlockPower(this, row, col);
			}
		}

		//evil blocks
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				mBoard[row][col].applyEvilPower(this, row, col);
			}
		}
	}
	
	/**
	 * Leans stationary blocks toward the shake direction; maxX is 20 percent of the block width,
	 * e.g. 10 pixels for 50-pixel blocks. Rows run bottom-up from the second-to-last, so the block
	 * below already has its offset for this tick when the block above adds dx to it, making higher
	 * blocks lean further. The bottom row never shakes and its offset is not reset here.
	 */
	private void updateShaking()
	{
		float dx = mGameState.getShakeDisplacement();
		int sign = (int)Math.signum(dx);
		double maxX = 0.2F * mGameState.getBlockWidth();
		
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			for (int row = GameState.BOARD_ROWS - 2; row >= 0; --row)
			{
				mBoard[row][col].setShakeOffsetX(0);

				// A block shakes only when the side cell in the shake direction accepts falling
				// (allowFallingInto returns DO_DROP).
				if (mBoard[row][col].isStationary() && allowFallingInto(row, col + sign) == DO_DROP)
				{
					//add the shake displacement to the offset of the block below;
					//if the total displacement exceeds maxX, the block topples over.
					float newDx = mBoard[row+1][col].getShakeOffsetX() + dx;
					// Example with maxX 10 and dx 4: an offset below of 8 gives 12, past maxX, so
					// the block moves one column toward the shake; an offset below of 4 gives 8,
					// which is stored. sign is -1, 0 or 1.
					if (newDx < -maxX || newDx > maxX) //time to "topple" a block
					{
						moveBlock(row, col, 0, sign);
						// The cell now holds the new empty block left by moveBlock; the moved
						// block's offset was already zeroed at the top of this iteration.
						mBoard[row][col].setShakeOffsetX(0);
					}
					else
					{
						mBoard[row][col].setShakeOffsetX(newDx);
					}
				}
			}
		}
	}
	
	// return number of blocks collapsed
	private int updateBlocks()
	{
		int collapsed = 0;
		
		// Rows run bottom-up so each cell is updated after the cells below it in the same tick;
		// the total is the sum of every block's updateWorld result.
		for (int row = GameState.BOARD_ROWS - 1; row >= 0; --row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				collapsed += mBoard[row][col].updateWorld(this, row, col);
			}
		}
		return collapsed;
	}
	
	/**
	 * Releases free blocks that have become empty and clears their slots, lowering mFreeBlockCount
	 * as it goes, and updates the rest. Example: slots [A, E, B] with count 3 and E empty: A is
	 * processed (1), E is released (count 2), B is processed (2), and the loop stops.
	 */
	private void updateFreeBlocks()
	{
		int freeBlockProcessed = 0;
		for (int i = 0; i < mFreeBlocks.length; ++i)
		{
			if (freeBlockProcessed >= mFreeBlockCount)
			{
				break;
			}

			if (mFreeBlocks[i] == null)
			{
				continue;
			}
			
			if (mFreeBlocks[i].isEmpty())
			{
				Block.releaseBlock(mFreeBlocks[i]);
				mFreeBlocks[i] = null;
				--mFreeBlockCount;
			}
			else
			{
				mFreeBlocks[i].updateWorld(this, 0, 0);
				++freeBlockProcessed;
			}
		}
	}
	
	// return how many collapsed
	private int checkSameColorSequences()
	{
		// Records runs along every row, every column from the top and again from the middle row,
		// every down-right diagonal starting in column 0 or row 0, and every up-right diagonal
		// starting in column 0 or the bottom row. Column 0 is skipped in the second diagonal loop
		// because the first loop already starts there. Overlapping runs may be recorded more than
		// once; eliminateBlocks skips cells already in STATE_COLLAPSING.
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			checkSameColorSequence(row, 0, 0, 1, CellRange.HORIZONTAL);	//FORWARD across horizontal rows
		}
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			checkSameColorSequence(0, col, 1, 0, CellRange.VERTICAL);	//DOWN
			checkSameColorSequence(GameState.BOARD_ROWS / 2, col, 1, 0, CellRange.VERTICAL);	//DOWN from the middle row
		}
		
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			checkSameColorSequence(row, 0, 1, 1, CellRange.DIAGONAL_LEFT);	//FORWARD DIAGONAL
			checkSameColorSequence(row, 0, -1, 1, CellRange.DIAGONAL_RIGHT);	//BACK DIAGONAL
		}
		for (int col = 1; col < GameState.BOARD_COLUMNS; ++col)
		{
			checkSameColorSequence(0, col, 1, 1, CellRange.DIAGONAL_LEFT);	//FORWARD DIAGONAL
			checkSameColorSequence(GameState.BOARD_ROWS - 1, col, -1, 1, CellRange.DIAGONAL_RIGHT);	//BACK DIAGONAL
		}
		
		return eliminateBlocks();
	}
	
	/**
	 * Walks from the begin cell by (incRow, incCol) until it leaves the grid, comparing each block
	 * with the type that started the current run via sameColorForCollapsing. A mismatch records
	 * the run if it has at least COLLAPSE_BLOCK_COUNT cells and starts a new run of 1 at the
	 * mismatching cell. Example with types A A A B: the count reaches 3, B records (begin, 3) and
	 * starts a B run.
	 */
	private void checkSameColorSequence(int beginRow, int beginCol, int incRow, int incCol, int collapsingDir)
	{
		int row = beginRow, col = beginCol;
		int colorId = mBoard[row][col].getBlockType();
		int count = 0;
		int startRow = row, startCol = col;
		while (col < GameState.BOARD_COLUMNS && !isWall(row, col))
		{
			if (mBoard[row][col].sameColorForCollapsing(colorId))
			{
				count++;
			}
			else
			{
				// enough of the same type of blocks found?
				if (count >= COLLAPSE_BLOCK_COUNT)
				{
					mDyingRanges[mDyingRangeCount++].setValues(collapsingDir, startRow, startCol, count);
				}

				colorId = mBoard[row][col].getBlockType();
				count = 1;
				startRow = row;
				startCol = col;
			}
			row += incRow;
			col += incCol;
		}
		
		// enough of the same type of blocks found?
		if (count >= COLLAPSE_BLOCK_COUNT)
		{
			// The run still open when the walk leaves the grid is recorded here, e.g. a line
			// ending A A A.
			mDyingRanges[mDyingRangeCount++].setValues(collapsingDir, startRow, startCol, count);
		}
	}
	
	// return count of eliminated blocks
	private int eliminateBlocks()
	{
		// For each recorded range, walks mCount cells from its begin cell in the direction it was
		// recorded and starts collapsing every cell not already collapsing, counting only those.
		int eliminated = 0;
		
		for (int i = 0; i < mDyingRangeCount; ++i)
		{
			CellRange r = mDyingRanges[i];
			// eliminate blocks
			if (r.mDirection == CellRange.HORIZONTAL)	//HORIZ
			{
				for (int j = 0; j < r.mCount; ++j)
				{
					// Cells already collapsing are neither collapsed again nor counted.
					if (mBoard[r.mBeginRow][r.mBeginCol + j].getState() != Block.STATE_COLLAPSING)
					{
						mBoard[r.mBeginRow][r.mBeginCol + j].startCollapsing(this, false);
						++eliminated;
					}
				}
			}
			else if (r.mDirection == CellRange.VERTICAL)	//VER
			{
				for (int j = 0; j < r.mCount; ++j)
				{
					if (mBoard[r.mBeginRow + j][r.mBeginCol].getState() != Block.STATE_COLLAPSING)
					{
						mBoard[r.mBeginRow + j][r.mBeginCol].startCollapsing(this, false);
						++eliminated;
					}
				}
			}
			else if (r.mDirection == CellRange.DIAGONAL_LEFT)	//Upper Left to Lower Right
			{
				for (int j = 0; j < r.mCount; ++j)
				{
					if (mBoard[r.mBeginRow + j][r.mBeginCol + j].getState() != Block.STATE_COLLAPSING)
					{
						mBoard[r.mBeginRow + j][r.mBeginCol + j].startCollapsing(this, false);
						++eliminated;
					}
				}
			}
			else if (r.mDirection == CellRange.DIAGONAL_RIGHT)	//Lower Left to Upper Right
			{
				// DIAGONAL_RIGHT runs were recorded walking with incRow -1, so the begin cell is
				// the lowest one and the row decreases here.
				for (int j = 0; j < r.mCount; ++j)
				{
					if (mBoard[r.mBeginRow - j][r.mBeginCol + j].getState() != Block.STATE_COLLAPSING)
					{
						mBoard[r.mBeginRow - j][r.mBeginCol + j].startCollapsing(this, false);
						++eliminated;
					}
				}
			}
		}
		// Clears the ranges so the next check starts from an empty list.
		mDyingRangeCount = 0;
		
		return eliminated;
	}

	/**
	 * Advances each active flame and beam; a finished one is removed by its own done handler.
	 */
	private void updateBoardAnimation()
	{
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			if (mAnimationFlame[col] != null)
			{
				mAnimationFlame[col].updateTick();
			}
		}

		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			if (mAnimationBottom[row] != null)
			{
				mAnimationBottom[row].updateTick();
			}
		}		
	}

	/**
	 * Starts at most one flame per column; a call for a busy column does nothing. The loop plays
	 * fire from paramRow down to the bottom, a delay of 4, fire over the lowest blockCount rows,
	 * and a delay of 5. Its x is 0 because drawAnimation offsets each column.
	 */
	private void beginAnimationFlame(final int paramRow, final int col)
	{
		if (mAnimationFlame[col] == null)
		{
			AnimationDone doneHandler = new AnimationDone() {
				@Override
				public void animationDone()
				{
					mAnimationFlame[col] = null;
				}};

			// Counted once when the flame starts, so later changes in the column don't resize it.
			int blockCount = countBlocksInColumn(col);
			// fire below
			Animatable belowFire = new AnimationSequenceEx(SpriteUtil.getSeq("flame-seq"), 2,
				0, mGameState.getBlockHeight() * paramRow + 10, mGameState.getBlockWidth(), mGameState.getBlockHeight() * (GameState.BOARD_ROWS - paramRow) - 10);
			// Example with 40-pixel blocks, 12 rows, paramRow 3 and 5 blocks in the column: the
			// below fire gets 40*3+10 = 130 and 40*9-10 = 350, the above fire 40*7+10 = 290 and
			// 40*5-10 = 190.
			Animatable aboveFire = new AnimationSequenceEx(SpriteUtil.getSeq("flame-seq7"), 2,
				0, mGameState.getBlockHeight() * (GameState.BOARD_ROWS - blockCount) + 10, mGameState.getBlockWidth(), mGameState.getBlockHeight() * blockCount - 10);
			mAnimationFlame[col] =
				new AnimationLoop(1, doneHandler).addAnimatable(belowFire)
				.addAnimatable(new AnimationDelay(4))
				.addAnimatable(aboveFire)
				.addAnimatable(new AnimationDelay(5));
		}
	}

	/**
	 * Starts at most one beam per row; the same animation object is added twice, so it plays,
	 * waits 4, plays again, then waits 10. Integer math multiplies before dividing: with 40-pixel
	 * blocks and row 2 the values passed after 0 are 80+10 = 90 and 320/12 = 26, then the full
	 * board width.
	 */
	private void beginAnimationBottom(final int row0)
	{
		if (mAnimationBottom[row0] == null)
		{
			AnimationDone doneHandler = new AnimationDone() {
				@Override
				public void animationDone()
				{
					mAnimationBottom[row0] = null;
				}};
			
			Animatable anim = new AnimationSequenceStretchH(
				SpriteUtil.getSeq("horizontalbeam-seq"), 3, 0,
				mGameState.getBlockHeight() * row0 + mGameState.getBlockHeight() * 3 / 12, mGameState.getBlockHeight() * 8 / 12, mGameState.getBlockWidth() * GameState.BOARD_COLUMNS);
			mAnimationBottom[row0] =
				new AnimationLoop(1, doneHandler).addAnimatable(anim)
				.addAnimatable(new AnimationDelay(4))
				.addAnimatable(anim)
				.addAnimatable(new AnimationDelay(10));
		}
	}
	
	// power blocks
	
	public void rowDropPower()
	{
		// staring from bottom, find the row which is not being dropped
		for (int row = GameState.BOARD_ROWS - 1; row >= 0; --row)
		{
			// Scans bottom-up for the lowest row that isBeingRowDropped rejects, powers each
			// non-empty block in it except a ROW_DROP_POWER block already collapsing, and starts
			// that row's beam; the break limits each call to one row. If every row qualifies as
			// dropped, nothing happens.
			if (!isBeingRowDropped(row))
			{
				for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
				{
					if (!isWall(row, col) && !isEmpty(row, col) &&
						!(mBoard[row][col].getBlockType() == Block.ROW_DROP_POWER && mBoard[row][col].isCollapsing()))
					{
						mBoard[row][col].startPowered(Block.ROW_DROP_POWER, true);
						beginAnimationBottom(row);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * True when every cell is empty, already row-dropped or collapsing, so a fully empty row
	 * counts as dropped and rowDropPower moves on to the row above.
	 */
	private boolean isBeingRowDropped(int row)
	{
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{ //row that is completely empty or already power dropped is considered true in this case
			if (!isEmpty(row, col) && !mBoard[row][col].isBeingRowDropped() && !mBoard[row][col].isCollapsing())
			{
				return false;
			}
		}
	
		return true;
	}

	/**
	 * nextInt(3) yields 0 to 2, so up to 2 to 4 stones are powered, fewer if the grid holds fewer;
	 * the scan is row-major from the top and skips the bottom row.
	 */
	public void stoneDropPower()
	{
		int count = GameState.sRandom.nextInt(3) + 2; //2 to 4
		for (int row = 0; row < GameState.BOARD_ROWS - 1; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				Block block = mBoard[row][col];
				if (block.isStone() && count > 0)
				{
					block.startPowered(Block.STONE_DROP_POWER, true);
					--count;
				}
			}
		}
	}
	
	/**
	 * Powers each in-bounds, non-empty, stationary neighbor with the source's type, then calls
	 * startPowered with false on the source itself. isWall is tested first, so off-grid offsets
	 * never index the grid.
	 */
	public void colorTouchPower(int startingRow, int startingCol, int blockType)
	{
		for (int i = 0; i < Block.NEIGHBOR_X.length; ++i)
		{
			int row = startingRow + Block.NEIGHBOR_Y[i];
			int col = startingCol + Block.NEIGHBOR_X[i];
			if (isWall(row, col) || isEmpty(row, col) || !mBoard[row][col].isStationary())
			{
				continue;
			}
			
			mBoard[row][col].startPowered(blockType, true);
		}
		// remove the power piece
		mBoard[startingRow][startingCol].startPowered(blockType, false);
	}
	
	// return # of power blocks applied
	public int colorTouchNeighborsOfBlockType(int blockType)
	{
		// Scans row-major and runs colorTouchPower for each stationary block of blockType,
		// returning how many such source blocks fired, not how many neighbors were powered.
		int count = 0;
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				Block block = getBlock(row, col);
				if (block.getBlockType() == blockType && block.isStationary())
				{
					colorTouchPower(row, col, blockType);
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Powers every non-empty cell in paramCol from top to bottom, whatever its state, unlike the
	 * neighbor powers that require stationary blocks; poweredRow only sets where the flame
	 * animation starts.
	 */
	public void flameBlastPower(int poweredRow, int paramCol)
	{
		int col = paramCol;
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			if (isWall(row, col) || isEmpty(row, col))
			{
				continue;
			}
			// change block to power
			mBoard[row][col].startPowered(Block.FLAME_BLAST_POWER, true);
			
		}
		beginAnimationFlame(poweredRow, paramCol);
	}

	public void raiseBarPower()
	{
		mGameState.getSkyArea().raiseElectricBar();
	}
		
	/**
	 * Retypes each in-bounds, non-empty, stationary neighbor; the block state is left unchanged.
	 */
	public void assimilateNeighborBlocks(int assimilateBlockType, int startingRow, int startingCol)
	{
		for (int i = 0; i < Block.NEIGHBOR_X.length; ++i)
		{
			int row = startingRow + Block.NEIGHBOR_Y[i];
			int col = startingCol + Block.NEIGHBOR_X[i];
			if (isWall(row, col) || isEmpty(row, col) || !mBoard[row][col].isStationary())
			{
				continue;
			}
			mBoard[row][col].setBlockType(assimilateBlockType);
		}
	}

	/**
	 * Row-major scan: each block of powerBlockType converts its neighbors, then itself so it no
	 * longer matches. A power block not yet reached that is a stationary neighbor of an earlier
	 * one is retyped first and never acts on its own neighbors.
	 */
	public void assimilateNeighborsOfBlockType(int powerBlockType, int assimilateBlockType)
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				Block block = getBlock(row, col);
				if (block.getBlockType() == powerBlockType)
				{
					assimilateNeighborBlocks(assimilateBlockType, row, col);
					// remove the power piece
					block.setBlockType(assimilateBlockType);
				}
			}
		}		
	}

	/**
	 * Same neighbor filter as the other neighbor powers; power paths pass true to startCollapsing,
	 * while sequence elimination passes false.
	 */
	public void collapseNeighborBlocks(int startingRow, int startingCol)
	{
		for (int i = 0; i < Block.NEIGHBOR_X.length; ++i)
		{
			int row = startingRow + Block.NEIGHBOR_Y[i];
			int col = startingCol + Block.NEIGHBOR_X[i];
			if (isWall(row, col) || isEmpty(row, col) || !mBoard[row][col].isStationary())
			{
				continue;
			}
			mBoard[row][col].startCollapsing(this, true);
		}
	}

	/**
	 * Each stationary block of blockType collapses together with its stationary neighbors.
	 */
	public void collapseNeighborsOfBlockType(int blockType)
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				Block block = getBlock(row, col);
				if (block.getBlockType() == blockType && block.isStationary())
				{
					block.startCollapsing(this, true);
					collapseNeighborBlocks(row, col);
				}
			}
		}		
	}

	/**
	 * Collapses every non-empty cell in the row regardless of state; an off-grid row makes isWall
	 * skip every column.
	 */
	public void collapseRow(int startingRow)
	{
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			if (isWall(startingRow, col) || isEmpty(startingRow, col))
			{
				continue;
			}
			mBoard[startingRow][col].startCollapsing(this, true);
		}
	}
	
	/**
	 * Matches by type alone, with no empty or stationary check.
	 */
	public void collapseBlocksByType(int blockType)
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				if (mBoard[row][col].getBlockType() == blockType)
				{
					mBoard[row][col].startCollapsing(this, true);
				}
			}
		}
	}

	/**
	 * Powers in-bounds neighbors that are non-empty, not stone and stationary, then calls
	 * startPowered with false on the evil block itself.
	 */
	public void stoneTouchEvil(int startingRow, int startingCol)
	{
		for (int i = 0; i < Block.NEIGHBOR_X.length; ++i)
		{
			int row = startingRow + Block.NEIGHBOR_Y[i];
			int col = startingCol + Block.NEIGHBOR_X[i];
			if (isWall(row, col) || mBoard[row][col].isEmpty() || mBoard[row][col].isStone() || !mBoard[row][col].isStationary())
			{
				continue;
			}
			mBoard[row][col].startPowered(Block.STONE_TOUCH_EVIL, true);
		}

		// remove the evil piece
		mBoard[startingRow][startingCol].startPowered(Block.STONE_TOUCH_EVIL, false);
	}

	/**
	 * Queues a random-block row; updateWorld adds it later at the electric bar row.
	 */
	public void rowGrowEvil()
	{
		mQueuedRows.add(false);
	}

	public void stoneRainEvil()
	{
		mQueuedRows.add(true);
	}
	
	/**
	 * Fills the electric-bar row, whose index comes from the game state and must lie inside the
	 * grid: every empty cell not covered by the drop piece gets a stone or random block in
	 * STATE_HANGING, releasing the empty block it replaces. Example: a row with two empty cells,
	 * one under the drop piece, gets one block and returns true.
	 */
	private boolean addQueuedRow(boolean addStones)
	{
		int row = mGameState.getElectricBar();
		int count = 0;
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			if (mBoard[row][col].isEmpty() && !(mGameState.getDropPiece().isAtDropPiece(row, col)))
			{
				Block b;
				if (addStones)
				{
					b = mGameState.createBlock(Block.STONE_BLOCK);
				}
				else
				{
					b = mGameState.createRandomBlock();
				}
				b.setState(Block.STATE_HANGING);
				recycleAndSetBlock(row, col, b);
				++count;
			}
		}
		return count > 0;	// at least one block added will be considered OK
	}

	/**
	 * Every block on the grid whose type equals dropBlockType is powered with blockType; the
	 * source block is then called with false.
	 */
	public void fizzleEvil(int startingRow, int startingCol, int dropBlockType, int blockType)
	{
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				if (mBoard[row][col].getBlockType() == dropBlockType)
				{
					mBoard[row][col].startPowered(blockType, true);
				}
			}
		}
	
		// remove the evil piece
		mBoard[startingRow][startingCol].startPowered(blockType, false);
	}

	public void lowerBarEvil()
	{
		mGameState.getSkyArea().lowerElectricBar();
	}
	
	/**
	 * Places the DROP_PIECE_COUNT blocks vertically from row downward in col, releasing the
	 * occupants they replace. A piece whose row is above the electric bar (smaller index) is not
	 * placed. Example with a three-block piece, row 2 and bar 3: pieces 1 and 2 land at rows 3 and
	 * 4, piece 0 is skipped.
	 */
	public void transferDropPieceToBoard(int row, int col, Block[] dropPiece)
	{
		for (int i = 0; i < DropPiece.DROP_PIECE_COUNT; ++i)
		{
			if (row + i >= mGameState.getElectricBar())
			{
				dropPiece[i].setState(Block.STATE_HANGING);
				recycleAndSetBlock(row + i, col, dropPiece[i]);
			}
		}
	}

	/**
	 * Moves the cell's block into the first null pool slot and gives the cell a new empty block
	 * through setBlock, not recycleAndSetBlock, because the detached block lives on in the pool.
	 */
	public void addFreeBlock(int row, int col)
	{
		Block b = mBoard[row][col];
		setBlock(row, col, mGameState.createBlock(Block.EMPTY_BLOCK));
		
		for (int i = 0; i < mFreeBlocks.length; ++i)
		{
			if (mFreeBlocks[i] == null)
			{
				mFreeBlocks[i] = b;
				++mFreeBlockCount;
				break;
			}
		}
	}
	
	public boolean isEmpty(int row, int col)
	{
		return mBoard[row][col].isEmpty();
	}
	
	/**
	 * The bottom row returns false, so the floor is never treated as empty space.
	 */
	public boolean isEmptyBelow(int row, int col)
	{
		if (row + 1 >= GameState.BOARD_ROWS)
		{
			return false;
		}

		return isEmpty(row + 1, col);
	}
	
	/**
	 * Returns NOT_ALLOWED for a solid column (including out-of-range columns or rows at or past the
	 * bottom). Returns DO_DROP for an empty or falling cell not covered by the drop piece, and
	 * JUST_HANG otherwise.
	 */
	public int allowFallingInto(int row, int col)
	{
		// An off-grid column returns NOT_ALLOWED before the grid is indexed, since isWall holds
		// for every row of it; for an in-grid column, row must be 0 or more because the cell
		// lookup below indexes the grid directly.
		if (isSolidColumn(row, col))
		{
			return NOT_ALLOWED;
		}
		else if (mBoard[row][col].isEmptyOrFalling() && !mGameState.getDropPiece().isAtDropPiece(row, col))
		{
			return DO_DROP;
		}
		else
		{
			return JUST_HANG;
		}
	}
	
	/**
	 * Anything outside the grid on any side, including above the top row.
	 */
	public final boolean isWall(int row, int col)
	{
		return col < 0 || col >= GameState.BOARD_COLUMNS || row < 0 || row >= GameState.BOARD_ROWS;
	}
	
	/**
	 * Like isWall, except rows above the top (negative) are not walls.
	 */
	public final boolean isWall3Sides(int row, int col)
	{
		return col < 0 || col >= GameState.BOARD_COLUMNS || row >= GameState.BOARD_ROWS;
	}

	public final boolean isWallAtBottom(int row)
	{
		return row >= GameState.BOARD_ROWS;
	}

	/**
	 * True when every cell from startingRow to the bottom is off-grid or a non-empty stationary
	 * block. A startingRow at or past BOARD_ROWS runs no iterations and returns true, so the
	 * bottom row counts as resting on solid ground.
	 */
	public final boolean isSolidColumn(int startingRow, int col)
	{
		final int rowBound = GameState.BOARD_ROWS;
		
		for (int row = startingRow; row < rowBound; ++row)
		{
			if (!isWallOrStationaryBlock(row, col))
			{
				return false;
			}
		}
		return true;
	}
	
	private final boolean isWallOrStationaryBlock(int row, int col)
	{
		if (isWall(row, col))
		{
			return true;
		}
		else if (!mBoard[row][col].isEmpty() && mBoard[row][col].isStationary())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Checks only this cell and ignores the drop piece, unlike allowFallingInto; an off-grid cell
	 * returns true.
	 */
	public boolean allowSway(int row, int col)
	{
		if (isWall(row, col))
		{
			return true;
		}
		
		// Walls, empty cells and collapsing or powered blocks all allow swaying.
		boolean state = mBoard[row][col].isEmpty() ||	// can be swayed into empty
							 mBoard[row][col].getState() == Block.STATE_COLLAPSING ||
							 mBoard[row][col].getState() == Block.STATE_POWERED;
		
		return state;
	}

	/**
	 * Exchanges references without releasing either block, so both stay on the grid.
	 */
	public void swapBlocks(int row1, int col1, int row2, int col2)
	{
		Block tmp = mBoard[row1][col1];
		mBoard[row1][col1] = mBoard[row2][col2];
		mBoard[row2][col2] = tmp;
	}

	/**
	 * Releases the target's occupant, moves the block there, and leaves a new empty block behind
	 * via setBlock, since the moved block must not be released; the target must be inside the
	 * grid.
	 */
	public void moveBlock(int row, int col, int rowDelta, int colDelta)
	{
		recycleAndSetBlock(row + rowDelta, col + colDelta, mBoard[row][col]);
		setBlock(row, col, mGameState.createBlock(Block.EMPTY_BLOCK));
	}

	/**
	 * Cells are drawn at x0 + col*width, y0 + row*height; a board left of 20 with 40-pixel blocks
	 * puts column 3 at x 140. Free blocks follow at the board origin and animations come last, so
	 * each layer paints over the one before.
	 */
	public void drawBoard(Canvas canvas)
	{
		RectF r = mGameState.getBoardRectF();
		int x0 = (int)r.left, y0 = (int)r.top;
		int width = mGameState.getBlockWidth(), height = mGameState.getBlockHeight();
	
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
			{
				int x = x0 + col * width;
				int y = y0 + row * height;
				mBoard[row][col].drawBlock(canvas, x, y);
			}
		}

		// draw free blocks
		int i = 0, count = 0;
		// Stops once mFreeBlockCount non-null slots have been drawn, skipping null gaps.
		while (i < mFreeBlocks.length && count < mFreeBlockCount)
		{
			if (mFreeBlocks[i] != null)
			{
				mFreeBlocks[i].drawBlock(canvas, x0, y0);
				++count;
			}
			++i;
		}
		
		drawAnimation(canvas, x0, y0, width, height);
	}

	/**
	 * Flames are drawn in their own column with cell width and height, while beams get only the
	 * board origin because their offsets were fixed in beginAnimationBottom.
	 */
	private void drawAnimation(Canvas canvas, int x0, int y0, int width, int height)
	{
		for (int col = 0; col < GameState.BOARD_COLUMNS; ++col)
		{
			if (mAnimationFlame[col] != null)
			{
				mAnimationFlame[col].draw(canvas, x0 + col * width, y0, width, height, null);
			}
		}

		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			if (mAnimationBottom[row] != null)
			{
				mAnimationBottom[row].draw(canvas, x0, y0);
			}
		}
	}
	
	/**
	 * Counts non-empty cells anywhere in the column, not only a contiguous stack;
	 * beginAnimationFlame sizes the above fire from this.
	 */
	private int countBlocksInColumn(int col)
	{
		int count = 0;
		for (int row = 0; row < GameState.BOARD_ROWS; ++row)
		{
			if (!mBoard[row][col].isEmpty())
			{
				++count;
			}
		}
		return count;
	}
	
	public GameState getGameState()
	{
		return mGameState;
	}
}
