/*
 * HTTP debug logging switch, worked out from ZenApp's production flag on each call.
 */
package com.velsavan.core.util;

import com.velsavan.core.ZenApp;

/**
 * HTTP traffic is logged outside production.
 */
public class DebuggingUtil {
    public static boolean getHttpDebuggingEnabled() {
        return !ZenApp.getInstance().getIsProduction();
    }
}
