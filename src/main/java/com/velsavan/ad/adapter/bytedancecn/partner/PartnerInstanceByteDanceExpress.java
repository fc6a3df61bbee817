/*
 * Serves the "bytedanceExpress" partner without starting an SDK of its own. initialize links to
 * the "bytedance" runtime and stores the listener. That runtime then calls onSdkInitialized once
 * its SDK init finishes, which is why it starts this partner before calling TTAdSdk.init.
 * Readiness comes from the linked runtime, and ad instances are built only for units of this
 * partner's key.
 */
package com.velsavan.ad.adapter.bytedancecn.partner;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.appopen.BDAppOpenInstance;
import com.velsavan.ad.adapter.bytedancecn.interstitial.BDInterVideoInstance;
import com.velsavan.ad.adapter.bytedancecn.rewardedvideo.BDRVInstance;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

/**
 * Uses the SDK set up by the bytedance partner; readiness is delegated to it. Banned when its own
 * entry or the bytedance partner is banned; its entry's ban never changes bytedance's.
 */
public class PartnerInstanceByteDanceExpress extends PartnerInstance {
    /**
     * Set in initialize. It stays null if no "bytedance" runtime is registered, and this partner
     * then never reports ready.
     */
    private PartnerInstance refPartner;
    /**
     * Kept until PartnerInstanceByteDance answers through onSdkInitialized.
     */
    private OnInitializeListener initListener;

    public void setRefPartnerInstance(PartnerInstance partnerInstance) {
        refPartner = partnerInstance;
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
        // Looks up the bytedance runtime, with no SDK init of its own: the listener hears the
        // result of the SDK init that the bytedance partner started (onSdkInitialized).
        setRefPartnerInstance(AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedance"));
        initListener = listener;
        return true;
    }

    /**
     * Package-private, so only the bytedance partner in this package calls it. With no stored
     * listener the result is dropped.
     */
    void onSdkInitialized(boolean succeeded) {
        if(initListener != null) {
            initListener.onInitialized(succeeded);
        }
    }

    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if (adunit != null && listener != null) {
            if ("bytedanceExpress".equals(adunit.partner)) {
                return new BDAppOpenInstance(adunit, listener, group);
            }
        }

        return null;
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if (adunit != null && listener != null) {
            if ("bytedanceExpress".equals(adunit.partner)) {
                return new BDInterVideoInstance(adunit, listener, group);
            }
        }

        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if (adunit != null && listener != null) {
            if ("bytedanceExpress".equals(adunit.partner)) {
                return new BDRVInstance(adunit, listener, group);
            }
        }

        return null;
    }

    @Override
    public boolean getIsReadyToUse() {
        return refPartner != null && refPartner.getIsReadyToUse();
    }

    @Override
    public boolean getIsBanned() {
        return super.getIsBanned() || (refPartner != null && refPartner.getIsBanned());
    }

    @Override
    public String getPartnerName() {
        return "bytedanceExpress";
    }
}
