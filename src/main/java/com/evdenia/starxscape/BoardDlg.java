/*
 * Holds and draws a rounded, translucent message panel with vertically centred text lines, used
 * for level-end and game-over summaries. Sizes, colors, lines and visibility round-trip through
 * toJson and fromJson. Paints, gradients and the Context are transient and are rebuilt by
 * initTransientData, which must run after construction or fromJson and before drawing or filling
 * lines, since the line setters read mContext. setLevelEnd and setGameOver fill the lines and show
 * the panel, and drawBoardDlg paints nothing while it is hidden.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BoardDlg implements Serializable
{
	//serialized
	private int mDlgWidth;
	private int mDlgHeight;
	private int mBorder = 2;
	private int mBackgroundColor = Color.BLUE;
	private int mTextSize = 16;
	private int mTextColor = Color.RED;
	private String[] mLines = new String[0];
	private boolean mVisible = false;
	private boolean mIsBold = false;
	
	//transient
	private transient Paint mPaint;
	private transient Paint mBackgroundPaint;
	private transient RectF mRect1;
	private transient Matrix mGradientMatrix;
	private transient Shader mBorderGradient;
	private transient Shader mBackgroundGradient;
	private transient Context mContext;
	
	//constructor
	BoardDlg(int dlgWidth, int dlgHeight)
	{
		mDlgWidth = dlgWidth;
		mDlgHeight = dlgHeight;
		mVisible = false;
	}
	
	//------------ serialize
	
	public JSONObject toJson() throws JSONException 
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("mDlgWidth", mDlgWidth);
		jsonObj.put("mDlgHeight", mDlgHeight);
		jsonObj.put("mBorder", mBorder);
		jsonObj.put("mBackgroundColor", mBackgroundColor);
		jsonObj.put("mTextSize", mTextSize);
		jsonObj.put("mTextColor", mTextColor);
		jsonObj.put("mVisible", mVisible);
		jsonObj.put("mIsBold", mIsBold);
		JSONArray jarray = new JSONArray();
	    for (int i = 0; i < this.mLines.length; i++)
	    {
	        if (mLines[i] == null)
	        	jarray.put(JSONObject.NULL);
	        else
	        	jarray.put(mLines[i]);
	    }
	    jsonObj.put("mLines", jarray);
	    
		return jsonObj;
	}
	
	
	public void fromJson(JSONObject jsonObj) throws JSONException 
	{
	    // Lines are read first; a null entry in the array stays null in mLines, mirroring toJson.
	    JSONArray jsonArray = jsonObj.optJSONArray("mLines");
	    mLines = new String[jsonArray.length()];
	    for (int i = 0; i < jsonArray.length(); i++) 
	    {
	    	if (jsonArray.isNull(i))
	    		mLines[i] = null;
	    	else
	    		mLines[i] = (String) jsonArray.get(i);
	    }

		// Missing keys fall back to the same defaults as the field initializers, with width and
		// height falling back to 0. Gradients are not rebuilt here, so initTransientData must
		// follow.
		mDlgWidth = jsonObj.optInt("mDlgWidth", 0);
		mDlgHeight = jsonObj.optInt("mDlgHeight", 0);
		mBorder = jsonObj.optInt("mBorder", 2);
		mBackgroundColor = jsonObj.optInt("mBackgroundColor", Color.BLUE);
		mTextSize = jsonObj.optInt("mTextSize", 16);
		mTextColor = jsonObj.optInt("mTextColor", Color.RED);
		mVisible = jsonObj.optBoolean("mVisible", false);
		mIsBold = jsonObj.optBoolean("mIsBold", false);
	}

	//------------
	
	public void initTransientData(Context context)
	{
		mContext = context;
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPaint.setDither(true);
	    
	    mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mBackgroundPaint.setDither(true);
	    // An alpha of 100 out of 255 makes both gradient fills partly see-through over whatever
	    // lies beneath.
	    mBackgroundPaint.setAlpha(100);
	    
	    mRect1 = new RectF();
	    mGradientMatrix = new Matrix();
	    
		int color1 = mBackgroundColor;
		// The background fades from the chosen color to two halvings of it; for opaque blue
		// 0xFF0000FF the end color is 0xFF00003F.
		int color2 = ColorUtil.getDarkerColor(ColorUtil.getDarkerColor(color1));
		// The gradient spans y 0..mDlgHeight; drawing moves it down to the top passed to
		// drawBoardDlg.
		mBackgroundGradient = new LinearGradient(0,0,0,mDlgHeight, color1, color2, Shader.TileMode.CLAMP);
		
		// The border gradient starts one halving darker and ends three halvings darker, so it
		// stays darker than the background fill.
		color1 = ColorUtil.getDarkerColor(mBackgroundColor);
		color2 = ColorUtil.getDarkerColor(ColorUtil.getDarkerColor(color1));
		mBorderGradient = new LinearGradient(0,0,0,mDlgHeight, color1, color2, Shader.TileMode.CLAMP);
	}
	
	//----------------------------------
	public int getDlgWidth() {return mDlgWidth;}
	public int getDlgHeight() {return mDlgHeight;}
	public void setDlgDimension(int width, int height) 
	{
		mDlgWidth = width; 
		mDlgHeight = height;
	}
	public int getTextSize() {return mTextSize;}
	public void setTextSize(int textSize) {mTextSize = textSize;}
	public int getTextColor() {return mTextColor;}
	public void setTextColor(int color) {mTextColor = color;}
	public int getBackgroundColor() {return mBackgroundColor;}
	/**
	 * Rebuilds the gradients with the stored Context so the new color shows on the next draw.
	 */
	public void setBackgroundColor(int color) {mBackgroundColor = color; initTransientData(mContext);}
	public boolean getVisible() {return mVisible;}
	public void setVisible(boolean visible) {mVisible = visible;}
	public boolean getIsBold() {return mIsBold;}
	public void setIsBold(boolean bold) {mIsBold = bold;}
	//----------------------------------
	
	public void drawBoardDlg(Canvas canvas, int left, int top)
	{
		if (mVisible)		
		{
			drawGradientBkgdBorder(canvas,left, top);
			drawLines(canvas,left,top);
		}
	}
	
	//-----------
	
	void setLevelEnd(int level, int starCaptured, int bonus, boolean isDemoEnded)
	{
		// Five lines: a blank spacer, the cleared message, the freed-star count, another spacer,
		// then either the demo-ended text or the next-galaxy text.
		int count = 5;
		mLines = new String[count];
		
		mLines[0] = "";
		mLines[1] = String.format(mContext.getString(R.string.dlg_galaxy_cleard), level);
		mLines[2] = String.format(mContext.getString(R.string.dlg_stars_freed), starCaptured);
		mLines[3] = "";
		mLines[4] = isDemoEnded ? mContext.getString(R.string.dlg_demo_ended) 
				: mContext.getString(R.string.dlg_onto_next_galaxy);
		
		setIsBold(false);
		setVisible(true);
	}
	
	void setGameOver(int level, int score, int starCaptured, boolean isDemoEnded)
	{
		int count = 6;
		mLines = new String[count];
		
		mLines[0] = "";
		// The demo-ended text replaces game over only in a game that is not the full game and has
		// reached the demo end.
		mLines[1] = (!LevelProfile.isFullGame() && isDemoEnded) ? mContext.getString(R.string.dlg_demo_ended) : mContext.getString(R.string.dlg_gameover);
		mLines[2] = "";
		mLines[3] = String.format(mContext.getString(R.string.dlg_stars_freed), starCaptured);
		// The level passed in is the one in play, so one fewer galaxy counts as cleared.
		mLines[4] = String.format(mContext.getString(R.string.dlg_galaxies_cleard), level-1);
		mLines[5] = String.format(mContext.getString(R.string.dlg_score), score);
		
		setIsBold(true);
		setVisible(true);
	}
	
	//-----------
	
	private void drawGradientBkgd(Canvas canvas, RectF rect, Shader gradient)
	{
	    mBackgroundPaint.setShader(gradient);
	    // Uses a fixed 16-pixel corner radius, and the shader is cleared afterwards so the shared
	    // paint carries no gradient into later draws.
	    canvas.drawRoundRect(rect, 16, 16, mBackgroundPaint);
	    mBackgroundPaint.setShader(null);
	}
	
	private void drawGradientBkgdBorder(Canvas canvas, int left, int top)
	{
		// One matrix serves both shaders, so the border and background gradients always move
		// together.
		mGradientMatrix.setTranslate(0, top);
		mBorderGradient.setLocalMatrix(mGradientMatrix);
		mBackgroundGradient.setLocalMatrix(mGradientMatrix);
		//border: outer part of dlg rect
		mRect1.set(left,top,left+mDlgWidth, top+mDlgHeight);
		drawGradientBkgd(canvas, mRect1, mBorderGradient);
		//background: smaller rect
		mRect1.set(left,top,left+mDlgWidth, top+mDlgHeight);
		mRect1.inset(mBorder, mBorder);//inset smaller rect
		drawGradientBkgd(canvas, mRect1, mBackgroundGradient);
	}
	
	private void drawLines(Canvas canvas, int left, int top)
	{
		int gap = 6;
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(mIsBold ? Typeface.DEFAULT_BOLD :  Typeface.DEFAULT);
		// Line pitch is font height plus a 6-pixel gap, the block is centred vertically, and each
		// posY is a text baseline. For example, a pitch of 26 with 5 lines gives 130, so in a
		// 200-tall panel the first baseline sits 35 below top.
		int height = (int) (mPaint.descent() - mPaint.ascent()) + gap;
		int rectHeight = mLines.length * height;
		int posY = top + (mDlgHeight-rectHeight)/2;
		for (String line : mLines)
		{
			this.drawCenterMsg(canvas, left, posY, line);
			posY += height;
		}
	}
	
	private BoardDlg drawCenterMsg(Canvas canvas, int left, int bottom, String msg)
	{
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		
		// The width is truncated, and a line wider than the panel gives a negative offset, so it
		// starts left of the panel edge.
		int msgLen = (int) mPaint.measureText(msg);
		
		//center
		left = left+ (mDlgWidth - msgLen)/2;
		
		canvas.drawText(msg, left, bottom, mPaint);
		
		return this;
	}
}
