/*
 * Drives the main screen's buttons and menu under Robolectric and follows each started intent into
 * the screen it names, checking what that screen shows and what it saves through IOManager.
 * Screens are chained by hand. A test clicks, takes the intent that was started last, and builds
 * and sets up the activity it names. Any result is then passed back with receiveResult. Games,
 * scores and settings are read from the app's files, so a test that saves a game relaunches the
 * main screen before checking how it reacts.
 */
package com.evdenia.starxscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdenia.starxscape_full.FullMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's jobs and the screens they open, run as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the activity that the given one started last, as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so two calls in a row
        // see two different starts. If nothing was started it returns null, and open(Intent) then
        // throws a NullPointerException.
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents work here. The
        // unchecked cast lets the caller choose T, and a wrong choice fails with
        // ClassCastException where the result is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed to the builder so the new activity sees its extras and data.
        // setup() takes it through create, start, resume and visible before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns a game set to STATE_PLAYING. Saved that way it counts as a game in progress, and
     * moved to STATE_GAME_END it counts as finished.
     */
    static GameState playingGame(Activity ctx) {
        GameState game = GameState.createGameState();
        game.startGame();
        game.initTransientData(ctx);
        game.setState(GameState.STATE_PLAYING);
        return game;
    }

    @Test
    public void newGameSavesStartedGameAndOpensGameScreen() throws Exception {
        MainActivity main = StartTest.launch(LiteMainActivity.class);
        click(main, R.id.main_button_new_game);

        GameActivity game = open(main);
        // The saved game is read back after the game screen is open and must still be in
        // STATE_GAME_START.
        GameState saved = IOManager.loadGameState(main);
        assertEquals(GameState.STATE_GAME_START, saved.getState());
        // The view with id 510 is cast to GamePanel. Equal timestamps show the screen runs the
        // very game that was saved.
        assertEquals(saved.getTimestamp(), ((GamePanel) game.findViewById(510)).getGameState().getTimestamp());
    }

    @Test
    public void continueIsEnabledOnlyForGameInProgress() throws Exception {
        MainActivity main = StartTest.launch(LiteMainActivity.class);
        GameState game = playingGame(main);
        IOManager.saveGameState(main, game);
        // The first main screen was built before anything was saved, so it is launched again to
        // read the saved game.
        main = StartTest.launch(LiteMainActivity.class);
        assertTrue(main.findViewById(R.id.main_button_continue_game).isEnabled());
        click(main, R.id.main_button_continue_game);
        GameActivity screen = open(main);
        assertEquals(game.getTimestamp(), ((GamePanel) screen.findViewById(510)).getGameState().getTimestamp());

        // The same game saved as ended must leave Continue disabled after a relaunch.
        game.setState(GameState.STATE_GAME_END);
        IOManager.saveGameState(main, game);
        main = StartTest.launch(LiteMainActivity.class);
        assertFalse(main.findViewById(R.id.main_button_continue_game).isEnabled());
    }

    @Test
    public void highScoresAndAboutOpenTheirScreens() throws Exception {
        // The full variant is used because the lite main screen has no high-scores button
        // (StartTest asserts it is null).
        MainActivity main = StartTest.launch(FullMainActivity.class);
        click(main, R.id.main_button_high_scores);
        assertTrue(open(main) instanceof ScoreActivity);

        // About is reached through the options menu rather than a button, and it shows the
        // about_version string followed by " 1.0".
        shadowOf(main).clickMenuItem(R.id.main_menu_about);
        AboutActivity about = open(main);
        assertEquals(about.getString(R.string.about_version) + " 1.0",
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void instructionsFallBackToLessSpecificPages() throws Exception {
        MainActivity main = StartTest.launch(LiteMainActivity.class);
        click(main, R.id.main_button_instruction);
        InstructionHtmlActivity help = open(main);
        WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);

        // The first page tried uses the most specific locale folder, html-en-rUS for Robolectric's
        // default en-US locale.
        assertEquals("file:///android_asset/help/html-en-rUS/instruction.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each ERROR_FILE_NOT_FOUND reported for the current URL makes the client load the next
        // less specific folder. The order is the one getLocaleStrings gives in StoreRulesTest.
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/help/html-en/instruction.html", shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/help/html/instruction.html", shadowOf(web).getLastLoadedUrl());
        // The last fallback, help/html, must exist as an asset: open throws if it does not, and
        // that fails the test.
        help.getAssets().open("help/html/instruction.html").close();
    }

    @Test
    public void settingsAreSavedAtOnceAndPickerReturnsImage() throws Exception {
        MainActivity main = StartTest.launch(LiteMainActivity.class);
        click(main, R.id.main_button_setting);
        SettingActivity setting = open(main);
        // Every click is stored at once, so the saved setting already has BG_NONE before the
        // screen is left.
        click(setting, R.id.setting_checkbox_sound);
        click(setting, R.id.setting_checkbox_controls_on_right);
        click(setting, R.id.setting_radio_background_none);
        assertEquals(GameSetting.BG_NONE, IOManager.loadGameSetting(setting).getBackgroundDisplay());
        // With no background chosen the picker button is disabled, and checking the select radio
        // enables it again.
        assertFalse(setting.findViewById(R.id.setting_button_select_bg).isEnabled());
        click(setting, R.id.setting_radio_background_select);
        assertTrue(setting.findViewById(R.id.setting_button_select_bg).isEnabled());

        click(setting, R.id.setting_button_select_bg);
        // The picker is started for a result, so its request is taken from the result queue and
        // its intent opens the grid screen.
        IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        BgImageGridActivity grid = open(pick.intent);
        GridView view = (GridView) grid.findViewById(R.id.imagegrid);
        // The grid holds getImageCount() - 1 items. Clicking position 4 finishes the grid with
        // image_index 5, one more than the position.
        assertEquals(BgImages.getImageCount() - 1, view.getAdapter().getCount());
        view.performItemClick(null, 4, view.getAdapter().getItemId(4));
        assertTrue(grid.isFinishing());
        assertEquals(5, shadowOf(grid).getResultIntent().getIntExtra("image_index", 0));
        // The grid's result is handed to the settings screen by this call. Only then does the
        // saved setting hold index 5.
        shadowOf(setting).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        GameSetting saved = IOManager.loadGameSetting(setting);
        // Sound and controls-on-right default to true (see StoreRulesTest.assertFresh) and were
        // each clicked once, so both read false.
        assertFalse(saved.getSoundOn());
        assertFalse(saved.getControlsOnRight());
        assertEquals(GameSetting.BG_SELECT, saved.getBackgroundDisplay());
        assertEquals(5, saved.getBackgroundImageIndex());
        // A new settings screen must show what was saved: sound off, the select radio checked and
        // the chosen image's name.
        setting = open(new Intent(setting, SettingActivity.class));
        assertFalse(((CompoundButton) setting.findViewById(R.id.setting_checkbox_sound)).isChecked());
        assertTrue(((CompoundButton) setting.findViewById(R.id.setting_radio_background_select)).isChecked());
        assertEquals(BgImages.getImageName(5),
                ((TextView) setting.findViewById(R.id.setting_text_selected_bg)).getText().toString());
    }

    @Test
    public void marketShowsErrorWithoutStoreAndLeavesWithOne() throws Exception {
        MainActivity main = StartTest.launch(LiteMainActivity.class);
        // checkActivities(true) makes startActivity throw when no activity resolves an intent,
        // which is how a missing store shows up here.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.main_button_market);
        // With no store installed, the main screen's market button shows the market_error_title
        // dialog instead of leaving the app.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.market_error_title), shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());

        MarketActivity market = open(new Intent(main, MarketActivity.class));
        click(market, R.id.market_button_market);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(market.isFinishing());
        // OK on the market screen's error dialog finishes that screen. The click's work is posted,
        // so the main looper is idled before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(market.isFinishing());

        // Registers an activity that takes VIEW intents with the market scheme in the default
        // category, so a market link now resolves.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, filter);
        market = open(new Intent(main, MarketActivity.class));
        click(market, R.id.market_button_market);
        // With a store present, the market screen finishes and starts the details link for the
        // full package.
        assertTrue(market.isFinishing());
        assertEquals("market://details?id=com.evdenia.starxscape_full",
                shadowOf(market).getNextStartedActivity().getDataString());
    }

    @Test
    public void finishedGameAsksNameThenListsScoreOnce() throws Exception {
        MainActivity main = StartTest.launch(FullMainActivity.class);
        GameState game = playingGame(main);
        // The game is scored and saved as ended, and that saved finished game is what makes
        // ScoreActivity ask for a name below.
        game.scoring(4);
        game.setState(GameState.STATE_GAME_END);
        IOManager.saveGameState(main, game);

        // Built with no intent, ScoreActivity starts the name screen for a result during setup;
        // that request is kept in ask for later.
        ActivityController<ScoreActivity> turned = Robolectric.buildActivity(ScoreActivity.class).setup();
        IntentForResult ask = shadowOf(turned.get()).getNextStartedActivityForResult();
        // After recreation, as on a screen turn, the new instance must not ask again; the earlier
        // request in ask stays the one answered.
        ScoreActivity score = turned.recreate().get();
        assertNull(shadowOf(score).getNextStartedActivityForResult());
        // A second ScoreActivity whose name request is cancelled adds no score, so the first slot
        // keeps its empty value of -1.
        ScoreActivity cancelled = open(new Intent(main, ScoreActivity.class));
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(-1, IOManager.loadGameScores(main).mScores[0].getScore());

        ScorePlayerActivity player = open(ask.intent);
        EditText name = (EditText) player.findViewById(R.id.scoreplayer_edittext);
        // Enter on the field finishes the name screen, and the spaces around the name are trimmed
        // before it is stored.
        name.setText("  Ann ");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(player.isFinishing());
        // The name result is delivered to the recreated screen, not to the one that asked, and it
        // still saves the score and lists it.
        shadowOf(score).receiveResult(ask.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());

        assertEquals("Ann", IOManager.loadGameScores(main).mScores[0].getName());
        assertEquals(game.getScore(), IOManager.loadGameScores(main).mScores[0].getScore());
        // In the score table, column 2 of row 1 holds the name and column 0 holds the score.
        assertEquals("Ann", cell(score, 1, 2));
        score = open(new Intent(main, ScoreActivity.class));
        // Opening scores again asks for no name and slot 1 stays empty, so the finished game is
        // stored only once.
        assertNull(shadowOf(score).getNextStartedActivityForResult());
        assertEquals(String.valueOf(game.getScore()), cell(score, 1, 0));
        assertEquals(-1, IOManager.loadGameScores(main).mScores[1].getScore());
    }

    /**
     * Reads a cell's text by row and column. Any child that is not a TableRow, or any cell that is
     * not a TextView, throws ClassCastException.
     */
    static String cell(Activity a, int row, int col) {
        TableLayout table = (TableLayout) a.findViewById(R.id.score_table);
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void registeredListScreensShowTheirRows() throws Exception {
        StartTest.launch(LiteMainActivity.class);
        InstructionActivity instruction = Robolectric.setupActivity(InstructionActivity.class);
        ListView list = instruction.getListView();
        // The instruction list has five rows, and the last row's text is the instruction_text
        // string.
        assertEquals(5, list.getAdapter().getCount());
        TextView text = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.instruction_row_text);
        assertEquals(instruction.getString(R.string.instruction_text), text.getText().toString());
        // The view made for position 1 is reused to draw position 0, which must show no image.
        // This checks that a reused row does not keep the earlier row's image.
        View recycled = list.getAdapter().getView(1, null, list);
        assertNull(((ImageView) list.getAdapter().getView(0, recycled, list)
                .findViewById(R.id.instruction_row_image)).getDrawable());

        BgImageListActivity images = Robolectric.setupActivity(BgImageListActivity.class);
        list = images.getListView();
        // Like the grid, the image list holds one fewer row than getImageCount(), and row 0 shows
        // image 1 with its drawable.
        assertEquals(BgImages.getImageCount() - 1, list.getAdapter().getCount());
        text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.imagelist_row_text);
        assertEquals(BgImages.getImageName(1), text.getText().toString());
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.imagelist_row_image)).getDrawable());
    }
}
