package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

public class ViewUtil {
	
    /**
     * Generates a typical TextView
     * @param ctx - context for the view.
     * @param text - text to show.
     * @param gravity - Gravity from Gravity class.
     * @param padH - horizontal padding on the view.
     * @param padV - vertical padding on the view.
     * @param color - text color.
     * @return the new TextView.
     */
    public static TextView createTextField(Context ctx, String text, int gravity, int padH, int padV, int color) {
    	TextView result = new TextView(ctx);
    	result.setText(text);
    	result.setPadding(padH, padV, padH, padV);
    	result.setGravity(gravity);
    	result.setTextColor(color);
    	return result;
    }
    
    public static RectF centerFitRect(RectF viewRect, float w, float h, float padV, float padH) {
    	// Each side is clamped to fit within the padding but never enlarged. A 100-wide view with
    	// w=200 and padH=10 gives width 80.
    	float actualWidth = (w < viewRect.width() - padH*2) ? w : (viewRect.width() - padH*2);
    	float actualHeight = (h < viewRect.height() - padV*2) ? h : (viewRect.height() - padV*2);
    	// Centres the fitted size, so the example above starts at left+10.
    	float screenX = viewRect.left + (viewRect.width() - actualWidth)/2;
    	float screenY = viewRect.top + (viewRect.height() - actualHeight)/2;
    	return new RectF(screenX, screenY, screenX+actualWidth, screenY+actualHeight);
    }
    
    public static Rect toRect(RectF rectF) {
    	// The casts truncate toward zero rather than round.
    	return new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
    }

}
