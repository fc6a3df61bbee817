/*
 * Immutable message carrying the resumed activity, so receivers can tell which activity came back
 * to the front. toString wraps it for log output.
 */
package com.velsavan.ad.message;

import android.app.Activity;

/**
 * Posted by ActivityLifecycleTracker when an activity is resumed.
 */
public class ActivityResumedMessage {
    private final Activity activity;

    public ActivityResumedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "ActivityResumedMessage{" + activity + "}";
    }
}
