/*
 * Heuristic root check that returns true on the first sign found, else false.
 */
package com.velsavan.core.util;

import android.os.Build;

import java.io.File;

/**
 * Root detection: a build signed with test keys, or an su binary in a usual place.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    public static boolean isDeviceRooted() {
        // A null Build.TAGS skips this test and falls through to the file checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
