/*
 * Shared formatting helpers: a two-decimal number format and a readable timestamp.
 */
package com.velsavan.ad.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatTool {
    /**
     * The pattern "0.00" always prints two decimals, e.g. 1.5 becomes "1.50".
     */
    public static final DecimalFormat twoPointFormat = new DecimalFormat("0.00");

    /**
     * 0 means the time was never set.
     */
    public static String formatDate(long millis) {
        // Makes a new formatter on every call and uses the device's default time zone; Locale.US
        // keeps the digits ASCII.
        return millis == 0 ? "never" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
