/*
 * Keeps one process-wide Facebook AppEventsLogger: initializeGameAnalytics creates it from an
 * activity, and EventInApp reads it through getLogger, skipping Facebook while it is still null.
 */
package com.dorvafen.mfsdk.analytics;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

/**
 * Holds the Facebook app events logger MFInit creates, for EventInApp.
 */
public class AnalyticsInitialize {

    private static final AnalyticsInitialize INSTANCE = new AnalyticsInitialize();

    /**
     * volatile, so a logger set on one thread is seen by event calls on others; every
     * initializeGameAnalytics call replaces it.
     */
    private volatile AppEventsLogger logger;

    public static AnalyticsInitialize getInstance() {
        return INSTANCE;
    }

    public void initializeGameAnalytics(Activity activity) {
        logger = AppEventsLogger.newLogger(activity);
    }

    /** The logger, null before initializeGameAnalytics. */
    public AppEventsLogger getLogger() {
        return logger;
    }
}
