/*
 * Stand-in for the analytics service's tracker (see README: stubs/). The game keeps analytics
 * disabled and sends nothing.
 */
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {

    public void trackEvent(String category, String action, String label, int value) {
    }
}
