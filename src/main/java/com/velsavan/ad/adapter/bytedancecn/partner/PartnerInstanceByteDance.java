/*
 * Starts the TT ad SDK once for both the "bytedance" and "bytedanceExpress" partner keys, and
 * hands out a lazily created TTAdNative shared by all the ad instance classes. initialize first
 * starts the express runtime, if one exists, and then starts the SDK. The SDK's success or failure
 * callback answers this partner's listener first and the express partner second. The create
 * methods choose an ad instance class by the unit's partner key and return null for null arguments
 * or unmatched keys.
 */
package com.velsavan.ad.adapter.bytedancecn.partner;

import android.content.pm.ApplicationInfo;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.appopen.BDAppOpenInstance;
import com.velsavan.ad.adapter.bytedancecn.interstitial.BDInterVideoInstance;
import com.velsavan.ad.adapter.bytedancecn.rewardedvideo.BDRVInstance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

/**
 * Owns SDK initialization for both the bytedance and bytedanceExpress partners. The express
 * partner is initialized from here with the same config and no listener, and answered with the
 * SDK's result.
 */
public class PartnerInstanceByteDance extends PartnerInstance {
    /**
     * Static, so it is shared by all app-open, interstitial and rewarded instances. It stays null
     * after a failed creation, so the next call tries again.
     */
    private static TTAdNative ttAdNative = null;

    /**
     * Returns null when creation throws. Callers treat null as "not initialized" and fail the
     * load.
     */
    public static TTAdNative getTTAdNative() {
        if(ttAdNative == null) {
            try {
                ttAdNative = TTAdSdk.getAdManager().createAdNative(AdManager.getInstance().getContext());
            }
            catch (Exception e)
            {
                LogTool.e("ZEN:", "Bytedance createAdNative exception : " + e.getLocalizedMessage());
            }
        }
        return ttAdNative;
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    /**
     * Reads the application info from AdManager's activity.
     */
    private static String getApplicationName() {
        ApplicationInfo applicationInfo = AdManager.getInstance().getActivity().getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // Without a label resource the label is stored as plain text
        return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString()
                : AdManager.getInstance().getActivity().getString(labelRes);
    }

    @Override
    protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(adPartner.appId)
                .useTextureView(true)
                .appName(getApplicationName())
                .titleBarTheme(1)
                .allowShowNotify(true)               //是否允许sdk展示通知栏提示
                .debug(!AdManager.isProduction())                       //非生产环境开启调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)           //是否支持多进程
                .build();
        // Started before the SDK, so that the SDK's answer also answers the express partner's init.
        final PartnerInstance expressInstance = AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedanceExpress");
        // When no express runtime is registered, only this partner's listener is answered.
        if (expressInstance != null) {
            expressInstance.init(adPartner, null);
        }

        TTAdSdk.init(AdManager.getInstance().getActivity(), config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // Permissions are requested only after a successful init, before any listener is
                // told.
                TTAdSdk.getAdManager().requestPermissionIfNecessary(AdManager.getInstance().getActivity());
                if(listener != null) {
                    listener.onInitialized(true);
                }
                answerExpress(expressInstance, true);
            }

            @Override
            public void fail(int code, String msg) {
                if(listener != null) {
                    listener.onInitialized(false);
                }
                answerExpress(expressInstance, false);
            }
        });

        return true;
    }

    /**
     * The instanceof check also filters out a null runtime and runtimes of other types.
     */
    private static void answerExpress(PartnerInstance expressInstance, boolean succeeded) {
        if (expressInstance instanceof PartnerInstanceByteDanceExpress) {
            ((PartnerInstanceByteDanceExpress) expressInstance).onSdkInitialized(succeeded);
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
            if ("bytedance".equals(adunit.partner)) {
                return new BDInterVideoInstance(adunit, listener, group);
            }
            if ("bytedanceExpress".equals(adunit.partner)) {
                return new BDInterVideoInstance(adunit, listener, group);
            }
        }

        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if (adunit != null && listener != null) {
            if ("bytedance".equals(adunit.partner)) {
               return new BDRVInstance(adunit, listener, group);
            }
            if ("bytedanceExpress".equals(adunit.partner)) {
                return new BDRVInstance(adunit, listener, group);
            }
        }

        return null;
    }

    @Override
    public AdInstance createBannerV2(Adunit adunit, AdInstanceListener listener) {

        return null;
    }

    @Override
    public String getPartnerName() {
        return "bytedance";
    }

    @Override
    public int getPriority() {
        return 3;
    }
}
