/*
 * Rewarded-video placement manager: init hands the config's rewarded-video placement map to the
 * shared base setup, and getAdType names the ad type.
 */
package com.velsavan.ad.manager;

import android.app.Activity;

public class AdRewardedVideoManager extends BasePlacementManager {

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }

    public AdRewardedVideoManager(Activity context) {
        super(context);
    }

    public void init(Activity context) {
        initWithConfig(context, AdConfigManager.getInstance().getRewardedVideoAdPlacementMap());
    }
}
