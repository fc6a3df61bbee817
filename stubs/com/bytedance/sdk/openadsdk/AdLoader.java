package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Pangle SDK (see TTAdSdk): answers each load on the main thread, with an error
 * before init or without a code id, else with an ad.
 */
final class AdLoader implements TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdLoader(Context context) {
        this.context = context;
    }

    private static String errorFor(AdSlot adSlot) {
        if (!TTAdSdk.initialized) {
            return "sdk is not initialized";
        }
        return TextUtils.isEmpty(adSlot.codeId) ? "code id is empty" : null;
    }

    /**
     * timeoutMillis is ignored and onTimeout never fires here, unlike Pangle, which calls
     * onTimeout when a load runs past it.
     */
    @Override
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeoutMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = errorFor(adSlot);
                if (error != null) {
                    listener.onError(40000, error);
                } else {
                    listener.onSplashAdLoad(new SplashAd(context));
                }
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = errorFor(adSlot);
                if (error != null) {
                    listener.onError(40000, error);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new VideoAd(adSlot));
                // Cached follows the load at once, as nothing is downloaded; Pangle calls it after
                // the video file arrives.
                listener.onFullScreenVideoCached();
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = errorFor(adSlot);
                if (error != null) {
                    listener.onError(40000, error);
                    return;
                }
                listener.onRewardVideoAdLoad(new VideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }
}
