/*
 * Records a straight run of grid cells: its start row and column, its cell count and one of four
 * direction codes defined below.
 */
package com.evdenia.starxscape;

class CellRange
{
	//0: HORIZONTAL, 1: VERTICAL, 2: DIAGONAL_LEFT, 3: DIAGONAL_RIGHT
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int DIAGONAL_LEFT = 2;
	public static final int DIAGONAL_RIGHT = 3;
	
	int mDirection;
	int mBeginRow,mBeginCol,mCount;
	
	void setValues(int direction, int beginRow, int beginCol, int count)
	{
		mDirection = direction;
		mBeginRow = beginRow;
		mBeginCol = beginCol;
		mCount = count;
	}
}
