/*
 * Holds an immutable error code and message for ad operations and is created only through
 * zadCacheError, since the constructor is private. A null or empty message is replaced with a
 * default text, so getErrorMessage never returns null or empty.
 */
package com.velsavan.ad.model.bo;

import android.text.TextUtils;

public class AdError {

    /**
     * These string reasons are separate from the integer codes and are not used by the class
     * itself.
     */
    public static final String ERROR_TIME_OUT = "time_out";
    public static final String ERROR_NOT_READY= "not_ready";
    public static final String ERROR_UNKNOWN= "unknown";
    public static final String ERROR_SHOW_IMPL_FALSE = "show_impl_false";

    /**
     * Codes 0–5 and 1001–1003 form two separate ranges, and the class does not check that a given
     * code belongs to either.
     */
    public final static int ERROR_CODE_IS_LOADING = 0;
    public static final int ERROR_CODE_IS_SHOWING = 1;
    public static final int ERROR_CODE_IS_PARTNER_BLOCKED = 2;
    public static final int ERROR_CODE_OVER_LIMITATION = 3;
    public static final int ERROR_CODE_LOWER_PRICE = 4;
    public static final int ERROR_CODE_LOADING_TIMEOUT = 5;

    public static final int ERROR_CODE_PARTNER_NOT_INITIALIZED = 1001;
    public static final int ERROR_CODE_PARTNER_CALLBACK = 1002;
    public static final int ERROR_CODE_INVALID_STATE = 1003;

    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = TextUtils.isEmpty(errorMessage) ? "ZAD unknown error" : errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public static AdError zadCacheError(int errorCode, String errorMessage) {
        return new AdError(errorCode, errorMessage);
    }
}
