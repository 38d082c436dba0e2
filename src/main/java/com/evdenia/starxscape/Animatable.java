/*
 * Contract for tick-driven animations: startFrames resets, updateTick advances one tick,
 * hasMoreFrames reports unfinished frames, draw renders at a center point, and canDraw says
 * whether drawing shows anything.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Animatable {
	public void startFrames();
	public boolean hasMoreFrames();
	public void updateTick();
	public void draw(Canvas canvas, int centerX, int centerY);
	public void draw(Canvas canvas, int centerX, int centerY, int width, int height, Paint paint);
	public boolean canDraw();
}
