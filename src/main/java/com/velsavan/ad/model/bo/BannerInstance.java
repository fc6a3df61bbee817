/*
 * Works out the banner height that every banner instance shares.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.util.DeviceTool;

public class BannerInstance {

    /**
     * Banner height in dp: 90 on tablets, 50 on phones or when the config asks for standard height.
     */
    public static int getAdSizeBannerHeight() {
        // The standard-height flag wins over the device type: a tablet with the flag still gets
        // 50.
        if (AdConfigManager.getInstance().isBannerStandardHeight() || !DeviceTool.checkIsTablet(AdManager.getInstance().getActivity())) {
            return 50;
        }
        return 90;
    }
}
