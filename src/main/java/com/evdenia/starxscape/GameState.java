/*
 * Holds the whole game model: the state machine that moves through levels and game over, score and
 * stars, the child entities (board, incoming piece, drop piece, platform, sky, dialog) and the
 * pixel layout derived from the screen size. An instance comes from createGameState or is rebuilt
 * with fromJson. It then needs setGameSetting, initTransientData, recomputeDimensions and
 * setGameStateUpdatable before the frame loop starts. Each frame calls updateWorld once, which
 * advances the state and the entities, and then the three render methods. Key and touch input is
 * routed through onKeyDown and onTouchEvent, which act only in the states that accept them.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.evdenia.common.Dbg;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, yet every layout rectangle, the level profile, the sound tracker and
 * the callbacks are transient. Persistence goes through toJson and fromJson, and the transient
 * parts are rebuilt by initTransientData and recomputeDimensions.
 */
class GameState implements Serializable {

    // Game states
    public static final int STATE_GAME_START = 0;
    /**
     * Flow driven by updateWorldInternal and the input handlers: GAME_START to PLAYING in one
     * frame, PLAYING to LEVEL_END through completeLevel, LEVEL_END to LEVEL_OUT on a key or touch,
     * LEVEL_OUT to LEVEL_IN after the out animation, LEVEL_IN back to PLAYING. PLAYING or
     * LEVEL_END go to GAME_OVER1, then GAME_OVER2, then GAME_END.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_LEVEL_END = 2;
    public static final int STATE_LEVEL_OUT = 3;
    public static final int STATE_LEVEL_IN = 4;
    public static final int STATE_GAME_OVER1 = 5;
    public static final int STATE_GAME_OVER2 = 6;
    public static final int STATE_GAME_END = 7;

    // display settings
    public static final int DEFAULT_SCREEN_WIDTH = 320;     // default screen metrics
    public static final int DEFAULT_SCREEN_HEIGHT = 480;

    /**
     * Pixel cap on control size: it limits the control row height in portrait and both control
     * sides in landscape.
     */
    public static final int MAX_CONTROL_SIZE = 150;         // max control size
    public static final float OUTER_EXTRA_RATIO = 0.4f;
    /**
     * In landscape a control starts at four block heights, before the MAX_CONTROL_SIZE cap and the
     * fit-to-width shrink apply.
     */
    public static final float CONTROL_BLOCK_RATIO = 4.0f;  // size of control buttons
    /**
     * Landscape spacing between controls and from the bottom screen edge; the portrait layout uses
     * CONTROL_PGAP instead.
     */
    public static final int CONTROL_LGAP = 10;       // gap between two long sides of controls
    public static final int CONTROL_PGAP = 4;        // gap between two sides of controls
    /**
     * Starting width of the portrait side bars; leftover screen width can widen them up to
     * BORDER_CONTROL_MAX_WIDTH.
     */
    public static final int BORDER_CONTROL_WIDTH = 9;          // width of the left and right
    // control bars in portrait mode
    public static final int BORDER_CONTROL_MAX_WIDTH = 12;     // max screen width allocated
    // for left and right control bars
    public static final int TOUCH_CONTROL_HEIGHT = 32; // touch control dimension
    /**
     * Fractional row count: portrait reserves 1.5 block heights below the board for the control
     * row when it sizes a block.
     */
    public static final float CONTROL_ROWS = 1.5f;     // number of control rows
    /**
     * LEFT_BORDER_PAD is also used as the top offset of the platform and frame in both layouts.
     */
    public static final int LEFT_BORDER_PAD = 2;
    public static final int RIGHT_BORDER_PAD = 0;
    public static final int TOP_BORDER_PAD = 2;
    public static final int BOTTOM_BORDER_PAD = 2;

    /**
     * Both step limits count updateWorld calls, because each frame advances an animation by one
     * step.
     */
    public static final int MAX_LEVEL_OUT_STEP = 30;
    public static final int MAX_LEVEL_IN_STEP = 30;


    // board layout settings
    public static final double BLOCK_ASPECT_RATIO = 1.0;    // width/height of a block
    /**
     * PLATFORM_COLUMNS, INCOMING_COLUMNS and BOARD_COLUMNS add up to the 11 block columns that set
     * the block size.
     */
    public static final int PLATFORM_COLUMNS = 3;           // width of the guardian area,
    // the two pieces area (2 columns)
    // and space for guardian tantrum
    public static final int INCOMING_COLUMNS = 1;           // width of the incoming block area
    public static final int BOARD_COLUMNS = 7;              // width of the board, the open
    // area where the gameplay occurs
    public static final int SKY_ROWS = 2;                   // height of the sky, space for
    // guardian balloon
    public static final int BOARD_ROWS = 14;                // height of the board
    public static final int FRAME_BORDER_WIDTH = 4;         // pixel width of frame borders
    public static final int FRAME_BORDER_HEIGHT = 4;        // pixel height of frame borders
    public static final int FRAME_UPPER_HEIGHT = 8;         // upper part of frame
    public static final int FRAME_CONTROL_PAD = 4;          // space between frame and controls
    public static final int DOWN_RIGHT_CONTROL_PAD = 1;
    public static final int INCOMING_SEPARATOR_WIDTH = 4;   // width of the vertical border
    // between incoming & big border
    public static final int INCOMING_PAD_HEIGHT = 6;        // extra height for incoming area
    public static final int INCOMING_PAD_WIDTH = 4;         // extra width for incoming area
    public static final int BOARD_PAD_HEIGHT = 1;           // extra height for board area
    public static final int BOARD_PAD_WIDTH = 1;            // extra width for board area

    // score
    public static final int BONUS_FACTOR = 100;

    public static final int MAX_ELECTRIC_BAR_LOWER = 4;

    static Random sRandom = new Random();            // reuse global random object

    /**
     * Set by recomputeDimensions only when width exceeds 1.5 times the height: 800x480 is
     * landscape (800 > 720), while 640x480 (640 < 720) and 480x800 use the portrait layout.
     */
    private transient boolean mIsLandscape;

    /**
     * Uptime in milliseconds at level start. toJson stores the elapsed time instead, so the time
     * played carries over a restart.
     */
    private transient long mLevelStartTime;

    /**
     * Whole-screen rect; the landscape layout uses its right and bottom edges to place the
     * controls.
     */
    private transient RectF mScreenRectF;
    /**
     * In landscape the width and height are swapped, giving the image rect a portrait shape.
     */
    private transient RectF mBkImageRectF;          // bounding rect of background image
    private transient RectF mDisplayRectF;          // bounding rect of display
    /**
     * Integer copy of mFrameRectF, made by ViewUtil.toRect each time the layout is recomputed.
     */
    private transient Rect mFrameRect;               // frame bounding rect
    private transient RectF mFrameRectF;            // frame bounding rect
    private transient RectF mFrameInnerRectF;       // frame inner rect
    private transient RectF mPlatformRectF;         // guardian area
    private transient RectF mPlatformIncomingRectF; // guardian area bounding rect
    private transient RectF mIncomingRectF;         // incoming area bounding rect
    private transient RectF mIncomingInnerRectF;    // incoming area inner rect
    private transient RectF mSkyRectF;              // sky area
    private transient RectF mBoardRectF;            // board area
    private transient RectF mSkyBoardRectF;        // sky+board area bounding rect
    private transient RectF mControlLeftRectF;      // left control angle bracket rect
    private transient RectF mControlRightRectF;     // right control angle bracket rect
    private transient RectF mControlUpRectF;        // up (rotate) control
    private transient RectF mControlDownRectF;      // down control
    private transient RectF mControlDownLeftRectF;  // left side of down control
    private transient RectF mControlDownRightRectF; // right side of down control
    // detection rectangles
    private transient RectF mControlDetectLeftRect;         // detect left touch
    private transient RectF mControlDetectRightRect;        // detect right touch
    private transient RectF mControlDetectUpRect;           // detect up touch
    private transient RectF mControlDetectDownRect;         // detect down touch
    private transient RectF mControlDetectDownLeftRect;     // detect down-left touch
    private transient RectF mControlDetectDownRightRect;    // detect down-right touch

    /**
     * Holds 72 only until recomputeDimensions sets both sides to 2.5 block widths.
     */
    private transient int mDogWidth = 72;           // guardian dog dimension
    private transient int mDogHeight = 72;

    /**
     * Always equal to mBlockHeight once recomputeBlockDimension has run, because a block is kept
     * square; zero before that.
     */
    private transient int mBlockWidth;              // px dimension of block
    private transient int mBlockHeight;

    // level over and level in steps
    private transient int mLevelOutStep = MAX_LEVEL_OUT_STEP;
    /**
     * Both counters start at their maximum, so no animation runs. Setting one to 0 starts a
     * transition that lasts 30 frames.
     */
    private transient int mLevelInStep = MAX_LEVEL_IN_STEP;

    // transient data
    private transient int[] mTypeDistribution;
    /**
     * Loaded for mLevel in initTransientData and prepareLevel. createBlock, scoring, completeLevel
     * and the completion check read it, so it must be loaded before any of them run.
     */
    private transient LevelProfile mLevelProfile;            // level attributes

    private transient VictoryMgr mVictoryMgr;

    /**
     * Set while the sky's game-over animation runs; GAME_OVER1 stays until the animation callback
     * clears it.
     */
    private transient boolean mInGameOver1Animation = false;
    /**
     * Makes updateStateLevelEnd save the game only once per level end; prepareLevel clears it for
     * the next level.
     */
    private transient boolean mLevelSaved = false;

    /**
     * Step by which mScoreDisplay climbs each frame; incrementScore recomputes it whenever the
     * score rises.
     */
    private int mScoreInc = 1;

    /**
     * Default 4.0 until a layout pass sets it to 0.2 block widths.
     */
    private float mDropSwayStartPosition = 4.0f;

    /**
     * Set from the level profile at each level start, raised through incrementElectricBar and
     * passed to the board's game-over check every playing frame.
     */
    private int mElectricBar = 0;

    // timestamp when the game state is updated
    private long mTimestamp = 0;

    //
    // screen shake attributes
    private float mShakeDisplacement = 0;
    /**
     * Pixels of displacement per shake step; its sign picks left or right, and a key press sets it
     * to a hundredth of a block width.
     */
    private float mShakeVelocity = 0.5f;
    /**
     * Peak step of a shake before it reverses back toward zero.
     */
    private static final int MAX_SHAKE_STEP = 5;
    /**
     * Zero means no shake is running; updateWorldPlaying advances it every frame while it is
     * nonzero.
     */
    private int mShakeStep = 0;
    private int mShakeStepInc = 0;

    // game related fields
    private int mState = STATE_GAME_START;
    /**
     * Only stored, saved and restored here; nothing in this class reads it to halt updates.
     */
    private boolean mPauseGame = false;

    /**
     * Zero before play starts; updateStateGameStart sets it to 1, and each level-out transition
     * adds one.
     */
    private int mLevel = 0;
    /**
     * Background chosen by LevelProfile for the current level; getBackgroundBitmapIndex returns it
     * for the shuffle setting.
     */
    private int mLevelBitmapIndex = 0;
    private int mScore = 0;
    /**
     * Lags behind mScore and climbs toward it a step each frame.
     */
    private int mScoreDisplay = 0;  // displayed score, catches up with mScore
    /**
     * Stars freed over the whole game; they are shown in the game-over dialog.
     */
    private int mStars;
    /**
     * Stars freed in the current level; reaching the profile's completion count ends the level.
     */
    private int mLevelStars;

    // children entities
    private Board mBoard;
    private IncomingPiece mIncomingPiece;
    private DropPiece mDropPiece;
    private Platform mPlatform;
    private SkyArea mSkyArea;
    private BoardDlg mBoardDlg;

    /**
     * Set by completeLevel when the demo level limit is reached; finishLevelEnd then ends the game
     * instead of starting the next level.
     */
    private transient boolean mIsDemoEnd;

    // sound
    private transient SoundTracker mSoundTracker;

    // settings
    private transient GameSetting mGameSetting;

    // limited public interfaces
    private transient GameStateUpdatable mGameStateUpdatable;

    /**
     * Builds the children in dependency order, the same order fromJson uses. The level profile and
     * the type table are left unset, so initTransientData must run before any random block is
     * created.
     */
    private GameState() {
        mState = STATE_GAME_START;
        mScoreInc = 1;
        mScoreDisplay = 0;
        mStars = 0;
        mLevelStars = 0;

        mBoard = new Board(this);
        mBoard.clearBoard();

        mIncomingPiece = new IncomingPiece(this);
        mDropPiece = new DropPiece(this, mBoard, mIncomingPiece);
        mPlatform = new Platform(this, mIncomingPiece, mDropPiece);
        mSkyArea = new SkyArea(this);
        // The 300 by 300 size holds until a layout pass calls setDlgDimension with a size based on
        // the block.
        mBoardDlg = new BoardDlg(300, 300);
        mSoundTracker = new SoundTracker();
        mVictoryMgr = new VictoryMgr(this);
    }

    /**
     * Sole way to make a new game from outside, since the constructor is private.
     */
    static GameState createGameState() {
        return new GameState();
    }

    /**
     * Serialises the scalar state and each child's own JSON. The level start uptime is written as
     * elapsed milliseconds under mLevelTime, and the shake fields and layout rects are not
     * written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mState", mState);
        jsonObj.put("mPauseGame", mPauseGame);
        jsonObj.put("mLevel", mLevel);
        jsonObj.put("mLevelBitmapIndex", mLevelBitmapIndex);
        jsonObj.put("mScore", mScore);
        jsonObj.put("mScoreDisplay", mScoreDisplay);
        jsonObj.put("mScoreInc", mScoreInc);
        jsonObj.put("mStars", mStars);
        jsonObj.put("mLevelStars", mLevelStars);
        jsonObj.put("mDropSwayStartPosition", mDropSwayStartPosition);
        jsonObj.put("mElectricBar", mElectricBar);
        jsonObj.put("mTimestamp", mTimestamp);
        // Elapsed time, so restoring after a reboot, when uptime starts again near zero, still
        // keeps the time played.
        jsonObj.put("mLevelTime", SystemClock.uptimeMillis() - mLevelStartTime);
        jsonObj.put("mBoard", mBoard.toJson());
        jsonObj.put("mIncomingPiece", mIncomingPiece.toJson());
        jsonObj.put("mPlatform", mPlatform.toJson());
        jsonObj.put("mDropPiece", mDropPiece.toJson());
        jsonObj.put("mSkyArea", mSkyArea.toJson());
        jsonObj.put("mBoardDlg", mBoardDlg.toJson());
        return jsonObj;
    }

    /**
     * Scalar fields fall back to the constructor defaults when absent, but each child object is
     * required: getJSONObject throws JSONException when one is missing. Children are rebuilt in
     * dependency order: DropPiece needs Board and IncomingPiece, and Platform needs IncomingPiece
     * and DropPiece. Transient fields other than the level start time (kept as the time played in
     * the level) are not restored here, so call initTransientData afterwards.
     */
    public void fromJson(JSONObject jsonObj) throws JSONException {
        mState = jsonObj.optInt("mState", STATE_GAME_START);
        mPauseGame = jsonObj.optBoolean("mPauseGame", false);
        mLevel = jsonObj.optInt("mLevel", 0);
        mLevelBitmapIndex = jsonObj.optInt("mLevelBitmapIndex", 0);
        mScore = jsonObj.optInt("mScore", 0);
        mScoreDisplay = jsonObj.optInt("mScoreDisplay", 0);
        mScoreInc = jsonObj.optInt("mScoreInc", 1);
        mStars = jsonObj.optInt("mStars", 0);
        mLevelStars = jsonObj.optInt("mLevelStars", 0);
        mDropSwayStartPosition = (float) jsonObj.optDouble("mDropSwayStartPosition", 4.0);
        mElectricBar = jsonObj.optInt("mElectricBar", 0);
        mTimestamp = jsonObj.optLong("mTimestamp", 0);
        // Rebuilds the start time so that current uptime minus start equals the saved elapsed
        // time: a saved 45000 with an uptime of 1000000 gives a start of 955000.
        mLevelStartTime = SystemClock.uptimeMillis() - jsonObj.optLong("mLevelTime", 0);

        mBoard = new Board(this);
        mBoard.fromJson(jsonObj.getJSONObject("mBoard"));
        mIncomingPiece = new IncomingPiece(this);
        mIncomingPiece.fromJson(jsonObj.getJSONObject("mIncomingPiece"));
        mDropPiece = new DropPiece(this, mBoard, mIncomingPiece);
        mDropPiece.fromJson(jsonObj.getJSONObject("mDropPiece"));
        mPlatform = new Platform(this, mIncomingPiece, mDropPiece);
        mPlatform.fromJson(jsonObj.getJSONObject("mPlatform"));
        mSkyArea = new SkyArea(this);
        mSkyArea.fromJson(jsonObj.getJSONObject("mSkyArea"));
        // Gets the same placeholder size as in the constructor; recomputeDimensions sets the real
        // one.
        mBoardDlg = new BoardDlg(300, 300);
        mBoardDlg.fromJson(jsonObj.getJSONObject("mBoardDlg"));
    }

    /**
     * Recreates everything Java serialisation leaves out. The sound tracker and victory manager
     * are made only when null, so live ones are kept; the level profile and the block-type table
     * are loaded for the current mLevel, and each child then initialises its own transient data.
     */
    public void initTransientData(Context ctx) {
        // The size matches the nextInt bound in createRandomBlock.
        mTypeDistribution = new int[LevelProfile.DISTRIBUTION_RANGE];

        if (mSoundTracker == null) {
            mSoundTracker = new SoundTracker();
        }
        if (mVictoryMgr == null) {
            mVictoryMgr = new VictoryMgr(this);
        }

        // The profile is reloaded from the restored level number, and mapDistribution fills the
        // table that createRandomBlock indexes.
        mLevelProfile = LevelProfile.getLevelProfile(mLevel);
        mLevelProfile.mapDistribution(mTypeDistribution);

        mBoard.initTransientData();
        mBoardDlg.initTransientData(ctx);
        mIncomingPiece.initTransientData();
        mPlatform.initTransientData();
        mDropPiece.initTransientData();
        // Drop speed is taken from the profile after the drop piece has run its own transient
        // initialisation.
        mDropPiece.setDropSpeed(mLevelProfile.getLevelDropSpeed());
        mSkyArea.initTransientData();

        mVictoryMgr.initTransientData();
    }

    /**
     * Required before the first level end, which calls saveGameState, and before GAME_END, which
     * calls endGame.
     */
    public void setGameStateUpdatable(GameStateUpdatable gameStateUpdatable) {
        mGameStateUpdatable = gameStateUpdatable;
    }

    public GameSetting getGameSetting() {
        return mGameSetting;
    }

    /**
     * Required before updateWorld, gameOver1, getBackgroundBitmapIndex and a landscape
     * recomputeDimensions, since each reads the setting without a null check.
     */
    public void setGameSetting(GameSetting value) {
        mGameSetting = value;
    }

    /**
     * Resets counters and returns to GAME_START; the next updateWorld call sets level 1 and begins
     * play. The timestamp records when this game began.
     */
    public void startGame() {
        mState = STATE_GAME_START;
        mLevel = 0;
        mScore = 0;
        mScoreInc = 1;
        mScoreDisplay = 0;
        mStars = 0;
        mLevelStars = 0;
        mTimestamp = SystemClock.uptimeMillis();
        mIsDemoEnd = false;
    }

    /**
     * Acts only in PLAYING, so later calls after the state has moved are ignored. It ends the
     * level, shows the level-end dialog, starts the dancing and the bell, and reports four
     * analytics events.
     */
    public void completeLevel() {
        if (mState == STATE_PLAYING) {
            // Milliseconds since prepareLevel set the start time, reported in whole seconds below:
            // 83450 ms becomes 83.
            long timeElapsed = SystemClock.uptimeMillis() - mLevelStartTime;
            int levelBonus = (int) (mLevelProfile.getMaxBonusTime() - timeElapsed) / BONUS_FACTOR;
            // no more bonus
            levelBonus = 0;
            incrementScore(levelBonus);

            mState = STATE_LEVEL_END;
            // Asked here so that the dialog and finishLevelEnd both know whether this was the last
            // demo level.
            mIsDemoEnd = (LevelProfile.maxDemoLevelReached(mLevel));
            mBoardDlg.setLevelEnd(mLevel, mLevelStars, levelBonus, mIsDemoEnd);
            mPlatform.startDancing();

            // Counter picked up by the playSounds call at the end of the same updateWorld, since
            // this runs inside updateWorldPlaying.
            mSoundTracker.level_end_bell++;

            // track event
            String levelStr = String.valueOf(mLevel);
            Analytics.trackEvent("Game",
                            "Level.time",
                            levelStr,
                            (int) (timeElapsed / 1000));
            Analytics.trackEvent("Game",
                            "Level.score",
                            levelStr,
                            mScore);
            Analytics.trackEvent("Game",
                            "Level.stars",
                            levelStr,
                            mLevelStars);
            Analytics.trackEvent("Game",
                            "Level.bonus",
                            levelStr,
                            levelBonus);
        }
    }


    /**
     * Called on the first accepted key or touch in LEVEL_END. A demo end jumps to game over
     * without its animation (column 3, demoEnded true); the state is still LEVEL_END, so gameOver1
     * accepts it. Otherwise the dialog hides and the level-out animation starts from step 0.
     */
    private void finishLevelEnd() {
        if (mIsDemoEnd) {
            gameOver1(3, true);
        } else {
            mBoardDlg.setVisible(false);
            mState = STATE_LEVEL_OUT;
            mLevelOutStep = 0;        // start level out animation
        }
    }

    /**
     * Ignored outside PLAYING and LEVEL_END, so repeated detections do not restart the sequence.
     * It stops the drop piece, starts the tantrum and either runs the sky animation at
     * gameOverColumn or skips it for a demo end.
     */
    public void gameOver1(int gameOverColumn, boolean demoEnded) {
        if (mState == STATE_PLAYING  ||
                mState == STATE_LEVEL_END) {
            mDropPiece.setGameOver();
            mPlatform.startTantrum();
            mState = STATE_GAME_OVER1;

            // if the game ends because the last demo level was reached,
            // no game over animation is played and we go directly to game over2
            if (!demoEnded) {
                mSoundTracker.game_over++;
                mInGameOver1Animation = true;

                // The callback clears the flag, so updateWorldInternal leaves GAME_OVER1 on the
                // first frame after the sky animation ends.
                AnimationDone animationDone = new AnimationDone() {
                    @Override
                    public void animationDone() {
                        mInGameOver1Animation = false;
                    }
                };
                mSkyArea.beginAnimationGameOver(gameOverColumn, animationDone);
            } else {
                // Without an animation the next frame moves straight to GAME_OVER2 and shows the
                // game-over dialog.
                mInGameOver1Animation = false;
            }

            // track event
            Analytics.trackEvent("Game",
                    "GameOver.level",
                    "" + mLevel,
                    0);
            // Dereferences mGameSetting, so setGameSetting must have been called first.
            mGameSetting.trackSettings();
        }
    }

    /**
     * The next updateWorld in GAME_END calls endGame on the updatable.
     */
    public void gameOver2Done() {
        mState = STATE_GAME_END;
    }

    public int getState() {
        return mState;
    }

    /**
     * Writes the state directly, with none of the side effects of the transition methods.
     */
    public void setState(int value) {
        mState = value;
    }

    /**
     * True for PLAYING, LEVEL_END, LEVEL_OUT and LEVEL_IN, which are the states worth resuming.
     */
    public boolean hasExistingGame() {
        return (mState != STATE_GAME_START &&
                mState != STATE_GAME_OVER1 &&
                mState != STATE_GAME_OVER2 &&
                mState != STATE_GAME_END);
    }

    /**
     * GAME_OVER1, GAME_OVER2 and GAME_END; GAME_START counts as neither over nor existing.
     */
    public boolean isGameOver() {
        return (mState == STATE_GAME_OVER1 ||
                mState == STATE_GAME_OVER2 ||
                mState == STATE_GAME_END);
    }

    public SkyArea getSkyArea() {
        return mSkyArea;
    }

    public boolean getPauseGame() {
        return mPauseGame;
    }

    public void setPauseGame(boolean value) {
        mPauseGame = value;
    }

    public int getElectricBar() {
        return mElectricBar;
    }

    /**
     * No bounds are applied; the value goes to Board.detectGameOver on each playing frame.
     */
    public void incrementElectricBar(int inc) {
        mElectricBar += inc;
    }

    /**
     * Uptime set when startGame ran; it is saved and restored but not changed elsewhere here.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Unknown setting values fall back to the level background, the same as BG_SHUFFLE.
     */
    public int getBackgroundBitmapIndex() {
        int i;
        // Reads the live setting on every call, so a settings change takes effect on the next
        // draw.
        switch (mGameSetting.getBackgroundDisplay()) {
            case GameSetting.BG_NONE:
                // default background
                i = 0;
                break;
            case GameSetting.BG_SHUFFLE:
                // background of the current level
                i = mLevelBitmapIndex;
                break;
            case GameSetting.BG_SELECT:
                // background chosen in the settings
                i = mGameSetting.getBackgroundImageIndex();
                break;
            default:
                i = mLevelBitmapIndex;
                break;
        }
        return i;
    }

    public int getScore() {
        return mScore;
    }

    public int getScoreDisplay() {
        return mScoreDisplay;
    }

    public int getStars() {
        return mStars;
    }

    /*
     * Get drop sway start position
     */
    public float getDropSwayStartPosition() {
        return mDropSwayStartPosition;
    }

    /**
     * The displayed score closes the gap to the real score in about ten frames after each
     * increase.
     */
    private static final int SCORE_INC_INTERVALS = 10;

    /**
     * Evil blocks take their countdown from the current level profile, so mLevelProfile must be
     * set first; STONE_TOUCH_EVIL uses fixed values instead.
     */
    public Block createBlock(int blockType) {
        // let Block decide what class to create
        Block block = Block.allocateBlock(blockType);

        // configure evil block
        if (block.isEvilBlock()) {
            // Only this type gets fixed countdown values; other evil types use the current
            // profile.
            if (blockType == Block.STONE_TOUCH_EVIL) {
                block.setEvilCountDown(1, -99);
            } else {
                block.setEvilCountDown(
                    mLevelProfile.getEvilCountDown(),
                    mLevelProfile.getEvilCountDownImminent());
            }
        }

        return block;
    }

    /**
     * Draws a uniform slot from the table filled by mapDistribution, so a type's chance equals the
     * share of slots holding it. mTypeDistribution stays null until initTransientData runs.
     */
    public Block createRandomBlock() {
        int dist = sRandom.nextInt(LevelProfile.DISTRIBUTION_RANGE);
        int blockType = mTypeDistribution[dist];

        // create block
        return createBlock(blockType);
    }

    /**
     * Rebuilds every layout rect and the derived sizes from the screen size. Call it after
     * setGameSetting, because the landscape branch reads the controls-on-right setting.
     */
    public void recomputeDimensions(int screenWidth, int screenHeight) {
        mScreenRectF = new RectF(0, 0, screenWidth, screenHeight);

        mIsLandscape = (screenWidth > screenHeight * 1.5f);

        // portrait mode
        if (!mIsLandscape) {
            mBkImageRectF = new RectF(0, 0, screenWidth, screenHeight);

            recomputePortraitDimensions(screenWidth, screenHeight);
        } else {
            // Background rect gets swapped sides here; the landscape layout itself still works in
            // screen coordinates.
            mBkImageRectF = new RectF(0, 0, screenHeight, screenWidth);

            recomputeLandscapeDimensions(screenWidth, screenHeight);
        }
    }

    /**
     * Subtracts the fixed pixel parts, divides the rest by the column and row counts, truncates
     * both and keeps the smaller so blocks are square. Portrait 480x800 gives 450/11 = 40 and
     * 783/17.5 = 44, so the block is 40.
     */
    private void recomputeBlockDimension(int screenWidth,
                                         int screenHeight,
                                         int fixedScreenWidth,
                                         int fixedScreenHeight,
                                         float columns,
                                         float rows) {
        // compute block dimension
        // remove the fixed pixel height of the screen
        int availableHeight = screenHeight - fixedScreenHeight;
        // remove the fixed pixel width of the screen
        int availableWidth = screenWidth - fixedScreenWidth;

        mBlockWidth = (int) (availableWidth / columns);
        mBlockHeight = (int) (availableHeight / rows);

        // if block width and block height differ, use the smaller of the two for a square block
        if (mBlockWidth < mBlockHeight) {
            mBlockHeight = mBlockWidth;
        } else {
            mBlockWidth = mBlockHeight;
        }
    }

    /**
     * Stacks the platform, incoming area and framed sky plus board left to right above one row of
     * three controls, with thin down bars at both sides. For 480x800 the fixed sizes are 30 px
     * wide and 17 px tall, so the block is 40 and the frame is 290 by 649 px.
     */
    private void recomputePortraitDimensions(int screenWidth, int screenHeight) {
        final int gameBoardTopBorder = FRAME_BORDER_HEIGHT;
        final int gameBoardBottomBorder = FRAME_BORDER_HEIGHT;

        final int incomingLeftBorder = FRAME_BORDER_WIDTH;
        final int incomingRightBorder = FRAME_BORDER_WIDTH;

        final int boardRightBorder = FRAME_BORDER_WIDTH;

        // fixed pixel sizes of the incoming area and of the frame around sky and board
        final int fixedIncomingWidth = incomingLeftBorder + incomingRightBorder;
        final int fixedFrameWidth = FRAME_BORDER_WIDTH + BOARD_PAD_WIDTH +
                BOARD_PAD_WIDTH + boardRightBorder;
        final int fixedFrameHeight = gameBoardTopBorder + BOARD_PAD_HEIGHT + gameBoardBottomBorder;

        // total height of all fixed elements in game space
        int fixedScreenHeight = TOP_BORDER_PAD + fixedFrameHeight +
                FRAME_CONTROL_PAD + BOTTOM_BORDER_PAD;
        // total width of all fixed elements in game space
        int fixedScreenWidth = LEFT_BORDER_PAD + fixedIncomingWidth + fixedFrameWidth +
                DOWN_RIGHT_CONTROL_PAD + BORDER_CONTROL_WIDTH + RIGHT_BORDER_PAD;

        // square block fitting in the available space, leaving room for the control rows
        recomputeBlockDimension(
                screenWidth,
                screenHeight,
                fixedScreenWidth,
                fixedScreenHeight,
                PLATFORM_COLUMNS + INCOMING_COLUMNS + BOARD_COLUMNS,
                SKY_ROWS + BOARD_ROWS + CONTROL_ROWS);

        // now compute each element and its position
        int platformWidth = PLATFORM_COLUMNS * mBlockWidth;

        int incomingWidth = fixedIncomingWidth + INCOMING_COLUMNS * mBlockWidth;
        int platformIncomingWidth = platformWidth + incomingWidth;

        // incoming area is three blocks high
        int incomingHeight = INCOMING_PAD_HEIGHT + 3 * mBlockHeight + INCOMING_PAD_HEIGHT;
        int frameWidth = fixedFrameWidth + BOARD_COLUMNS * mBlockWidth;
        int frameHeight = fixedFrameHeight + (SKY_ROWS + BOARD_ROWS) * mBlockHeight;

        // compute control height
        int controlHeight = (int) (mBlockHeight * CONTROL_ROWS);
        // Row is 1.5 blocks high, capped at MAX_CONTROL_SIZE: a 40 px block gives 60.
        controlHeight = controlHeight > MAX_CONTROL_SIZE ?
                MAX_CONTROL_SIZE : controlHeight;

        int borderControlWidth = BORDER_CONTROL_WIDTH;

        // game display width plus left and right borders
        int actualWidth = LEFT_BORDER_PAD +
                platformIncomingWidth + frameWidth +
                DOWN_RIGHT_CONTROL_PAD + borderControlWidth + RIGHT_BORDER_PAD;
        int actualHeight = TOP_BORDER_PAD + frameHeight + FRAME_CONTROL_PAD +
                controlHeight + BOTTOM_BORDER_PAD;

        // center display rectangle in screen
        int displayX = (screenWidth - actualWidth) / 2;
        int displayY = 0;

        // use the extra width to widen the side control bars
        int extraWidth = screenWidth - actualWidth - LEFT_BORDER_PAD;
        if (extraWidth > 0) {
            int extra1 = extraWidth + BORDER_CONTROL_WIDTH;
            borderControlWidth = extra1 > BORDER_CONTROL_MAX_WIDTH ?
                    BORDER_CONTROL_MAX_WIDTH : extra1;

            actualWidth = LEFT_BORDER_PAD +
                    platformIncomingWidth + frameWidth +
                    DOWN_RIGHT_CONTROL_PAD + borderControlWidth + RIGHT_BORDER_PAD;
            displayX = (screenWidth - actualWidth) / 2;
        }

        // compute bounding rectangle of each element
        mDisplayRectF = new RectF(displayX, displayY,
                displayX + actualWidth, displayY + actualHeight);

        // offset is also added to the top, so LEFT_BORDER_PAD sets the top gap of the platform and
        // frame too.
        float offset = LEFT_BORDER_PAD;
        // Platform area is three columns wide and as tall as the incoming area, three blocks plus
        // 6 px padding above and below.
        mPlatformRectF = new RectF(mDisplayRectF.left + offset,
                mDisplayRectF.top + offset,
                mDisplayRectF.left + offset + platformWidth,
                mDisplayRectF.top + offset + incomingHeight);

        mIncomingRectF = new RectF(mPlatformRectF.right,
                mPlatformRectF.top,
                mPlatformRectF.right + incomingLeftBorder +
                        INCOMING_COLUMNS * mBlockWidth + incomingRightBorder,
                mPlatformRectF.top + incomingHeight);

        mIncomingInnerRectF = new RectF(mIncomingRectF.left + incomingLeftBorder,
                mIncomingRectF.top + INCOMING_PAD_HEIGHT,
                mIncomingRectF.right - incomingRightBorder,
                mIncomingRectF.bottom - INCOMING_PAD_HEIGHT);

        mPlatformIncomingRectF = new RectF(mPlatformRectF);
        mPlatformIncomingRectF.right = mIncomingRectF.right;

        // Frame starts where the incoming area ends and shares the platform's top; for 480x800 it
        // spans x 173 to 463 and y 2 to 651.
        mFrameRectF = new RectF(mIncomingRectF.right,
                mDisplayRectF.top + offset,
                mIncomingRectF.right + frameWidth,
                mDisplayRectF.top + offset + frameHeight);

        mFrameRect = ViewUtil.toRect(mFrameRectF);

        // Inner frame takes the 4 px borders off each side; the left inset uses the top border
        // value, which equals FRAME_BORDER_WIDTH.
        mFrameInnerRectF = new RectF(mFrameRectF.left + gameBoardTopBorder,
                mFrameRectF.top + gameBoardTopBorder,
                mFrameRectF.right - boardRightBorder,
                mFrameRectF.bottom - gameBoardBottomBorder);

        mSkyRectF = new RectF(mFrameInnerRectF.left + BOARD_PAD_WIDTH,
                mFrameInnerRectF.top,
                mFrameInnerRectF.right - BOARD_PAD_WIDTH,
                mFrameInnerRectF.top + SKY_ROWS * mBlockHeight);

        mBoardRectF = new RectF(mSkyRectF.left,
                mSkyRectF.bottom,
                mSkyRectF.right,
                mSkyRectF.bottom + BOARD_ROWS * mBlockHeight);

        mSkyBoardRectF = new RectF(mSkyRectF);
        mSkyBoardRectF.bottom = mBoardRectF.bottom;


        // compute control rectangles
        // three controls side by side, each at most a third of the display width
        float controlWidth = mDisplayRectF.width() / 3.0f > MAX_CONTROL_SIZE ?
                MAX_CONTROL_SIZE : mDisplayRectF.width() / 3.0f;
        // Side bars are half the display height and end two blocks above the frame bottom: for
        // 480x800 they start at 651 - 80 - 358.5 = 212.5.
        float controlDownHeight = mDisplayRectF.height() / 2.0f;
        float controlDownTopY = mFrameRectF.bottom - 2 * mBlockHeight - controlDownHeight;

        // Puts the middle control at the display centre and the left control one gap and one width
        // further left. For 480x800 the three controls start at x 10.5, 164.5 and 318.5, each 150
        // wide.
        float left = mDisplayRectF.left + mDisplayRectF.width() / 2.0f -
                controlWidth / 2.0f - CONTROL_PGAP - controlWidth;
        float top = mFrameRectF.bottom + FRAME_CONTROL_PAD;

        mControlLeftRectF = new RectF(left,
                top,
                left + controlWidth,
                top + controlHeight);

        mControlUpRectF = new RectF(left + controlWidth + CONTROL_PGAP,
                top,
                left + controlWidth + CONTROL_PGAP + controlWidth,
                top + controlHeight);

        mControlRightRectF = new RectF(left + controlWidth + CONTROL_PGAP + controlWidth + CONTROL_PGAP,
                top,
                left + controlWidth + CONTROL_PGAP + controlWidth + CONTROL_PGAP + controlWidth,
                top + controlHeight);

        // no down control in portrait mode
        mControlDownRectF = new RectF(0, 0, 0, 0);

        // compute down-right and down-left control rectangles (variable height)
        mControlDownLeftRectF = new RectF(mDisplayRectF.left,
                controlDownTopY,
                mDisplayRectF.left + borderControlWidth,
                controlDownTopY + controlDownHeight);

        // Right bar sits flush with the display's right edge, less RIGHT_BORDER_PAD, at the
        // widened bar width.
        mControlDownRightRectF = new RectF(mDisplayRectF.right - RIGHT_BORDER_PAD -
                borderControlWidth,
                controlDownTopY,
                mDisplayRectF.right - RIGHT_BORDER_PAD,
                controlDownTopY + controlDownHeight);

        // detection rectangles are expanded to make controls easier to touch
        mControlDetectLeftRect = new RectF(
                mControlLeftRectF.left,
                mControlLeftRectF.top - mControlLeftRectF.height() * 1.0f,
                mControlLeftRectF.right,
                mControlLeftRectF.bottom + mControlLeftRectF.height() * 3.0f);

        mControlDetectRightRect = new RectF(
                mControlRightRectF.left,
                mControlRightRectF.top - mControlRightRectF.height() * 1.0f,
                mControlRightRectF.right,
                mControlRightRectF.bottom + mControlRightRectF.height() * 3.0f);

        mControlDetectUpRect = new RectF(
                mControlUpRectF.left,
                mControlUpRectF.top - mControlUpRectF.height() * 1.0f,
                mControlUpRectF.right,
                mControlUpRectF.bottom + mControlUpRectF.height() * 3.0f);

        mControlDetectDownRect = new RectF(
                0, 0, 0, 0);

        // Side bar touch zones extend two bar widths on each side, so a 12 px bar detects across
        // 60 px.
        mControlDetectDownLeftRect = new RectF(
                mControlDownLeftRectF.left - mControlDownLeftRectF.width() * 2,
                mControlDownLeftRectF.top,
                mControlDownLeftRectF.right + mControlDownLeftRectF.width() * 2,
                mControlDownLeftRectF.bottom);

        mControlDetectDownRightRect = new RectF(
                mControlDownRightRectF.left - mControlDownRightRectF.width() * 2,
                mControlDownRightRectF.top,
                mControlDownRightRectF.right + mControlDownRightRectF.width() * 2,
                mControlDownRightRectF.bottom);

        // Both dog sides come from the block width, so the dog stays square at 2.5 blocks: 100 px
        // for a 40 px block.
        mDogWidth = (int) (2.5 * mBlockWidth);
        mDogHeight = (int) (2.5 * mBlockWidth);

        mDropSwayStartPosition = mBlockWidth * 0.2f;

        // Dialog is square and nine blocks wide: 360 px for a 40 px block, with text at 34 px.
        int dlgWidth = mBlockWidth * 9;
        int dlgHeight = dlgWidth;

        mBoardDlg.setDlgDimension(dlgWidth, dlgHeight);

        // set text size slightly smaller than a block size
        int textSize = (int) (0.85 * mBlockWidth);
        mBoardDlg.setTextSize(textSize);
    }

    /**
     * Places the same board layout without a control row and puts the four controls in a cross in
     * the free half of the screen. For 800x480 the fixed sizes are 20 px wide and 13 px tall,
     * giving a 29 px block and a 339 by 477 px display.
     */
    private void recomputeLandscapeDimensions(int screenWidth, int screenHeight) {
        final int gameBoardTopBorder = FRAME_BORDER_HEIGHT;
        final int gameBoardBottomBorder = FRAME_BORDER_HEIGHT;

        final int incomingLeftBorder = FRAME_BORDER_WIDTH;
        final int incomingRightBorder = FRAME_BORDER_WIDTH;

        final int boardRightBorder = FRAME_BORDER_WIDTH;

        // fixed pixel sizes of the incoming area and of the frame around sky and board
        final int fixedIncomingWidth = incomingLeftBorder + incomingRightBorder;
        final int fixedFrameWidth = FRAME_BORDER_WIDTH + BOARD_PAD_WIDTH +
                BOARD_PAD_WIDTH + boardRightBorder;
        final int fixedFrameHeight = gameBoardTopBorder + BOARD_PAD_HEIGHT + gameBoardBottomBorder;

        // total height of all fixed elements in game space
        int fixedScreenHeight = TOP_BORDER_PAD + fixedFrameHeight + BOTTOM_BORDER_PAD;
        // total width of all fixed elements in game space
        int fixedScreenWidth = LEFT_BORDER_PAD + fixedIncomingWidth + fixedFrameWidth +
                RIGHT_BORDER_PAD;

        // square block fitting in the available space
        recomputeBlockDimension(
                screenWidth,
                screenHeight,
                fixedScreenWidth,
                fixedScreenHeight,
                PLATFORM_COLUMNS + INCOMING_COLUMNS + BOARD_COLUMNS,
                SKY_ROWS + BOARD_ROWS);

        // now compute each element and its position
        int platformWidth = PLATFORM_COLUMNS * mBlockWidth;

        int incomingWidth = fixedIncomingWidth + INCOMING_COLUMNS * mBlockWidth;
        int platformIncomingWidth = platformWidth + incomingWidth;

        // incoming area is three blocks high
        int incomingHeight = INCOMING_PAD_HEIGHT + 3 * mBlockHeight + INCOMING_PAD_HEIGHT;
        int frameWidth = fixedFrameWidth + BOARD_COLUMNS * mBlockWidth;
        int frameHeight = fixedFrameHeight + (SKY_ROWS + BOARD_ROWS) * mBlockHeight;

        // game display width plus left and right borders
        int actualWidth = LEFT_BORDER_PAD +
                platformIncomingWidth + frameWidth +
                RIGHT_BORDER_PAD;
        int actualHeight = TOP_BORDER_PAD + frameHeight + BOTTOM_BORDER_PAD;

        // place the display left of the center or on the right of the center
        int displayX = 0;
        int displayY = 0;

        // Controls on the right put the display in the left half, ending at the centre but never
        // left of LEFT_BORDER_PAD. Otherwise the display starts at the centre: x 400 for 800 px,
        // or 61 with controls on the right.
        if (mGameSetting.getControlsOnRight()) {
            displayX = screenWidth / 2 - actualWidth;
            if (displayX < LEFT_BORDER_PAD) {
                displayX = LEFT_BORDER_PAD;
            }
        } else {
            displayX = screenWidth / 2;
        }

        // compute bounding rectangle of each element
        mDisplayRectF = new RectF(displayX, displayY,
                displayX + actualWidth, displayY + actualHeight);

        float offset = LEFT_BORDER_PAD;
        mPlatformRectF = new RectF(mDisplayRectF.left + offset,
                mDisplayRectF.top + offset,
                mDisplayRectF.left + offset + platformWidth,
                mDisplayRectF.top + offset + incomingHeight);

        mIncomingRectF = new RectF(mPlatformRectF.right,
                mPlatformRectF.top,
                mPlatformRectF.right + incomingLeftBorder +
                        INCOMING_COLUMNS * mBlockWidth + incomingRightBorder,
                mPlatformRectF.top + incomingHeight);

        mIncomingInnerRectF = new RectF(mIncomingRectF.left + incomingLeftBorder,
                mIncomingRectF.top + INCOMING_PAD_HEIGHT,
                mIncomingRectF.right - incomingRightBorder,
                mIncomingRectF.bottom - INCOMING_PAD_HEIGHT);

        mPlatformIncomingRectF = new RectF(mPlatformRectF);
        mPlatformIncomingRectF.right = mIncomingRectF.right;

        mFrameRectF = new RectF(mIncomingRectF.right,
                mDisplayRectF.top + offset,
                mIncomingRectF.right + frameWidth,
                mDisplayRectF.top + offset + frameHeight);

        mFrameRect = ViewUtil.toRect(mFrameRectF);

        mFrameInnerRectF = new RectF(mFrameRectF.left + gameBoardTopBorder,
                mFrameRectF.top + gameBoardTopBorder,
                mFrameRectF.right - boardRightBorder,
                mFrameRectF.bottom - gameBoardBottomBorder);

        mSkyRectF = new RectF(mFrameInnerRectF.left + BOARD_PAD_WIDTH,
                mFrameInnerRectF.top,
                mFrameInnerRectF.right - BOARD_PAD_WIDTH,
                mFrameInnerRectF.top + SKY_ROWS * mBlockHeight);

        mBoardRectF = new RectF(mSkyRectF.left,
                mSkyRectF.bottom,
                mSkyRectF.right,
                mSkyRectF.bottom + BOARD_ROWS * mBlockHeight);

        mSkyBoardRectF = new RectF(mSkyRectF);
        mSkyBoardRectF.bottom = mBoardRectF.bottom;


        // compute control rectangles
        // control available space
        float availableControlWidth = mGameSetting.getControlsOnRight() ?
                mScreenRectF.right - mDisplayRectF.right : mDisplayRectF.left;

        // compute maximum control dimension
        // must be able to fit three columns plus the gaps
        float controlHeight = mBlockHeight * CONTROL_BLOCK_RATIO > MAX_CONTROL_SIZE ?
                MAX_CONTROL_SIZE : mBlockHeight * CONTROL_BLOCK_RATIO;
        float controlWidth = controlHeight;
        // Shrinks to fit three controls plus four gaps: 116*3 + 40 = 388 fits in 400, but a 300 px
        // space gives (300 - 40) / 3 = 86.67.
        if (controlWidth * 3 + CONTROL_LGAP * 4 > availableControlWidth) {
            controlWidth = (availableControlWidth - CONTROL_LGAP * 4) / 3;
            controlHeight = controlWidth;
        }

        float left;
        float top;
        if (mGameSetting.getControlsOnRight()) {
            // Centres the middle column in the free space and puts the left column one gap and one
            // width further left. The vertical middle row sits a gap, a control height and half a
            // height above a bottom margin: 480 - 10 - 126 - 58 = 286 for 116 px controls.
            left = mDisplayRectF.right +
                    (availableControlWidth / 2.0f) - controlWidth / 2.0f -
                    CONTROL_LGAP - controlWidth;
            top = mScreenRectF.bottom - CONTROL_LGAP -
                    (controlHeight * 2 + CONTROL_LGAP * 2) / 2 -
                    controlHeight / 2.0f;
        } else {
            left = (availableControlWidth / 2.0f) - controlWidth / 2.0f -
                    CONTROL_LGAP - controlWidth;
            top = mScreenRectF.bottom - CONTROL_LGAP -
                    (controlHeight * 2 + CONTROL_LGAP * 2) / 2 -
                    controlHeight / 2.0f;
        }

        mControlLeftRectF = new RectF(left,
                top,
                left + controlWidth,
                top + controlHeight);

        mControlRightRectF = new RectF(
                left + controlWidth + CONTROL_LGAP + controlWidth + CONTROL_LGAP,
                top,
                left + controlWidth + CONTROL_LGAP + controlWidth + CONTROL_LGAP + controlWidth,
                top + controlHeight
        );

        // Up sits half a height plus a gap above the middle row, and down sits the same distance
        // below it, forming a cross.
        mControlUpRectF = new RectF(
                left + controlWidth + CONTROL_LGAP,
                top - controlHeight / 2 - CONTROL_LGAP,
                left + controlWidth + CONTROL_LGAP + controlWidth,
                top - controlHeight / 2 - CONTROL_LGAP + controlHeight
        );

        mControlDownRectF = new RectF(
                left + controlWidth + CONTROL_LGAP,
                top + controlHeight / 2 + CONTROL_LGAP,
                left + controlWidth + CONTROL_LGAP + controlWidth,
                top + controlHeight / 2 + CONTROL_LGAP + controlHeight
        );

        // No side bars in landscape, so both are empty rects that RectF.contains never matches.
        mControlDownLeftRectF = new RectF(0, 0, 0, 0);

        mControlDownRightRectF = new RectF(0, 0, 0, 0);

        // detection rectangles are slightly expanded to make controls easier to touch
        mControlDetectLeftRect = new RectF(
                mControlLeftRectF.left - mControlLeftRectF.width() * 0.5f,
                mControlLeftRectF.top,
                mControlLeftRectF.right,
                mControlLeftRectF.bottom);

        mControlDetectRightRect = new RectF(
                mControlRightRectF.left,
                mControlRightRectF.top,
                mControlRightRectF.right + mControlRightRectF.width() * 0.5f,
                mControlRightRectF.bottom);

        mControlDetectUpRect = new RectF(
                mControlUpRectF.left,
                mControlUpRectF.top - mControlUpRectF.height() * 0.5f,
                mControlUpRectF.right,
                mControlUpRectF.bottom);

        mControlDetectDownRect = new RectF(
                mControlDownRectF.left,
                mControlDownRectF.top,
                mControlDownRectF.right,
                mControlDownRectF.bottom + mControlDownRectF.height() * 0.5f);

        mControlDetectDownLeftRect = new RectF(0, 0, 0, 0);

        mControlDetectDownRightRect = new RectF(0, 0, 0, 0);

        ///////////////////////////////////////////////////////////////////////////
        // Detailed dimension output

        Dbg.logD(this, "**** screenWidth=" + screenWidth + " screenHeight=" + screenHeight);
        Dbg.logD(this, "**** actualWidth=" + actualWidth + " actualHeight=" + actualHeight);

        Dbg.logD(this, "**** mBlockWidth=" + mBlockWidth + " mBlockHeight=" + mBlockHeight);

        Dbg.logD(this, "**** platformWidth=" + platformWidth);
        Dbg.logD(this, "**** incomingWidth=" + incomingWidth +
                " incomingHeight=" + incomingHeight);
        Dbg.logD(this, "**** boardWidth=" + BOARD_COLUMNS * mBlockWidth +
                " boardHeight=" + BOARD_ROWS * mBlockHeight);
        Dbg.logD(this, "**** frameWidth=" + frameWidth +
                " frameHeight=" + frameHeight);
        Dbg.logD(this, "**** controlWidth=" + controlWidth +
                " controlHeight=" + controlHeight);

        Dbg.logRect("mDisplayRectF", mDisplayRectF);
        Dbg.logRect("mPlatformRectF", mPlatformRectF);
        Dbg.logRect("mIncomingRectF", mIncomingRectF);
        Dbg.logRect("mIncomingInnerRectF", mIncomingInnerRectF);
        Dbg.logRect("mFrameRectF", mFrameRectF);
        Dbg.logRect("mFrameInnerRectF", mFrameInnerRectF);
        Dbg.logRect("mSkyRectF", mSkyRectF);
        Dbg.logRect("mBoardRectF", mBoardRectF);
        Dbg.logRect("mSkyBoardRectF", mSkyBoardRectF);
        ///////////////////////////////////////////////////////////////////////////

        mDogWidth = (int) (2.5 * mBlockWidth);
        mDogHeight = (int) (2.5 * mBlockWidth);

        mDropSwayStartPosition = mBlockWidth * 0.2f;

        int dlgWidth = mBlockWidth * 9;
        int dlgHeight = dlgWidth;

        mBoardDlg.setDlgDimension(dlgWidth, dlgHeight);

        // set text size slightly smaller than a block size
        int textSize = (int) (0.85 * mBlockWidth);
        mBoardDlg.setTextSize(textSize);
    }

    public RectF getScreenRectF() {
        return mScreenRectF;
    }

    public RectF getBkImageRectF() {
        return mBkImageRectF;
    }

    public RectF getDisplayRectF() {
        return mDisplayRectF;
    }

    public Rect getFrameRect() {

        return mFrameRect;
    }

    public RectF getFrameRectF() {
        return mFrameRectF;
    }

    public RectF getFrameInnerRectF() {
        return mFrameInnerRectF;
    }

    public RectF getIncomingRectF() {
        return mIncomingRectF;
    }

    public RectF getIncomingInnerRectF() {
        return mIncomingInnerRectF;
    }

    public RectF getSkyRectF() {
        return mSkyRectF;
    }

    public RectF getBoardRectF() {
        return mBoardRectF;
    }

    public RectF getSkyBoardRectF() {
        return mSkyBoardRectF;
    }

    public RectF getControlLeftRectF() {
        return mControlLeftRectF;
    }

    public RectF getControlRightRectF() {
        return mControlRightRectF;
    }

    public RectF getControlUpRectF() {
        return mControlUpRectF;
    }

    public RectF getControlDownRectF() {
        return mControlDownRectF;
    }

    public RectF getControlDownLeftRectF() {
        return mControlDownLeftRectF;
    }

    public RectF getControlDownRightRectF() {
        return mControlDownRightRectF;
    }

    public RectF getControlDetectLeftRect() {
        return mControlDetectLeftRect;
    }

    public RectF getControlDetectRightRect() {
        return mControlDetectRightRect;
    }

    public RectF getControlDetectUpRect() {
        return mControlDetectUpRect;
    }

    public RectF getControlDetectDownRect() {
        return mControlDetectDownRect;
    }

    public RectF getControlDetectDownLeftRect() {
        return mControlDetectDownLeftRect;
    }

    public RectF getControlDetectDownRightRect() {
        return mControlDetectDownRightRect;
    }

    public boolean getIsLandscape() {
        return mIsLandscape;
    }

    public RectF getPlatformRectF() {
        return mPlatformRectF;
    }

    public RectF getPlatformIncomingRectF() {
        return mPlatformIncomingRectF;
    }

    public int getDogWidth() {
        return mDogWidth;
    }

    public int getDogHeight() {
        return mDogHeight;
    }

    public int getBlockWidth() {
        return mBlockWidth;
    }

    public int getBlockHeight() {
        return mBlockHeight;
    }

    public int getLevelOutStep() {
        return mLevelOutStep;
    }

    public int getLevelInStep() {
        return mLevelInStep;
    }

    public BoardDlg getBoardDlg() {
        return mBoardDlg;
    }

    public SoundTracker getSoundTracker() {
        return mSoundTracker;
    }

    // get current shake displacement
    public float getShakeDisplacement() {
        return mShakeDisplacement;
    }

    // *************************************************************************
    // Per frame update management

    public void updateWorld() {
        mSoundTracker.reset();
        updateWorldInternal();
        if (mGameSetting.getSoundOn()) {
            mSoundTracker.playSounds();
        }
    }

    /**
     * The score display moves in every state. GAME_START, LEVEL_IN and GAME_END return early, so
     * the board, incoming piece, platform and sky skip that frame.
     */
    private void updateWorldInternal() {

        // reflect score display
        updateScoreDisplay();

        switch (mState) {
            case STATE_GAME_START:
                updateStateGameStart();
                return;

            case STATE_PLAYING:
                updateWorldPlaying();
                break;

            case STATE_LEVEL_END:
                updateStateLevelEnd();
                break;

            case STATE_LEVEL_OUT:
                updateStateLevelOut();
                break;

            case STATE_LEVEL_IN:
                updateStateLevelIn();
                return;

            case STATE_GAME_OVER1:
                // Both game-over states keep updating the drop piece with false, and the entities
                // below still update.
                mDropPiece.updateWorld(false);

                // wait for animation to finish and go to STATE_GAME_OVER2
                if (!mInGameOver1Animation) {
                    mState = STATE_GAME_OVER2;
                    // The dialog gets the final level, score and stars in the same frame the state
                    // changes.
                    mBoardDlg.setGameOver(mLevel, mScore, mStars, mIsDemoEnd);
                }
                break;

            case STATE_GAME_OVER2:
                mDropPiece.updateWorld(false);

                // wait for user to press a key or touch the screen and then go to STATE_GAME_END
                break;

            case STATE_GAME_END:
                // Calls endGame on every frame that stays in GAME_END.
                mGameStateUpdatable.endGame();
                return;
        }

        // update entities
        mBoard.updateWorld();
        mIncomingPiece.updateWorld();
        // Platform is told whether play is active; it is false during level end, transitions and
        // game over.
        mPlatform.updateWorld(mState == STATE_PLAYING);
        mSkyArea.updateWorld();
    }

    /**
     * Climbs by mScoreInc and clamps at the real score. A gain from 0 to 250 sets the step to 25,
     * so the display reaches 250 in ten frames.
     */
    private void updateScoreDisplay() {
        if (mScoreDisplay < mScore) {
            mScoreDisplay += mScoreInc;
            if (mScoreDisplay > mScore) {
                mScoreDisplay = mScore;
            }
        }
    }

    /**
     * Play starts in the same frame the level is prepared, but the entity updates are skipped for
     * that frame.
     */
    private void updateStateGameStart() {
        // start level
        mLevel = 1;
        prepareLevel();
        mState = STATE_PLAYING;
    }

    /**
     * Loads the profile first, since the distribution, electric bar, drop speed and initial board
     * fill all come from it. The start time is set last, so setup work is not counted as play
     * time.
     */
    private void prepareLevel() {
        mLevelStars = 0;

        // start level
        mLevelProfile = LevelProfile.getLevelProfile(mLevel);
        mLevelBitmapIndex = LevelProfile.getBackgroundBitmapIndex(mLevel);
        mLevelProfile.mapDistribution(mTypeDistribution);
        mElectricBar = mLevelProfile.getInitialElectricBar();
        mDropPiece.setDropSpeed(mLevelProfile.getLevelDropSpeed());
        mDropPiece.startDropPiece();
        mBoard.generateRandomBlocks(mLevelProfile.getInitialBlockPercentage());
        mLevelSaved = false;

        // set start time for level
        mLevelStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Moves the drop piece, advances any shake, then checks game over before completion, so a
     * frame that meets both ends the game.
     */
    private void updateWorldPlaying() {
        // update DropPiece
        mDropPiece.updateWorld(true);

        // update virtual shake
        if (mShakeStep != 0) {
            // With step 1 and increment 1 the displacement runs 1,2,3,4,5,5,4,3,2,1 times the
            // velocity, then 0; a 40 px block peaks at 2 px.
            mShakeDisplacement = mShakeStep * mShakeVelocity;
            mShakeStep += mShakeStepInc;
            if (mShakeStep > MAX_SHAKE_STEP) {
                mShakeStepInc = -mShakeStepInc;
                mShakeStep = MAX_SHAKE_STEP;
            }
        } else {
            mShakeDisplacement = 0;
        }

        // detect game over
        int gameOverColumn = mBoard.detectGameOver(getElectricBar());
        if (gameOverColumn > -1) {
            gameOver1(gameOverColumn, false);
        } else if (mLevelStars >= mLevelProfile.getCompletionStars()) {
            // check for completion of level
            completeLevel();
        }
    }

    /**
     * Saves once, on the first LEVEL_END frame, so the saved state is LEVEL_END and a resumed game
     * opens on the level-end dialog.
     */
    private void updateStateLevelEnd() {
        mVictoryMgr.updateWorld();

        if (!mLevelSaved) {
            mGameStateUpdatable.saveGameState();
            mLevelSaved = true;

            // dispatch analytics
            Analytics.dispatch();
        }
    }

    /**
     * Step climbs from 0 to 30 over 30 frames, and the next frame advances the level and starts
     * the level-in count from 0.
     */
    private void updateStateLevelOut() {
        if (mLevelOutStep < MAX_LEVEL_OUT_STEP) {
            mLevelOutStep++;
        } else {
            // finished, go to next level
            mLevel++;
            prepareLevel();
            mState = STATE_LEVEL_IN;
            mLevelInStep = 0;        // start level in animation
        }
    }

    /**
     * After 30 frames of stepping, the following frame returns to play with the level already
     * prepared during level out.
     */
    private void updateStateLevelIn() {
        if (mLevelInStep < MAX_LEVEL_IN_STEP) {
            mLevelInStep++;
        } else {
            // begin next level
            mState = STATE_PLAYING;
        }
    }

    // **************************************************************************
    // Per frame display routines

    public void renderDisplay(Canvas canvas) {
        mPlatform.drawPlatform(canvas);
        mIncomingPiece.drawIncomingArea(canvas);
        mBoard.drawBoard(canvas);
        mDropPiece.drawDropPiece(canvas);

        // Victory stars are drawn in two calls, pass 1 here and pass 2 from
        // renderDisplayOverDialog, and only at level end.
        if (mState == STATE_LEVEL_END) {
            mVictoryMgr.drawStars(canvas, 1);
        }
    }

    public void renderDisplayOverFrame(Canvas canvas) {
        mSkyArea.drawSkyArea(canvas);
    }

    /**
     * Second pass of the victory stars, drawn only in LEVEL_END like the first.
     */
    public void renderDisplayOverDialog(Canvas canvas) {
        if (mState == STATE_LEVEL_END) {
            mVictoryMgr.drawStars(canvas, 2);
        }
    }


    // **************************************************************************
    // Controls

    public boolean onKeyDown(int keyCode, boolean isKeyPressed) {

        if (mState == STATE_LEVEL_END) {
            // goto next level
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                finishLevelEnd();

                // track event
                Analytics.trackCounter(
                        isKeyPressed ? "nextLevel.key" : "nextLevel.touch",
                        1);

                return true;
            }
        } else if (mState == STATE_GAME_OVER2) {
            // end game
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                gameOver2Done();
                return true;
            }
        } else if (mState == STATE_PLAYING) {
            switch (keyCode) {
                // The 4 and 6 keys shake left and right. When isKeyPressed is false, analytics
                // record them as tilt.
                case KeyEvent.KEYCODE_4:

                    // left shake
                    mShakeVelocity = -mBlockWidth / 100.0f;
                    // A new press restarts the shake from step 1, even if one is already running.
                    mShakeDisplacement = 0;
                    mShakeStep = 1;
                    mShakeStepInc = 1;

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "shakeleft.key" : "shakeleft.tilt",
                            1);

                    return true;

                case KeyEvent.KEYCODE_6:

                    // right shake
                    mShakeVelocity = mBlockWidth / 100.0f;
                    mShakeDisplacement = 0;
                    mShakeStep = 1;

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "shakeright.key" : "shakeright.tilt",
                            1);

                    mShakeStepInc = 1;
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // rotate
                    mDropPiece.rotateDropPiece();

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "up.key" : "up.touch",
                            1);

                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // down
                    mDropPiece.downDropPiece();

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "down.key" : "down.touch",
                            1);

                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // left
                    mDropPiece.leftDropPiece();

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "left.key" : "left.touch",
                            1);

                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // right
                    mDropPiece.rightDropPiece();

                    // track event
                    Analytics.trackCounter(
                            isKeyPressed ? "right.key" : "right.touch",
                            1);

                    return true;
            }
        }

        return false;
    }


    /**
     * Coordinates are not read here: any touch advances LEVEL_END or GAME_OVER2, and every other
     * state returns false.
     */
    public boolean onTouchEvent(float x, float y) {

        if (mState == STATE_LEVEL_END) {
            finishLevelEnd();
            return true;
        } else if (mState == STATE_GAME_OVER2) {
            gameOver2Done();
            return true;
        }

        return false;
    }

    public DropPiece getDropPiece() {
        return mDropPiece;
    }

    /**
     * Scores blocks in groups of three, doubling the multiplier per group for five groups; any
     * blocks left over get the doubled factor once more. With 10 points per block, 4 blocks give
     * 30 + 20 = 50. 20 blocks give 30+60+120+240+480 = 930 plus 5*10*32 = 1600, 2530 in all.
     */
    public void scoring(int blocksEliminated) {

        if (blocksEliminated > 0) {

            final int BLOCKS_PER_BONUS = 3;
            final int BONUS_INTERVALS = 5;

            int remainingBlocks = blocksEliminated;
            int multiplyingFactor = 1;

            int pointPerBlock = mLevelProfile.getScorePointsPerBlock();
            int totalScoreIncrement = 0;

            for (int i = 0;
                 (i < BONUS_INTERVALS) && (remainingBlocks > 0);
                 i++, multiplyingFactor *= 2) {

                // get BLOCKS_PER_BONUS in bonus multiplier
                int blocks = 0;
                if (remainingBlocks <= BLOCKS_PER_BONUS) {

                    // remaining points
                    blocks = remainingBlocks;
                    remainingBlocks = 0;
                } else {

                    // BLOCKS_PER_BONUS in a bonus multiplier
                    blocks = BLOCKS_PER_BONUS;
                    remainingBlocks -= BLOCKS_PER_BONUS;
                }

                int scoreIncrement = blocks * pointPerBlock * multiplyingFactor;

                totalScoreIncrement += scoreIncrement;

            }

            // compute remaining blocks at the maximum bonus multiplier
            if (remainingBlocks > 0) {
                // Once the loop ends the factor has doubled past the last group, so leftovers get
                // 32 times the points.
                int scoreIncrement = remainingBlocks * pointPerBlock * multiplyingFactor;

                totalScoreIncrement += scoreIncrement;
            }

            incrementScore(totalScoreIncrement);
        }
    }

    /**
     * Recomputes the display step as a tenth of the gap, at least 1. Adding 5 to an equal display
     * gives 0, raised to 1, so the display catches up in five frames.
     */
    private void incrementScore(int increment) {
        mScore += increment;

        // score is incremented by interval
        mScoreInc = (mScore - mScoreDisplay) / SCORE_INC_INTERVALS;

        if (mScoreInc < 1) {
            mScoreInc = 1;
        }
    }

    /**
     * Adds to both the game and level totals; the next playing frame compares the level total with
     * the completion count.
     */
    public void incrementStars(int starsFreed) {
        mStars += starsFreed;
        mLevelStars += starsFreed;
    }

    /**
     * Only the state and level, for debug output.
     */
    @Override
    public String toString() {
        return " mState=" + mState + " mLevel=" + mLevel;
    }

}
