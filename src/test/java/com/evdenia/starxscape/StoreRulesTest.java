/*
 * Checks the rules the main screen's jobs rest on, with no screens involved. They cover the
 * ten-slot score table kept sorted high to low, and saving and loading scores and settings through
 * IOManager. They also cover the defaults used when files are missing or unreadable, the order of
 * locale paths and the lookup of background images. The app's own file names are reused, so
 * writing junk into them shows what IOManager does with it.
 */
package com.evdenia.starxscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the main screen's jobs rest on: scores, files, settings, locale, backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static GameScores scores(int... values) {
        GameScores scores = new GameScores();
        scores.init();
        for (int i = 0; i < values.length; i++) {
            // Value i is stored with level i + 1, name "p" + i and timestamp 1000 + i, so the
            // first value added is p0 at level 1 with timestamp 1000.
            scores.addScore(values[i], i + 1, "p" + i, 1000 + i);
        }
        return scores;
    }

    @Test
    public void scoresQualifyOnlyAboveLowestAndStaySorted() {
        GameScores scores = scores(10, 100, 20, 90, 30, 80, 40, 70, 50, 60);
        // A score must beat the lowest one kept: with the table full and its lowest at 10, 10 does
        // not qualify but 11 does.
        assertFalse(scores.qualified(10));
        assertTrue(scores.qualified(11));

        // Adding 55 drops the lowest score, 10. Sorted high to low, 55 lands in slot 5 after 100,
        // 90, 80, 70 and 60, and slot 9 becomes 20.
        scores.addScore(55, 3, "new", 7);
        assertEquals(100, scores.mScores[0].getScore());
        assertEquals(55, scores.mScores[5].getScore());
        assertEquals(20, scores.mScores[9].getScore());
        assertTrue(scores.timestampExists(7));
        // Timestamp 1000 belonged to p0's score of 10, which was just dropped.
        assertFalse(scores.timestampExists(1000));
        // A tie with the lowest score, 20, does not qualify, so its timestamp never enters the
        // table.
        scores.addScore(20, 3, "tie", 8);
        assertFalse(scores.timestampExists(8));
    }

    @Test
    public void scoresAndSettingsSurviveSaveAndLoad() throws Exception {
        // 300 is saved as p0 at level 1 and 200 as p1 at level 2, and the third slot reads back as
        // empty (-1).
        IOManager.saveGameScores(ctx, scores(300, 200));
        GameScores loaded = IOManager.loadGameScores(ctx);
        assertEquals(300, loaded.mScores[0].getScore());
        assertEquals("p1", loaded.mScores[1].getName());
        assertEquals(2, loaded.mScores[1].getLevel());
        assertTrue(loaded.timestampExists(1001));
        assertEquals(-1, loaded.mScores[2].getScore());

        GameSetting setting = new GameSetting();
        setting.setSoundOn(false);
        setting.setControlsOnRight(false);
        setting.setBackgroundDisplay(GameSetting.BG_SELECT);
        setting.setBackgroundImageIndex(12);
        setting.incInstructionShownCount();
        IOManager.saveGameSetting(ctx, setting);
        // Comparing the JSON forms checks every field the setting writes, not only the ones set
        // here.
        assertEquals(setting.toJson().toString(), IOManager.loadGameSetting(ctx).toJson().toString());
    }

    @Test
    public void missingOrUnreadableFilesGiveNoGameFreshScoresAndDefaults() throws Exception {
        assertNull(IOManager.loadGameState(ctx));
        assertFresh(IOManager.loadGameScores(ctx), IOManager.loadGameSetting(ctx));

        // Each file is overwritten with text that is no saved object. Loading must then give null
        // for the game, fresh scores and default settings rather than throw.
        for (String file : new String[] {IOManager.GAME_STATE_FILE, IOManager.GAME_SCORE_FILE, IOManager.GAME_SETTING_FILE}) {
            try (FileOutputStream out = ctx.openFileOutput(file, Context.MODE_PRIVATE)) {
                out.write("not what was saved".getBytes());
            }
        }
        assertNull(IOManager.loadGameState(ctx));
        assertFresh(IOManager.loadGameScores(ctx), IOManager.loadGameSetting(ctx));

        GameSetting partial = new GameSetting();
        // Keys missing from the JSON keep their defaults, so only sound changes.
        partial.fromJson(new JSONObject("{\"mSoundOn\":false}"));
        assertFalse(partial.getSoundOn());
        assertTrue(partial.getControlsOnRight());
        assertEquals(GameSetting.BG_SHUFFLE, partial.getBackgroundDisplay());
    }

    /**
     * Empty score slots read -1. The default settings are sound on, controls on the right, a
     * shuffled background, image index 0 and an instruction count of 0.
     */
    private static void assertFresh(GameScores scores, GameSetting setting) {
        for (GameScore score : scores.mScores) {
            assertEquals(-1, score.getScore());
        }
        assertTrue(setting.getSoundOn());
        assertTrue(setting.getControlsOnRight());
        assertEquals(GameSetting.BG_SHUFFLE, setting.getBackgroundDisplay());
        assertEquals(0, setting.getBackgroundImageIndex());
        assertEquals(0, setting.getInstructionShownCount());
    }

    @Test
    public void localeStringsGoFromMostSpecific() {
        // The %1$s slot is filled with -en-rUS, then -en, then nothing, for Robolectric's default
        // en-US locale.
        assertArrayEquals(new String[] {"help/html-en-rUS/x", "help/html-en/x", "help/html/x"},
                LocaleUtil.getLocaleStrings(ctx, "help/html%1$s/x"));
    }

    @Test
    public void backgroundsFallBackOutOfRangeAndLiteShowsFifteen() {
        BgImages.initResourceIds(ctx);
        // Index 60 has a named image. Indexes 61 and -1 do not, so their name is just the number
        // as text, and 61's resource falls back to bg000.
        assertEquals("bg060_milkyway_center", BgImages.getImageName(60));
        assertEquals("61", BgImages.getImageName(61));
        assertEquals("-1", BgImages.getImageName(-1));
        assertEquals(R.drawable.bg000, BgImages.getImageResourceId(61));
        assertEquals(R.drawable.bg005_m16_eagle_nebula, BgImages.getImageResourceId(5));
        // The image is loaded to fit a 32 by 48 rect, and the bitmap returned must not be
        // recycled.
        Bitmap image = BgImages.loadBitmap(R.drawable.bg005_m16_eagle_nebula, ctx.getResources(),
                new RectF(0, 0, 32, 48), false);
        assertFalse(image.isRecycled());

        // Setting the lite app type caps the count at 15. After setImageCount(0) the count reads
        // 61, one for each index from 0 to 60.
        LevelProfile.setAppType(LevelProfile.APP_TYPE_LITE);
        assertEquals(15, BgImages.getImageCount());
        BgImages.setImageCount(0);
        assertEquals(61, BgImages.getImageCount());
    }
}
