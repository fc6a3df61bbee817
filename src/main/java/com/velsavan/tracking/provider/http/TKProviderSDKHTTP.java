/*
 * Inherits all sending from TKProviderHTTP and only supplies its name. Auto-recording stays off,
 * so it gets only events routed to it.
 */
package com.velsavan.tracking.provider.http;

import com.velsavan.tracking.manager.TKSDKManager;

/**
 * The SDK's own BI endpoint; TKManager builds its model from SDKConstant and TKSDKManager sends
 * to it.
 */
public class TKProviderSDKHTTP extends TKProviderHTTP {
    @Override
    public String getProviderName() {
        return TKSDKManager.ZENTRACKING_PROVIDER_SDK_HTTP;
    }
}
