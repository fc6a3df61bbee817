/*
 * Gives the placement and manager tests an ad instance that needs no partner SDK. checkAndCache
 * marks it loaded and tells its listener before returning, readiness is just isLoaded, and show
 * returns whatever the test puts in showResult. The static creator returns one for every ad type,
 * so a placement built from a config fills up with them.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;

/**
 * An interstitial whose load succeeds at once (counted in loads) and whose show answers showResult.
 */
public class TestAdInstance extends AdInstance {
    /**
     * Counts checkAndCache calls; PlacementTest reads it to tell whether a cache call reached the
     * ad or was held back.
     */
    public int loads;
    public boolean showResult = true;

    public TestAdInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    /**
     * Builds a bare adunit for instances made by hand; only partner, id and ecpm are set, and the
     * ecpm orders the placement's cache.
     */
    public static Adunit unit(String id, double ecpm) {
        Adunit adunit = new Adunit();
        adunit.partner = "test";
        adunit.id = id;
        adunit.ecpm = ecpm;
        return adunit;
    }

    /** Makes a TestAdInstance of each adunit. */
    public static InstanceCreator creator() {
        return new InstanceCreator() {
            @Override
            public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
                return new TestAdInstance(adunit, listener);
            }

            @Override
            public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
                return new TestAdInstance(adunit, listener);
            }

            @Override
            public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {
                return new TestAdInstance(adunit, listener);
            }

            @Override
            public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
                return new TestAdInstance(adunit, listener);
            }
        };
    }

    @Override
    public AdError checkAndCache() {
        // Overrides the whole load path, so the empty checkAndCacheImpl is never reached from
        // here. Because the listener hears of success before the method returns, the load finishes
        // within the caller's own call.
        loads++;
        isLoaded = true;
        // listener is null for instances constructed directly in tests, which belong to no
        // placement.
        if (listener != null) listener.onAdLoadSucceed(this);
        return null;
    }

    @Override
    protected void checkAndCacheImpl() {
    }

    @Override
    public boolean isReady() {
        return isLoaded;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean cacheImpl() {
        return true;
    }

    @Override
    protected boolean showImpl() {
        return showResult;
    }

    @Override
    public void releaseAd() {
    }
}
