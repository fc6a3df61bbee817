/*
 * Contract for one banner slot: init with a manager first, then cache, show at an offset, hide,
 * and query state and height.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.model.bo.Placement;

public interface BannerController {

    void init(AdBannerManager bannerManager);

    Placement getPlacement();

    boolean isFullWidth();

    void cache();

    void showBanner(int offset, Activity activity);

    void hideBanner();

    boolean isShown();

    boolean isShowing();

    float getBannerHeight();

    String getAdInfo();
}
