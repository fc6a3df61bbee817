/*
 * Sends SDK-internal events to the sdkHTTP provider. After the same initialized and enabled gates
 * TKManager uses, it looks up that provider by name and passes it to the dispatcher's
 * trackRawEvent.
 */
package com.velsavan.tracking.manager;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.model.bo.TKProvider;

public class TKSDKManager {
    /**
     * Must equal TKManager.ZENTRACKING_PROVIDER_SDK_HTTP, the name the provider is registered
     * under.
     */
    public static final String ZENTRACKING_PROVIDER_SDK_HTTP = "sdkHTTP";


    public static void trackSDKEvent(String eventName, JsonObject properties) {

        if (!TKManager.isIsInitialized()) {
            LogTool.e("ztk", "trackSDKEvent failed, should call initialize first.");
            return;
        }
        if (!TKManager.getInstance().isEnabled()) {
            LogTool.d("ztk", "trackSDKEvent ignored, TKManager is not enabled.");
            return;
        }
        TKProvider tkProvider = TKProviderManager.getInstance().getProvider(ZENTRACKING_PROVIDER_SDK_HTTP);
        // The dispatcher is non-null here, because init builds it before setting the initialized
        // flag. The provider is null if sdkHTTP was not registered, and is passed as it is.
        TKManager.getInstance().getEventDispatcher().trackRawEvent(tkProvider, eventName, null, properties);

    }
}
