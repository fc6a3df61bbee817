package com.velsavan.core.wrapper;

import android.app.Activity;
import android.util.Log;

import com.velsavan.core.LogTool;
import com.velsavan.core.NotchTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenAppSecurityListener;
import com.velsavan.core.ZenHTMLListener;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.rate.ReviewCallback;
import com.velsavan.core.util.RootUtil;

/**
 * Static entry points over ZenApp and related tools. Methods that guard a null activity log it and
 * return a default instead of forwarding.
 */
public class CoreWrapper {
    public static boolean hasNotchScreen(Activity activity) {
        // A null activity reports no notch.
        if (activity == null) {
            LogTool.e("Invoke hasNotchScreen failed with empty activity.");
            return false;
        }

        return NotchTool.hasNotchScreen(activity);
    }

    public static int getNotchHeight(Activity activity) {
        // A null activity gives a notch height of 0.
        if (activity == null) {
            LogTool.e("Invoke getNotchHeight failed with empty activity.");
            return 0;
        }

        return NotchTool.getNotchHeight(activity);
    }

    /**
     * get sdk version
     *
     * @return sdk version
     */
    public static String getSdkVersion() {
        return ZenApp.getSdkVersion();
    }

    public static void setGotUserConsentWithUrl(String consentUrl) {
        ZenApp.getInstance().setGotUserConsentWithUrl(consentUrl);
    }

    /**
     * prompt user consent
     * @param activity game activity
     */
    public static void promptUserConsent(Activity activity) {
        if (activity == null) {
            LogTool.e("ZEN:", "promptUserConsent failed, gameActivity is null.");
            return;
        }
        ZenApp.getInstance().promptUserConsent(activity);
    }

    /**
     * prompt review dialog with callback
     * @param activity game activity
     * @param callback review flow complete callback (ReviewCallback=null will not call onComplete)
     */
    public static void showInAppReviews(Activity activity, final ReviewCallback callback) {
        // Even on a null activity the callback is completed, so the caller is not left waiting. A
        // null callback is skipped.
        if (activity == null) {
            Log.e("ZEN:", "showInAppReviews failed, UnityWrapper init should be called first.");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // The activity is only checked here and is not passed on to requestReview.
        ZenApp.getInstance().requestReview(callback);
    }

    /**
     * Check html dialog is shown on only once mode
     * @param activity game activity
     * @param url html dialog url
     * @return whether the dialog is shown in only once mode
     */
    public static boolean isHTMLDialogShownInOnlyOnceMode(Activity activity, String url) {
        // No null guard here; activity and url are passed through unchanged.
        return ZenApp.getInstance().isHTMLDialogShownInOnlyOnceMode(activity, url);
    }

    /**
     * show html dialog
     * @param activity game activity
     * @param url html url point to dialog content
     * @param listener listen when dialog interact with button
     */
    public static void showHTMLDialog(Activity activity, String url, ZenHTMLListener listener) {
        if (activity == null) {
            Log.e("ZEN:", "showHTMLDialog failed, UnityWrapper init should be called first.");
            return;
        }

        ZenApp.getInstance().showHTMLDialog(activity, url, listener);
    }

    /**
     * To show debug view
     * @param activity game activity
     */
    public static void showDebugView(Activity activity){
        if (activity == null) {
            Log.e("ZEN:", "showDebugView failed, UnityWrapper init should be called first.");
            return;
        }
        ZenModuleManager.getInstance().showDebugView(activity);
    }


    /**
     *
     * @return root is true and not root is false
     */
    public static boolean isDeviceRooted() {
        return RootUtil.isDeviceRooted();
    }

    /**
     * No null guard here; activity and listener are passed through unchanged.
     */
    public static void checkUserInChinaMainland(Activity activity, ZenAppSecurityListener listener) {
        ZenApp.getInstance().checkUserInChinaMainland(activity, listener);
    }

    /**
     * Finishes the given activity.
     * @param activity activity to finish
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            Log.e("ZEN:", "finishActivity failed, activity is null.");
            return;
        }
        activity.finish();
    }
}
