/*
 * Sends one analytics event hit, built from a category, an action and a label, through whichever
 * tracker the caller passes in.
 */
package com.talrilio.lib.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticHelper {

    public static void hitAnEvent(Tracker tracker, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
