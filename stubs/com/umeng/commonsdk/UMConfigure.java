package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's common SDK, which no registry serves. It keeps the log switch for the share
 * stand-in; with no UMeng server to register with, init has nothing to set up.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
