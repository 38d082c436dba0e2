/*
 * Loads a fixed set of drawable resources into one shared SpriteMgr under string keys, then cuts
 * them into one named Sprite and many named SpriteSequences that game code fetches by name through
 * the static getters. All state lives in the static sMgr, which buildSprites(Context) creates
 * once. The getters use sMgr directly, so buildSprites must run first or they throw
 * NullPointerException. During setup, bitmaps are loaded before sprites and sequences are built,
 * because those steps look each bitmap up again by the key it was loaded under.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Bitmap;

public class SpriteUtil {


    /**
     * Null until the first buildSprites(Context) call; every static method here goes through it.
     */
    private static SpriteMgr sMgr;

    public static void buildSprites(Context ctx) {
    	// The null check makes setup run only once; later calls, even with another Context, change
    	// nothing.
    	if (sMgr== null) {
    		// Assigned before loading because all three setup methods read and write through sMgr.
    		sMgr = new SpriteMgr();
    		// Must precede the two build calls, which read the bitmaps back by key.
    		loadBitmaps(ctx);
    		buildSprites();
    		buildSpriteSequences();
    	}
    }

	// Public methods.
	
	/** returns the sequence from the mgr. */
	public static SpriteSequence getSeq(String seqName) {
		// The name must match a key registered in buildSpriteSequences, e.g. "rotating-star-seq".
		return sMgr.getSequence(seqName);
	}
	
	public static Bitmap getBitmap(String bitmapName) {
		return sMgr.getBitmap(bitmapName);
	}
	
	public static Sprite getSprite(String spriteName) {
		return sMgr.getSprite(spriteName); 
	}
	
	// Private methods.

	private static void loadBitmaps(Context ctx) {
		// Each key here is the name used by later getBitmap lookups, so renaming one means
		// renaming it at every lookup.
		sMgr.loadBitmapIntoMgr("stars", ctx, R.drawable.stars);
		sMgr.loadBitmapIntoMgr("bluering", ctx, R.drawable.bluering);
		sMgr.loadBitmapIntoMgr("globe", ctx, R.drawable.globe);
		sMgr.loadBitmapIntoMgr("blowball", ctx, R.drawable.blowball);
		sMgr.loadBitmapIntoMgr("flare_red", ctx, R.drawable.flare_red);		
		sMgr.loadBitmapIntoMgr("explosion", ctx, R.drawable.explosion);		
		sMgr.loadBitmapIntoMgr("greenblowup", ctx, R.drawable.greenblowup);		
		sMgr.loadBitmapIntoMgr("grayblowup", ctx, R.drawable.grayblowup);		
		sMgr.loadBitmapIntoMgr("lightning", ctx, R.drawable.lightning);		
		sMgr.loadBitmapIntoMgr("sidelightning", ctx, R.drawable.sidelightning);
		sMgr.loadBitmapIntoMgr("downlightning", ctx, R.drawable.downlightning);
		sMgr.loadBitmapIntoMgr("horizontalbeam", ctx, R.drawable.horizontalbeam);
		sMgr.loadBitmapIntoMgr("flame", ctx, R.drawable.flame);
		sMgr.loadBitmapIntoMgr("dog", ctx, R.drawable.dog);
		
		// The control images are only loaded, not cut into sprites or sequences, so callers reach
		// them through getBitmap.
		sMgr.loadBitmapIntoMgr("control_left", ctx, R.drawable.control_left);
		sMgr.loadBitmapIntoMgr("control_right", ctx, R.drawable.control_right);
		sMgr.loadBitmapIntoMgr("control_up", ctx, R.drawable.control_up);
		sMgr.loadBitmapIntoMgr("control_pressed", ctx, R.drawable.control_pressed);
		sMgr.loadBitmapIntoMgr("control_down", ctx, R.drawable.control_down);
		sMgr.loadBitmapIntoMgr("control_down_left", ctx, R.drawable.control_down_left);
		sMgr.loadBitmapIntoMgr("control_down_left_pressed", ctx, R.drawable.control_down_left_pressed);
		sMgr.loadBitmapIntoMgr("control_down_right", ctx, R.drawable.control_down_right);
		sMgr.loadBitmapIntoMgr("control_down_right_pressed", ctx, R.drawable.control_down_right_pressed);
	}
	
    private static void buildSprites() {
    	// The only single Sprite built; it uses the same bitmap and the same four numbers that
    	// open the "rotating-star-seq" call.
    	sMgr.addSprite("star1", new Sprite(sMgr.getBitmap("stars"), 0, 0, 20, 20));
    }
    
    private static void buildSpriteSequences() {
    	// Add a rotating-star-seq SpriteSequence to the mgr.
     	sMgr.addSequence("rotating-star-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 0, 20, 20, 4));
     	// Same as the line above except the second offset, 40 instead of 0.
     	sMgr.addSequence("gray-rotating-star-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 40, 20, 20, 4));
     	// Repeats the "rotating-star-seq" arguments and differs only in the last one, 2 instead of
     	// 4.
     	sMgr.addSequence("two-star-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 0, 20, 20, 2));
     	sMgr.addSequence("gray-star1-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 40, 20, 20, 1));
     	
     	// The small star sequences use 12 for both size arguments; their second offsets 60 and 84
     	// differ by 24, twice 12.
     	sMgr.addSequence("small-rotating-star-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 60, 12, 12, 4));
     	sMgr.addSequence("small-gray-rotating-star-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("stars"),0, 84, 12, 12, 4));
     	
     	// The bluering sequences use buildSequenceV, as do the sidelightning and horizontalbeam
     	// ones; the blink variant moves the first offset by 32, equal to the size arguments.
     	sMgr.addSequence("bluering-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("bluering"),0, 0, 32, 32, 10));
     	sMgr.addSequence("bluering-blink-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("bluering"),32, 0, 32, 32, 2));
     	
     	sMgr.addSequence("globe-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("globe"),32, 0, 16, 16, 6));
     	sMgr.addSequence("blowball-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("blowball"),0, 0, 32, 32, 6));
     	sMgr.addSequence("flare-red-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("flare_red"),0, 0, 64, 64, 1));
     	sMgr.addSequence("explosion-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("explosion"),0, 0, 48, 48, 6));
     	sMgr.addSequence("greenblowup-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("greenblowup"),0, 0, 32, 32, 7));
     	sMgr.addSequence("grayblowup-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("grayblowup"),0, 0, 32, 32, 7));
     	sMgr.addSequence("lightning-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("lightning"),0, 0, 32, 32, 6));
     	
     	// The sidelightning variants share the 160 and 75 arguments, and their offsets are
     	// multiples of 75, e.g. 375 = 5 × 75 and 150 = 2 × 75.
     	sMgr.addSequence("sidelightning-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 0, 160, 75, 6));
     	sMgr.addSequence("sidelightning0-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 375, 160, 75, 1));
     	sMgr.addSequence("sidelightning1-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 0, 160, 75, 3));
     	sMgr.addSequence("sidelightning2-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 150, 160, 75, 2));
     	sMgr.addSequence("sidelightning4-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 0, 160, 75, 4));
     	sMgr.addSequence("sidelightning5-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("sidelightning"),0, 0, 160, 75, 5));
     	
     	// Mirrors the sidelightning group: 75 and 160 swap places, and the 375 and 150 offsets
     	// move to the first offset argument.
     	sMgr.addSequence("downlightning-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("downlightning"),0, 0, 75, 160, 5));
     	sMgr.addSequence("downlightning0-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("downlightning"),375, 0, 75, 160, 1));
     	sMgr.addSequence("downlightning1-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("downlightning"),0, 0, 75, 160, 3));
     	sMgr.addSequence("downlightning2-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("downlightning"),150, 0, 75, 160, 2));

     	sMgr.addSequence("flame-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("flame"),0, 0, 48, 132, 8)); 
     	sMgr.addSequence("flame-seq7", SpriteSequence.buildSequenceH(sMgr.getBitmap("flame"),0, 0, 48, 132, 7)); 
     	sMgr.addSequence("horizontalbeam-seq", SpriteSequence.buildSequenceV(sMgr.getBitmap("horizontalbeam"),0, 0, 128, 100, 4)); 

     	// Every dog sequence reads the one "dog" bitmap; offsets step in multiples of 72, e.g. 216
     	// = 3 × 72, 360 = 5 × 72 and 504 = 7 × 72 on the push sequences.
     	sMgr.addSequence("dog-running-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 0, 72, 72, 5));
     	sMgr.addSequence("dog-push-ready-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 72, 72, 72, 3));
     	sMgr.addSequence("dog-push-back-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),216, 72, 72, 72, 2));
     	sMgr.addSequence("dog-push-butt-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),360, 72, 72, 72, 2));
     	sMgr.addSequence("dog-push-elbow-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),504, 72, 72, 72, 2));
     	sMgr.addSequence("dog-walk-front-right-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 144, 72, 72, 4));
     	// The left-facing walks start at 288 = 4 × 72, matching the last argument 4 of the
     	// right-facing sequence above each.
     	sMgr.addSequence("dog-walk-front-left-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),288, 144, 72, 72, 4));
     	sMgr.addSequence("dog-walk-back-right-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 216, 72, 72, 4));
     	sMgr.addSequence("dog-walk-back-left-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),288, 216, 72, 72, 4));
     	sMgr.addSequence("dog-walk-side-right-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 288, 72, 72, 4));
     	sMgr.addSequence("dog-walk-side-left-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),288, 288, 72, 72, 4));
     	
     	sMgr.addSequence("dog-dance-right-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 360, 72, 72, 4));
     	sMgr.addSequence("dog-dance-left-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 432, 72, 72, 4));
     	sMgr.addSequence("dog-dance-front-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 504, 72, 72, 4));
     	// Uses 88 instead of 72, and the next offsets follow on: 576 + 88 = 664 opens
     	// "dog-tantrum-seq", and 664 + 56 = 720 opens "dog-sleep-right-seq".
     	sMgr.addSequence("dog-dance-back-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 576, 72, 88, 6));

     	sMgr.addSequence("dog-tantrum-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 664, 72, 56, 10));

     	sMgr.addSequence("dog-sleep-right-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 720, 72, 72, 4));
     	sMgr.addSequence("dog-sleep-left-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 792, 72, 72, 3));
     	sMgr.addSequence("dog-dropdown-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 864, 72, 72, 8));
     	sMgr.addSequence("dog-sleep-front-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),432, 864, 72, 72, 2));
     	sMgr.addSequence("dog-sit-play-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 936, 72, 72, 7));
     	sMgr.addSequence("dog-eat-seq", SpriteSequence.buildSequenceH(sMgr.getBitmap("dog"),0, 1080, 72, 72, 6));
    }

}
