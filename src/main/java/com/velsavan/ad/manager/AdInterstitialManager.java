/*
 * Interstitial placement manager: init hands the config's interstitial placement map to the shared
 * base setup, and getAdType names the ad type.
 */
package com.velsavan.ad.manager;

import android.app.Activity;

public class AdInterstitialManager extends BasePlacementManager {

    @Override
    public String getAdType() {
        return "interstitial";
    }

    public AdInterstitialManager(Activity context) {
        super(context);
    }

    public void init(Activity context) {
        initWithConfig(context, AdConfigManager.getInstance().getInterstitialAdPlacementMap());
    }
}
