/*
 * Drives the game screen end to end under Robolectric. It opens GameActivity from a main screen's
 * New Game or Continue button, then steps frames by hand, advancing the shadow clock 40 ms and
 * calling the panel's update and render. Continued games are built from JSON with a chosen level,
 * board rows and drop piece types, and are saved through IOManager first, so each test starts from
 * a known board. Input arrives as keys, touches on control areas, gyroscope events and menu
 * clicks. Results are read back through GameState, its JSON and the activities it starts.
 */
package com.evdenia.starxscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The game screen, opened from the main screen. The host's surface gives no canvas, so its game
 * loop thread stops at its first frame; the tests make the frames as that thread does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    private MainActivity mMain;
    private ActivityController<GameActivity> mController;
    private GamePanel mPanel;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * Starts the main screen, clicks the given button and builds the game activity from the intent
     * that click started.
     */
    private GameState open(Class<? extends MainActivity> start, int button) throws Exception {
        mMain = StartTest.launch(start);
        mMain.findViewById(button).performClick();
        mController = Robolectric.buildActivity(GameActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
        mPanel = (GamePanel) mController.get().findViewById(510);
        // Tells the panel its surface exists, which starts the game loop thread.
        for (SurfaceHolder.Callback callback : shadowOf(mPanel).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(mPanel.getHolder());
        }
        // Advances the clock and waits on every game loop thread until it has ended, so that
        // afterwards only the test's own frames move the game.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread instanceof GameThread && thread.isAlive()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(40));
                thread.join(50);
            }
        }
        // An off-screen bitmap the size of the panel, which frames() renders into.
        mBitmap = Bitmap.createBitmap(mPanel.getWidth(), mPanel.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        return mPanel.getGameState();
    }

    /** Saves a playing game made for the run, then opens it with Continue. */
    private GameState continueGame(Class<? extends MainActivity> start, int level, JSONArray board, int... dropTypes)
            throws Exception {
        Context ctx = StartTest.launch(start);
        // Starts from a playing game's JSON and replaces its level, its board if one is given, and
        // its falling piece.
        JSONObject json = ScreensTest.playingGame((Activity) ctx).toJson();
        json.put("mLevel", level);
        if (board != null) {
            json.getJSONObject("mBoard").put("mBoard", board);
        }
        JSONArray drop = new JSONArray();
        JSONArray incoming = new JSONArray();
        for (int type : dropTypes) {
            // Each drop block gets the given type, and each has a matching incoming block of type
            // 7, the stone type in board().
            drop.put(new JSONObject().put("mBlockType", type).put("mState", Block.STATE_DROPPIECE));
            incoming.put(new JSONObject().put("mBlockType", 7).put("mState", Block.STATE_INCOMING));
        }
        json.getJSONObject("mDropPiece").put("mDropPiece", drop).put("mInit", true).put("mDropPieceActive", true);
        json.getJSONObject("mIncomingPiece").put("mIncomingPiece", incoming);
        GameState game = GameState.createGameState();
        game.fromJson(json);
        IOManager.saveGameState(ctx, game);
        GameState opened = open(start, R.id.main_button_continue_game);
        // One frame, the centre key and one more frame bring the continued game into play before
        // the test's own input.
        frames(1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        frames(1);
        return opened;
    }

    /** A board of 14 rows by 7 columns, from strings of block types ('.' empty, '7' stone). */
    static JSONArray board(String... rows) throws Exception {
        // Missing top rows are empty, so the given rows sit at the bottom: board("...1...") puts a
        // type 1 block in row 13, column 3.
        JSONArray board = new JSONArray();
        for (int r = 0; r < 14; r++) {
            String row = r < 14 - rows.length ? "......." : rows[r - (14 - rows.length)];
            JSONArray cells = new JSONArray();
            for (char c : row.toCharArray()) {
                cells.put(new JSONObject().put("mBlockType", c == '.' ? 0 : c - '0').put("mState", 3));
            }
            board.put(cells);
        }
        return board;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame moves the shadow clock 40 ms, then updates and renders, as the game loop
            // thread would.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            mPanel.updateModel();
            mPanel.renderDisplay(mCanvas, 0);
        }
    }

    private void framesUntil(int state, int max) {
        // Stops as soon as the state is reached, then fails if it was not reached within max
        // frames.
        for (int i = 0; i < max && mPanel.getGameState().getState() != state; i++) {
            frames(1);
        }
        assertEquals(state, mPanel.getGameState().getState());
    }

    private void key(int keyCode) {
        mPanel.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void touch(float x, float y) {
        mPanel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void tilt(float x) {
        SensorManager sensors = (SensorManager) mController.get().getSystemService(Context.SENSOR_SERVICE);
        // Sends a rotation rate about the x axis only; the tests send a tilt and then zero.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)).setValues(new float[] {x, 0, 0}).build());
    }

    private static String dropTypes(GameState game) throws Exception {
        JSONArray blocks = game.getDropPiece().toJson().getJSONArray("mDropPiece");
        String types = "";
        for (int i = 0; i < blocks.length(); i++) {
            // Builds a list such as "1,2,1," in the piece's order.
            types += blocks.getJSONObject(i).getInt("mBlockType") + ",";
        }
        return types;
    }

    private static int filledCells(GameState game) throws Exception {
        String board = game.toJson().getJSONObject("mBoard").getJSONArray("mBoard").toString();
        // Splitting the serialised board at each nonzero type leaves one more piece than there are
        // matches; empty cells have type 0 and are not counted.
        return board.split("\"mBlockType\":[1-9]").length - 1;
    }

    @Test
    public void newGameStartsLevelOneBehindTheInstructionCover() throws Exception {
        GameState game = open(LiteMainActivity.class, R.id.main_button_new_game);
        // The first new game shows the instruction cover: paused in the start state, with a
        // blue-dominant pixel near the top.
        frames(3);
        assertTrue(mPanel.isGamePaused());
        assertEquals(GameState.STATE_GAME_START, game.getState());
        assertEquals(1, IOManager.loadGameSetting(mMain).getInstructionShownCount());
        int cover = mBitmap.getPixel(160, 20);
        assertTrue(Color.blue(cover) > Color.red(cover));

        // Any touch dismisses the cover and starts level 1, whose board begins with more than ten
        // blocks.
        touch(1, 1);
        frames(1);
        assertFalse(mPanel.isGamePaused());
        assertEquals(GameState.STATE_PLAYING, game.getState());
        assertEquals(1, game.getLevel());
        assertTrue(filledCells(game) > 10);
    }

    @Test
    public void piecesMoveRotateDropAndMatchingBlocksCollapseIntoStars() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers a gyroscope so the game can receive tilt events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // One type 1 block sits at the bottom of column 3, under a piece of types 2, 1, 1.
        GameState game = continueGame(LiteMainActivity.class, 1, board("...1..."), 2, 1, 1);
        DropPiece piece = game.getDropPiece();

        // The piece starts in column 3; a key moves it left, and a touch on the right control
        // moves it back.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, piece.getDropCol());
        RectF right = game.getControlRightRectF();
        touch(right.centerX(), right.centerY());
        assertEquals(3, piece.getDropCol());
        // Each rotation moves the last type to the front: 2,1,1 becomes 1,2,1, then 1,1,2, and the
        // third press brings back 2,1,1.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1,2,1,", dropTypes(game));
        RectF up = game.getControlUpRectF();
        touch(up.centerX(), up.centerY());
        assertEquals("1,1,2,", dropTypes(game));
        key(KeyEvent.KEYCODE_DPAD_UP);

        // The 6 key shakes the board one way, and the later tilt shakes it the other way.
        key(KeyEvent.KEYCODE_6);
        frames(1);
        assertTrue(game.getShakeDisplacement() > 0);
        frames(12);
        tilt(-30);
        frames(1);
        tilt(0);
        frames(1);
        assertTrue(game.getShakeDisplacement() < 0);

        // Dropping lands the piece's two type 1 blocks on the board's one, a run of three that
        // scores and leaves a single block.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 200 && game.getScore() == 0; i++) {
            frames(1);
        }
        assertEquals(3 * LevelProfile.SCORE_POINTS_PER_BLOCK, game.getScore());
        frames(30);
        assertEquals(3, game.getStars());
        assertEquals(1, filledCells(game));
    }

    @Test
    public void levelEndZoomsIntoTheNextLevel() throws Exception {
        GameState game = continueGame(LiteMainActivity.class, 1, null, 7, 7, 7);
        // The menu's complete-level item ends level 1 at once and shows the dialog.
        shadowOf(mController.get()).clickMenuItem(R.id.game_menu_complete_level);
        assertEquals(GameState.STATE_LEVEL_END, game.getState());
        assertTrue(game.getBoardDlg().getVisible());
        Bitmap high = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        Bitmap low = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        // Drawing at a vertical offset of 300 moves the dialog down by exactly 300 pixels.
        game.getBoardDlg().drawBoardDlg(new Canvas(high), 0, 0);
        game.getBoardDlg().drawBoardDlg(new Canvas(low), 0, 300);
        assertEquals(high.getPixel(100, 8), low.getPixel(100, 308));
        frames(5);
        // After a few frames, a touch closes the dialog and the board zooms out, then into level
        // 2.
        touch(1, 1);
        assertEquals(GameState.STATE_LEVEL_OUT, game.getState());
        framesUntil(GameState.STATE_LEVEL_IN, 40);
        assertEquals(2, game.getLevel());
        framesUntil(GameState.STATE_PLAYING, 40);
    }

    @Test
    public void fullColumnEndsTheGameAndLiteOffersTheFullGame() throws Exception {
        String column = "...7...";
        // Eleven stones already stand in column 3; landing the three-stone piece there fills all
        // 14 rows.
        GameState game = continueGame(LiteMainActivity.class, 1,
                board(column, column, column, column, column, column, column, column, column, column, column), 7, 7, 7);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        framesUntil(GameState.STATE_GAME_OVER1, 100);
        // The first game-over phase may take many frames before the dialog appears.
        framesUntil(GameState.STATE_GAME_OVER2, 2000);
        assertTrue(game.getBoardDlg().getVisible());
        // In the lite build, the left key on that dialog opens the market screen and closes the
        // game.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(1);
        assertStarted(mController.get(), MarketActivity.class);
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void liteStopsAfterLevelSix() throws Exception {
        // Completing level 6 in the lite build ends the game instead of moving on, and the level
        // stays at 6.
        GameState game = continueGame(LiteMainActivity.class, 6, null, 7, 7, 7);
        shadowOf(mController.get()).clickMenuItem(R.id.game_menu_complete_level);
        touch(1, 1);
        frames(1);
        assertEquals(GameState.STATE_GAME_OVER2, game.getState());
        assertEquals(6, game.getLevel());
        touch(1, 1);
        frames(1);
        assertStarted(mController.get(), MarketActivity.class);
    }

    @Test
    public void gameMenuPausesResumesAndOpensScreens() throws Exception {
        GameState game = continueGame(LiteMainActivity.class, 1, null, 7, 7, 7);
        GameActivity activity = mController.get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Seven items, with pause enabled and resume disabled while playing.
        assertEquals(7, menu.size());
        assertTrue(menu.findItem(R.id.game_menu_pause).isEnabled());
        assertFalse(menu.findItem(R.id.game_menu_resume).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.game_menu_pause);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.game_menu_pause).isEnabled());
        assertTrue(menu.findItem(R.id.game_menu_resume).isEnabled());
        // The paused message is read straight from the panel's private field.
        assertEquals(activity.getString(R.string.game_paused), centerMessage());
        shadowOf(activity).clickMenuItem(R.id.game_menu_resume);
        assertFalse(game.getPauseGame());
        assertNull(centerMessage());

        RectF platform = game.getPlatformIncomingRectF();
        // Touching the incoming platform also pauses the game, and the centre key resumes it.
        touch(platform.centerX(), platform.centerY());
        assertTrue(game.getPauseGame());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(game.getPauseGame());

        shadowOf(activity).clickMenuItem(R.id.game_menu_instruction);
        assertStarted(activity, InstructionHtmlActivity.class);
        shadowOf(activity).clickMenuItem(R.id.game_menu_setting);
        assertStarted(activity, SettingActivity.class);
        shadowOf(activity).clickMenuItem(R.id.game_menu_test);
        assertStarted(activity, MarketActivity.class);
        // Ending the game from the menu enters the first game-over phase.
        shadowOf(activity).clickMenuItem(R.id.game_menu_end_game);
        assertEquals(GameState.STATE_GAME_OVER1, game.getState());
    }

    private String centerMessage() throws Exception {
        // Reflection reaches the private centre message; null means no message is shown.
        Field field = GamePanel.class.getDeclaredField("mCenterMsg");
        field.setAccessible(true);
        return (String) field.get(mPanel);
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingSavesThePausedGameAndComingBackRestoresIt() throws Exception {
        GameState game = continueGame(LiteMainActivity.class, 2, board("1234567", "7654321"), 7, 7, 7);
        // Twenty frames of play run before the board is captured.
        frames(20);
        String board = game.toJson().getJSONObject("mBoard").toString();

        // Pausing and stopping drops the panel's game and saves it marked as paused, with the same
        // level and board.
        mController.pause().stop();
        assertNull(mPanel.getGameState());
        GameState saved = IOManager.loadGameState(mMain);
        assertTrue(saved.getPauseGame());
        assertEquals(2, saved.getLevel());
        assertEquals(board, saved.toJson().getJSONObject("mBoard").toString());

        // Restarting loads the saved game back with its timestamp and board, and play resumes
        // unpaused.
        mController.restart().resume();
        GameState back = mPanel.getGameState();
        assertEquals(game.getTimestamp(), back.getTimestamp());
        assertEquals(board, back.toJson().getJSONObject("mBoard").toString());
        assertFalse(back.getPauseGame());
        frames(1);

        // A JSON round trip through a fresh game must give identical JSON.
        GameState copy = GameState.createGameState();
        copy.fromJson(back.toJson());
        assertEquals(back.toJson().toString(), copy.toJson().toString());
    }
}
