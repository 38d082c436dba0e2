/*
 * Runs a fixed-step game loop: updateModel at 25 ticks per second, and rendering at most once per
 * 20 ms with the fraction of the current tick passed to the renderer. setRunning(true) must come
 * before start, because the loop ends once the flag is false. Every 400 updates it logs the
 * measured rates and keeps the highest seen in mUPS and mFPS. Any Throwable ends the thread with
 * an error log.
 */
package com.evdenia.common;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evdenia.starxscape.GameRenderable;

/**
 * Game loop with a fixed update rate and a capped rendering rate.
 */
public class GameThread extends Thread
{
	public static final int MAX_FPS = 50;
	/**
	 * At most 2 updates run per pass, so after a stall the model catches up over several passes
	 * and rendering still gets a turn.
	 */
	private static final int MAX_FRAMESKIP = 2;
	public static final int TICKS_PER_SECOND = 25;
	/**
	 * 20 ms between renders and 40 ms between updates.
	 */
	private static final int RENDER_SKIP_MSEC = 1000 / MAX_FPS;
	private static final int UPDATE_SKIP_MSEC = 1000 / TICKS_PER_SECOND;

	private SurfaceHolder mSurfaceHolder;
	// Flag to hold game state 
	private volatile boolean mRunning = false;
	private GameUpdatable mGameWorld;
	private GameRenderable mGameRenderer;
	/**
	 * Counts updates since run began; the two Curr counters cover only the current 400-update
	 * window.
	 */
	private int mUpdateCount;
	private int mUpdateCountCurr;
	private int mRenderCountCurr;
	private long mTime0;
	private int mUPS;
	private int mFPS;

	public GameThread(
		SurfaceHolder surfaceHolder, 
		GameUpdatable gameWorld,
		GameRenderable gameRenderer)
	{
		super();
		mSurfaceHolder = surfaceHolder;
		mGameWorld = gameWorld;
		mGameRenderer = gameRenderer;
	}

	public SurfaceHolder getSurfaceHolder()
	{
		return mSurfaceHolder;
	}

	public void setRunning(boolean run)
	{
		this.mRunning = run;
	}

	@Override
	public void run()
	{
		// Both deadlines start at now, so the first pass updates and renders as soon as time moves
		// on.
		long timeOfNextGameTick = SystemClock.uptimeMillis();
		long timeOfNextRendering = SystemClock.uptimeMillis();
		mTime0 = SystemClock.uptimeMillis();
		mUpdateCount = 0;
		mUpdateCountCurr = 0;
		mRenderCountCurr = 0;

		try
		{
			while(mRunning)
			{
				int loops = 0;
				while(SystemClock.uptimeMillis() > timeOfNextGameTick
					&& loops < MAX_FRAMESKIP)
				{
					mGameWorld.updateModel();
					mUpdateCount++;
					mUpdateCountCurr++;
					loops++;
					timeOfNextGameTick += UPDATE_SKIP_MSEC;
				}
				long tickCur = SystemClock.uptimeMillis();
				if( tickCur > timeOfNextRendering)
				{
					// The fraction is (40 + now - next tick) / 40, e.g. next tick due at 1040 and
					// now 1010 gives 0.25 of the way past the last tick.
					this.doRendering(((float)(UPDATE_SKIP_MSEC 
						+ tickCur - timeOfNextGameTick)) / UPDATE_SKIP_MSEC);
					mRenderCountCurr++;
					// The next render is timed from the actual render time, so late renders do not
					// pile up.
					timeOfNextRendering = tickCur + RENDER_SKIP_MSEC; 
				}

				// Sleeps until whichever deadline comes first.
				long tickEnd = (timeOfNextGameTick > timeOfNextRendering) ?
					(timeOfNextRendering - SystemClock.uptimeMillis()) :
					(timeOfNextGameTick - SystemClock.uptimeMillis());
				if (tickEnd > 0)
				{
					Thread.sleep(tickEnd);
				}
				// Once 400 updates have run since the last window. The +1 below avoids dividing
				// by zero.
				if (mUpdateCountCurr >= 400)
				{
					// E.g. 400 updates over 16000 ms gives 1000*400/16001 = 24.
					int ups = (int) (1000 * mUpdateCountCurr 
							/ (tickCur - mTime0 + 1));
					int fps  = (int) (1000 * mRenderCountCurr
							/ (tickCur - mTime0 + 1));
					Dbg.logD(this, " Updates/Sec=" + ups
							+ "  FPS=" + fps);
					mTime0 = tickCur;
					mUpdateCountCurr = 0;
					mRenderCountCurr = 0;
					if(mUPS < ups) mUPS = ups;
					if(mFPS < fps) mFPS = fps;
				}			
			}
		}
		catch(Throwable e)
		{
			Log.e("GameThread", "@@@ Game loop exits abnormally.", e);
		}
	}

	private void doRendering(float interpolationBetweenTicks) {
		Canvas c = null;
		try
		{
			c = mSurfaceHolder.lockCanvas(null);
			// Rendering holds the holder's lock, so other code synchronizing on it waits for the
			// frame.
			synchronized(mSurfaceHolder) {
				mGameRenderer.renderDisplay(c, interpolationBetweenTicks);
			}
		} finally {
			// The canvas is posted only if lockCanvas returned one.
			if (c != null)
			{
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public int getUpdateCount()
	{
		return mUpdateCount;
	}

	public int getUPS()
	{
		return mUPS;
	}

	public int getFPS()
	{
		return mFPS;
	}

}
