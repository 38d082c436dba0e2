/*
 * Holds static logging helpers that write under one shared tag, plus helpers that outline
 * rectangles while debugging. logEnter, logExit, logD and logTime write only while sDebug is true;
 * warnings, errors and logRect always write. An object or class given as context is shown by its
 * simple class name.
 */
package com.evdenia.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

public class Dbg
{
	public static String sTag = "evdenia";
	public static boolean sDebug = true;

	public static String className(String classFullName)
	{
		// Keeps the text after the last dot, e.g. "a.b.Foo" gives "Foo"; a name without a dot
		// comes back whole.
		int lastDotIdx = classFullName.lastIndexOf(".");
		return  (lastDotIdx > -1) ?
			classFullName.substring(lastDotIdx+1) :
			classFullName;
	}
	
	public static String className(Class classObj)
	{
		return className(classObj.getName());
	}

	public static String className(Object objForClass)
	{
		return className(objForClass.getClass());
	}

	public static void logEnter(Object objForClass, String methodName)
	{
		if(sDebug)
			Log.d(sTag,className(objForClass)
					+ " " + methodName + " enter");
	}
	
	public static void logExit(Object objForClass, String methodName)
	{
		if(sDebug)
			Log.d(sTag,className(objForClass) 
					+ " " + methodName + " exit");
	}
	
	public static void logD(Object objForClass, String message)
	{
		if(sDebug)
			Log.d(sTag,className(objForClass) + " " + message);
	}

	public static void logD(String message)
	{
		if(sDebug)
			Log.d(sTag,message);
	}

	public static void logW(Object objForClass, String message)
	{
		Log.w(sTag,className(objForClass) + " " + message);
	}
	
	public static void logW(String message)
	{
		Log.w(sTag,message);
	}

	public static void logE(Object objForClass, String message, Throwable e)
	{
		Log.e(sTag,className(objForClass) + " " + message, e);
	}

	public static void logE(String message, Throwable e)
	{
		Log.e(sTag,message, e);
	}

	public static void logE(String message)
	{
		Log.e(sTag,message);
	}

    /**
     * Fills with a new white Paint each call; the right and bottom edges come from adding width
     * and height.
     */
    public static void drawRectW(Canvas canvas, int x, int y, 
        	int width, int height)
    {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(x, y, x + width,
        	y + height, paint);
    }
    
    public static void drawRectF(Canvas canvas, RectF rect)
    {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
    }

    /**
     * Time of the previous logTime call; on the first call it is 0, so the elapsed value printed
     * is the whole uptime.
     */
    private static long sTimestamp = 0;
	public static void logTime(String message)
	{
		if(sDebug)
        {
			// uptimeMillis leaves out deep sleep, so elapsed times skip it too.
			long currTimestamp = SystemClock.uptimeMillis();
			Log.d(sTag,"Elapsed: " 
				+ (currTimestamp - sTimestamp) + "ms.  " + message);
			// Every call restarts the interval, so each message reports time since the one before.
			sTimestamp = currTimestamp;
        }
	}

    public static void logRect(String message, RectF rect)
    {
		Log.d(sTag,
			"Rect left=" + rect.left + " top=" + rect.top
			 + " right=" + rect.right + " bottom=" + rect.bottom
			 + " width=" + rect.width() + " height=" + rect.height()
			 + "  " + message);
    }
    
}
