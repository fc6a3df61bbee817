/*
 * Reads SDK settings from the application's manifest meta-data, looked up again on each call.
 */
package com.velsavan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK settings the app gives in its manifest's application meta-data.
 */
public class CoreSetting {
    /**
     * Boolean meta-data: gzip the JSON bodies that SimpleHTTP posts.
     */
    public static final String GZIP_META_DATA = "com.velsavan.core.gzip";

    private final Context context;

    public CoreSetting(Activity activity) {
        // Keeps the application context, so this object does not hold on to the activity.
        this.context = activity.getApplicationContext();
    }

    public boolean isGZipEnabled() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or key gives false; only a boolean value of true gives
            // true.
            return metaData != null && metaData.getBoolean(GZIP_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
