/*
 * Name-keyed registry of decoded bitmaps, the sprites cut from them and sequences of those
 * sprites. Other code fills it at load time and looks entries up by string. Adding under an
 * existing name replaces the entry, and looking up an unknown name returns null.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class SpriteMgr {
	private Map<String, Bitmap> mBitmapMap;
	private Map<String, Sprite> mSpriteMap;
	private Map<String, SpriteSequence> mSpriteSequenceMap;

	public SpriteMgr() {
		mBitmapMap = new HashMap<String, Bitmap>();
		mSpriteMap = new HashMap<String, Sprite>();
		mSpriteSequenceMap = new HashMap<String, SpriteSequence>();
	}
	
	/**
	 * Recycles any bitmap already held under the name before decoding the replacement. Sprites cut
	 * from the earlier bitmap still point at it, so they must be rebuilt after a reload.
	 */
	public Bitmap loadBitmapIntoMgr(String name, Context ctx, int bitmapResourceId) {
		Bitmap bitmap = getBitmap(name);
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = BitmapFactory.decodeResource(ctx.getResources(), bitmapResourceId);
		addBitmap(name, bitmap);
		return bitmap;
	}
	public void addBitmap(String name, Bitmap bitmap) {
		mBitmapMap.put(name, bitmap);
	}
	public Bitmap getBitmap(String name) {
		return mBitmapMap.get(name);
	}
	
	public void addSprite(String name, Sprite sprite) {
		mSpriteMap.put(name, sprite);
	}
	public Sprite getSprite(String name) {
		return mSpriteMap.get(name);
	}
	
	public void addSequence(String name, SpriteSequence spriteSequence) {
		// Unlike the bitmap and sprite adders, this one rejects a null name or value before
		// storing anything.
		if (name == null) {
			throw new NullPointerException();
		}
		if (spriteSequence == null) {
			throw new NullPointerException();
		}

		mSpriteSequenceMap.put(name, spriteSequence);
	}
	public SpriteSequence getSequence(String name) {
		return mSpriteSequenceMap.get(name);
	}
}
