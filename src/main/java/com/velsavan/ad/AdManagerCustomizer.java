/*
 * Subclasses must supply the production or test server URLs and the age policy; the preference
 * store and the tracking provider have defaults that a subclass may override.
 */
package com.velsavan.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.tracking.AdsHttpTrackingProvider;
import com.velsavan.ad.tracking.ITrackingProvider;

/**
 * Build-specific settings handed to AdManager.init: server URLs, age policy, preference stores and
 * the tracking provider.
 */
public abstract class AdManagerCustomizer {

    public abstract String getAdConfigServerUrl(boolean isProduction);

    public abstract String getBiServerUrl(boolean isProduction);

    public abstract AgePolicyManager createAgePolicy(SharedPreferences preferences);

    /**
     * Default store: the app-private SharedPreferences file with the given name.
     */
    public SharedPreferences getPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Default ignores the context and returns the shared HTTP tracking provider singleton.
     */
    public ITrackingProvider getTrackingProvider(Context context) {
        return AdsHttpTrackingProvider.getInstance();
    }
}
