/*
 * Routes ad instance creation through one static InstanceCreator slot, so callers need no
 * reference to the partner manager. setInstanceCreator must run before any create call, or no
 * instance is made. Every caller must handle a null result.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Static entry to the instance factory AdManager sets (the partner manager). Each call returns
 * null while none is set.
 */
public class AdInstanceCreator {
    /**
     * Shared by all callers. Each setInstanceCreator call replaces it whole, so the last value set
     * wins.
     */
    private static InstanceCreator creator;

    public static void setInstanceCreator(InstanceCreator instanceCreator) {
        creator = instanceCreator;
    }

    public static AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        return creator == null ? null : creator.createAppOpen(adunit, listener, group);
    }

    public static AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        return creator == null ? null : creator.createInterstitial(adunit, listener, group);
    }

    public static AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        return creator == null ? null : creator.createRewardedVideo(adunit, listener, group);
    }

    /**
     * Banner creation takes no group, unlike the other three types.
     */
    public static AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
        return creator == null ? null : creator.createBannerV2(adunit, listener);
    }
}
