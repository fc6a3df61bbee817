/*
 * Wraps one rewarded-video ad unit of the openadsdk SDK as an RVInstance. cacheImpl builds an
 * AdSlot from the unit and the current screen orientation, requests an ad from the shared
 * TTAdNative, and turns the SDK's load, show, click, reward and close callbacks into the base
 * class's onAd* notifications. The loaded TTRewardVideoAd lives in rewardedVideoAd, which isReady
 * checks, showImpl uses, and close or releaseAd clear. showImpl therefore only works after a load
 * has delivered an ad.
 */
package com.velsavan.ad.adapter.bytedancecn.rewardedvideo;

import android.content.res.Configuration;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class BDRVInstance extends RVInstance {
    /**
     * Set when the SDK delivers an ad and cleared on close or release; null means there is nothing
     * to show.
     */
    private TTRewardVideoAd rewardedVideoAd = null;
    
    public BDRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup parent) {
        super(adunit, listener, parent);
    }
    
    /**
     * Express units are those whose partner string equals AD_PARTNER_BYTEDANCE_EXPRESS; they get a
     * slot with extra size settings.
     */
    private boolean isExpress() {
        return this.adunit.partner.equals(AdConstant.AD_PARTNER_BYTEDANCE_EXPRESS);
    }

    /**
     * Reads the orientation of AdManager's current activity at request time. Landscape maps to
     * HORIZONTAL; any other value, portrait or undefined, maps to VERTICAL.
     */
    private int getTTOrientation() {
        return AdManager.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
    }
    
    /**
     * Both variants share the code id, deep link support, a reward of 1 named "Reward", the user
     * id and the media extra. Only express slots add the 500x500 express view size and the
     * 1080x1920 image size.
     */
    private AdSlot createAdSlot() {
        if(isExpress()) {
            return new AdSlot.Builder()
                    .setCodeId(this.adunit.id)
                    .setSupportDeepLink(true)
                    .setRewardName("Reward")
                    .setRewardAmount(1)
                    .setOrientation(getTTOrientation())
                    .setExpressViewAcceptedSize(500,500)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(AdManager.getInstance().getUserId())
                    .setMediaExtra("media_extra")
                    .build();
        }
        else {
            return new AdSlot.Builder()
                    .setCodeId(this.adunit.id)
                    .setSupportDeepLink(true)
                    .setRewardName("Reward")
                    .setRewardAmount(1)
                    .setUserID(AdManager.getInstance().getUserId())
                    .setMediaExtra("media_extra")
                    .setOrientation(getTTOrientation())
                    .build();
        }
    }

    @Override
    public boolean cacheImpl() {
        // Without the partner's TTAdNative no request can be made, so the failure is reported at
        // once and false is returned. Otherwise true only means the request was sent, not that an
        // ad loaded.
        TTAdNative adNative = PartnerInstanceByteDance.getTTAdNative();
        if (adNative == null) {
            onAdLoadFailed("loadRewardedVideo for " + adunit.id + " failed with error bytedance not init yet.");
            return false;
        }
        adNative.loadRewardVideoAd(createAdSlot(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Code and message are joined with a colon, e.g. code 5 with message "timeout"
                // becomes "5:timeout".
                String error = Integer.toString(code) + ":" + message;
                onAdLoadFailed(error);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored and its listeners are wired here, but success is reported only
                // in onRewardVideoCached, once the video is cached.
                rewardedVideoAd = ad;
                rewardedVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        onAdOpened();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        onAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        LogTool.e(AdConstant.TAG, "Bytedance RV onAdClose, wait 300ms then notify adclose");
                        // Clearing the reference first makes isReady false at once. The close
                        // notice itself runs 300 ms later on a Handler bound to the current
                        // thread's Looper.
                        rewardedVideoAd = null;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                onAdClosed();
                            }
                        }, 300);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {
                        LogTool.e(AdConstant.TAG, "Bytedance RV onVideoError.");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LogTool.e(AdConstant.TAG, "Bytedance RV onRewardVerify, verified:" + rewardVerify + " code: " + errorCode + " message: " + errorMsg);
                        // The reward is granted only when the SDK verifies it; a failed check is
                        // only logged with its code and message.
                        if (rewardVerify) {
                            onAdRewarded();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                onAdLoadSucceed();
                LogTool.e(AdConstant.TAG, "Bytedance RV cached.");
            }
        });

        return true;
    }

    @Override
    public boolean isReady() {
        // Both must hold: a loaded ad here and the base class's own readiness.
        return rewardedVideoAd != null && super.isReady();
    }

    @Override
    protected boolean showImpl() {
        // Shows on AdManager's current activity, using the ad stored by the load callback.
        rewardedVideoAd.showRewardVideoAd(AdManager.getInstance().getActivity());
        return true;
    }

    @Override
    public void releaseAd() {
        // Only drops the reference; nothing is called on the SDK object.
        rewardedVideoAd = null;
    }
}
