/*
 * Routes partner SDK callbacks, which identify an ad only by adunit id, to the matching
 * AdInstance. Instances register by adunit id through cache() or addAdInstance(). Each on...
 * method looks up the id and forwards the event, and drops it when the id is unknown. Subclasses
 * decide readiness and how an ad is shown.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.bo.AdInstance;

import java.util.HashMap;

public abstract class PartnerInstanceConnector {

    /**
     * 当前 partner 管理的实例
     */
    protected HashMap<String, AdInstance> adInstanceMap;

    public PartnerInstanceConnector() {
        this.adInstanceMap = new HashMap<>();
    }

    public void addAdInstance(AdInstance instance) {
        if (instance == null) {
            return;
        }

        // The first instance registered for an id is kept; a later one with the same id is ignored
        // until removeAdInstance clears the entry.
        if (!adInstanceMap.containsKey(instance.adunit.id)) {
            adInstanceMap.put(instance.adunit.id, instance);
        }
    }

    public void removeAdInstance(String adunitID) {
        adInstanceMap.remove(adunitID);
    }

    public boolean containsAdInstance(String adunitID) {
        // Also rejects a null id and an id mapped to null, so the forwarders below never call a
        // method on null.
        return adunitID != null && adInstanceMap.containsKey(adunitID) && adInstanceMap.get(adunitID) != null;
    }

    public abstract boolean isReady(AdInstance instance);

    /**
     * The base version only registers the instance and returns true; a null instance returns
     * false.
     */
    public boolean cache(AdInstance instance) {
        if (instance == null) {
            return false;
        }

        this.addAdInstance(instance);
        return true;
    }

    public abstract boolean show(AdInstance instance);

    public void onAdLoadSucceed(String adunitID) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdLoadSucceed();
        }
    }

    public void onAdLoadFailed(String adunitID, String errMsg) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdLoadFailed(errMsg);
        }
    }

    public void onAdOpened(String adunitID) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdOpened();
        }
    }

    public void onAdOpenFailed(String adunitID, String errMsg) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdOpenFailed(errMsg);
        }
    }

    public void onAdClicked(String adunitID) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdClicked();
        }
    }

    public void onAdRewarded(String adunitID) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdRewarded();
        }
    }

    public void onAdClosed(String adunitID) {
        if (containsAdInstance(adunitID)) {
            adInstanceMap.get(adunitID).onAdClosed();
        }
    }
}
