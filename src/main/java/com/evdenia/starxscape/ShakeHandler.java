package com.evdenia.starxscape;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * Detects shaking from accelerometer readings through SensorListener and reports it to the
 * OnShakeListener.
 */
public class ShakeHandler implements SensorListener
{
  public interface OnShakeListener
  {
    public void onShake();
  }
  
  public ShakeHandler(Context ctx, OnShakeListener listener)
  {
    mContext = ctx;
    mShakeListener = listener;
  }
  
  // Start listening to shaking events.
  public boolean start()
  {
    mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    if (mSensorManager == null)
      return false;
    // On failure the listener is removed and the manager cleared, so stop() does nothing and
    // start() can be tried again.
    if (!mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME))
    {
      mSensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
      mSensorManager = null;
      return false;
    }
    return true;
  }

  // Stop listening to shaking events.
  public void stop()
  {
    if (mSensorManager != null)
    {
      mSensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
      mSensorManager = null;
    }
  }

  // Implement SensorListener.onAccuracyChanged
  @Override
  public void onAccuracyChanged(int sensor, int accuracy)
  {
  }

  // Implement SensorListener.onSensorChanged
  @Override
  public void onSensorChanged(int sensor, float[] values)
  {
    long curTime = System.currentTimeMillis();
    long timeSinceLastUpdate = curTime - mLastCheckTime;
    // Readings under 100 ms apart are ignored without updating mLastCheckTime, so the next gap is
    // measured from the last accepted reading.
    if (timeSinceLastUpdate < DELAY_BETWEEN_CHECKS)
      return;
    // The count of fast readings starts over when none was seen for 500 ms.
    if (curTime - mLastExceededTime > SHAKING_DURATION_TIMEOUT)
      mSpeedExceededCount = 0;

    float x = values[SensorManager.DATA_X];
    float y = values[SensorManager.DATA_Y];
    float z = values[SensorManager.DATA_Z];
    double move = Math.sqrt((x - mLastX)*(x - mLastX) + (y - mLastY)*(y - mLastY) + (z - mLastZ)*(z - mLastZ));
    // Speed is the distance between successive readings per millisecond. For example, a change of
    // 5 over 100 ms gives 0.05, above 0.035.
    double speed = move/timeSinceLastUpdate;
    if (speed > SPEED_THRESHOLD)
    {
      mSpeedExceededCount++;
      if (mSpeedExceededCount >= EXCEEDED_THRESHOLD)
      {
        if (curTime - mLastShakeTime > SHAKING_DURATION_THRESHOLD)
        {
          mLastShakeTime = curTime;
          mSpeedExceededCount = 0;
          if (mShakeListener != null)
            mShakeListener.onShake();
        }
      }
      // Records the time of the latest fast reading, which the timeout is measured from. The
      // spacing between shakes is measured from mLastShakeTime.
      mLastExceededTime = curTime;
    }
    mLastCheckTime = curTime;
    mLastX = x;
    mLastY = y;
    mLastZ = z;
  }

  private OnShakeListener mShakeListener;
  private long mLastCheckTime;
  private float mLastX;
  private float mLastY;
  private float mLastZ;
  private SensorManager mSensorManager;
  private Context mContext;
  
  private int mSpeedExceededCount = 0;
  private long mLastExceededTime;
  private long mLastShakeTime;
  // Needs to exceed threshold a minimum number of times in a short duration.
  private static final int EXCEEDED_THRESHOLD = 2;   // Min number of times speed has to exceed threshold.
  private static final int SHAKING_DURATION_THRESHOLD = 500;   // Milliseconds
  private static final long DELAY_BETWEEN_CHECKS  = 100;       // Milliseconds
  private static final long SHAKING_DURATION_TIMEOUT = 500;    // Milliseconds
  
  private static final double SPEED_THRESHOLD = 0.035;
}
