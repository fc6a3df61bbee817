/*
 * Static entry points that start AdManager from a game host. The shorter init overloads fill in
 * null for the channel and the app-open listener, and all end in the seven-argument init. That
 * init records the game activity at once, then on the activity's UI thread it initializes
 * AdManager with a new CNAdManagerCustomizer and attaches the four listeners.
 */
package com.velsavan.ad.cn.unity;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.cn.CNAdManagerCustomizer;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.wrapper.WrapperBase;

/**
 * Unity entry point that starts AdManager with the CN customizer and attaches the listeners.
 */
public class UnityWrapper extends WrapperBase {
    private static final String logTag = AdConstant.TAG + UnityWrapper.class.getSimpleName();

    public static void init(final Activity activity, final boolean isProduction, AdListener interstitialListener, AdListener rewardedVideoListener, AdBannerListener bannerListener) {
        // Same as the full overload, with a null channel.
        init(activity, isProduction, null, interstitialListener, rewardedVideoListener, bannerListener);
    }

    /**
     * Passes null as the app-open listener.
     */
    public static void init(final Activity activity, final boolean isProduction, final String channel, final AdListener interstitialListener, final AdListener rewardedVideoListener, final AdBannerListener bannerListener) {
        init(activity, isProduction, channel, null, interstitialListener, rewardedVideoListener, bannerListener);
    }

    /**
     * Also hands on the app-open listener, so that app-open callbacks reach the game.
     */
    public static void init(final Activity activity, final boolean isProduction, final String channel, final AdListener appOpenListener, final AdListener interstitialListener, final AdListener rewardedVideoListener, final AdBannerListener bannerListener) {
        LogTool.e(logTag, "UnityWrapper init AdManager");
        // Runs on the caller's thread, before the UI-thread work posted below.
        setGameActivity(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed AdManager init is only logged; the listeners below are attached
                    // anyway.
                    AdManager.getInstance().init(activity, isProduction, channel, new CNAdManagerCustomizer());
                } catch (Exception e) {
                    LogTool.e(logTag, "UnityWrapper init, AdManager init failed with error: " + e.getMessage());
                }

                // Listeners are set in the same runnable, so they are attached only after init has
                // returned or thrown.
                setupAdManagerAppOpenListener(appOpenListener);
                setupAdManagerInterListener(interstitialListener);
                setupAdManagerRewardedVideoListener(rewardedVideoListener);
                setupAdManagerBannerListener(bannerListener);
            }
        });
    }
}
