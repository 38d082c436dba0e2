/*
 * Launches each main activity variant with the launcher's MAIN/LAUNCHER intent. Each test checks
 * what the first screen shows and which app type ends up in LevelProfile.sAppType. Every test
 * passes a window's root view to show, which prints each visible, non-empty text and draws the
 * view into a PNG under target/. The native graphics mode is what lets that drawing produce real
 * pixels. ScreensTest reuses launch to reach the main screen.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdenia.starxscape_arm.ArmMainActivity;
import com.evdenia.starxscape_full.FullMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The three launcher variants, started as the launcher starts them. Each test also prints what the
 * first screen shows and writes it to target/<variant>.png (the README's start commands).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static <T extends Activity> T launch(Class<T> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void liteStart() throws Exception {
        MainActivity a = launch(LiteMainActivity.class);
        show("lite", a.getWindow().getDecorView());

        assertEquals(LevelProfile.APP_TYPE_LITE, LevelProfile.sAppType);
        assertNull(a.findViewById(R.id.main_button_high_scores));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_button_market).getVisibility());
        assertFalse(a.findViewById(R.id.main_button_continue_game).isEnabled());
        assertEquals("StarXscape 1.0 © Evdenia", text(a, R.id.main_text_copyright_version));
        assertNotNull(AudioMgr.getDefaultMgr());
        // The lite variant leaves the licence message empty, while the full variant shows
        // license_app_not_licensed.
        assertEquals("", text(a, R.id.main_text_license_message));
    }

    @Test
    public void fullStartIsRefusedByLicenceServer() throws Exception {
        MainActivity a = launch(FullMainActivity.class);
        show("full", a.getWindow().getDecorView());

        assertNull(a.findViewById(R.id.main_button_market));
        assertTrue(a.findViewById(R.id.main_button_high_scores).isEnabled());
        assertEquals("StarXscape 1.0 © Evdenia", text(a, R.id.main_text_copyright_version));
        // LicenseChecker posts dontAllow to the main looper after checkAccess returns. The asserts
        // show the refusal has been handled by the time launch returns, and the app type is then
        // APP_TYPE_DEMO.
        assertEquals(a.getString(R.string.license_app_not_licensed), text(a, R.id.main_text_license_message));
        assertEquals(LevelProfile.APP_TYPE_DEMO, LevelProfile.sAppType);
    }

    @Test
    public void armStartShowsErrorAndOkCloses() throws Exception {
        ArmMainActivity a = launch(ArmMainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The arm variant opens an error dialog at once, so the dialog's window is pictured rather
        // than the activity's.
        show("arm", dialog.getWindow().getDecorView());

        assertEquals(LevelProfile.APP_TYPE_ARM, LevelProfile.sAppType);
        assertEquals(a.getString(R.string.classarm_license_check), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.arm_err_arm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's work is posted, so the main looper is idled before checking that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Prints the shown texts of a window and writes a picture of it under target/. */
    static void show(String name, View root) throws Exception {
        System.out.println("== " + name + " ==");
        print(root);
        // The view must already have a size, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target/ folder, so it must already exist.
        // Try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
    }

    private static void print(View v) {
        // A view that is not visible is skipped along with all of its children, so only texts a
        // user could see are printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Disabled views are marked, so the printout shows, for example, a greyed-out Continue
            // button.
            System.out.println(v.getClass().getSimpleName() + (v.isEnabled() ? "" : " (disabled)")
                    + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
