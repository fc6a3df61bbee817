/*
 * Load outcomes arrive as succeeded, or failed with an AdError. Show outcomes arrive as opened,
 * open failed with a message, rewarded, clicked and closed.
 */
package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;

/**
 * Load and show results of an AdInstance.
 */
public interface AdInstanceListener {
    void onAdLoadSucceed(AdInstance instance);

    void onAdLoadFailed(AdInstance instance, AdError error);

    void onAdOpened(AdInstance instance);

    void onAdOpenFailed(AdInstance instance, String errorMessage);

    void onAdRewarded(AdInstance instance);

    void onAdClicked(AdInstance instance);

    void onAdClosed(AdInstance instance);
}
