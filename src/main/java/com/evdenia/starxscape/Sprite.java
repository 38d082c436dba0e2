/*
 * Draws one rectangular region of a shared sprite-sheet bitmap, scaled into any destination
 * rectangle on a canvas. The region is fixed at construction, and the destination defaults to the
 * region's own size.
 */
package com.evdenia.starxscape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Sprite {
	private Bitmap mSpriteSheetBitmap;

	/**
	 * Reused by every draw call instead of allocating a new Rect, so its contents describe only
	 * the last draw.
	 */
	private Rect mDrawingRect;
	private Rect mBitmapRect;
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;

	public Sprite(Bitmap spriteSheetBitmap, int bitmapX, int bitmapY, int bitmapWidth, int bitmapHeight) {
		mSpriteSheetBitmap = spriteSheetBitmap;
		// Source region in sheet pixels, with right and bottom exclusive: x 16 and width 16 cover
		// columns 16 to 31.
		mBitmapRect = new Rect(bitmapX, bitmapY, bitmapX + bitmapWidth, bitmapY + bitmapHeight);
		
		mBitmapWidth = bitmapWidth;
		mBitmapHeight = bitmapHeight;
		mDrawingRect = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
	}

	public int getBitmapWidth() {
		return mBitmapWidth;
	}

	public int getBitmapHeight() {
		return mBitmapHeight;
	}

	public void draw(final Canvas c, final int x, final int y) {
		draw(c, x, y, mBitmapWidth, mBitmapHeight);
	}
	
	public void draw(final Canvas c, final int x, final int y, final int width, final int height) {
		draw(c, x, y, width, height, null);
	}
	
	/**
	 * Canvas.drawBitmap accepts a null paint. A width or height different from the region
	 * stretches the image.
	 */
	public void draw(final Canvas c, final int x, final int y, final int width, final int height, Paint paint) {
		mDrawingRect.left = x;
		mDrawingRect.top = y;
		mDrawingRect.right = mDrawingRect.left + width;
		mDrawingRect.bottom = mDrawingRect.top + height;
		c.drawBitmap(mSpriteSheetBitmap, mBitmapRect, mDrawingRect, paint);
	}

}
