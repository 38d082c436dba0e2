/*
 * Checks the shared game library under Robolectric with native graphics. It covers the game loop
 * thread against a surface holder that draws into a bitmap, measuring and drawing bitmap-font
 * text, the default audio manager from setup to release, and brightening and darkening colours.
 * The loop test drives the thread by advancing the shadow system clock. It then reads counters
 * that the anonymous callbacks and the holder increment.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evdenia.starxscape.GameRenderable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The shared library: game loop, bitmap text, colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * Same 200 by 60 size as the holder's surface frame, so the loop's frames and the text test
     * both draw into it.
     */
    private final Bitmap mBitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
    private int mUpdates;
    private int mRenders;
    /**
     * Counts canvases posted through the holder; the loop test expects one post per render.
     */
    private int mPosted;

    /** A surface holder that gives a canvas over a bitmap, as a device's surface does. */
    private final SurfaceHolder mHolder = new SurfaceHolder() {
        public Canvas lockCanvas() { return new Canvas(mBitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { mPosted++; }
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 200, 60); }
        public Surface getSurface() { return null; }
    };

    @Test
    public void gameThreadUpdatesAtFixedRateAndRendersThroughHolder() throws Exception {
        // Debug logging is on, so the final check shows the loop logged nothing under the debug
        // tag during a normal run.
        Dbg.sDebug = true;
        GameThread thread = new GameThread(mHolder, new GameUpdatable() {
            public void updateModel() { mUpdates++; }
        }, new GameRenderable() {
            public void renderDisplay(Canvas canvas, float between) {
                canvas.drawColor(Color.RED);
                mRenders++;
            }
        });
        thread.setRunning(true);
        thread.start();
        // Lets the thread start before the clock moves.
        Thread.sleep(100);
        for (int i = 0; i < 10; i++) {
            // Each 40 ms step of the shadow clock is expected to yield exactly one model update,
            // so ten steps give ten.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            Thread.sleep(60);
        }
        // Waits up to about two seconds for the thread to catch up before stopping it.
        for (int i = 0; i < 100 && thread.getUpdateCount() < 10; i++) {
            Thread.sleep(20);
        }
        thread.setRunning(false);
        thread.join();

        assertEquals(10, mUpdates);
        assertEquals(10, thread.getUpdateCount());
        // Rendering is expected at least once and at most once per update.
        assertTrue(mRenders > 0 && mRenders <= 10);
        assertEquals(mRenders, mPosted);
        assertEquals(Color.RED, mBitmap.getPixel(100, 30));
        assertTrue(ShadowLog.getLogsForTag(Dbg.sTag).isEmpty());
    }

    @Test
    public void charSetDrawMeasuresAndDrawsKnownCharsOnly() {
        CharSetDraw draw = new CharSetDraw(20, Color.WHITE, Color.BLACK);
        // The set has no '7' and no 'Z', which the failure cases below rely on.
        draw.addCharSet("012345689AB", 1);
        draw.updateDimension();
        int a = draw.measureText('A');
        int b = draw.measureText('B');
        assertTrue(a > 0 && draw.getCharHeight() > 0);
        // With spacing 2, the two characters are expected to add 4 pixels to their widths.
        assertEquals(a + b + 4, draw.measureText("AB", 2));
        assertEquals(-1, draw.measureText('Z'));
        assertEquals(-1, draw.measureText("AZ", 0));
        int digits = draw.measureText('3') + draw.measureText('0') + draw.measureText('5');
        assertEquals(digits, draw.measureInt(305, 0));
        // The minus sign adds no width here: -305 measures the same as 305.
        assertEquals(digits, draw.measureInt(-305, 0));
        assertEquals(-1, draw.measureInt(17, 2));

        Canvas canvas = new Canvas(mBitmap);
        assertEquals(-1, draw.drawStr("AZ", canvas, 0, 0, 0));
        // A failed draw leaves the bitmap untouched, so the pixel stays fully transparent.
        assertEquals(0, mBitmap.getPixel(5, 12));
        assertEquals(-1, draw.drawInt(71, canvas, 0, 0, 2));
        assertEquals(0, mBitmap.getPixel(5, 12));
        assertEquals(a + b, draw.drawStrCenter("AB", canvas, 0, 200, 0, 0));
        assertEquals(digits, draw.drawIntCenter(305, canvas, 0, 200, 30, 0));
        // Where the centred "AB" starts in the 200-pixel width; the top 30 rows two pixels to its
        // left must stay empty.
        int left = (200 - (a + b)) / 2;
        assertEquals(0, column(mBitmap, left - 2, 0, 30));
        assertNotEquals(0, column(mBitmap, left, left + a + b, 30));
    }

    /**
     * ORs every pixel in columns from..to over the top rows, so any drawn pixel makes the result
     * nonzero; a negative start is clamped to 0.
     */
    private static int column(Bitmap bitmap, int from, int to, int height) {
        int seen = 0;
        for (int x = Math.max(from, 0); x <= to; x++) {
            for (int y = 0; y < height; y++) {
                seen |= bitmap.getPixel(x, y);
            }
        }
        return seen;
    }

    @Test
    public void audioMgrPlaysLoadedSoundsUntilReleased() {
        AudioMgr.initDefaultMgr(RuntimeEnvironment.getApplication(), 2);
        AudioMgr.getDefaultMgr().loadSound(com.evdenia.starxscape.R.raw.block_pushed);
        // A nonzero return means the loaded sound was played.
        assertTrue(AudioMgr.getDefaultMgr().playSound(com.evdenia.starxscape.R.raw.block_pushed, 0, 0) != 0);
        AudioMgr.releaseDefaultMgr();
        assertNull(AudioMgr.getDefaultMgr());
    }

    @Test
    public void colorUtilKeepsAlpha() {
        // Darkening halves each colour channel and keeps alpha: 0xFF gives 0x7F, 0x80 gives 0x40
        // and 0x40 gives 0x20.
        assertEquals(0x807F4020, ColorUtil.getDarkerColor(0x80FF8040));
        assertEquals(0x00204060, ColorUtil.getBrighterColor(0x00102030));
        // Brightening doubles each channel up to 0xFF: 0x90 and 0x80 saturate, and 0x20 becomes
        // 0x40.
        assertEquals(0x80FF40FF, ColorUtil.getBrighterColor(0x80902080));
        // A factor of 2 darkens twice: 0xFF goes to 0x7F, then to 0x3F.
        assertEquals(0xFF3F3F3F, ColorUtil.getDarkerColor(0xFFFFFFFF, 2));
    }
}
