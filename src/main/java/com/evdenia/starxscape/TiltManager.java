/*
 * Registers for sensor events and hands out a three-float reading through getTilt. It tries the
 * gyroscope first and copies its values straight into mTiltData. Without one, it uses the
 * magnetometer and accelerometer, and getTilt turns their latest vectors into azimuth, pitch and
 * roll through a rotation matrix, but only after new data arrives. shutdown stops the updates.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 *  Sensor data collection and processing.
 */

public class TiltManager {
	private boolean mSetupOk = false;
	private boolean mNeedsRecalc = false;
	private float[] mTiltData = new float[] {0, 0, 0};
	private float[] mGravityData = new float[] {0, 0, 0};
	private float[] mMagnetData = new float[] {0, 0, 0};
	private SensorManager mSensorManager;
    private static final int DELAY = SensorManager.SENSOR_DELAY_GAME;
    private final SensorEventListener mListener = new SensorEventListener() {
    	@Override
    	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Gyroscope values are rotation rates, so in this mode the output holds rates, not
            // computed angles.
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            	System.arraycopy(event.values, 0, mTiltData, 0, 3);
            } else {
                // Store the raw data; the orientation is recalculated in getTilt().
    			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                	System.arraycopy(event.values, 0, mGravityData, 0, 3);
    			} else {
    				System.arraycopy(event.values, 0, mMagnetData, 0, 3);
    			}
    			// getTilt then recomputes once per read instead of once per event.
    			mNeedsRecalc = true;
            }
        }
    };

    public TiltManager(Context c) {
        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        Sensor mag_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor acc_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyr_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        
        mSetupOk = true;
        // The else-if runs only if the gyroscope can't be registered; its && skips the
        // accelerometer if the magnetic sensor fails.
        if (mSensorManager.registerListener(mListener, gyr_sensor, DELAY)) {
        	// Successful with gyroscope.
        } else if (mSensorManager.registerListener(mListener, mag_sensor, DELAY)
                && mSensorManager.registerListener(mListener, acc_sensor, DELAY)) {
			// Success with magnetic and accelerometer.
        } else {
            // Drops a partial registration, such as the magnetic sensor succeeding before the
            // accelerometer failed.
            mSensorManager.unregisterListener(mListener);
            mSetupOk = false;
        }
    }
    
    public void shutdown() {
    	mSensorManager.unregisterListener(mListener);
    }

    public boolean getTilt(float[] output) {
    	// Returns false and leaves output untouched when setup failed.
    	if (!mSetupOk) return mSetupOk;

    	 if (mNeedsRecalc) {
            float[] R = new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
            // If this fails, mTiltData keeps its previous angles, but the flag is still cleared
            // below.
            if (SensorManager.getRotationMatrix(R, null, mGravityData, mMagnetData)) {
            	SensorManager.getOrientation(R, mTiltData);
            }
            mNeedsRecalc = false;
    	}
    	 System.arraycopy(mTiltData, 0, output, 0, 3);
    	 
    	 return mSetupOk;
    }
}
