package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for ByteDance's Pangle CN ad SDK (an ad service, not served by any registry): the
 * members the ByteDance adapters call. Init checks the app id; ads load from the main thread's
 * queue and show as plain in-app views (see VideoAd and TTSplashAd) whose callbacks follow what
 * the viewer does. No network, no real ads.
 */
public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    static boolean initialized;

    private static final TTAdManager adManager = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdLoader(context);
        }

        @Override
        public String getSDKVersion() {
            return "3.9.0.0";
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
        }
    };

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (TextUtils.isEmpty(config.appId)) {
            callback.fail(4000, "app id is empty");
            return;
        }
        initialized = true;
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
