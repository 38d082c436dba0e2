/*
 * Ordered list of sprite frames indexed from 0, with static builders that cut equal-size frames
 * from a sprite sheet along a row or a column. Callers draw a frame by index, and an index outside
 * 0 to getCount() - 1 makes the list throw.
 */
package com.evdenia.starxscape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class SpriteSequence {
	private List<Sprite> mSprites;
	
	/**
	 * Frames run left to right from x: x 10, width 16 and 3 frames give left edges 10, 26 and 42.
	 * A count of 0 or less yields an empty sequence.
	 */
	public static SpriteSequence buildSequenceH(Bitmap spriteSheet,
										 int x, int y, int spriteWidth, int spriteHeight, 
										 int spritesToAdd) {
		if (spriteSheet == null) {
			throw new NullPointerException();
		}

		SpriteSequence seq = new SpriteSequence();
		for (int i = 0 ; i < spritesToAdd ; ++i) {
			seq.addSprite(new Sprite(spriteSheet, x + ((spriteWidth * i)), y, spriteWidth, spriteHeight));
		}
		return seq;
	}

	/**
	 * Same as buildSequenceH, except the frames step downward from y by spriteHeight.
	 */
	public static SpriteSequence buildSequenceV(Bitmap spriteSheet,
												 int x, int y, int spriteWidth, int spriteHeight, 
												 int spritesToAdd) {
		if (spriteSheet == null) {
			throw new NullPointerException();
		}

		SpriteSequence seq = new SpriteSequence();
		for (int i = 0 ; i < spritesToAdd ; ++i) {
			seq.addSprite(new Sprite(spriteSheet, x, y + ((spriteHeight * i)), spriteWidth, spriteHeight));
		}
		return seq;
	}
	
	public SpriteSequence() {
		mSprites = new ArrayList<Sprite>();
	}

	public void addSprite(Sprite sprite) {
		mSprites.add(sprite);
	}
	public Sprite getSprite(int index) {
		return mSprites.get(index);
	}
	public int getCount() {
		return mSprites.size();
	}
	/**
	 * Draws the frame at its own bitmap size.
	 */
	public void draw(Canvas c, int idx, int x, int y) {
		Sprite spr = mSprites.get(idx);
		spr.draw(c, x, y);
	}
	public void draw(Canvas c, int idx, int x, int y, int width, int height) {
		draw(c, idx, x, y, width, height, null);
	}
	public void draw(Canvas c, int idx, int x, int y, int width, int height, Paint paint) {
		Sprite spr = mSprites.get(idx);
		spr.draw(c, x, y, width, height, paint);
	}
}
