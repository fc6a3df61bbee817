/*
 * Static helpers that read country, language and screen size from the telephony service, the
 * default locale and the configuration.
 */
package com.velsavan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts: country, language and screen size class.
 */
public class DeviceTool {
    /**
     * The SIM's country, else the locale's, upper case; never null.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // Falls back to the locale when there is no telephony service or no SIM country; the
        // result can be empty when the locale has no country.
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        // Locale.US keeps the upper-casing independent of the device language, so "us" becomes
        // "US".
        return country.toUpperCase(Locale.US);
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean checkIsTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE screens count as tablets; SMALL and NORMAL do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
