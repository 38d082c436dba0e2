package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evdenia.common.Dbg;

/*
 *  GamePanel is a view that displays a game screen and handles touch events.
 *  The game logic and drawing are all driven from the game loop thread.
 */
class GamePanel extends SurfaceView implements SurfaceHolder.Callback,
        GameUpdatable, GameRenderable {
    
    private Canvas mWorldCanvas;

    private static final int MAX_WORLD_LINES = 120;
    private static final int MAX_WORLD_LINES_SET = 10;

    private static final int CONTROL_PRESSED_TIMEOUT = 160;

    private static final int TEXT_SHADOW_PAD = 1;

    private class ControlItem {
        Bitmap mBitmap;
        Bitmap mPressedBitmap;
        RectF mBoundRect;
        RectF mPressedRect;
        RectF mDetectRect;
        int   mKeyCode;
        long  mPressedTime;
        int   mPressedCount;
        boolean mDrawPressed;
       
        void drawControl(Canvas canvas) {
            // The backdrop goes over the bitmap when pressed but under it when not, and in that
            // case only in landscape.
            if (mDrawPressed) {
                canvas.drawBitmap(mPressedBitmap, null, mBoundRect, mControlPaint);
                if (mPressedRect != null) {
                    canvas.drawRoundRect(mPressedRect, 8, 8, mControlBkPaintPressed);
                }
            } else {
                if (mGameState.getIsLandscape()) {
                    if (mPressedRect != null) {
                        canvas.drawRoundRect(mPressedRect, 8, 8, mControlBkPaint);
                    }
                }
                canvas.drawBitmap(mBitmap, null, mBoundRect, mControlPaint);
            }
        }
    }

    /** The thread that actually draws the animation */
    private GameThread mThread;

    private Context mContext;
    private GameState mGameState;
    private Bitmap mWorldBitmap;
    private Paint  mWorldPaint;
    private Paint  mFramePaint;
    private Paint  mFrameShadowPaint;
    private Paint  mControlPaint;
    private Paint  mControlBkPaint;
    private Paint  mControlBkPaintPressed;

    private Paint  mLinePaint;

    private ControlItem[] mControlItems = new ControlItem[6];
    private long          mControlPressedTimeout = CONTROL_PRESSED_TIMEOUT;

    private InstructionCover mInstructionCover;

    private Shader mFrameGradient;
    private Path   mFrameClipPath;
    private RectF  mWorldDestRect = new RectF(0,0,0,0);
    private RectF  mRect1 = new RectF(0,0,0,0);
    private RectF  mRect2 = new RectF(0,0,0,0);
    private RectF  mRect3 = new RectF(0,0,0,0);
    private String mCenterMsg;

    private CharSetDraw  mCharSetDraw;
    private CharSetDraw  mCharSetDrawCenter;  //center message font drawing

    private Bitmap mBackgroundBitmap;//ToDo: move this to the GameActivity level
    private int    mBackgroundBitmapId;//ToDo: move
    private int    mBackgroundBitmapIdSelected;

    private String mLeftPanelGalaxyStr;
    private String mLeftPanelScoreStr;
    private String mLeftPanelStarsStr;
    private String mLeftPanelBonusStr;

    //view dimensions, used to recalculate the layout when the view size changes
    private int mViewWidth = GameState.DEFAULT_SCREEN_WIDTH;
    private int mViewHeight = GameState.DEFAULT_SCREEN_HEIGHT;
    private int mLevelTextSize = 20;

    private float[] mTiltData = new float[3];
    private TiltManager mTiltManager;

    //zoom lines data
    private RectF[][] mWorldLines;
    private int[]     mWorldLineCount;

    public GamePanel(Context context) {
        super(context);
        
        super.setId(510);//Fixed ID

        Dbg.logEnter(this, "GamePanel");

        mContext = context;

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        mFramePaint = new Paint();
        mFramePaint.setDither(true);

        mFrameShadowPaint = new Paint();
        mFrameShadowPaint.setDither(true);
        mFrameShadowPaint.setColor(Color.DKGRAY);

        mControlPaint = new Paint();
        mControlPaint.setDither(true);
        mControlPaint.setAlpha(255);

        mControlBkPaint = new Paint();
        mControlBkPaint.setColor(Color.BLUE);
        mControlBkPaint.setAlpha(64);

        // setColor also sets alpha, so the alpha must follow it. The pressed backdrop is twice as
        // opaque as the normal one (128 vs 64).
        mControlBkPaintPressed = new Paint();
        mControlBkPaintPressed.setColor(Color.BLUE);
        mControlBkPaintPressed.setAlpha(128);

        mLeftPanelGalaxyStr = mContext.getString(R.string.leftpanel_galaxy);
        mLeftPanelScoreStr = mContext.getString(R.string.leftpanel_score);
        mLeftPanelStarsStr = mContext.getString(R.string.leftpanel_stars);
        mLeftPanelBonusStr = mContext.getString(R.string.leftpanel_bonus);

        //allocate control items. control size and type will be determined in
        //recomputeViewDimensions() because they depend on the view size which is not yet
        //known at the constructor time.
        for (int i = 0; i < mControlItems.length; i++) {
            mControlItems[i] = new ControlItem();
        }

        // All controls start stamped with the current time, so they draw pressed for the first 160
        // ms.
        setControlCurrentPressedTime();

        // allowed to get focus
        setFocusable(true); 
        setFocusableInTouchMode(true);

        mInstructionCover = new InstructionCover(context);

        // The TiltManager provides the latest device tilt values
        mTiltManager = new TiltManager(context);

        //alloc memory for zoom lines
        mWorldLines = new RectF[MAX_WORLD_LINES_SET][MAX_WORLD_LINES];

        for (int setIndex = 0; setIndex < MAX_WORLD_LINES_SET; setIndex++) {
            for (int lineIndex = 0; lineIndex < MAX_WORLD_LINES; lineIndex++) {
                mWorldLines[setIndex][lineIndex] = new RectF(0,0,0,0);
            }
        }

        mWorldLineCount = new int[MAX_WORLD_LINES_SET];

        mLinePaint = new Paint();
        mLinePaint.setDither(true);
        mLinePaint.setColor(Color.GRAY);
    }

    public void shutdown() {
        mTiltManager.shutdown();
    }

    /**
     * Makes the given GameState the current one, recomputes the layout for it and
     * starts its drop piece if it has not been started yet.
     */ 
    public synchronized void activateGameState(GameState state) {
        Dbg.logEnter(this, "activateGameState");

        mGameState = state;
        recomputeViewDimensions();

        mGameState.initTransientData(mContext);

        if (!mGameState.getDropPiece().getInit()) {
            mGameState.getDropPiece().startDropPiece();
        }

        // Uses the last selected background id. A different id than the cached one forces a
        // reload.
        loadBackgroundBitmap();
    }

    /**
     * Drops the current game state and releases the background bitmap.
     */ 
    public synchronized void clearGameState() {
        Dbg.logEnter(this, "clearGameState");

        mGameState = null;

        clearBackgroundBitmap();
    }

    /* Gets called when the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Dbg.logD(this, "onSizeChanged(): " + w + ", " + h);

        // A zero size is skipped. Bitmap.createBitmap in recomputeViewDimensions throws on a zero
        // width or height.
        if (w != 0 && h != 0) {
            mViewWidth = w;
            mViewHeight = h;

            recomputeViewDimensions();
        }
    }

    /**
     * Handles the case where the view coordinates have changed, and thus where
     * everything must be recomputed: control placement, frame clip path, fonts,
     * the off-screen world bitmap and the zoom lines.
     */
    private synchronized void recomputeViewDimensions() {

        if (mGameState != null) {
            // Must come first: every rect read below comes from the dimensions computed here.
            mGameState.recomputeDimensions(mViewWidth, mViewHeight);

            Block.setupBitmaps(mGameState.getBlockWidth(), mGameState.getBlockHeight());

            //ToDo: parameterize
            int fillColor = Color.GRAY;
            int borderColor = ColorUtil.getDarkerColor(fillColor);

            // Vertical gradient from y 0 to 3/4 of the frame height, e.g. 400 gives 300. CLAMP
            // keeps the border color below that.
            mFrameGradient = new LinearGradient(0, 0, 0, mGameState.getFrameRect().height()*3/4, 
                    fillColor, borderColor, Shader.TileMode.CLAMP);

            bestFitLevelText();

            //setup control items size depending on the play/control mode
            int columnWidth = mGameState.getIsLandscape() ? 10 : 2;
            int index = 0;
            Bitmap bitmap;

            //left control
            bitmap = SpriteUtil.getBitmap("control_left");
            mControlItems[index].mBitmap = bitmap;
            mControlItems[index].mPressedBitmap = bitmap;
            mControlItems[index].mPressedRect = mGameState.getControlLeftRectF();
            mControlItems[index].mBoundRect = ViewUtil.centerFitRect(
                    mControlItems[index].mPressedRect, 
                    bitmap.getWidth(), bitmap.getHeight(), columnWidth, columnWidth);
            mControlItems[index].mDetectRect = mGameState.getControlDetectLeftRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            index++;

            //right control
            bitmap = SpriteUtil.getBitmap("control_right");
            mControlItems[index].mBitmap = bitmap;
            mControlItems[index].mPressedBitmap = bitmap;
            mControlItems[index].mPressedRect = mGameState.getControlRightRectF();
            mControlItems[index].mBoundRect = ViewUtil.centerFitRect(
                    mControlItems[index].mPressedRect, 
                    bitmap.getWidth(), bitmap.getHeight(), columnWidth, columnWidth);
            mControlItems[index].mDetectRect = mGameState.getControlDetectRightRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            index++;

            //up control
            bitmap = SpriteUtil.getBitmap("control_up");
            mControlItems[index].mBitmap = bitmap;
            mControlItems[index].mPressedBitmap = bitmap;
            mControlItems[index].mPressedRect = mGameState.getControlUpRectF();
            mControlItems[index].mBoundRect = ViewUtil.centerFitRect(
                    mControlItems[index].mPressedRect, 
                    bitmap.getWidth(), bitmap.getHeight(), columnWidth, columnWidth);
            mControlItems[index].mDetectRect = mGameState.getControlDetectUpRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_UP;
            index++;

            //down control
            bitmap = SpriteUtil.getBitmap("control_down");
            mControlItems[index].mBitmap = bitmap;
            mControlItems[index].mPressedBitmap = bitmap;
            mControlItems[index].mPressedRect = mGameState.getControlDownRectF();
            mControlItems[index].mBoundRect = ViewUtil.centerFitRect(
                    mControlItems[index].mPressedRect, 
                    bitmap.getWidth(), bitmap.getHeight(), columnWidth, columnWidth);
            mControlItems[index].mDetectRect = mGameState.getControlDetectDownRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            index++;

            //down left control
            mControlItems[index].mBitmap = SpriteUtil.getBitmap("control_down_left");
            mControlItems[index].mPressedBitmap = SpriteUtil.getBitmap("control_down_left_pressed");
            // No pressed rect means no rounded backdrop. These two show their state with a
            // separate pressed bitmap. The four arrows use one bitmap for both states and show
            // pressed only through the backdrop.
            mControlItems[index].mPressedRect = null;
            mControlItems[index].mBoundRect = mGameState.getControlDownLeftRectF();
            mControlItems[index].mDetectRect = mGameState.getControlDetectDownLeftRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            index++;

            //down right control
            mControlItems[index].mBitmap = SpriteUtil.getBitmap("control_down_right");
            mControlItems[index].mPressedBitmap = SpriteUtil.getBitmap("control_down_right_pressed");
            mControlItems[index].mPressedRect = null;
            mControlItems[index].mBoundRect = mGameState.getControlDownRightRectF();
            mControlItems[index].mDetectRect = mGameState.getControlDetectDownRightRect();
            mControlItems[index].mKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;

            //frame drawing path for clip region
            mRect2.set(mGameState.getFrameRectF());
            mRect3.set(mGameState.getFrameInnerRectF());
            mFrameClipPath = new Path();
            mFrameClipPath.addRoundRect(mRect2, 6, 6, Path.Direction.CW); 
            // Opposite directions under the path's default winding fill make the inner rect a
            // hole, so the clip is only the ring between the outer and inner frame.
            mFrameClipPath.addRoundRect(mRect3, 6, 6, Path.Direction.CCW);

            // The set includes the panel labels and the paused text, so their characters are part
            // of it.
            String charsetStr = "0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                mContext.getString(R.string.leftpanel_galaxy) +
                mContext.getString(R.string.leftpanel_score) +
                mContext.getString(R.string.leftpanel_stars) +
                mContext.getString(R.string.leftpanel_bonus) +
                mContext.getString(R.string.game_paused)
                    ;
            mCharSetDraw = new CharSetDraw(mLevelTextSize,
                                         Color.argb(255, 255, 60, 10),  //text color
                                         Color.argb(255, 20, 20, 20));  //shadow color
            mCharSetDraw.addCharSet(charsetStr, TEXT_SHADOW_PAD);
            mCharSetDraw.updateDimension();

            mCharSetDrawCenter = new CharSetDraw(mLevelTextSize,
                                                Color.argb(255, 102, 152, 255),  //text color
                                                Color.argb(255, 20, 20, 20));
            mCharSetDrawCenter.addCharSet(charsetStr, TEXT_SHADOW_PAD);
            mCharSetDrawCenter.updateDimension();

            mWorldBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            mWorldCanvas = new Canvas();
            mWorldCanvas.setBitmap(mWorldBitmap);
            mWorldPaint = new Paint();
            mWorldPaint.setDither(true); 

            generateZoomLineSets();

            //Need to make this initing more encapsulated
            RectF bound = new RectF(mGameState.getDisplayRectF());
            bound.bottom = mGameState.getScreenRectF().bottom;

            mInstructionCover.recomputeDimensions(bound, mGameState.getControlDownLeftRectF().width(),
                    mGameState.getFrameRectF().bottom);
        }
    }

    private void bestFitLevelText() {

        RectF bound = mGameState.getPlatformIncomingRectF();

        String maxValText = "999999999";

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Shrinks from 60 until nine 9s fit the incoming platform width. The post-decrement leaves
        // the size one below the first size that fit. This must run before the CharSetDraw objects
        // below, which take mLevelTextSize.
        mLevelTextSize = 60;
        float w = 0;
        do {
            paint.setTextSize(mLevelTextSize);
            w = paint.measureText(maxValText);

            mLevelTextSize--;
        } while (w > bound.width());

    }

    public GameState getGameState() {
        return mGameState;
    }

    /**
     * Sets the message drawn at the center of the board; null hides it.
     */ 
    private void setCenterMsg(String msg) {
        mCenterMsg = msg;
    }

    /**
     * Pauses the game by calling GameState.setPauseGame.
     */ 
    public void pauseGame(boolean msgPause) {
        Dbg.logEnter(this, "pauseGame");
        if (mGameState != null) {
            mGameState.setPauseGame(true);
        }

        if (msgPause) {//shows "PAUSED" message
            setCenterMsg(mContext.getString(R.string.game_paused));
        }
    }

    /**
     * Unpauses the game by calling GameState.setPauseGame.
     */ 
    public void resumeGame() {
        Dbg.logEnter(this, "resumeGame");
        if (mGameState != null) {
            mGameState.setPauseGame(false);
        }
        setCenterMsg(null);
        mInstructionCover.setVisible(false);
    }

    /**
     * Determines whether the game is paused.
     */ 
    public boolean isGamePaused() {
        boolean result = false;
        if (mGameState != null) {
           result = mGameState.getPauseGame();
        }
        return result;
    }

    /* Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        Dbg.logEnter(this, "surfaceChanged");
        //don't resize here
    }

    /**
     * Callback invoked when the Surface has been created and is ready to be used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Dbg.logEnter(this, "surfaceCreated");
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        Dbg.logD(this, "Creating game loop thread.");
        // A Java Thread cannot be restarted, so each new surface gets a new loop thread.
        mThread = new GameThread(getHolder(), this, this);
        mThread.setRunning(true);
        mThread.start();
    }

    /**
     * Callback invoked when the Surface has been destroyed and must no longer be
     * touched. WARNING: after this method returns, the Surface/Canvas must never
     * be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Dbg.logEnter(this, "surfaceDestroyed");
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return
        if (mThread != null) {
            Dbg.logD(this, "Stopping game loop thread.");
            boolean retry = true;
            mThread.setRunning(false);
            // Only slow runs are reported. A zero reading is skipped.
            if (mThread.getFPS() > 0 && mThread.getFPS() < 60) {
                Analytics.trackEvent("Performance", "FPS", "", mThread.getFPS());
            }
            if (mThread.getUPS() > 0 && mThread.getUPS() < 35) {
                Analytics.trackEvent("Performance", "UPS", "", mThread.getUPS());
            }
            // The interrupt is logged and the join retried. Returning before the thread ends could
            // let it draw on a destroyed surface.
            while (retry) {
                try {
                    mThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    Dbg.logE(this, "Error while waiting for game loop thread to stop.", e);
                }
            }
            Dbg.logD(this, "Stopped game loop thread.");
            mThread = null;
        }
    }

    /**
     * Key-down event handler; unpauses the game and delegates the key to the
     * GameState object.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (mGameState != null) {
            //if paused, unpause
            if (isGamePaused()) {
                resumeGame();
            }

            // Keys the game state does not use go to the default handler.
            if (mGameState.onKeyDown(keyCode, true)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Standard override to get touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mThread != null) {
            // Touch handling is serialized with any code locking the same holder. Touches arriving
            // while no loop thread exists are ignored.
            synchronized (mThread.getSurfaceHolder()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mGameState != null) {

                        //if paused, unpause
                        if (isGamePaused()) {
                            resumeGame();
                        }

                        if (mGameState.onTouchEvent(event.getX(), event.getY())) {
                            //ToDo: review
                        }
                        else {
                            detectButtonPressed((int)event.getX(), (int)event.getY());
                        }
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
            }
        }

        // Always consumed, so this view keeps getting the rest of the gesture, though only
        // ACTION_DOWN acts.
        return true;
    }

    /**
     * If we detect a button pressed, we trigger a onKeyDown of that control. If we 
     * don't detect a button pressed and the incoming platform area is touched, the
     * game is paused.
     */ 
    private boolean detectButtonPressed(int x, int y) {

        if (mGameState != null) {
            // The first control whose detect rect holds the point wins, so array order decides
            // overlaps. Three entries send KEYCODE_DPAD_DOWN.
            for (int i = 0; i < mControlItems.length; i++) {
                if (mControlItems[i].mDetectRect.contains(x,y)) {
                    mControlItems[i].mPressedTime = SystemClock.uptimeMillis();
                    // Adding 2 per press drives the blink in updateControls. A first press gives 2
                    // and draws pressed until the timeout. A second press within the timeout gives
                    // 4: the next updates draw pressed (4), unpressed (3), then pressed (2) until
                    // the timeout, each step restarting the timer.
                    mControlItems[i].mPressedCount += 2;

                    return mGameState.onKeyDown(mControlItems[i].mKeyCode, false);
                }
            }

            //touching the incoming platform area acts as the pause button
            if (mGameState.getPlatformIncomingRectF().contains(x,y)) {
                if (!isGamePaused()) {
                    pauseGame(true);
                }
            }
        }
        return false;
    }

    /** 
     * Update loop: refreshes the controls, advances the world and applies
     * tilt input while the game is not paused.
     */
    @Override
    public synchronized void updateModel() {
        if(mGameState != null) {

            updateControls();

            if (!mGameState.getPauseGame()) {

                mGameState.updateWorld();

                int tiltThreshold = 20;
                // Zeroed first, so entries the manager leaves untouched count as level. Negative
                // values win when the axes disagree, and at most one key is sent per update.
                mTiltData[0] = 0;
                mTiltData[1] = 0;
                mTiltData[2] = 0;
                mTiltManager.getTilt(mTiltData);
                // Beyond 20 on the first or third axis in either direction.
                if (mTiltData[0] < -tiltThreshold || mTiltData[2] < -tiltThreshold) {
                    mGameState.onKeyDown(KeyEvent.KEYCODE_4, false);
                }
                else if (mTiltData[0] > tiltThreshold || mTiltData[2] > tiltThreshold) {
                    mGameState.onKeyDown(KeyEvent.KEYCODE_6, false);
                }
            }
        }
    }

    /**
     * Draws the current state of the game canvas.
     */
    @Override
    public synchronized void renderDisplay(Canvas canvas, float percentBetweenTicks) {

        //the level-out and level-in states are zoom transitions
        if(mWorldBitmap != null && mGameState != null && (mGameState.getState() == GameState.STATE_LEVEL_OUT
                    || mGameState.getState() == GameState.STATE_LEVEL_IN)) {

            float percent = 0;
            if (mGameState.getState() == GameState.STATE_LEVEL_OUT) {
                // Both transitions scale the world over 30 steps. In level out a step of 12 gives
                // 0.6, so on 320x480 the world is drawn 192x288 at (64,96).
                percent = (float) (GameState.MAX_LEVEL_OUT_STEP - mGameState.getLevelOutStep()) / GameState.MAX_LEVEL_OUT_STEP;
            }
            if (mGameState.getState() == GameState.STATE_LEVEL_IN) {
                percent = mGameState.getLevelInStep() / (float) GameState.MAX_LEVEL_IN_STEP;
            }

            canvas.drawColor(Const.BKGD_COLOR);

            // A random prebuilt line set each frame makes the lines flicker without creating
            // anything while drawing.
            int windIndex = GameState.sRandom.nextInt(MAX_WORLD_LINES_SET);
            drawZoomLines(canvas, windIndex);

            if (percent > 0) {
                // The world is drawn at full size into the off-screen bitmap, then scaled into the
                // centered rect. At 0 only the lines are shown.
                renderWorld(mWorldCanvas, percentBetweenTicks);

                int width = (int)(mViewWidth * percent);
                int height = (int)(mViewHeight * percent);
                int left = (mViewWidth - width) / 2;
                int top =  (mViewHeight - height) / 2;

                mWorldDestRect.set(left, top, left + width, top + height);

                canvas.drawBitmap(mWorldBitmap, null, mWorldDestRect, mWorldPaint);
            }
        }
        else {
            renderWorld(canvas, percentBetweenTicks);
        }
    }

    private void renderWorld(Canvas canvas, float percentBetweenTicks) {
        if (mGameState == null) {
            canvas.drawColor(Const.BKGD_COLOR);
            return;
        }

        drawBackground(canvas);

        mGameState.renderDisplay(canvas);

        drawFrame(canvas);

        mGameState.renderDisplayOverFrame(canvas);

        drawLevelScore(canvas);
        drawBoardDlg(canvas);
        mGameState.renderDisplayOverDialog(canvas);
        mInstructionCover.drawInstructionCover(canvas);
        drawControls(canvas);

        drawCenterMsg(canvas);
        
    }

    private void drawBackground(Canvas canvas) {

        Bitmap bkgd = null;

        bkgd = getBackgroundBitmap();

        if (bkgd != null) {
            canvas.drawBitmap(bkgd, 0, 0, null);
        }
        else {
            canvas.drawColor(Const.BKGD_COLOR);
        }
    }

    private void drawFrame(Canvas canvas) {

        mFramePaint.setShader(mFrameGradient);

        // A 4 pixel strip right under the incoming platform. The gradient over it is 1 pixel
        // shorter, so its last row stays shadow.
        mRect1.set(mGameState.getPlatformIncomingRectF());
        mRect1.top = mRect1.bottom;
        mRect1.bottom += 4;

        canvas.drawRect(mRect1, mFrameShadowPaint);

        mRect1.bottom -= 1;
        canvas.drawRect(mRect1, mFramePaint);

        // The top 8 pixels of the frame are left out of the clip, so the ring is drawn only below
        // that strip.
        mRect1.set(mGameState.getFrameRectF());
        mRect1.top += GameState.FRAME_UPPER_HEIGHT;

        canvas.save();
        canvas.clipRect(mRect1);
        canvas.clipPath(mFrameClipPath);

        // Shadow rect shrunk by 1 at left and top. Shifting it back by -1 gives the frame's left
        // and top but leaves its right and bottom 1 pixel short, so a 1 pixel shadow shows along
        // those edges.
        mRect2.set(mGameState.getFrameRectF());
        mRect2.left += 1;
        mRect2.top += 1;
        canvas.drawRoundRect(mRect2, 6, 6, mFrameShadowPaint);

        mRect2.offset(-1, -1);

        canvas.drawRoundRect(mRect2, 6, 6, mFramePaint);

        canvas.restore();
    }

    private void updateControls() {

        //When the instruction cover is displayed, keep the controls blinking as pressed
        //with a longer timeout.
        if (mInstructionCover.getVisible()) {
            // While the cover is shown, all controls are restamped every 20 updates and held
            // pressed for 300 ms, so they flash together as a hint.
            if (mThread.getUpdateCount() % 20 == 0) {
                setControlCurrentPressedTime();
            }
            mControlPressedTimeout = 300L;
        }
        else {
            mControlPressedTimeout = CONTROL_PRESSED_TIMEOUT;
        }

        //make sure to show instruction at least once in portrait
        if (mGameState.getGameSetting().getInstructionShownCount() < 1) {
            if (!mGameState.getIsLandscape()) {
                mInstructionCover.setVisible(true);
                pauseGame(false);
                mGameState.getGameSetting().incInstructionShownCount();
                IOManager.saveGameSetting(mContext, mGameState.getGameSetting());
            }
        }

        long currentTime = SystemClock.uptimeMillis();

        //update pressed/unpressed control bitmaps
        for (int i = 0; i < mControlItems.length; i++) {
            // Runs every update, paused or not, so the pressed look expires on its own. Once the
            // timeout passes, the count drops to 0 and the next press starts again at 2.
            if (currentTime - mControlItems[i].mPressedTime < mControlPressedTimeout) {
                mControlItems[i].mDrawPressed = true;
                if (mControlItems[i].mPressedCount > 2) {//repeated presses alternate between pressed and unpressed
                    mControlItems[i].mDrawPressed = mControlItems[i].mPressedCount % 2 == 0; // even: draw pressed, odd: draw unpressed
                    mControlItems[i].mPressedCount--;
                    mControlItems[i].mPressedTime = currentTime;
                }
            }
            else {
                mControlItems[i].mDrawPressed = false;
                mControlItems[i].mPressedCount = 0;
            }
        }
    }

    private void drawControls(Canvas canvas) {
        for (int i = 0; i < mControlItems.length; i++) {
            mControlItems[i].drawControl(canvas);
        }
    }

    private void drawLevelScore(Canvas canvas) {
        //ToDo: clean up and parameterize
        if (!mInstructionCover.getVisible()) {//suppress level score display when instruction is visible
            RectF bound = mGameState.getPlatformIncomingRectF();
            RectF frame = mGameState.getFrameRectF();
            float text_height = mCharSetDraw.getCharHeight();
            mRect1.set(bound.left, bound.bottom, bound.right, frame.bottom);

            // Starts 1.5 lines into the area under the platform. Each label is followed by its
            // value, with one blank line between groups. With 20 pixel text the lines fall at +30,
            // +50, +90, +110, +150, +170.
            float y = mRect1.top + (int)(text_height*1.5);

            mCharSetDraw.drawStrCenter(mLeftPanelGalaxyStr, canvas, mRect1.left, mRect1.width(), y, 0);
            y += text_height;

            mCharSetDraw.drawIntCenter(mGameState.getLevel(), canvas, mRect1.left, mRect1.width(), y, 0);
            y += text_height*2;

            mCharSetDraw.drawStrCenter(mLeftPanelScoreStr, canvas, mRect1.left, mRect1.width(), y, 0);
            y += text_height;

            mCharSetDraw.drawIntCenter(mGameState.getScoreDisplay(), canvas, mRect1.left, mRect1.width(), y, 0);
            y += text_height*2;

            mCharSetDraw.drawStrCenter(mLeftPanelStarsStr, canvas, mRect1.left, mRect1.width(), y, 0);
            y += text_height;

            mCharSetDraw.drawIntCenter(mGameState.getStars(), canvas, mRect1.left, mRect1.width(), y, 0);
        }
    }

    /**
     * Draws a blinking message in the middle of the board. 
     */
    private void drawCenterMsg(Canvas canvas) {
        if (mCenterMsg != null) {
            //blink: hidden for one of every four 40-update periods
            if ((mThread.getUpdateCount() / 40) % 4 == 0) return;

            RectF rect = mGameState.getBoardRectF();

            float text_height = mCharSetDrawCenter.getCharHeight();

            // Vertically centers one text line in the board.
            float y = (rect.top + (rect.height() - text_height) / 2);

            mCharSetDrawCenter.drawStrCenter(mCenterMsg, canvas, rect.left, rect.width(), y, 0);
        }
    }

    /**
     * Draws the board dialog centered in the display area. 
     */
    private void drawBoardDlg(Canvas canvas) {
        BoardDlg dlg = mGameState.getBoardDlg();

        RectF rect = mGameState.getDisplayRectF();

        int left = (int)(rect.left + (rect.width() - dlg.getDlgWidth()) / 2.0F);
        int top = (int)(rect.top + (rect.height() - dlg.getDlgHeight()) / 2.0F);

        dlg.drawBoardDlg(canvas, left, top);
    }

    private Bitmap getBackgroundBitmap() {

        Bitmap bitmap = null;

        // A setting of 0 disables the background. An out-of-range index falls back to image 1.
        if (mGameState.getGameSetting().getBackgroundDisplay() == GameSetting.BG_NONE) {
            bitmap = null;
        }
        else {

            int imageIndex = mGameState.getBackgroundBitmapIndex();

            if (imageIndex < 0 || imageIndex >= BgImages.getImageCount()) {
                imageIndex = 1;
            }

            mBackgroundBitmapIdSelected = BgImages.getImageResourceId(imageIndex);

            bitmap = loadBackgroundBitmap();
        }

        return bitmap;
    }

    /**
     * Returns the cached background bitmap, loading the newly selected image if it differs.
     */ 
    private Bitmap loadBackgroundBitmap() {
        Bitmap bitmap = null;

        // Called every frame, so the bitmap is loaded only when the selected id changes.
        if (mBackgroundBitmapIdSelected == mBackgroundBitmapId) {
            bitmap = mBackgroundBitmap;
        }
        else {
            clearBackgroundBitmap();

            mBackgroundBitmapId = mBackgroundBitmapIdSelected; 
            // An id of 0 means no image. drawBackground then fills a flat color.
            if (mBackgroundBitmapId != 0) {
                mBackgroundBitmap = BgImages.loadBitmap(mBackgroundBitmapId, 
                        getResources(), mGameState.getBkImageRectF(), mGameState.getIsLandscape());
            }
            bitmap = mBackgroundBitmap;
        }
        return bitmap;
    }

    private void clearBackgroundBitmap() {
        if (mBackgroundBitmap != null) {
            // Recycled before dropping the reference. Resetting the id to 0 makes the next nonzero
            // selection reload.
            mBackgroundBitmap.recycle();
        }
        mBackgroundBitmap = null;
        mBackgroundBitmapId = 0;
    }

    public void testLoadImages() {
        BgImages.loadAllBitmaps(getResources(), mGameState.getScreenRectF());
    }

    /*
     * Generate all line sets for zoom effects.
     */
    private void generateZoomLineSets() {
        for (int i =0; i < MAX_WORLD_LINES_SET; i++) {
            generateZoomLines(i);
        }
    }

    /*
     * Generate a set of lines for zoom effects. Each line starts at a random point of the
     * screen and runs toward the screen center for a random share of the distance.
     */
    private void generateZoomLines(int windIndex) {
        // Each line is stored in a RectF as start (left, top) and end (right, bottom), so these
        // are not real rectangles. The center uses integer division before widening, e.g. a 321
        // wide view gives cx = 160.
        double cx = mViewWidth/2;
        double cy = mViewHeight/2;

        // Between 50 and 119 lines per set, so a set always fits the MAX_WORLD_LINES slots
        // allocated in the constructor.
        mWorldLineCount[windIndex] = GameState.sRandom.nextInt(70)+50;

        for (int i = 0; i < mWorldLineCount[windIndex]; i++) {
            double x = GameState.sRandom.nextFloat()*mViewWidth;
            double y = GameState.sRandom.nextFloat()*mViewHeight;

            /* Calculate distance from (cx,cy) to (x,y) */
            double distance = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));

            double moveDistance = GameState.sRandom.nextDouble();
            // Cubing a uniform value in [0,1) favors short strokes: a draw of 0.5 gives only 12.5%
            // of the distance to the center.
            moveDistance = moveDistance*moveDistance*moveDistance*distance;

            double xc = 0;
            double yc = 0;
            if (x == cx) {
                xc = x;
                yc = y - moveDistance;
            } else {
                /* Slope of the line. */
                double slope = (y - cy) / (x - cx);

                /* Angle with positive X-axis. */
                double alpha = Math.atan(slope);
                if (((y - cy < 0) && (x - cx < 0)) ||
                        ((y - cy > 0) && (x - cx < 0))) {
                    /* atan only covers the right half; flip for points left of center. */
                    alpha += Math.PI;
                }

                /* Compute offset vector. */
                double xAug = moveDistance * Math.cos(alpha);
                double yAug = moveDistance * Math.sin(alpha);
                /* Compute end point. */
                xc = x - xAug;
                yc = y - yAug;
            }
            mWorldLines[windIndex][i].set((float)x, (float)y, (float)xc, (float)yc);
        }
    }

    /*
     * Draw a set of lines for zoom effects.
     */
    private void drawZoomLines(Canvas c, int windIndex) {
        for (int i = 0; i < mWorldLineCount[windIndex]; i++) {
            RectF r = mWorldLines[windIndex][i];
            c.drawLine(r.left, r.top, r.right, r.bottom, mLinePaint);
        }
    }

    private void setControlCurrentPressedTime() {
        for (int i = 0; i < mControlItems.length; i++) {
            mControlItems[i].mPressedTime = SystemClock.uptimeMillis();
        }
    }
}
