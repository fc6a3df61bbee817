/*
 * Resolves the SDK BI base URL at run time by reflection. The production flag is read on every
 * call, so a change of mode affects the next result.
 */
package com.velsavan.tracking.manager.internal;

import com.velsavan.core.LogTool;
import com.velsavan.tracking.manager.TKManager;

public class TKNetworkUtils {

    /**
     * The SDK BI server of SDKConstant (read by reflection, like TKManager does) for the
     * production flag, ending in "/". Empty when SDKConstant can't be read.
     */
    public static String getBaseUrl() {
        try {
            Class<?> aClass = Class.forName("com.velsavan.sdk.SDKConstant");
            String url = (String) aClass.getDeclaredField(TKManager.getInstance().isProduction()
                    ? "SDK_BI_CONFIG_SERVER_PRODUCTION_URL" : "SDK_BI_CONFIG_SERVER_BETA_URL").get(null);
            // Normalises the URL so callers can append a path: "a/b" becomes "a/b/", and a URL
            // that already ends in "/" is returned unchanged.
            return url.endsWith("/") ? url : url + "/";
        } catch (Exception e) {
            LogTool.e("ztk", "getBaseUrl failed, can't read com.velsavan.sdk.SDKConstant: %s", e.getMessage());
            // Any failure, such as a missing class, a missing field or a value that is not a
            // String, is logged and turned into the empty string.
            return "";
        }
    }
}
