/*
 * Static analytics facade: start and stop only write a debug log line, and dispatch and the
 * tracking methods have empty bodies, so calls such as trackPage from the activities have no
 * effect.
 */
package com.evdenia.starxscape;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evdenia.common.Dbg;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	
	private static GoogleAnalyticsTracker sGoogleTracker;	
	private static Map<String, Integer> sCounters = new HashMap<String, Integer>();

	/**
	 * The context argument is not used; the method logs and returns.
	 */
	public static void start(Context context) {
		Dbg.logD("Analytics.start(): analytics is disabled.");
		return;
	}
	
	public static void stop() {
		Dbg.logD("Analytics.stop(): analytics is disabled.");
		return;
	}
	
	/**
	 * Each method from here through trackEvent accepts its arguments and does nothing.
	 */
	public static void dispatch() {
	}
	
	public static void trackCounter(String action, int value) {
	}
	
	public static void trackPage(String page) {
	}
	
	public static void trackEvent(String category, String action, String label, int value) {
	}
	
	private static void flushCounters() {
		for (String action : sCounters.keySet()) {
			int value = sCounters.get(action).intValue();
			sGoogleTracker.trackEvent("Counters", action, null, value);
		}
		sCounters.clear();
	}
}
