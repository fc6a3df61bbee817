/*
 * Wraps one partner ad unit in a load-and-show state machine, and concrete subclasses fill in the
 * partner work through checkAndCacheImpl, cacheImpl, showImpl, isReady and releaseAd. A load runs
 * through the guards in checkAndCache and then hands off to checkAndCacheImpl. cache() resets
 * state, sets isLoading, records the start time and arms a main-thread timeout; the partner
 * callbacks onAdLoadSucceed and onAdLoadFailed then settle the flags on the UI thread and report
 * to the listener. show() calls showImpl, and for full-screen types it arms an 8-second protector
 * that turns a missing onAdOpened into an open failure. onAdOpened subscribes to EventBus so that
 * an activity resume can synthesize onAdClosed, which unsubscribes and resets state.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdFloorsManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.TrackingEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdInstance implements Comparable<AdInstance> {
    /**
     * Seconds written back into the group whenever its configured load timeout is below 5 or above
     * 50.
     */
    public static final float AD_LOAD_TIME_OUT_DEFAULT = 10f;    // 广告加载默认超时时长 10s
    private static final String TAG = "ZAD => AdInstance";
    public Adunit adunit;   // 每一个广告渠道的 AdInstance， 包含了 Adunit 的信息
    public AdInstanceListener listener;
    /**
     * Wall-clock millis of the last load success; 0 means never loaded, and isExpired then reports
     * false.
     */
    protected long loadedTime = 0;
    /**
     * Millis of the last successful show; while it is still 0, getSecondsToLastShow returns
     * seconds since the epoch.
     */
    protected long showTime = 0;
    /**
     * Set by cache(); it is the base for getCacheDuration, the timeout check and the elapsed time
     * in the failure logs.
     */
    protected long startCacheTime = 0;
    public boolean isShowing = false;

    public boolean isLoading = false;            // 当前 adInstance 是否处于 loading
    public boolean isLoaded = false;             // 当前 adInstance 是否已加载完成
    /**
     * Created by show() only for interstitial, rewardedVideo and appOpen; a new show replaces it,
     * and the open, open-failed and closed callbacks cancel it.
     */
    OpenTimeoutProtector adOpenTimeoutProtector;
    // the timeout armed by the latest load; an earlier load's timer finds another one here
    private Runnable loadTimeout;
    /**
     * True only between onAdOpened and close; onAdClosed ignores calls while it is false, and the
     * open protector fires only while it is false.
     */
    private boolean isAdOpened = false;
    /**
     * Stays null until initWithAdInstanceGroup runs, and getParentPlacement dereferences it.
     */
    private AdInstanceGroup adInstanceGroup;
    /**
     * While this is null, handleLoadingTimeOut arms no timer, so a load can stay in the loading
     * state indefinitely.
     */
    private AdunitGroup adunitGroup;

    protected AdInstance(Adunit adunit, AdInstanceListener adInstanceListener) {
        this.adunit = adunit;
        this.listener = adInstanceListener;
    }

    protected AdInstance(Adunit adunit, AdInstanceListener adInstanceListener, AdunitGroup adunitGroup) {
        this.adunit = adunit;
        this.adunitGroup = adunitGroup;
        this.listener = adInstanceListener;
    }

    protected AdPartnerManager getPartnerManager() {
        return AdManager.getInstance().getPartnerManager();
    }

    /**
     * Also replaces any adunitGroup passed to the constructor with the group's own.
     */
    public void initWithAdInstanceGroup(AdInstanceGroup adInstanceGroup) {
        this.adInstanceGroup = adInstanceGroup;
        this.adunitGroup = adInstanceGroup.adunitGroup;
    }

    public Placement getParentPlacement() {
        return adInstanceGroup.getPlacement();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * A floor unit found by the floors manager takes precedence over the adunit's configured eCPM.
     * The value is recomputed on each call, including every comparison in compareTo.
     */
    public float getEcpm() {
        AdPartnerManager partnerManager = AdManager.getInstance().getPartnerManager();
        AdFloorsManager floorsManager = partnerManager.getFloorsManager();
        if (floorsManager != null) {
            AdFloorUnit unit = floorsManager.getUnitForAdInstance(this);
            if (unit != null) {
                return unit.ecpm;
            }
        }
        return (float) adunit.ecpm;
    }

    protected boolean isExpired() {
        // Example: with loadedTime 1000 and a validity period of 5000, the ad counts as expired
        // from time 6001 on, and only while isLoaded is still true.
        return loadedTime > 0 && isLoaded && Calendar.getInstance().getTimeInMillis() - loadedTime > getValidityPeriod();
    }

    protected void cacheFailed(AdError error) {
        // This guard makes the timeout and a partner failure report at most once per load, because
        // whichever runs first clears isLoading.
        if (!isLoading) {
            LogTool.e("ZAD:", "adinstance %s:%s is not in loading state, skip handling cache failed.", adunit.partner, adunit.id);
            return;
        }

        isLoading = false;
        isLoaded = false;

        // 回调 addListener
        if (listener != null) {
            listener.onAdLoadFailed(this, error);
        } else {
            LogTool.e("ZAD:", "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id +", has no adListener with adInstance when caching.");
        }
    }

    /**
     * Returns null when it either re-reports an already ready ad or hands off to
     * checkAndCacheImpl. Otherwise it returns an AdError for the first failing check, in this
     * order: loading, showing, partner disabled, cache limit.
     */
    public AdError checkAndCache() {
        if (isReady()) {
            // A ready ad is reported as loaded again instead of being reloaded, so the listener
            // can add it to the placement.
            onAdLoadedNotifyListener();
            return null;
        }

        if (isLoading()) {
            String errorMessage = "Cache ad failed, because adunit isLoading. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_LOADING, errorMessage);
        }

        if (isShowing()) {
            String errorMessage = "Cache ad failed, because adunit isShowing. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_SHOWING, errorMessage);
        }

        if (getPartnerManager().isPartnerEnabled(adunit.partner) == false) {
            String errorMessage = "Cache ad failed, because adunit partner is not enabled. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMessage);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_PARTNER_BLOCKED, errorMessage);
        }

        // 检查是否达到了和指定时间内的缓存限制
        if (AdCacheLimitation.getInstance().isNewCacheAvailable(adunit.partner) == false) {
            return AdError.zadCacheError(AdError.ERROR_CODE_OVER_LIMITATION, "Cache ad failed, because adunit partner cache count over limitation. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id);
        }

        if (adunit.isBidding) {
            LogTool.e(TAG, "##### Loading bidding : " + adunit.id + ", isLoaded : " + isLoaded);
        }

        checkAndCacheImpl();
        return null;
    }

    protected abstract void checkAndCacheImpl();

    public abstract boolean isReady();

    public abstract String getAdType();

    /**
     * @return return if the specific ad is rewarded video ad
     */
    public boolean isRewarded() {
        return false;
    }

    public long getSecondsToLastShow() {
        // Integer division of milliseconds, so a showTime of 10000 and a now of 12500 gives 2. The
        // max keeps the result at 0 if the clock moves backwards.
        return Math.max((Calendar.getInstance().getTimeInMillis() - this.showTime) / 1000L, 0);
    }

    protected long getValidityPeriod() {
        return AdConstant.AD_VALIDITY_PERIOD_DEFAULT;
    }

    /**
     * Runs at the start of every cache(), on show failure, on open failure and on close, so each
     * path also releases the partner ad through releaseAd.
     */
    public void resetAdStatus() {
        isLoading = false;
        isLoaded = false;
        isShowing = false;
        releaseAd();
    }

    //////////////////////////////////////////////////
    //////////      Instance - BIDDING      //////////
    //////////////////////////////////////////////////

    public boolean isMediationInstance() {
        return false;
    }

    public AdMediationInstanceInfo getMediationInfo() {
        return null;
    }

    /**
     * The default posts an empty bid response to the main looper after 1000 ms, so a caller
     * waiting on a bid still gets an answer.
     */
    public void bidWithResponseCallback(AdBidResponseCallback responseCallback) {
        LogTool.e(TAG, "AdInstance, bidWithResponseCallback should not be called!");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (responseCallback != null) {
                    responseCallback.onResponse(AdBidResponse.createEmptyBidResponse());
                }
            }
        }, 1000);
    }

    public boolean cacheWithBidResponse(AdBidResponse bidResponse) {
        LogTool.e(TAG, "AdInstance, cacheWithBidResponse: this function should not be called!");
        return false;
    }

    //////////////////////////////////////////////////
    //////////      Instance - CACHE        //////////
    //////////////////////////////////////////////////

    public boolean cache() {
        // The reset comes first so that a previously held ad is released before the new load
        // begins.
        resetAdStatus();
        isLoading = true;
        startCacheTime = Calendar.getInstance().getTimeInMillis();
        LogTool.e("ZAD:", "AdInstance start caching : " + adunit.partner + ", " + adunit.id);
        boolean result = false;
        try {
            // If cacheImpl throws or returns false, isLoading stays true, and the timeout armed
            // below later reports the failure through cacheFailed.
            result = cacheImpl();
            if (result) {
                // notify cache manager to record the cache limitation info
                AdCacheLimitation.getInstance().recordAdCache(adunit.partner);
            }
        } catch (Throwable e) {
            LogTool.e(TAG, e.getMessage());
        }
        // The timer is armed whatever cacheImpl returned.
        handleLoadingTimeOut();

        return result;
    }

    public abstract boolean cacheImpl();

    protected void handleLoadingTimeOut() {
        // No timer is armed without a group or for mediation instances.
        if (adunitGroup == null) {
            return;
        }

        if (isMediationInstance()) {
            return;
        }

        // Example: 3 or 60 becomes 10, while 5 and 50 are kept. The value is written back into the
        // shared AdunitGroup, so every instance in the group then sees it.
        if (adunitGroup.adLoadTimeOutSec < 5f || adunitGroup.adLoadTimeOutSec > 50f) {
            adunitGroup.adLoadTimeOutSec = AD_LOAD_TIME_OUT_DEFAULT;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // The field is assigned before the runnable can run, so the identity check inside sees the
        // newest timer. The delay truncates, so 7.5 s becomes 7500 ms.
        handler.postDelayed(loadTimeout = new Runnable() {
            @Override
            public void run() {
                // This fires only while the load that armed it is still loading. A load that
                // already succeeded or failed has cleared isLoading, and a later load has armed
                // its own timer, so the timer then does nothing.
                if (loadTimeout == this && Calendar.getInstance().getTimeInMillis() > startCacheTime && isLoading) {
                    String errorMessage = "Cache ad failed, because adunit - "
                            + adunit.partner + " : " + adunit.id + " loading time out "
                            + FormatTool.twoPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + " > " + adunitGroup.adLoadTimeOutSec + "s.";
                    LogTool.e("ZAD:", errorMessage);
                    // Going through cacheFailed clears both flags and sends onAdLoadFailed to the
                    // listener.
                    cacheFailed(AdError.zadCacheError(AdError.ERROR_CODE_LOADING_TIMEOUT, errorMessage));
                }
            }
        }, (long) (adunitGroup.adLoadTimeOutSec * 1000));
    }

    //////////////////////////////////////////////////
    //////////      Instance - SHOW         //////////
    //////////////////////////////////////////////////

    public boolean show() {
        // An ad that is not ready fails with "not_ready", and the state is also reset.
        if (!isReady()) {
            isShowing = false;
            notifyShowFailed("not_ready");
            return false;
        }

        try {
            isAdOpened = false;
            // The boolean from showImpl becomes isShowing directly, so a false result leaves the
            // instance not showing.
            isShowing = showImpl();
            if (!isShowing) {
                notifyShowFailed("show_impl_false");
                return false;
            }

            // Start timeout force-check for specific ads
            if (getAdType().equals("interstitial") || getAdType().equals("rewardedVideo") || getAdType().equals("appOpen")) {
                // isShowing is true at this point, so the protector is always active when it is
                // created; banners and other types get none.
                adOpenTimeoutProtector = new OpenTimeoutProtector(isShowing);
            }

            // The show time is stamped only after showImpl has succeeded.
            showTime = Calendar.getInstance().getTimeInMillis();
            return true;
        } catch (Exception e) {
            isShowing = false;
            new TrackingEvent(getAdType() + "_open_failed_exception").addString("message", e.getLocalizedMessage()).setInstance(this).send();
            notifyShowFailed(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The listener hears about the failure before resetAdStatus releases the ad.
     */
    private void notifyShowFailed(String error) {
        if (listener != null) {
            listener.onAdOpenFailed(this, error);
        }
        resetAdStatus();
    }

    abstract protected boolean showImpl();

    public abstract void releaseAd();

    //////////////////////////////////////////////////
    //////////       LISTENER HELPERS       //////////
    //////////////////////////////////////////////////
    private void onAdLoadedNotifyListener() {
        if (this.listener != null) {
            this.listener.onAdLoadSucceed(this);
        }
    }

    /**
     * Depends on AdManager having a current activity; every partner callback below is marshalled
     * through it.
     */
    void runOnUiThread(Runnable runnable) {
        AdManager.getInstance().getActivity().runOnUiThread(runnable);
    }

    public double getCacheDuration() {
        // Example: startCacheTime 1000 and loadedTime 3500 give 2.5 seconds.
        return (double) (loadedTime - startCacheTime) / 1000;
    }

    public void onAdLoadSucceed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duplicate success callbacks from a partner are dropped.
                if (isLoaded) {
                    return;
                }
                loadedTime = Calendar.getInstance().getTimeInMillis();
                isLoaded = true;
                // Clearing isLoading turns any pending load timeout for this load into a no-op.
                isLoading = false;

                double cacheDuration = getCacheDuration();
                LogTool.i(TAG, "-- " + getAdType() + " onAdLoadSucceed in " + FormatTool.twoPointFormat.format(cacheDuration) + "s\n" + AdInstance.this);
                onAdLoadedNotifyListener();
            }
        });
    }

    public void onAdLoadFailed(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogTool.i(TAG, "-- " + getAdType() + " onAdLoadFailed in " + FormatTool.twoPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + "s : " + error + "\n" + AdInstance.this);
                // cacheFailed itself does nothing unless the instance is still loading; without a
                // listener the flags are cleared directly instead.
                if (listener != null) {
                    cacheFailed(AdError.zadCacheError(AdError.ERROR_CODE_PARTNER_CALLBACK, error));
                } else {
                    // just make sure
                    isLoading = false;
                    isLoaded = false;
                }
            }
        });
    }

    public void onAdOpened() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Open also marks the ad as showing, even if the partner opened it outside
                    // show().
                    isShowing = true;
                    isAdOpened = true;

                    if (adOpenTimeoutProtector != null) {
                        // Cancelling keeps the 8-second protector from reporting "time_out" after
                        // a real open.
                        adOpenTimeoutProtector.cancel();
                    }

                    if (AdInstance.this.listener != null) {
                        AdInstance.this.listener.onAdOpened(AdInstance.this);
                    }
                    LogTool.i("ZAD:", "AdInstance onAdOpened: " + AdInstance.this.toString());
                    // The subscription lets onActivityResumed synthesize a close if the partner
                    // never reports one; registering only once avoids a double registration.
                    if (!EventBus.getDefault().isRegistered(AdInstance.this)) {
                        EventBus.getDefault().register(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void onAdOpenFailed(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isShowing = false;
                    // A failed open discards the loaded ad, and resetAdStatus then releases it
                    // through releaseAd.
                    isLoaded = false;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    resetAdStatus();
                    if (AdInstance.this.listener != null) {
                        AdInstance.this.listener.onAdOpenFailed(AdInstance.this, error);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void onAdClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdInstance.this.listener != null) {
                    AdInstance.this.listener.onAdClicked(AdInstance.this);
                }
            }
        });
    }

    public void onAdRewarded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdInstance.this.listener != null) {
                    AdInstance.this.listener.onAdRewarded(AdInstance.this);
                }
            }
        });
    }

    public void onAdClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes that arrive without an open are ignored, so the synthetic close from
                // onActivityResumed does nothing once a real close has run.
                if (!isAdOpened) {
                    return;
                }
                LogTool.d("ZAD:", "onAdClosed, %s", AdInstance.this.toString());
                try {
                    isShowing = false;
                    isAdOpened = false;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    resetAdStatus();
                    if (AdInstance.this.listener != null) {
                        AdInstance.this.listener.onAdClosed(AdInstance.this);
                    }
                    // Unregistering ends the resume watch that was started in onAdOpened.
                    if (EventBus.getDefault().isRegistered(AdInstance.this)) {
                        EventBus.getDefault().unregister(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ActivityResumedMessage message) {
        Activity activity = message.getActivity();
        if (activity == AdManager.getInstance().getActivity()) {
            LogTool.i(TAG, "activity: " + activity.getClass().getName() + " resumed. handle onAdClosed callback after 3000ms delay.");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogTool.i(TAG, "onAdClosed is going to be triggered by onActivityResumed callback after 3000ms wait.");
                    AdInstance.this.onAdClosed();
                }
            }, 3000);
        }
    }

    @Override
    public int compareTo(AdInstance adInstance) {
        if (this.getEcpm() - adInstance.getEcpm() < 0) {
            return 1;
        } else if (this.getEcpm() - adInstance.getEcpm() > 0) {
            return -1;
        }
        return this.adunit.partner.compareTo(adInstance.adunit.partner);
    }

    @Override
    public String toString() {
        return "AdInstance{" +
                "adunit=" + adunit +
                ", ecpm=" + getEcpm() +
                ", loadedTime=" + FormatTool.formatDate(loadedTime) +
                '}';
    }

    /**
     * After 8000 ms, if it is still active and the ad has not opened, it reports
     * onAdOpenFailed("time_out"). cancel() only clears the flag, so the posted runnable stays
     * queued but does nothing.
     */
    class OpenTimeoutProtector {
        private final int timeoutMillis = 8000;
        private boolean active;

        public OpenTimeoutProtector(boolean active) {
            this.active = active;
            if (!active) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OpenTimeoutProtector.this.active && !isAdOpened) {
                        onAdOpenFailed("time_out");
                    }
                }
            }, timeoutMillis);
        }

        public void cancel() {
            this.active = false;
        }
    }
}
