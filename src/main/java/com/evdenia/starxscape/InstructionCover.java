/*
 * Draws a half-transparent rounded help overlay with two centered title lines, control hints
 * mirrored near both side edges, and a centered line at the bottom. recomputeDimensions must run
 * before any drawing, because it sets the bounds, paint, text size and gradients.
 * drawInstructionCover draws only while the cover is visible, and each text draw changes the
 * shared paint's size and color as it goes.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

class InstructionCover {
	private int mBorder=2;
	private Shader mBackgroundGradient;
	private Shader mBorderGradient;
	private Paint mPaint;
	private Paint mBackgroundPaint;
	private int mBackgroundColor=Color.BLUE;
	private Context mContext;
	private RectF mBoundRect;
	private RectF mInnerRect;
	private int mTextSize=20;
	private int mTextColor=Color.RED;
	private String mLines[]=new String[0];
	private boolean mVisible=false;
	private boolean mIsBold=true;

	private String mHelpText1;
	private String mHelpText2;
	private String mDownControlHelpStr1;
	private String mDownControlHelpStr2;
	private String mBottomControlHelpStr;
	private float mDownControlWidth;
	private float mFrameBottom;

	InstructionCover(Context ctx) {
		mContext=ctx;
		{
			mHelpText1=mContext.getString(R.string.game_help_text1);
			mHelpText2=mContext.getString(R.string.game_help_text2);
			mDownControlHelpStr1=mContext.getString(R.string.game_help_down_control1);
			mDownControlHelpStr2=mContext.getString(R.string.game_help_down_control2);
			mBottomControlHelpStr=mContext.getString(R.string.game_help_bottom_controls);
		}
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setDither(true);
		mBackgroundPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint.setDither(true);
		// Alpha 128 makes the background and border fills about half transparent over the game
		// behind them.
		mBackgroundPaint.setAlpha(128);
	}

	public void recomputeDimensions(RectF boundRect,float downControlWidth,float frameBottom) {
		mBoundRect=new RectF(boundRect);
		mInnerRect=new RectF(boundRect);
		// Drawing the outer rect and then this inner rect, 2 px smaller on each side, leaves a 2
		// px border in the border gradient.
		mInnerRect.inset(mBorder,mBorder);
		mDownControlWidth=downControlWidth;
		mFrameBottom=frameBottom;

		// This size is replaced by the one bestFitText chooses next.
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		mPaint.setTypeface(mIsBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);

		bestFitText();

		int color=mBackgroundColor;
		// The background gradient runs from blue at the top to a color two steps darker at the
		// bottom of the bounds.
		int color2=ColorUtil.getDarkerColor(ColorUtil.getDarkerColor(color));
		//vertical gradient
		mBackgroundGradient=new LinearGradient(0f,0f,0f,mBoundRect.height(),color,color2,Shader.TileMode.CLAMP);

		color=ColorUtil.getDarkerColor(mBackgroundColor);
		color2=ColorUtil.getDarkerColor(ColorUtil.getDarkerColor(color));
		mBorderGradient=new LinearGradient(0f,0f,0f,mBoundRect.height(),color,color2,Shader.TileMode.CLAMP);
	}

	/**
	 * Measures the bottom control line, the line assumed to be the longest, at sizes from 30
	 * downward until its width is within 4/5 of the cover's width. The decrement follows each
	 * measurement, so mTextSize ends one below the size that fit. Example: if 22 is the first size
	 * that fits, the result is 21.
	 */
	private void bestFitText() {
		float MAX_WIDTH_RATIO=4.00f/5.00f;
		float maxWidth=mBoundRect.width()*MAX_WIDTH_RATIO;
		String longestLine=mBottomControlHelpStr;
		mTextSize=30;
		float width;
		// shrink the text size until the longest line fits
		do {
			mPaint.setTextSize(mTextSize);
			width=mPaint.measureText(longestLine);
			mTextSize--;
		} while (width>maxWidth);
	}

	public boolean getVisible() {
		return mVisible;
	}

	public void setVisible(boolean value) {
		mVisible=value;
	}

	public void drawInstructionCover(Canvas canvas) {
		if (mVisible) {
			drawHelp(canvas);
		}
	}

	private void drawGradientBkgd(Canvas canvas,RectF rect,Shader gradient) {
		mBackgroundPaint.setShader(gradient);
		canvas.drawRoundRect(rect,16f,16f,mBackgroundPaint);
	}

	private void drawGradientBkgdBorder(Canvas canvas) {
		drawGradientBkgd(canvas,mBoundRect,mBorderGradient);
		drawGradientBkgd(canvas,mInnerRect,mBackgroundGradient);
	}

	private void drawHelp(Canvas canvas) {
		drawGradientBkgdBorder(canvas);
		// Line height is the font's ascent-to-descent span plus 6 px. The titles sit at 2 and 3.5
		// line heights from the canvas top.
		float line1YVariation=(mPaint.descent()-mPaint.ascent()+6f);
		float y=line1YVariation*2;
		// Title lines are drawn 1.3 times the fitted size.
		int textSize=(int)(mTextSize*1.3);
		drawCenterMsg(canvas,y,mHelpText1,textSize,Color.WHITE);

		y=line1YVariation*3.5f;
textSize=(int)(mTextSize*1.3);
drawCenterMsg(canvas,y,mHelpText2,textSize,Color.WHITE);

		// drawCenterMsg left the paint at the title size and white, so the hint size and color are
		// restored here.
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		y=mBoundRect.top+(mBoundRect.height()*0.45f);
		float textWidth=mPaint.measureText(mDownControlHelpStr1);
		// Each down-control hint is drawn twice, inset by two control widths from the left edge
		// and right-aligned the same distance from the right edge.
		float x=mBoundRect.left+(mDownControlWidth*2);
		canvas.drawText(mDownControlHelpStr1,x,y,mPaint);
		x=mBoundRect.right-(mDownControlWidth*2)-textWidth;
		canvas.drawText(mDownControlHelpStr1,x,y,mPaint);

		textWidth=mPaint.measureText(mDownControlHelpStr2);
		y+=line1YVariation;
		x=mBoundRect.left+(mDownControlWidth*2);
		canvas.drawText(mDownControlHelpStr2,x,y,mPaint);
		x=mBoundRect.right-(mDownControlWidth*2)-textWidth;
		canvas.drawText(mDownControlHelpStr2,x,y,mPaint);

		textWidth=mPaint.measureText(mBottomControlHelpStr);
		x=mBoundRect.left+(mBoundRect.width()-textWidth)/2f;
		// The bottom line's baseline sits at the frame bottom passed in by recomputeDimensions.
		y=mFrameBottom;
		canvas.drawText(mBottomControlHelpStr,x,y,mPaint);

	}

	private void drawCenterMsg(Canvas canvas,float y,String text,int textSize,int textColor) {
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
		int textWidth=(int)mPaint.measureText(text);
		// Centers the text in the bounds. Example: bounds from 0 to 400 and text 100 wide give x =
		// 150.
		float x=mBoundRect.left+(mBoundRect.width()-textWidth)/2f;
		canvas.drawText(text,x,y,mPaint);
	}

}
