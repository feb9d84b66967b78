/*
 * Creates the analytics tracker lazily on first request, from the tracking id in the string
 * resources, then hands that same instance to every caller; synchronized keeps two threads from
 * each creating one.
 */
package com.talrilio.wlp.gn1;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, which holds the one analytics tracker that every screen shares.
 */
public class CommonApplication extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }
}
