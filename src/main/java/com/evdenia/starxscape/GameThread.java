/*
 * Runs the game loop on its own thread, advancing the model through GameUpdatable.updateModel in
 * fixed 40 ms ticks and redrawing through GameRenderable at most once per 20 ms. Each pass runs at
 * most two catch-up updates, renders with an interpolation fraction, then sleeps until the next
 * tick or render is due, whichever comes first. setRunning(true) must be called before start(),
 * because the loop exits as soon as mRunning is false. Every 400 updates the measured update and
 * frame rates are logged, and the highest values seen are kept for getUPS and getFPS.
 */
package com.evdenia.starxscape;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evdenia.common.Dbg;

public class GameThread extends Thread {

	private static final int RENDER_SKIP_MSEC = 20;
	private static final int UPDATE_SKIP_MSEC = 40;
	private static final int MAX_FRAMESKIP = 2;//Maximum number of frames to be skipped

	public static final int TICKS_PER_SECOND = 25;
	public static final int MAX_FPS = 50;

	/**
	 * Volatile so that setRunning(false) from another thread is seen by the loop, which stops
	 * after its current pass.
	 */
	private volatile boolean mRunning = false;
	private SurfaceHolder mSurfaceHolder;
	private GameUpdatable mGameWorld;
	private GameRenderable mGameRenderer;

	private int mUpdateCount;
	private int mUpdateCountCurr;
	private int mRenderCountCurr;
	private long mTime0;
	/**
	 * Peak rates from the periodic samples; they only ever rise.
	 */
	private int mUPS;
	private int mFPS;

	public GameThread(SurfaceHolder surfaceHolder, GameUpdatable gameWorld, GameRenderable gameRenderer) {
		mSurfaceHolder=surfaceHolder;
	mGameWorld=gameWorld;
		mGameRenderer=gameRenderer;
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	public void setRunning(boolean run) {
		mRunning=run;
	}

	@Override
	public void run() {
		long timeOfNextGameTick=SystemClock.uptimeMillis();
			long timeOfNextRendering=SystemClock.uptimeMillis();
			mTime0=SystemClock.uptimeMillis();
		mUpdateCount=0;
		mUpdateCountCurr=0;
		mRenderCountCurr=0;
		try {
			while (mRunning) {
				int loops=0;
					long currTime;
				// When the loop is more than two ticks behind, only two updates run before
				// rendering, and timeOfNextGameTick stays in the past so later passes keep
				// catching up.
				while (SystemClock.uptimeMillis()>timeOfNextGameTick && loops<MAX_FRAMESKIP) {
						mGameWorld.updateModel();
						timeOfNextGameTick+=UPDATE_SKIP_MSEC;
						loops++;
					mUpdateCount++;
					mUpdateCountCurr++;
				}
					currTime=SystemClock.uptimeMillis();
					if (currTime>timeOfNextRendering) {
						// Fraction of a tick elapsed since the last update. Example: the next tick
						// is due at 1040 and the time is now 1030, so (1030-1040+40)/40 = 0.75. It
						// exceeds 1 when updates are lagging.
						float interpolation=(float)(currTime-timeOfNextGameTick+UPDATE_SKIP_MSEC)/(float)UPDATE_SKIP_MSEC;
						doRendering(interpolation);
						mRenderCountCurr++;
						timeOfNextRendering=currTime+RENDER_SKIP_MSEC;
					}
					long time2sleep;
			// Sleeps until the earlier of the next tick and the next render; a negative wait means
			// one is already overdue, so the loop continues at once.
			if (timeOfNextGameTick>timeOfNextRendering) {
						time2sleep=timeOfNextRendering-SystemClock.uptimeMillis();
					}
					else {
						time2sleep=timeOfNextGameTick-SystemClock.uptimeMillis();
					}
					if (time2sleep>0) {
						Thread.sleep(time2sleep);
					}
					if (mUpdateCountCurr>=400) {
						// The +1 keeps the divisor above zero. Example: 400 updates over 16000 ms
						// gives 400*1000/16001 = 24 updates per second.
						int ups=(int)(mUpdateCountCurr*1000/(currTime-mTime0+1));
						int fps=(int)(mRenderCountCurr*1000/(currTime-mTime0+1));
						Dbg.logD(this," Updates/Sec="+ups+"  FPS="+fps);
						mTime0=currTime;
						mUpdateCountCurr=0;
						mRenderCountCurr=0;
						if (mUPS<ups) {
							mUPS=ups;
						}
						if (mFPS<fps) {
							mFPS=fps;
						}
					}
			}
		} catch (Throwable t) {
			Log.e("GameThread","@@@ Game loop exits abnormally.",t);
		}
	}

	/**
	 * Trigger rendering
	 */
	private void doRendering(float frameInterpolation) {
		Canvas c=null;
		try {
			// The renderer draws while the thread holds the holder's monitor, and the canvas is
			// posted back in finally only if locking returned one.
			c=mSurfaceHolder.lockCanvas(null);
			synchronized (mSurfaceHolder) {
				mGameRenderer.renderDisplay(c,frameInterpolation);
			}
		}
		finally {
			if (c!=null) {
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public int getUpdateCount() {
		return mUpdateCount;
	}

	public int getUPS() {
		return mUPS;
	}

	public int getFPS() {
		return mFPS;
	}

}
