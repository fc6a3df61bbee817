/*
 * Loads and shows TT full-screen video ads as interstitials. The request slot is built per
 * partner: units of the "bytedanceExpress" partner also ask for an express view size and an image
 * size. The loaded ad is stored as soon as the SDK returns it, but load success is reported only
 * once the video has been cached. Show-time callbacks are mapped onto the base class's opened,
 * clicked and closed events.
 */
package com.velsavan.ad.adapter.bytedancecn.interstitial;

import android.content.res.Configuration;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class BDInterVideoInstance extends InterInstance {
    /**
     * Set in onFullScreenVideoAdLoad and cleared in releaseAd.
     */
    private TTFullScreenVideoAd interstitialAd;

    public BDInterVideoInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Needs an exact match on the partner key. Units of "bytedance" take the plain slot.
     */
    private boolean isExpress() {
        return this.adunit.partner.equals("bytedanceExpress");
    }

    /**
     * Non-landscape orientations map to vertical, and landscape maps to horizontal.
     */
    private int getTTOrientation() {
        return AdManager.getInstance().getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ?
                TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL;
    }

    /**
     * Both slot variants carry the unit id, deep-link support, orientation and AdManager's user
     * id. Only the express variant adds the 500 × 500 dp view size and the 1080 × 1920 image size.
     */
    private AdSlot createAdSlot() {
        if (isExpress()) {
            return new AdSlot.Builder()
                    .setCodeId(adunit.id)  //广告代码位ID
                    .setSupportDeepLink(true)//是否支持deeplink跳转
                    .setOrientation(this.getTTOrientation())     //期望视频的播放方向
                    .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                    .setImageAcceptedSize(1080, 1920)  //期望的图片尺寸
                    .setUserID(AdManager.getInstance().getUserId())
                    .build();
        } else {
            return new AdSlot.Builder()
                    .setCodeId(adunit.id)  //广告代码位ID
                    .setSupportDeepLink(true)//是否支持deeplink跳转
                    .setOrientation(this.getTTOrientation())     //期望视频的播放方向
                    .setUserID(AdManager.getInstance().getUserId())
                    .build();
        }
    }

    @Override
    public boolean cacheImpl() {
        TTAdNative adNative = PartnerInstanceByteDance.getTTAdNative();
        if (adNative == null) {
            onAdLoadFailed("loadInterstitial for " + adunit.id + " failed with error bytedance not init yet.");
            return false;
        }
        adNative.loadFullScreenVideoAd(createAdSlot(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Joins the code and message with a colon: code 5 with message m gives "5:m".
                String error = Integer.toString(code) + ":" + msg;
                onAdLoadFailed(error);
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // The ad reference is kept here, before caching finishes. onAdLoadSucceed comes
                // later from onFullScreenVideoCached.
                interstitialAd = ad;
                interstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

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
                        onAdClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                onAdLoadSucceed();
                LogTool.e("ZAD:","Bytedance Inter cached.");
            }
        });
        return true;
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && super.isReady();
    }

    @Override
    protected boolean showImpl() {
        interstitialAd.showFullScreenVideoAd(AdManager.getInstance().getActivity());
        return true;
    }

    @Override
    public void releaseAd() {
        if(interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
