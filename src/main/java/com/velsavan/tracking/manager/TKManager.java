/*
 * Singleton entry point of the tracking module. init wires up ZenApp, a TKEventDispatcher, the
 * provider set (from tracking_config.json plus an sdkHTTP model whose URLs are read by reflection)
 * and an EventBus subscriber, then marks the module initialized. Every public track method passes
 * two gates, the static initialized flag and the instance enabled flag, before handing off to the
 * shared dispatcher. The inner TKManagerEventSender turns SDK-internal bus events into named
 * custom events through trackEvent. It also re-runs the dispatcher's auto-event check whenever
 * TKRuntimeProperties reports a new user id or Adjust id.
 */
package com.velsavan.tracking.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.core.util.FileUtil;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.manager.userprofile.TKAutoEventsHandler;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.ui.TKDebugActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TKManager extends ZenModule {
    /**
     * Static, so TKSDKManager can check it without an instance. It is set true only as the last
     * step of a successful init, so a throw anywhere in init leaves it false and a later init call
     * runs the whole sequence again.
     */
    private static boolean isInitialized = false;
    /**
     * Filled asynchronously by initWithContext; until that task finishes, or if it throws, these
     * keep false and null.
     */
    static boolean isLimitAdTrackingEnabled = false;
    static String advertisingId = null;
    private boolean isProduction;
    private TKConfigLoader loader;
    private Activity activity;
    private TKEventDispatcher eventDispatcher;
    /**
     * init sets this true, so setEnabled(false) called before init is overwritten:
     * setEnabled(false) then init leaves tracking enabled.
     */
    private boolean isEnabled;
    private TKAutoEventsHandler autoEventsHandler;
    private TKManagerEventSender eventSender;

    /**
     * Must equal TKSDKManager.ZENTRACKING_PROVIDER_SDK_HTTP. TKProviderManager maps that key to
     * the SDK HTTP provider class, so a mismatch leaves the injected model without a class.
     */
    public static final String ZENTRACKING_PROVIDER_SDK_HTTP = "sdkHTTP";


    // Internal event sender: turns SDK-internal EventBus events into tracked events. Public, since
    // EventBus calls its handlers by reflection, which the JVM refuses for a private class.

    public class TKManagerEventSender {
        public TKManagerEventSender() {

        }

        /**
         * BACKGROUND delivery runs the handler on a background thread when the post came from the
         * main thread, otherwise on the posting thread. Each tracking handler goes through
         * trackEvent, so bus events arriving while uninitialized or disabled are dropped.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentPrompted(ZenEvents.UserConsentPrompted event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("consentType", event.consentedType);
            properties.addProperty("privacyPolicyUrl", event.privacyPolicyUrl);
            properties.addProperty("hasGotUserConsent", event.hasGotUserConsent);
            properties.addProperty("language", DeviceTool.getLanguageCode());
            // The country lookup uses the activity saved by init.
            properties.addProperty("country", DeviceTool.getCountryCode(activity));

            trackEvent("user_consent_prompted", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentAccepted(ZenEvents.UserConsentAccepted event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("consentType", event.consentedType);
            properties.addProperty("privacyPolicyUrl", event.privacyPolicyUrl);
            trackEvent("user_consent_accepted", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onUserConsentLinkViewed(ZenEvents.UserConsentLinkViewed event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("url", event.url);
            properties.addProperty("consentType", event.consentedType);
            properties.addProperty("hasGotUserConsent", event.hasGotUserConsent);
            trackEvent("user_consent_link_viewed", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onHTMLDialogShow(ZenEvents.OnHTMLDialogShow event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("htmlPath", event.htmlPath);
            trackEvent("html_dialog_show", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onHTMLDialogClose(ZenEvents.OnHTMLDialogClose event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("htmlPath", event.htmlPath);
            trackEvent("html_dialog_close", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onHTMLDialogAction(ZenEvents.OnHTMLDialogAction event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("htmlPath", event.htmlPath);
            properties.addProperty("key", event.key);
            trackEvent("html_dialog_action", properties);
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onHTMLDialogLinkViewed(ZenEvents.OnHTMLDialogLinkViewed event) {
            JsonObject properties = new JsonObject();
            properties.addProperty("htmlPath", event.htmlPath);
            properties.addProperty("url", event.url);
            trackEvent("html_dialog_linkviewed", properties);

        }

        /**
         * This handler and the next one make both a user id change and an Adjust id change re-run
         * the auto-event check.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onRuntimeUserIdUpdated(TKRuntimeProperties.RuntimeUserIdUpdated event) {
            // Calls the dispatcher directly rather than through trackEvent, so the initialized and
            // enabled gates do not apply to this recheck.
            if (eventDispatcher != null) eventDispatcher.checkAndSendAutoEvent();

        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onRuntimeAdjustIdUpdated(TKRuntimeProperties.RuntimeAdjustIdUpdated event) {
            if (eventDispatcher != null) eventDispatcher.checkAndSendAutoEvent();

        }
    }


    // -----------------------------------------------------------------------------------
    // ZenModule interface implementation
    // -----------------------------------------------------------------------------------

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENTracking;
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public void showDebugView() {
        // Needs the activity saved by init; before init this only logs.
        if (activity == null) {
            LogTool.e("ztk", "showDebugView failed, mainActivity is null, should call init first");
            return;
        }
        // Posting to the UI thread lets this be called from any thread. The Intent uses the
        // activity as its context, so no new-task flag is set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), TKDebugActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = new ZenModuleValidationResult();
        if (!isInitialized) {
            result.addIssue("ZenTracking is not initialized", "TKManager.init should be called.");
        }

        // The config file check is skipped when there is no activity, so before init only the
        // not-initialized issue and provider issues can appear.
        if (getActivity() != null && !FileUtil.isFileExist("tracking_config.json", getActivity().getResources())) {
            result.addIssue("ZenTracking config file missing", String.format("%s is missing.", "tracking_config.json"));
        }

        // Adds one issue for each configured provider name that has no registered instance.
        TKProviderManager.getInstance().validateModule(result);

        return result;
    }

    // -----------------------------------------------------------------------------------
    // Core Framework Setup And Events
    // -----------------------------------------------------------------------------------

    static void initWithContext(final Context context) {
        // The advertising id lookup runs on ZenApp's executor and init does not wait for it, so
        // getAdvertisingId can still return null right after init.
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    // A null id is cached here, but setGpsAdid ignores null and keeps its previous
                    // value.
                    advertisingId = adInfo.getId();

                    // 把advertisingId 告诉TKRuntimeProperties 做同步缓存。
                    TKRuntimeProperties.setGpsAdid(advertisingId);
                } catch (Exception e) {
                    // A failure only prints the stack trace; the cached fields keep their previous
                    // values and TKRuntimeProperties is not updated.
                    e.printStackTrace();
                }
            }
        });
    }

    private TKManager() {
        isInitialized = false;
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and
     * class-initialization locking makes that thread-safe.
     */
    private static class Holder {
        private static final TKManager INSTANCE = new TKManager();
    }

    public static TKManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
    public boolean getIsLimitAdTrackingEnabled() {
        return isLimitAdTrackingEnabled;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        // The value is read from Settings.Secure on every call and not cached; @SuppressLint only
        // silences the lint warning about hardware ids.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * 初始化
     *
     * @param activity activity
     */
    public synchronized void init(final Activity activity, boolean isProduction) {
        // Because init is synchronized, a concurrent second call waits, then returns here if the
        // first call succeeded.
        if (isInitialized) {
            LogTool.e("ztk", "TKManager already inited.");
            return;
        }
        try {
            LogTool.e("ztk", "TKManager(%s) initializing in %s mode...", TKConstants.VERSION, isProduction ? "Production" : "Beta");

            // ZenApp is initialized before initWithContext, which submits its work to ZenApp's
            // executor service.
            ZenApp.getInstance().init(activity, isProduction);
            this.isProduction = isProduction;

            isEnabled = true;

            this.activity = activity;

            // initialize event dispatcher/recorder
            eventDispatcher = new TKEventDispatcher(activity.getApplicationContext());

            initWithContext(activity.getApplicationContext());

            ZenModuleManager.getInstance().registerModule(this);

            loader = new TKConfigLoader();
            // A failed load is only logged; init continues with whatever models the loader
            // returns.
            if (!loader.loadConfigFromFile("tracking_config.json")) {
                LogTool.e("ztk", "TKManager loadConfigFromFile:" + "tracking_config.json" + " failed. ZenTracking will keep working without config.");
            }

            // This is null when SDKConstant cannot be read; the fallback then uses only the
            // config's provider models, without sdkHTTP.
            List<TKProviderModel> providerModels = getProviderModelListWithSDKProvider();
            TKProviderManager.getInstance().initWithModels(
                    activity.getApplicationContext(),
                    providerModels == null ? loader.getProviderModels() : providerModels);

            // Event models are set only after TKProviderManager holds its providers, and that
            // manager is passed to the dispatcher here.
            eventDispatcher.initWithEventModels(loader.getEventModels(), TKProviderManager.getInstance());

            if (!isProduction) {
                TKDebugManager.getInstance().initManager(activity.getApplicationContext());
            }

            // The subscriber is registered before the first auto-event check, so id updates posted
            // from here on trigger a recheck.
            registerCoreEvents();
            eventDispatcher.checkAndSendAutoEvent();
            isInitialized = true;
        } catch (Exception e) {
            // Any exception skips the remaining steps and leaves isInitialized false; steps
            // already done, such as module registration, are not undone.
            LogTool.e("ztk", "TKManager init failed: %s", e.getLocalizedMessage());
        }
    }

    private List<TKProviderModel> getProviderModelListWithSDKProvider() {
        final String SDK_BI_CONFIG_SERVER_BETA_URL = "SDK_BI_CONFIG_SERVER_BETA_URL";
        final String SDK_BI_CONFIG_SERVER_PRODUCTION_URL = "SDK_BI_CONFIG_SERVER_PRODUCTION_URL";

        TKProviderModel tkProviderModelSDKHttp = new TKProviderModel();
        tkProviderModelSDKHttp.provider = ZENTRACKING_PROVIDER_SDK_HTTP;


        try {
            // Reads two static String fields by reflection; get(null) works because the fields are
            // static. A missing class or field, or a non-String value, throws, and the partly
            // filled model is discarded by returning null.
            Class<?> aClass = Class.forName("com.velsavan.sdk.SDKConstant");
            tkProviderModelSDKHttp.betaUrl = (String) aClass.getDeclaredField(SDK_BI_CONFIG_SERVER_BETA_URL).get(null);

            tkProviderModelSDKHttp.prodUrl = (String) aClass.getDeclaredField(SDK_BI_CONFIG_SERVER_PRODUCTION_URL).get(null);

        } catch (Exception e) {
            LogTool.e("Cant find com.velsavan.sdk.SDKConstant, please include each zensdkconfigcn or zensdkconfigglobal");
            return null;
        }

        // The SDK model is appended after the config models. If the config also names sdkHTTP,
        // TKProviderManager's model map keeps this later model, and the second registration under
        // that name is refused and skipped.
        List<TKProviderModel> providerModels = loader.getProviderModels();
        providerModels.add(tkProviderModelSDKHttp);

        return providerModels;
    }

    void registerCoreEvents() {
        // The sender is created only once, so repeated calls are no-ops.
        if (eventSender == null) {
            eventSender = new TKManagerEventSender();

            if (!EventBus.getDefault().isRegistered(eventSender)) {
                EventBus.getDefault().register(eventSender);
            }
        }
    }

    /**
     * Uses the activity saved by init, so init must have run first.
     */
    public SharedPreferences getPreferences(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public TKEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isProduction() {
        return isProduction;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }


    public void sendUserActEventsByUserId(String userId){
            // Unlike the track methods, this checks only that the dispatcher exists, so it still
            // runs while tracking is disabled.
            if (eventDispatcher == null) {
                LogTool.e("ztk", "checkAndSendUserActEvents failed, eventDispatcher ");
                return;
            }

            // 把userId 告诉TKRuntimeProperties 做同步缓存。
            TKRuntimeProperties.setUserId(userId);

            // setUserId above also posts RuntimeUserIdUpdated, so the sender re-runs
            // checkAndSendAutoEvent in the background as well as this direct call. A null userId
            // is ignored by setUserId but is still passed here.
            eventDispatcher.checkAndSendUserActEvents(userId);
    }


    // -----------------------------------------------------------------------------------
    // Standart Events Public APIs
    // -----------------------------------------------------------------------------------
    public void trackStandardPurchase(float value, String currency, JsonObject properties) {
        // Every public track method repeats this gate. Not initialized logs an error and disabled
        // logs at debug level; both drop the event.
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardPurchase failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardPurchase ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardPurchase(value, currency, properties);
    }

    public void trackStandardLevelAchieved(int level, JsonObject properties) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardLevelAchieved failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardLevelAchieved ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardLevelAchieved(level, properties);
    }

    public void trackStandardAdImpression(String adSource, JsonObject extendedEventParameters) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardAdImpression failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardAdImpression ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardAdImpression(adSource, extendedEventParameters);
    }

    public void trackStandardAdClick(String adSource, JsonObject extendedEventParameters) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardAdClick failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardAdClick ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardAdClick(adSource, extendedEventParameters);
    }

    public void trackStandardTutorialBegin(String tutorialID, JsonObject extendedEventParameters) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardTutorialBegin failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardTutorialBegin ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardTutorialBegin(tutorialID, extendedEventParameters);
    }

    public void trackStandardTutorialComplete(String tutorialID, JsonObject extendedEventParameters) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardTutorialComplete failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardTutorialComplete ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardTutorialComplete(tutorialID, extendedEventParameters);
    }

    public void trackStandardUnlockAchievement(String itemName, JsonObject extendedEventParameters) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackStandardUnlockAchievement failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackStandardUnlockAchievement ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackStandardUnlockAchievement(itemName, extendedEventParameters);
    }


    // -----------------------------------------------------------------------------------
    // Customize Event
    // -----------------------------------------------------------------------------------
    public void trackEvent(String eventName, JsonObject properties) {
        // Every tracking handler of TKManagerEventSender comes through here, so SDK-internal
        // events obey the same gates.
        if (!isInitialized) {
            LogTool.e("ztk", "trackEvent failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackEvent ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackEvent(eventName, properties);
    }

    public void trackOnlyOnceEvent(String eventName, JsonObject properties) {
        if (!isInitialized) {
            LogTool.e("ztk", "trackOnlyOnceEvent failed, should call initialize first.");
            return;
        }
        if (!isEnabled) {
            LogTool.d("ztk", "trackOnlyOnceEvent ignored, TKManager is not enabled.");
            return;
        }
        eventDispatcher.trackOnlyOnceEvent(eventName, properties);
    }
}
