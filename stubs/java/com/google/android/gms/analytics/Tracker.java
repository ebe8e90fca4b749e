/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: each hit is logged under
 * the tag "Analytics" with the tracker's id and the current screen, and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    public static final String TAG = "Analytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** There is no advertising id to collect here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new TreeMap<>(hit);
        params.put("tid", mTrackingId);
        if (mScreenName != null) {
            params.put("cd", mScreenName);
        }
        Log.i(TAG, params.toString());
    }
}
