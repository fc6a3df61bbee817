/*
 * Factory contract a partner implements to build an ad instance for each ad format from an adunit
 * and a listener; every method except the banner factory also receives the adunit group.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public interface InstanceCreator {
    /**
     * 开屏广告实例工厂
     */
    AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group);

    /**
     * 插屏广告实例工厂
     */
    AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group);

    /**
     * 横幅广告实例工厂
     */
    AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener);

    /**
     * 激励视频实例工厂
     */
    AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group);
}
