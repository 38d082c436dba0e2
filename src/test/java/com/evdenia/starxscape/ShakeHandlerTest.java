/*
 * Feeds the shake handler accelerometer readings spaced 120 ms apart and counts the shakes it
 * reports. A slow drift of x from 0 to 2 must give none, while a jump to 12 and back to 0 must
 * give exactly one.
 */
package com.evdenia.starxscape;

import static org.junit.Assert.assertEquals;

import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShakeHandlerTest {

    private int mShakes;

    private void readings(ShakeHandler handler, float... xs) throws InterruptedException {
        for (float x : xs) {
            handler.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {x, 0, 9.8f});
            // The sleep makes real time pass between readings, so the handler sees them spread out
            // as a device would.
            Thread.sleep(120);
        }
    }

    @Test
    public void twoFastMovesShakeAndSlowOnesDoNot() throws Exception {
        ShakeHandler handler = new ShakeHandler(RuntimeEnvironment.getApplication(), new ShakeHandler.OnShakeListener() {
            public void onShake() {
                mShakes++;
            }
        });
        readings(handler, 0, 0.5f, 1, 1.5f, 2);
        assertEquals(0, mShakes);
        readings(handler, 12, 0);
        assertEquals(1, mShakes);
    }
}
