/*
 * Logs named events to the Firebase Analytics instance for the stored context, with params
 * converted by TKUtils.toBundle. A null name or a missing context returns false. Standard events
 * keep the declining defaults.
 */
package com.velsavan.tracking.provider.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.utils.TKUtils;

/**
 * Hands events to Firebase Analytics.
 */
public class TKProviderFirebase extends TKProvider {
    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_FIREBASE;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorderModel, String name, JsonObject params) {
        if (name == null || context == null) {
            return false;
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, TKUtils.toBundle(params));
        return true;
    }
}
