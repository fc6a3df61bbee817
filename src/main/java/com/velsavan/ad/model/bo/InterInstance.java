/*
 * Interstitial ad instance. It counts as ready while it is loaded and not expired, and loading is
 * handed to the interstitial manager's queue instead of starting here.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Interstitial instance. Loads go through the interstitial manager's cache queue, which the ad
 * timer drains once the partner is ready.
 */
public abstract class InterInstance extends AdInstance {

    public InterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        // Before the manager exists, the request is dropped and nothing retries it.
        if (AdManager.getInstance().getInterstitialManager() != null) {
            AdManager.getInstance().getInterstitialManager().addToCacheQueue(this);
        }
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }
}
