/*
 * Provides one process-wide entry point for the ad SDK. init sets up the core app, tracking,
 * config and partner managers. It builds one placement manager per full-screen ad type and a
 * separate banner manager. After that, public calls are routed by type string to those managers,
 * mostly on the main activity's UI thread. A self-rescheduling handler task ticks every 5 seconds
 * to refill interstitial, rewarded and banner caches and to run a bidding round, but does that
 * work only while the shared foreground flag is true. Process lifecycle events set that flag, and
 * all show requests share one lastShowTime stamp that rejects a show within 2 seconds of the
 * previous one.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.googleadsapi.analytics.Activate;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.AppOpenPlacementManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLandscapeActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorPortraitActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.crosspromote.CrossPromoteManager;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * A single instance is created when the class loads and is reached through getInstance. As a
 * ZenModule it is registered with ZenModuleManager during init. As a LifecycleObserver it gets
 * process start and stop events once init adds it to ProcessLifecycleOwner.
 */
public class AdManager extends ZenModule implements LifecycleObserver {

    private static final String TAG = "ZAD:AdManager ->";

    // singleton instance
    private static final AdManager instance = new AdManager();

    // placement managers per ad type
    private AppOpenPlacementManager appOpenManager;
    /**
     * The placement managers stay null until init builds them. The timer, getAdInfo and the banner
     * methods test for null, so calls made before init do nothing with them.
     */
    private AdInterstitialManager interstitialManager;
    private AdRewardedVideoManager rewardedVideoManager;
    private AdBannerManager bannerManager;
    /**
     * Unlike the other managers, this one is created in the constructor, so getPartnerManager and
     * validateModule can reach it before init.
     */
    private AdPartnerManager partnerManager;

    /**
     * Static and set by init; the customizer uses it to choose which server URLs it returns.
     */
    private static boolean production = false;

    private String channel;
    private Activity mainActivity;
    /**
     * Keyed by "appOpen", "interstitial" and "rewardedVideo" only. The banner manager is kept
     * outside this map, so type lookups for "banner" find nothing. The map is empty until init
     * fills it.
     */
    private Map<String, BasePlacementManager> placementManagers;

    /**
     * Registered with the application in init; getCurrentActivity reads the activity it tracks.
     */
    private ActivityLifecycleTracker activityTracker;

    /**
     * Set by init and never cleared here, so any second init call is refused.
     */
    private boolean initialized = false;
    /**
     * Written only by the lifecycle callbacks. The ad timer and the app-open wait loop read it and
     * pause their work while it is false.
     */
    private boolean foreground = false;
    /**
     * Wall-clock milliseconds of the last accepted show request, shared by showAdInternal and
     * showAppOpenWithTimeout; 0 means no recent show.
     */
    private long lastShowTime = 0;
    /**
     * At 5000 ms the caches are checked about twelve times a minute while in the foreground.
     */
    private final int timerIntervalMs = 5000;
    private Handler handler;
    private Runnable adTimerTask;
    private AdManagerCustomizer mCustomizer;
    private SharedPreferences sharedPreferences;
    private ExecutorService executor;

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
        activityTracker = new ActivityLifecycleTracker();
        appOpenManager = null;
        interstitialManager = null;
        rewardedVideoManager = null;
        bannerManager = null;
        partnerManager= new AdPartnerManager();
        executor = null;
        channel = null;
        mCustomizer = null;
        placementManagers = new HashMap<>();
        // The no-argument Handler binds to the Looper of the thread that creates it. Because the
        // instance is built in a static initializer, that is whichever thread first loads this
        // class, and that thread needs a Looper.
        handler = new Handler();
        adTimerTask = new Runnable() {
            @Override
            public void run() {
                // Each tick hops onto the main activity's UI thread, so init must have set
                // mainActivity before startAdTimer posts this task.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In the background the tick keeps rescheduling itself but skips cache and
                        // bidding work. The chain never ends, and work resumes as soon as
                        // foreground turns true again.
                        if(!foreground) {
                            LogTool.e(TAG, "Timer is stopped.");
                            // Here this is the inner Runnable, so from the second tick on the task
                            // is posted straight to handler and runs on its Looper instead of
                            // going through runOnUiThread again.
                            handler.postDelayed(this, timerIntervalMs);
                            return;
                        }

                        LogTool.v(TAG, "Ad timer.");
                        if(interstitialManager!=null)
                            interstitialManager.checkCacheWithTimer();
                        if(rewardedVideoManager!=null)
                            rewardedVideoManager.checkCacheWithTimer();
                        if(bannerManager!=null)
                            bannerManager.cache();

                        // A bidding round runs on every foreground tick, whether or not any
                        // placement manager exists.
                        BiddingManager.getInstance().runBiddingRound();

                        handler.postDelayed(this, timerIntervalMs);
                    }
                });
            }
        };
    }

    /**
     * Returns null until init stores the customizer; after that, the production flag decides which
     * URL the customizer gives back.
     */
    public String getAdConfigServerUrl() {
        if(mCustomizer != null) {
            return mCustomizer.getAdConfigServerUrl(production);
        }
        return null;
    }

    /**
     * Same rule as getAdConfigServerUrl: null before init, otherwise the customizer's URL for the
     * current production flag.
     */
    public String getBiServerUrl() {
        if(mCustomizer != null) {
            return mCustomizer.getBiServerUrl(production);
        }
        return null;
    }

    public void setUserId(String userId) {
        LogTool.i(TAG, "setUserId: " + userId);
        TKRuntimeProperties.setUserId(userId);
    }

    public String getUserId() {
        return TKRuntimeProperties.getUserId();
    }

    /**
     * The ID is stored even before init. Only after init does a non-empty ID start a config fetch,
     * so setAdjustId("") or a call before init stores the value without fetching.
     */
    public void setAdjustId(String adjustId) {
        LogTool.i(TAG, "setAdjustId: " + adjustId);
        TKRuntimeProperties.setAdjustId(adjustId);
        if(!initialized) {
            LogTool.e(TAG, "setAdjustId, AdManager is not initialized yet.");
            return;
        }

        if(adjustId != null && adjustId.length() > 0)
            AdConfigManager.getInstance().checkAndGetAdConfigFromServer();
    }

    public String getAdjustId() {
        return TKRuntimeProperties.getAdjustId();
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Can replace the channel passed to init at any time; the value is only stored here.
     */
    public void setChannel(String channel) {
        LogTool.e(TAG, "setChannel:" + channel);
        this.channel = channel;
    }

    public static boolean isProduction() {
        return production;
    }

    public AdPartnerManager getPartnerManager() {
        return partnerManager;
    }

    public AdManagerCustomizer getCustomizer() { return mCustomizer; }

    /**
     * Delegates to ZenApp's shared executor; logInitInfo skips its work when this is null.
     */
    public ExecutorService getExecutorService() {
        return ZenApp.getInstance().getExecutorService();
    }

    /**
     * Use this method to initialize AdManager
     * @param mainActivity : mainActivity of your application
     * @param isProduction : SDK is in production mode or development mode
     */
    public void init(final Activity mainActivity, boolean isProduction, AdManagerCustomizer customizer) {
        // Forwards with a null channel.
        init(mainActivity, isProduction, null, customizer);
    }

    /**
     * Use this method to initialize AdManager
     * @param mainActivity : mainActivity of your application
     * @param isProduction : SDK is in production mode or development mode
     * @param customizer :  ad manager extensions
     * @param channel    :  channel name
     */
    public void init(final Activity mainActivity, boolean isProduction, String channel, AdManagerCustomizer customizer) {
        // The three guards return before any state changes, so a rejected call can be repeated
        // later; only a run that passes them sets initialized.
        if (mainActivity == null) {
            LogTool.e(TAG, "init Failed, mainActivity is null");
            return;
        }
        if (customizer == null) {
            LogTool.e(TAG, "init Failed, customizer is null");
            return;
        }
        if(initialized) {
            LogTool.e(TAG, "init Failed, already initialized");
            return;
        }

        long initStartTime = System.currentTimeMillis();
        // mainActivity is stored before logInitInfo because its background task reads it through
        // getActivity.
        this.mainActivity = mainActivity;

        logInitInfo(mainActivity, isProduction, channel);

        ZenApp.getInstance().init(mainActivity, isProduction);
        // register modules
        initialized = true;
        // Registers this instance as the ad module with ZenModuleManager; the overrides below
        // supply its type, version, validation and debug view.
        ZenModuleManager.getInstance().registerModule(this);

        TKManager.getInstance().init(mainActivity, isProduction);
        Activate.Initialize(mainActivity);

        // Lets activityTracker follow the app's activities so getCurrentActivity can return the
        // one in front.
        mainActivity.getApplication().registerActivityLifecycleCallbacks(activityTracker);

        AdManager.production = isProduction;
        this.channel = channel;
        // sharedPreferences must be assigned before the banner manager and isAnyAdTypeConfigured
        // read it below.
        this.sharedPreferences = mainActivity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        this.mCustomizer = customizer;

        appOpenManager = new AppOpenPlacementManager(mainActivity);
        interstitialManager = new AdInterstitialManager(mainActivity);
        rewardedVideoManager = new AdRewardedVideoManager(mainActivity);

        // Only these three go into the map; the banner manager built next is reached through its
        // own field.
        placementManagers.put("appOpen", appOpenManager);
        placementManagers.put("interstitial", interstitialManager);
        placementManagers.put("rewardedVideo", rewardedVideoManager);

        bannerManager = new AdBannerManager(sharedPreferences);

        if (mCustomizer != null) {
            AdInstanceCreator.setInstanceCreator(partnerManager);
        }

        // customizer was checked non-null above, so the tracking provider and config manager
        // receive a real customizer here.
        TrackingEvent.setTrackingProvider(customizer.getTrackingProvider(mainActivity));
        AdConfigManager.getInstance().init(customizer);

        // Managers are initialized now only if a stored "appOpen", "interstitial", "rewardedVideo"
        // or "banner" flag in zad_local_setting is true. Otherwise they are built but stay
        // uninitialized until setAdTypeEnabled(type, true) runs initManagers.
        if(isAnyAdTypeConfigured())
            initManagers(mainActivity, customizer);

        // The timer starts whether or not the managers were initialized; each tick acts only on
        // managers that are not null.
        startAdTimer();

        LogTool.i(TAG, "AdManager init succeed in channel: %s isProduction: %s time used: %d ms",  channel, String.valueOf(isProduction), (System.currentTimeMillis() - initStartTime));
        // Added last. A new Lifecycle observer is brought up to the current state, so if the
        // process is already started, onForeground runs at once, setting foreground and caching
        // the app-open ad.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        // Collects findings from the config manager and the partner manager into one result
        // object.
        ZenModuleValidationResult res = new ZenModuleValidationResult();
        AdConfigManager.getInstance().validateModule(res);
        if (partnerManager != null) {
            partnerManager.validateModule(res);
        }

        return res;
    }

    /**
     * All five steps run together on the UI thread in this order, partner manager first.
     * Activity.runOnUiThread runs them immediately when already on that thread and posts them
     * otherwise. Each call initializes every manager again, whichever ad type triggered it.
     */
    private void initManagers(final Activity activity, final AdManagerCustomizer customizer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partnerManager.init(activity, customizer);
                appOpenManager.initFromAppOpenConfig(activity);
                interstitialManager.init(activity);
                rewardedVideoManager.init(activity);
                bannerManager.init(activity, AdConfigManager.getInstance());
            }
        });
    }

    /**
     * Runs on the shared executor so the advertising ID lookup happens off the caller's thread;
     * with a null executor nothing is logged.
     */
    private void logInitInfo(final Context context, final boolean isProduction, final String channel) {
        ExecutorService executorService = getExecutorService();
        if (executorService == null) {
            return;
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String idfa = "";
                boolean isLimitedAdTrackingEnabled = false;
                try {
                    AdvertisingIdClient.AdInfo advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    idfa = advertisingIdInfo.getId();
                    isLimitedAdTrackingEnabled = advertisingIdInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                    isLimitedAdTrackingEnabled = false;
                }
                LogTool.i(TAG, "Init ZenAd... Version : " + ZenApp.getSdkVersion() + ", isProduction : " + isProduction + ", advertisingId : " + idfa + ", isLimitedAdTrackingEnabled: " + isLimitedAdTrackingEnabled + ", in channel: " + channel + ", isTablet: " + DeviceTool.checkIsTablet(getActivity()));
            }
        });
    }

    /**
     * Triggers app-open caching each time the process comes to the front, not only the first time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        LogTool.i(TAG, "AdManager received application onForeground, startAdOperation");
        foreground = true;
        startAdOperation();
    }

    /**
     * Only clears the flag; the timer and the app-open wait loop react on their next run.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        LogTool.i(TAG, "AdManager received application onBackground, stopAdOperation");
        foreground = false;
    }

    /**
     * Caches an app-open ad only when its manager exists and is enabled; before init this does
     * nothing.
     */
    public void startAdOperation() {
        if (appOpenManager != null && appOpenManager.isEnabled()) {
            appOpenManager.cache();
        }
    }

    /**
     * Each call posts the task once more. Because the task reschedules itself, each call starts
     * another 5-second chain.
     */
    public void startAdTimer() {
        handler.post(adTimerTask);
    }

    /**
     * Returns false before init, when sharedPreferences is null. Otherwise it is true if any of
     * the four type flags is stored as true, each defaulting to false.
     */
    private boolean isAnyAdTypeConfigured() {
        return sharedPreferences != null
                && (sharedPreferences.getBoolean("appOpen", false)
                || sharedPreferences.getBoolean("interstitial", false)
                || sharedPreferences.getBoolean("rewardedVideo", false)
                || sharedPreferences.getBoolean("banner", false));
    }

    /**
     * A stored time in the future, for example after the clock was set back, is reset to 0 so it
     * cannot block shows. With lastShowTime at 10 000, a request at 11 500 is blocked (1 500 < 2
     * 000) and one at 12 000 passes.
     */
    private boolean isShowTooFrequent() {
        if(lastShowTime > Calendar.getInstance().getTimeInMillis())
            lastShowTime = 0;
        return Calendar.getInstance().getTimeInMillis() - lastShowTime < 2000;
    }

    @SuppressWarnings("unused")
    public AppOpenPlacementManager getAppOpenManager() {
        return appOpenManager;
    }

    @SuppressWarnings("unused")
    public AdInterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    @SuppressWarnings("unused")
    public AdRewardedVideoManager getRewardedVideoManager() {
        return rewardedVideoManager;
    }

    @SuppressWarnings("unused")
    public AdBannerManager getBannerManager() {
        return bannerManager;
    }

    /**
     * Before init the map is empty, so every type is rejected and false is returned. "banner" is
     * never in the map and is rejected here too.
     */
    public boolean isSlotEnabled(String type, String slot) {
        BasePlacementManager placementManager = placementManagers.get(type);
        if (mainActivity == null || placementManager == null) {
            LogTool.e(TAG, "Check ad enabled failed " + type + " : " + slot + ", mainActivity is null, should call init first.");
            return false;
        }

        return placementManager.isPlacementEnabled(slot);
    }

    /**
     * The change is made on the UI thread. Called from that thread, it applies before this
     * returns. Called from another thread, it is posted, and an immediate isSlotEnabled may still
     * see the old value.
     */
    public void setSlotEnabled(final String type, final String slot, final boolean enable) {
        final BasePlacementManager placementManager = placementManagers.get(type);
        if (mainActivity == null || placementManager == null) {
            LogTool.e(TAG, "Set ad enabled failed " + type + " : " + slot + ", mainActivity is null, should call init first.");
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placementManager.setPlacementEnabled(slot, enable);
            }
        });
    }

    /**
     * Fixed-type wrappers over isSlotEnabled and setSlotEnabled.
     */
    public boolean isAppOpenEnabled(String slot) {
        return isSlotEnabled("appOpen", slot);
    }

    public void setAppOpenEnabled(String slot, boolean enable) {
        setSlotEnabled("appOpen", slot, enable);
    }

    public boolean isInterstitialEnabled(String slot) {
        return isSlotEnabled("interstitial", slot);
    }

    public void setInterstitialEnabled(String slot, boolean enable) {
        setSlotEnabled("interstitial", slot, enable);
    }

    public boolean isRewardedVideoEnabled(String slot) {
        return isSlotEnabled("rewardedVideo", slot);
    }

    public void setRewardedVideoEnabled(String slot, boolean enable) {
        setSlotEnabled("rewardedVideo", slot, enable);
    }

    /**
     * Banner is checked through its own manager because it is not in the map; an unknown type
     * gives false.
     */
    public boolean isAdTypeEnabled(String type) {
        if (mainActivity == null) {
            LogTool.e(TAG, "isAdTypeEnabled failed, mainActivity is null, should call init first.");
            return false;
        }

        if ("banner".equals(type)) {
            return bannerManager != null && bannerManager.isEnabled();
        } else {
            return placementManagers.get(type) != null && placementManagers.get(type).isEnabled();
        }
    }

    /**
     * The guard lets the call through when a placement manager matches the type or a banner
     * manager exists. After init the banner manager exists, so an unknown type gets through,
     * changes nothing, and with enable true still reruns initManagers.
     */
    public void setAdTypeEnabled(final String type, final boolean enable) {
        if (mainActivity == null) {
            LogTool.e(TAG, "setAdTypeEnabled failed, mainActivity is null, should call init first.");
            return;
        }
        if (placementManagers.get(type) == null && bannerManager == null) {
            LogTool.e(TAG, "setAdTypeEnabled failed, can not find adType manager for " + type);
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // bannerManager is assigned by init together with mainActivity, so it is set once
                // the guard above has passed.
                if ("banner".equals(type)) {
                    bannerManager.setEnabled(enable);
                } else {
                    if (placementManagers.get(type) != null) {
                        placementManagers.get(type).setEnabled(enable);
                    }
                }

                // enabling an ad type re-initializes the managers.
                if (enable) {
                    AdManager.this.initManagers(mainActivity, mCustomizer);
                }
            }
        });
    }

    /**
     * Before init the map is empty, so this reports no ad; checking the slot itself is left to the
     * placement manager.
     */
    public boolean hasAd(String type, String slot) {
        BasePlacementManager placementManager = placementManagers.get(type);
        if (placementManager == null) {
            LogTool.e(TAG, "Check has ad failed, " + type + "Manager is null, should call init first.");
            return false;
        }

        return placementManager.hasAd(slot);
    }

    /**
     * An unknown type or a call before init gives 0 instead of throwing.
     */
    public float getEcpm(String type, String slot) {
        BasePlacementManager placementManager = placementManagers.get(type);
        if (placementManager == null) {
            LogTool.e(TAG, "getEcpm, failed to get adManager for type: " + type);
            return 0;
        }

        return placementManager.getEcpm(slot);
    }

    /**
     * Wrappers that fix the type for hasAd and getEcpm.
     */
    public boolean hasAppOpen(String slot) {
        return hasAd("appOpen", slot);
    }

    public float getAppOpenEcpm(String appOpenSlot) {
        return getEcpm("appOpen", appOpenSlot);
    }

    public boolean hasInterstitial(String slot) {
        return hasAd("interstitial", slot);
    }

    public float getInterstitialEcpm(String interstitialSlot) {
        return getEcpm("interstitial", interstitialSlot);
    }

    public boolean hasRewardedVideo(String slot) {
        return hasAd("rewardedVideo", slot);
    }

    public float getRewardedVideoEcpm(String rewardedVideoSlot) {
        return getEcpm("rewardedVideo", rewardedVideoSlot);
    }

    @SuppressWarnings("unused")
    public boolean isShowing() {
        // Looks only at the three managers in the map; a visible banner is not counted here.
        for (BasePlacementManager placementManager: placementManagers.values()) {
            if (placementManager.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void addAdListener(final String type, final AdListener adListener) {

        // No mainActivity check is needed: the map is filled only by init after mainActivity is
        // set, so finding a manager means init ran.
        final BasePlacementManager placementManager = placementManagers.get(type);
        if (placementManager == null) {
            LogTool.e(TAG, "Add ad listener failed, " + type + "Manager is null, should call init first.");
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placementManager.addAdListener(adListener);
            }
        });
    }

    public void removeAdListener(final String type, final AdListener adListener) {
        final BasePlacementManager placementManager = placementManagers.get(type);
        if (placementManager == null) {
            LogTool.e(TAG, "Remove ad listener failed, " + type + "Manager is null, should call init first.");
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placementManager.removeAdListener(adListener);
            }
        });
    }

    /**
     * Wrappers that fix the type for addAdListener and removeAdListener.
     */
    public void addAppOpenListener(AdListener adListener) {
        addAdListener("appOpen", adListener);
    }

    public void removeAppOpenListener(AdListener adListener) {
        removeAdListener("appOpen", adListener);
    }

    public void addInterstitialListener(AdListener adListener) {
        addAdListener("interstitial", adListener);
    }

    public void removeInterstitialListener(AdListener adListener) {
        removeAdListener("interstitial", adListener);
    }

    public void addRewardedVideoListener(AdListener adListener) {
        addAdListener("rewardedVideo", adListener);
    }

    public void removeRewardedVideoListener(AdListener adListener) {
        removeAdListener("rewardedVideo", adListener);
    }

    /**
     * Banner listeners have their own interface and go straight to the banner manager.
     */
    public void addBannerListener(final AdBannerListener adBannerListener) {
        if (mainActivity == null || bannerManager == null){
            LogTool.e(TAG, "Add ad listener failed, BannerManager is null, should call init first.");
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.addAdBannerListener(adBannerListener);
            }
        });
    }

    public void removeBannerListener(final AdBannerListener adBannerListener) {
        if (mainActivity == null || bannerManager == null){
            LogTool.e(TAG, "Remove ad listener failed, BannerManager is null, should call init first.");
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.removeAdBannerListener(adBannerListener);
            }
        });
    }

    /**
     * All three show methods go through showAdInternal and share its 2-second throttle.
     */
    public void showAppOpen(String slot, String customParams) {
        showAdInternal("appOpen", slot, customParams);
    }


    public void showInterstitial(String slot, String customParams) {
        showAdInternal("interstitial", slot, customParams);
    }

    public void showRewardedVideo(String slot, String customParams) {
        showAdInternal("rewardedVideo", slot, customParams);
    }

    /**
     * Checks run in the order init, manager, throttle. Only a throttle rejection sends a tracking
     * event, named from the type (for example "interstitial_show"), with result false.
     */
    private void showAdInternal(final String type, final String slot, final String customParams) {
        if (mainActivity == null) {
            LogTool.e(TAG, "show_" + type + " failed, mainActivity is null, should call init first.");
            return;
        }
        if (placementManagers.get(type) == null) {
            LogTool.e(TAG, "show_" + type + " failed, " + type + "Manager is null, should call init first.");
            return;
        }
        if (isShowTooFrequent()) {
            LogTool.e(TAG, "Request show ad too frequently, 2s interval. Try again later.");
            new TrackingEvent(type + "_show")
                    .addBoolean("result", false)
                    .addString("slot", slot)
                    .addString("reason", "Request show too frequently.")
                    .send();
            return;
        }
        // The stamp is taken when the request is accepted, before the show runs, so a show that
        // fails later still blocks another request for 2 seconds.
        lastShowTime = Calendar.getInstance().getTimeInMillis();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placementManagers.get(type).show(slot, customParams);
            }
        });
    }

    /**
     * Non-null while an app-open wait loop is running and the only guard against starting a second
     * loop; each way out of the loop sets it back to null.
     */
    private Handler appOpenHandler = null;
    /**
     * Polls every 200 ms until an app-open ad for the slot is ready, the timeout passes, or the
     * process leaves the foreground.
     */
    public void showAppOpenWithTimeout(final String slot, final String customParams, final float timeoutSeconds) {
        if(appOpenHandler != null) {
            LogTool.e(TAG, "Last app open ad is still trying to show... this showAppOpenWithTimeout invoke will be ignored.");
            return;
        }
        if (isShowTooFrequent()) {
            LogTool.e(TAG, "Request show ad too frequently, 2s interval. Try again later.");
            new TrackingEvent("appOpen_show")
                    .addBoolean("result", false)
                    .addString("slot", slot)
                    .addString("reason", "Request show too frequently.")
                    .send();
            return;
        }

        // Timeouts above 10 seconds are capped: 15 becomes 10. A timeout of 3.5 stays as it is and
        // allows up to 3 500 ms, about 18 polls.
        final float timeout = timeoutSeconds > 10 ? 10 : timeoutSeconds;
        // This stamp is also the loop's start time and makes other show calls in the next 2
        // seconds count as too frequent. A later accepted showAdInternal call moves the stamp,
        // which restarts the loop's timeout count.
        lastShowTime = Calendar.getInstance().getTimeInMillis();
        // Created on the calling thread, which needs a Looper; every poll runs on that thread.
        appOpenHandler = new Handler();
        appOpenHandler.post(new Runnable() {
            @Override
            public void run() {
                LogTool.v(TAG, "App open ad try showing loop: " + (Calendar.getInstance().getTimeInMillis() - lastShowTime) + ", lastTryToShowTime : " + lastShowTime);
                // Leaving the foreground ends the wait at once without showing.
                if (Calendar.getInstance().getTimeInMillis() - lastShowTime < timeout * 1000 && foreground) {
                    // Show ad when mainActivity exists and ad is ready.
                    if (mainActivity != null && appOpenManager != null && AdManager.getInstance().hasAppOpen(slot)) {
                        // the loop's own start time must not block this show as too frequent
                        lastShowTime = 0;
                        // showAppOpen goes through showAdInternal, which passes its throttle
                        // because of the reset above and then stamps lastShowTime again.
                        AdManager.getInstance().showAppOpen(slot, customParams);
                        appOpenHandler = null;
                        return;
                    }
                    appOpenHandler.postDelayed(this, 200);
                } else {
                    // On timeout or background the loop gives up without a tracking event.
                    appOpenHandler = null;
                }
            }
        });
    }

    // Get the height of ad view
    public float getBannerHeight() {
        // Each banner size getter returns 0 before init instead of throwing.
        if (bannerManager == null) {
            LogTool.e(TAG, "getBannerHeight failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getBannerHeight();
    }

    public float getPredefinedBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e(TAG, "getPredefinedBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getPredefinedBannerHeightInPixels();
    }

    public float getBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e(TAG, "getBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getBannerHeightInPixels();
    }

    public void showBanner() {
       // The default is position 0 with no activity.
       showBanner(0, null);
    }

    public void showBanner(final int position) {
        showBanner(position, null);
    }

    /**
     * The activity argument is passed to the banner manager as given, null included.
     */
    public void showBanner(final int position,  final Activity activity) {

        if (mainActivity == null || bannerManager == null) {
            LogTool.e(TAG, "showBanner failed, mainActivity || mBannerManager is null, should call init first");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread the nested posts run at once, so enabling banner here reruns
                // initManagers for every manager before the banner is shown.
                AdManager.this.setAdTypeEnabled("banner", true);
                bannerManager.showBanner(position, activity);
            }
        });
    }

    public void hideBanner() {

        if (mainActivity == null || bannerManager == null) {
            LogTool.e(TAG, "hideBanner failed, mainActivity || mBannerManager is null, should call init first");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.hideBanner();
            }
        });
    }

    public boolean isBannerShown() {
        // Both banner state checks give false before init.
        return bannerManager != null && bannerManager.isShown();
    }

    public boolean isBannerShowing() {
        return bannerManager != null && bannerManager.isShowing();
    }

    public void showCrossPromoteAd() {
        CrossPromoteManager.getInstance().showCrossPromoteAd();
    }

    public String getAdInfo() {
        // Returns an empty string until all four managers exist. Otherwise it joins their reports
        // in the order app open, interstitial, rewarded video, banner, then appends the cache
        // limitation dump.
        if(appOpenManager == null || interstitialManager == null || rewardedVideoManager == null || bannerManager == null)
            return "";

        return appOpenManager.getAdInfo() + interstitialManager.getAdInfo() + rewardedVideoManager.getAdInfo() + bannerManager.getAdInfo() + AdCacheLimitation.getInstance().dump();
    }

    public void showBlockPartner() {
        if(mainActivity == null) {
            LogTool.e(TAG, "showBlockPartner failed, mainActivity is null, should call init first");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Launched from the main activity, not from getCurrentActivity.
                Intent intent = new Intent(getActivity(), BlockPartnerActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENAd;
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public void showDebugView() {
        if(mainActivity == null) {
            LogTool.e(TAG, "showDebugView failed, mainActivity is null, should call init first");
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ZenAdDebugActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    public boolean isUserBirthdaySet() {
        if(mainActivity == null || !initialized) {
            LogTool.e(TAG, "isUserBirthdaySet invalid return value, should call AdManager.init first.");
            // Before init this reports true, so a caller that opens the birthday selector only on
            // false does nothing until init.
            return true;
        }

        return getPartnerManager().getAgePolicyManager().isUserBirthdaySet();
    }

    public void showUserBirthdaySelector(final boolean landscape) {
        if(mainActivity == null) {
            LogTool.e(TAG, "showUserBirthdaySelector failed, mainActivity is null, should call init first");
            return;
        }

        // The age-policy check flag is set before the screen opens; landscape picks the landscape
        // or portrait selector screen.
        getPartnerManager().setNeedCheckGoogleAgePolicy(true);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(landscape) {
                    Intent intent = new Intent(getActivity(), UserBirthdaySelectorLandscapeActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserBirthdaySelectorPortraitActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    public void showUserBirthdaySelectorLite() {
        if(mainActivity == null) {
            LogTool.e(TAG, "showUserBirthdaySelectorLite failed, mainActivity is null, should call init first.");
            return;
        }

        getPartnerManager().setNeedCheckGoogleAgePolicy(true);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), UserBirthdaySelectorLiteActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Unlike the selector methods, this stores the given value, so it can also turn the check off.
     */
    public void setNeedCheckGoogleAgePolicy(boolean needCheck) {
        if(mainActivity == null) {
            LogTool.e(TAG, "setNeedCheckGoogleAgePolicy failed, mainActivity is null, should call init first.");
            return;
        }

        getPartnerManager().setNeedCheckGoogleAgePolicy(needCheck);
    }

    public void shareLog() {
        if(mainActivity == null) {
            LogTool.e(TAG, "share log failed, mainActivity is null, should call init first.");
            return;
        }

        LogTool.shareLog(getActivity());
    }

    public Activity getActivity() {
        return mainActivity;
    }

    public Activity getCurrentActivity() {
        // Falls back to mainActivity when the tracker has no current activity, so this is null
        // only before init.
        return activityTracker.getCurrentActivity() == null ? mainActivity : activityTracker.getCurrentActivity();
    }

    public Context getContext() {
        // Application context of the main activity, or null before init.
        return mainActivity != null ? mainActivity.getApplicationContext() : null;
    }
}
