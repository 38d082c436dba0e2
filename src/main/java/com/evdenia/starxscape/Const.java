/*
 * Compile-time switches for debug, analytics, EULA and checkLvl, plus the background color, the
 * log tag and the store link of the full product.
 */
package com.evdenia.starxscape;

class Const
{
	public static final boolean isDebug = true;
	public static final boolean enableAnalytics = false; 
	public static final boolean enableEULA = false;
	
	public static final boolean checkLvl = true;
	
	public static final int BKGD_COLOR = 0xFF101010;
	
	public static final String TAG = "StarXscape";
	
	public static final String MARKET_PRODUCT_URI = "market://details?id=com.evdenia.starxscape_full";
}
