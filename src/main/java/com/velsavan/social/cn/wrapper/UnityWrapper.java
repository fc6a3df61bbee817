/*
 * Exposes share features to a game engine as static calls that forward to the ShareManager
 * singleton. init stores the game activity and, on the UI thread, initialises ShareManager and
 * installs a listener that relays share success or failure to the caller's listener on the ZenApp
 * executor. The other entry points use the stored activity only as proof that init ran: without it
 * they log and return false or do nothing. Otherwise they query ShareManager directly or post the
 * share, result or debug call to the UI thread.
 */
package com.velsavan.social.cn.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velsavan.core.ZenApp;
import com.velsavan.social.common.LogTool;
import com.velsavan.social.share.ShareListener;
import com.velsavan.social.share.ShareManager;

public class UnityWrapper {

    private static final String logTag = UnityWrapper.class.getSimpleName();
    /**
     * Written only through setGameActivity; the other entry points test it for null to tell
     * whether init has run.
     */
    private static Activity gameActivity;

    public static void setGameActivity(Activity act) {
        Log.e(logTag, "setGameActivity: " + act);
        gameActivity = act;
    }

    public static void init(Activity activity, boolean isProduction, ShareListener listener) {
        LogTool.e(logTag, "UnityWrapper init ShareManager(CN)");
        setGameActivity(activity);
        // When init is called off the UI thread, this block runs after init returns, so
        // gameActivity is already set while ShareManager may not yet be initialised.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareManager.getInstance().init(activity, isProduction);
                } catch (Exception e) {
                    LogTool.e(logTag, "UnityWrapper init, ShareManager init failed with error: " + e.getMessage());
                }
                ShareManager.getInstance().setShareListener(new ShareListener() {
                    @Override
                    public void shareSuccessCallback() {
                        // With a null listener, both callbacks return without doing anything.
                        if (listener == null) {
                            return;
                        }
                        // The caller's callback runs as an executor task, not on the thread that
                        // ShareManager reported on.
                        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.shareSuccessCallback();
                            }
                        });
                    }

                    @Override
                    public void shareFailedCallback() {
                        if (listener == null) {
                            return;
                        }
                        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.shareFailedCallback();
                            }
                        });
                    }
                });
            }
        });
    }

    public static boolean isInstall(int platform) {
        if (gameActivity == null) {
            Log.e(logTag, "check isInstall failed, UnityWrapper init should be called first.");
            return false;
        }
        // The stored activity is only a gate here; the answer comes entirely from ShareManager.
        return ShareManager.getInstance().isInstall(platform);
    }

    public static boolean isSupport(int platform) {
        if (gameActivity == null) {
            Log.e(logTag, "check isSupport failed, UnityWrapper init should be called first.");
            return false;
        }
        return ShareManager.getInstance().isSupport(platform);
    }

    public static void shareToPlatform(int platform, String title, String content) {
        // Delegates with a null imageUrl.
        shareToPlatform(platform, title, content, null);
    }

    public static void shareToPlatform(final int platform, final String title, final String content, final String imageUrl) {
        // The field is read once, so the null check and the UI-thread post use the same activity.
        Activity activity = gameActivity;
        if (activity == null) {
            Log.e(logTag, "shareToPlatform failed, UnityWrapper init should be called first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().shareToPlatform(platform, title, content, imageUrl);
            }
        });
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Activity activity = gameActivity;
        if (activity == null) {
            Log.e(logTag, "onActivityResult failed, UnityWrapper init should be called first.");
            return;
        }
        // The result is forwarded later on the UI thread, after this method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    // for debug use
    public static void showDebugView() {
        Activity activity = gameActivity;
        if (activity == null) {
            Log.e(logTag, "shareToPlatform failed, UnityWrapper init should be called first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().showDebugView();
            }
        });
    }
}
