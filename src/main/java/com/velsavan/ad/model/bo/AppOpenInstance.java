/*
 * App-open ad instance. It counts as ready while it is loaded and not expired, and a load starts
 * only while the partner runtime is ready.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * App-open instance. It loads directly once its partner is ready (the ad timer drains no app-open
 * queue); the app-open manager asks again when a partner becomes ready.
 */
public abstract class AppOpenInstance extends AdInstance {

    public AppOpenInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        // When the partner is not ready yet, the call does nothing; no queue or retry is kept
        // here.
        if (getPartnerManager().isPartnerIsReadyToUse(adunit.partner)) {
            cache();
        }
    }

    @Override
    public String getAdType() {
        return "appOpen";
    }
}
