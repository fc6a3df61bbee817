/*
 * Both public methods go through getCutout, which picks the API by platform level. From Q it reads
 * the display's cutout, on P the decor view's root window insets, and below P nothing. A null
 * cutout means no notch, so the answers fall back to false and 0.
 */
package com.velsavan.core;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Reads the display cutout (notch) of the activity's screen.
 */
public class NotchTool {
    public static boolean hasNotchScreen(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * The height in px that the cutout takes from the top of the screen, 0 without one.
     */
    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the cutout comes from the display, so no attached view is needed.
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets stay null until the decor view is attached, so a call before the window
            // shows reports no notch.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets == null ? null : insets.getDisplayCutout();
        }
        return null;
    }
}
