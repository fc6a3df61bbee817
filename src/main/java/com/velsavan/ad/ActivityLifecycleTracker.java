/*
 * Tracks app-wide activity lifecycle to keep three pieces of state: a count of started activities,
 * a foreground flag derived from that count, and the most recently resumed activity. The start and
 * stop callbacks adjust the count, and the foreground flag turns false when the count reaches
 * zero. Resume and destroy events are also posted on the default EventBus as
 * ActivityResumedMessage and ActivityDestroyedMessage, so subscribers can react without
 * registering their own callbacks.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.message.ActivityResumedMessage;

import org.greenrobot.eventbus.EventBus;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onActivityStarted and onActivityStopped.
     */
    private int startedActivityCount = 0;
    /**
     * Starts true and is set back to true on the next start after the app went to the background.
     */
    private boolean appForeground = true;
    private Activity currentActivity = null;

    /**
     * Returns the last activity passed to onActivityResumed, or null before the first resume.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStarted");
        startedActivityCount++;

        if (!appForeground) {
            appForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityResumed");
        // The resume message is posted before currentActivity is updated to this activity.
        EventBus.getDefault().post(new ActivityResumedMessage(activity));
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStopped");
        // Example: A starts (count 1), B starts (2), A stops (1, still foreground), then B stops
        // (0), which marks the app as background.
        startedActivityCount--;

        if (!hasStartedActivities()) {
            appForeground = false;
            LogTool.e("ZAD:Lifecycle ->", "App was in background.");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : onActivityDestroyed");
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
    }

    private boolean hasStartedActivities() {
        return startedActivityCount > 0;
    }
}
