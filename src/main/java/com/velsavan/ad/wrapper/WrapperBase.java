/*
 * Static bridge that lets an outside caller drive the AdManager singleton through plain static
 * calls. Show, hide and setter calls first read the stored activity. If it is missing they log and
 * return; otherwise they hand the work to that activity's UI thread with runOnUiThread. Query
 * calls skip the activity check and run on the caller's thread. The listener setup methods wrap
 * the caller's listener in an adapter registered with AdManager, and each event is re-submitted to
 * one lazily created single-thread executor. setGameActivity must therefore run before any
 * UI-bound call, or those calls do nothing beyond logging.
 */
package com.velsavan.ad.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All members are static, so the stored activity and the executor are shared by every caller and
 * by every subclass.
 */
public abstract class WrapperBase {
    /**
     * Null until setGameActivity runs; every UI-bound method below reads it and returns early
     * while it is null. Passing null to setGameActivity returns the class to that state.
     */
    private static Activity gameActivity = null;
    /**
     * Built on the first forwarded listener event, then reused, so forwarded callbacks from all
     * adapters run one at a time on a single worker thread in the order they were submitted.
     */
    private static ExecutorService executor = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // General functions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void setUserId(String userId) {
        // Forwarded directly on the caller's thread with no activity check, so it works even
        // before setGameActivity has been called.
        AdManager.getInstance().setUserId(userId);
    }

    public static void setGameActivity(Activity activity) {
        // Logged at error level on every call, including when the activity is null, so each
        // replacement shows up in the log.
        LogTool.e("ZAD:", "setGameActivity: " + activity);

        // Only the reference is stored; the last activity passed in is the one later UI calls post
        // to.
        WrapperBase.gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return WrapperBase.gameActivity;
    }

    /**
     * No worker thread exists until the first event needs forwarding; after that the same executor
     * is returned on every call.
     */
    private static ExecutorService getExecutor() {
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }

        return executor;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected static void setupAdManagerBannerListener(final AdBannerListener listener) {
        // Each call builds a new adapter and hands it to addBannerListener; the caller's listener
        // is never registered with AdManager directly.
        AdManager.getInstance().addBannerListener(new AdBannerListener() {
            @Override
            public void onAdHeightChanged(final int height) {
                // A null listener still gets an adapter registered, but its events stop here, so
                // no task is submitted and the executor is not created on its account.
                if (null == listener) return;
                // The height is a final copy, so the task delivers this event's value even if
                // later events arrive first; the caller's listener then runs on the executor
                // thread, not on the thread AdManager raised the event from.
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdHeightChanged(height);
                    }
                });
            }
        });
    }

    /**
     * Same forwarding pattern as the banner adapter, covering opened, open-failed and closed
     * events for app-open ads.
     */
    protected static void setupAdManagerAppOpenListener(final AdListener listener) {
        AdManager.getInstance().addAppOpenListener(new AdListener() {
            @Override
            public void onAdOpened(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdOpenFailed(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpenFailed(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdClosed(final String slot, final String customParams, final boolean reward) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(slot, customParams, reward);
                    }
                });
            }
        });
    }

    /**
     * Identical adapter for rewarded-video events; its tasks share the one executor with the other
     * adapters, so callbacks from different ad types never run at the same time.
     */
    protected static void setupAdManagerRewardedVideoListener(final AdListener listener) {
        AdManager.getInstance().addRewardedVideoListener(new AdListener() {
            @Override
            public void onAdOpened(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdOpenFailed(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpenFailed(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdClosed(final String slot, final String customParams, final boolean reward) {
                // The slot, custom parameters and reward flag are captured as final copies, so the
                // queued task reports this event's values.
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(slot, customParams, reward);
                    }
                });
            }
        });
    }

    /**
     * Identical adapter for interstitial events, registered with addInterstitialListener.
     */
    protected static void setupAdManagerInterListener(final AdListener listener) {
        AdManager.getInstance().addInterstitialListener(new AdListener() {
            @Override
            public void onAdOpened(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdOpenFailed(final String slot, final String customParams) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpenFailed(slot, customParams);
                    }
                });
            }

            @Override
            public void onAdClosed(final String slot, final String customParams, final boolean reward) {
                if (null == listener) return;
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed(slot, customParams, reward);
                    }
                });
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Ad functions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void showAppOpen(final String slot, final String scene) {
        // The activity is read once into a local, so the null check and the runOnUiThread call use
        // the same object even if setGameActivity replaces the field between them.
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showAppOpen failed, UnityWrapper init should be called first.");
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it. Called from another thread, this method can return before AdManager has started
        // showing the ad.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showAppOpen(slot, scene);
            }
        });
    }

    /**
     * The timeout is passed to AdManager as a float number of seconds; any conversion or limit is
     * applied there, not here.
     */
    public static void showAppOpenWithTimeout(final String slot, final String scene, final float timeoutInSeconds) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showAppOpenWithTimeout failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showAppOpenWithTimeout(slot, scene, timeoutInSeconds);
            }
        });
    }

    /**
     * Same guard-then-post pattern as showAppOpen, for interstitials.
     */
    public static void showInterstitial(final String slot, final String scene) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showInterstitial failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInterstitial(slot, scene);
            }
        });
    }

    /**
     * Same guard-then-post pattern, for rewarded videos.
     */
    public static void showRewardedVideo(final String slot, final String scene) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showRewardedVideo failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showRewardedVideo(slot, scene);
            }
        });
    }

    /**
     * The change is posted to the UI thread. Called from another thread, an isAdTypeEnabled check
     * made right after can still return the old value until the posted block has run.
     */
    public static void setAdTypeEnabled(final String adType, final boolean enabled) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setAdTypeEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setAdTypeEnabled(adType, enabled);
            }
        });
    }

    /**
     * The enabled queries below skip the activity check and read AdManager on the caller's thread.
     */
    public static boolean isAdTypeEnabled(String adType) {
        return AdManager.getInstance().isAdTypeEnabled(adType);
    }

    public static boolean isAppOpenEnabled(String slot) {
        return AdManager.getInstance().isAppOpenEnabled(slot);
    }

    /**
     * Posted like setAdTypeEnabled, so the matching isAppOpenEnabled check can briefly lag behind
     * this call.
     */
    public static void setAppOpenEnabled(final String slot, final boolean enabled) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setAppOpenEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setAppOpenEnabled(slot, enabled);
            }
        });
    }

    public static boolean isInterstitialEnabled(String slot) {
        return AdManager.getInstance().isInterstitialEnabled(slot);
    }

    /**
     * Same posted-setter pattern for interstitial slots.
     */
    public static void setInterstitialEnabled(final String slot, final boolean enabled) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setInterstitialEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setInterstitialEnabled(slot, enabled);
            }
        });
    }

    public static boolean isRewardedVideoEnabled(String slot) {
        return AdManager.getInstance().isRewardedVideoEnabled(slot);
    }

    /**
     * Same posted-setter pattern for rewarded-video slots.
     */
    public static void setRewardedVideoEnabled(final String slot, final boolean enabled) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setRewardedVideoEnabled failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setRewardedVideoEnabled(slot, enabled);
            }
        });
    }

    /**
     * The availability and eCPM getters from here down forward directly on the caller's thread and
     * return AdManager's value unchanged.
     */
    public static boolean hasAppOpen(String slot) {
        return AdManager.getInstance().hasAppOpen(slot);
    }

    public static float getAppOpenEcpm(String slot) {
        return AdManager.getInstance().getAppOpenEcpm(slot);
    }

    public static boolean hasInterstitial(String slot) {
        return AdManager.getInstance().hasInterstitial(slot);
    }

    public static float getInterstitialEcpm(String slot) {
        return AdManager.getInstance().getInterstitialEcpm(slot);
    }

    public static boolean hasRewardedVideo(String slot) {
        return AdManager.getInstance().hasRewardedVideo(slot);
    }

    public static float getRewardedVideoEcpm(String slot) {
        return AdManager.getInstance().getRewardedVideoEcpm(slot);
    }

    /**
     * Returns AdManager's ad info string as is; no parsing or formatting happens here.
     */
    public static String getAdInfo() {
        return AdManager.getInstance().getAdInfo();
    }

    /**
     * Each of the three height getters returns AdManager's float unchanged and runs on the
     * caller's thread.
     */
    public static float getBannerHeight() {
        return AdManager.getInstance().getBannerHeight();
    }

    public static float getPredefinedBannerHeightInPixels() {
        return AdManager.getInstance().getPredefinedBannerHeightInPixels();
    }

    public static float getBannerHeightInPixels() {
        return AdManager.getInstance().getBannerHeightInPixels();
    }

    /**
     * The no-argument form defers the choice of banner to AdManager; the overload below passes a
     * type explicitly.
     */
    public static void showBanner() {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showBanner failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBanner();
            }
        });
    }

    /**
     * bannerType is captured and handed to AdManager unchanged; its accepted values are defined
     * there.
     */
    public static void showBanner(final int bannerType) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showBanner failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBanner(bannerType);
            }
        });
    }

    /**
     * Posted like showBanner. When both are called from another thread, the UI thread runs them in
     * the order they were posted.
     */
    public static void hideBanner() {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "hideBanner failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().hideBanner();
            }
        });
    }

    /**
     * The two banner state queries call different AdManager methods and run on the caller's thread
     * without an activity check.
     */
    public static boolean isBannerShown() {
        return AdManager.getInstance().isBannerShown();
    }

    public static boolean isBannerShowing() {
        return AdManager.getInstance().isBannerShowing();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Extra functions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void setAdjustId(final String adjustId) {
        // Posted to the UI thread like the other setters; the id is passed through unchanged.
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setAdjustId failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setAdjustId(adjustId);
            }
        });
    }

    /**
     * The activity is checked only as a gate; the call below runs on the caller's thread, not
     * inside runOnUiThread.
     */
    public static void showBlockPartner() {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showBlockPartner failed, UnityWrapper init should be called first.");
            return;
        }

        // Reached only when an activity has been stored. It runs synchronously, so it has finished
        // when this method returns.
        AdManager.getInstance().showBlockPartner();
    }

    /**
     * The landscape flag is captured as final so the posted block can read it; it is only used if
     * the selector is shown.
     */
    public static void checkAndShowUserBirthdaySelector(final boolean landscape) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "checkAndShowUserBirthdaySelector failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The birthday check runs inside the posted block, so it sees the state at run
                // time. When a birthday is already set, nothing is shown in either orientation.
                if (AdManager.getInstance().isUserBirthdaySet()) return;
                LogTool.e("ZAD:", "checkAndShowUserBirthdaySelector, user birthday not set, show user birthday selector activity.");
                AdManager.getInstance().showUserBirthdaySelector(landscape);
            }
        });
    }

    /**
     * Unlike the full selector, no orientation is passed, so AdManager decides the layout.
     */
    public static void checkAndShowUserBirthdaySelectorLite() {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "checkAndShowUserBirthdaySelectorLite failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same run-time check as the full selector. This variant takes no landscape flag.
                if (AdManager.getInstance().isUserBirthdaySet()) return;
                LogTool.e("ZAD:", "checkAndShowUserBirthdaySelectorLite, user birthday not set, show user birthday selector activity.");
                AdManager.getInstance().showUserBirthdaySelectorLite();
            }
        });
    }

    /**
     * The flag is posted to the UI thread and applied there; nothing here reads it back.
     */
    public static void setNeedCheckGoogleAgePolicy(final boolean needCheck) {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "setNeedCheckGoogleAgePolicy failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().setNeedCheckGoogleAgePolicy(needCheck);
            }
        });
    }

    /**
     * Posted to the UI thread, so the view opens only once the activity's UI thread runs the
     * block.
     */
    public static void showDebugView() {
        final Activity activity = getGameActivity();
        if (null == activity) {
            LogTool.e("ZAD:", "showDebugView failed, UnityWrapper init should be called first.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showDebugView();
            }
        });
    }
}
