/*
 * Routes analytics events from callers to the registered providers. Event models, loaded at init
 * or added later, map each event name to a group of recorder models, and each recorder names the
 * provider that receives the event. Calls are queued on a private handler thread. Tracking
 * resolves the alias first, then sends eight standard names to typed per-provider methods, other
 * registered names to each recorder's provider, and unregistered names to every provider that
 * records automatically. Only-once and user-act events are gated by boolean flags kept in a
 * private SharedPreferences file, written before the event is dispatched. Outside production
 * builds each accepted send is also copied into the debug event log.
 */
package com.velsavan.tracking.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.manager.useract.TKUserActEvent;
import com.velsavan.tracking.manager.useract.TKUserActEventMessage;
import com.velsavan.tracking.manager.useract.TKUserActEventsHandler;
import com.velsavan.tracking.manager.userprofile.TKAutoEventsHandler;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventModel;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.utils.JsonObjectBuilder;
import com.velsavan.tracking.utils.TKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every registration and tracking call is posted to one HandlerThread and runs there in posting
 * order. This single thread is what keeps the writes to the maps below in step; the event model
 * map is also synchronized, as getRegisteredEvents reads it from the caller's thread.
 */
public class TKEventDispatcher {

    /**
     * Name of the private SharedPreferences file holding the only-once flags. Changing it makes
     * events that were already recorded send again, because their old flags stay behind in the old
     * file.
     */
    private static final String ONLY_ONCE_RECORDS = "TKOnlyOnceRecords";

    //hashMap key event name. to quickly lookup available event and its provider/recorders
    private Map<String, TKEventModel> eventModelMap = Collections.synchronizedMap(new HashMap<String, TKEventModel>());

    //key eventName, value the aliasName. to map the aliasName to actual tracking eventName
    private Map<String, String> aliasNameMap = new HashMap<>();

    //keys of events already tracked once (user act events as "name@version")
    private SharedPreferences eventOnlyOnceRecords;

    /**
     * Created in the constructor and used only from tasks on the dispatch thread, by
     * checkAndSendAutoEvent.
     */
    private TKAutoEventsHandler mAutoEventsHandler;
    /**
     * Created in the constructor and used only from tasks on the dispatch thread, with the user id
     * captured by checkAndSendUserActEvents.
     */
    private TKUserActEventsHandler mUserActEventsHandler;

    //spawn a thread Looper for track event from registered recorder
    private HandlerThread dispatchThread;
    //post block into recorderThread message run.
    private Handler mHandler;

    /**
     * The flag store is opened and the thread started before the handler is built.
     * HandlerThread.getLooper waits until the started thread has prepared its looper, so the
     * handler is bound to that looper from the first post.
     */
    public TKEventDispatcher(Context context) {
        eventOnlyOnceRecords = context.getSharedPreferences(ONLY_ONCE_RECORDS, Context.MODE_PRIVATE);
        dispatchThread = new HandlerThread("ZTKEventDispatcher");
        dispatchThread.start();
        mHandler = new Handler(dispatchThread.getLooper());

        mAutoEventsHandler = new TKAutoEventsHandler(context);
        mUserActEventsHandler = new TKUserActEventsHandler(context);
    }

    /**
     * Queues one task that walks the models and then calls each registered provider with this
     * dispatcher. registerEventModel posts its own task, so the models reach the map in further
     * tasks queued behind this one, in list order. Returns true as soon as the task is queued,
     * whatever the registrations later do.
     */
    public boolean initWithEventModels(final List<TKEventModel> models, final TKProviderManager providerManager) {
        //register event happens ahead of other track event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each model is queued for registration in list order. A repeated name merges into
                // the first model of that name instead of replacing it.
                for (TKEventModel model : models) {
                    registerEventModel(model);
                }
                // Providers are called only after every model in the list has been queued for
                // registration.
                for (TKProvider provider : providerManager.getRegisteredProviders()) {
                    provider.onRegisterEventRecorders(TKEventDispatcher.this);
                }
            }
        });
        // The result carries no outcome: it is true even for an empty list or one whose
        // registrations are later merged.
        return true;
    }

    /**
     * Queued behind earlier calls, so the automatic event check never runs at the same time as a
     * registration or tracking task.
     */
    public void checkAndSendAutoEvent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAutoEventsHandler != null) {
                    mAutoEventsHandler.checkAndSendAutoEvents();
                }
            }
        });
    }

    /**
     * The user id is captured at call time and handed to the user-act handler later, on the
     * dispatch thread.
     */
    public void checkAndSendUserActEvents(final String userId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUserActEventsHandler != null) {
                    mUserActEventsHandler.checkAndSendUserActEvents(userId);
                }
            }
        });
    }

    /**
     * Queued. When the name already exists, the new model's recorders are appended to the existing
     * model's group and the new model object is dropped. Example: registering 'purchase' with
     * recorder A and then again with recorder B leaves one 'purchase' model whose group holds both
     * A and B.
     */
    public void registerEventModel(final TKEventModel eventModel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventModelMap.containsKey(eventModel.name)) {
                    LogTool.i("ztk", "event: " + eventModel.name + " already exist in eventModelMap, registering a new eventModel with same name merges recorderGroup");
                    TKEventModel existModel = eventModelMap.get(eventModel.name);
                    existModel.recorderGroup.addAll(eventModel.recorderGroup);
                    return;
                }

                // The first registration of a name stores the caller's own model object. Later
                // merges and addRecorder calls therefore change that same object.
                eventModelMap.put(eventModel.name, eventModel);
                LogTool.i("ztk", "register event model: " + eventModel.name + " succeed.");
            }
        });
    }

    /**
     * Aliases map the name a caller tracks to the name looked up in the model map. For example,
     * after aliasing 'buy' to 'purchase', trackEvent('buy', ...) is handled as the standard
     * purchase event. Always returns true, even when the queued task later refuses the alias.
     */
    public boolean registerEventAliasName(final String eventName, final String aliasName) {
        //register event happens ahead of other track event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //event names already defined as standard event, can not alias to other name.
                if (TKUtils.getAllStandardEvents().contains(eventName)) {
                    LogTool.e("ztk", "registerAliasForEvent: failed for invalid aliasName(%s) should not alias standard event name to other name.", eventName);
                    return;
                }
                // A second alias for the same source name overwrites the first.
                aliasNameMap.put(eventName, aliasName);
                LogTool.i("ztk", "registerAlias: %s forEvent: %s", aliasName, eventName);
            }
        });
        return true;
    }

    /**
     * Creates an empty model the first time a name is seen, then appends the recorder. Recorders
     * can therefore be attached to events that were never in the initial model list.
     */
    public void registerEventModelWithRecorder(final String eventName, final TKEventRecorderModel recorderModel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //new event
                if (!eventModelMap.containsKey(eventName)) {
                    TKEventModel newEventModel = new TKEventModel(eventName);
                    eventModelMap.put(eventName, newEventModel);
                }

                //add recorder model to event model
                TKEventModel existModel = eventModelMap.get(eventName);
                existModel.addRecorder(recorderModel);
                LogTool.i("ztk", "register event model " + eventName + " with recorder: " + recorderModel);
            }
        });
    }

    /**
     * Reads the map on the caller's thread and returns a new list. Registrations still waiting in
     * the queue are not included, and changing the list does not touch the map. The order follows
     * the hash map, not registration order.
     */
    public List<String> getRegisteredEvents() {
        return new ArrayList<String>(eventModelMap.keySet());
    }

    /**
     * All eight standard methods share one flow. Each looks up a fixed model name and stops with
     * an error log if that name was never registered. For each recorder it then resolves the
     * provider by name, skips the recorder when the provider is missing or its typed method
     * returns false, and logs the send otherwise. The typed values are folded into a small JSON
     * object for the debug entry, beside the provider's common params and the caller's params. The
     * return value is fixed at true.
     */
    public boolean trackStandardPurchase(final float revenue, final String currency, final JsonObject purchaseParam) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // No alias lookup happens here: the model must be registered under exactly
                // 'purchase'.
                TKEventModel purchaseEvent = eventModelMap.get("purchase");

                if (purchaseEvent == null) {
                    LogTool.e("ztk", "trackStandardPurchase failed, no 'purchase' event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : purchaseEvent.recorderGroup) {
                    // Providers are looked up at send time. A provider that registers after the
                    // event model still receives the event once the lookup finds it.
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardPurchase failed, failed to get provider: " + recorderModel.provider);
                        continue;
                    }

                    if (!provider.trackStandardPurchase(recorderModel, revenue, currency, purchaseParam)) {
                        LogTool.e("ztk", "trackStandardPurchase failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    // Locale.ENGLISH keeps '.' as the decimal separator in this log line. With %f,
                    // a revenue of 0.99 prints as 0.990000.
                    LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackStandardPurchase with recorder model: %s revenue: %f currency: %s param: %s", provider.getProviderName(), recorderModel, revenue, currency, purchaseParam.toString()));
                    // Debug entries are kept only outside production, and only for recorders whose
                    // provider accepted the event.
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "purchase",
                                        new JsonObjectBuilder().addKeyValue("revenue", revenue).addKeyValue("currency", currency).build(),
                                        provider.getCommonParams(), purchaseParam)
                        );
                    }
                }
            }
        });
        //return true(cannot decide if really succeed).
        return true;
    }

    /**
     * Same flow as trackStandardPurchase, for the 'level_achieved' model, with the level as the
     * typed value stored under 'level'.
     */
    public void trackStandardLevelAchieved(final int level, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel levelEvent = eventModelMap.get("level_achieved");

                if (levelEvent == null) {
                    LogTool.e("ztk", "trackStandardLevelAchieved failed, no level_achieved event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : levelEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardLevelAchieved failed, provider " + recorderModel.provider + " not exist.");
                        continue;
                    }

                    // Here a false return is logged at debug level rather than error, and the
                    // recorder is skipped as in the other standard methods.
                    if (!provider.trackStandardLevelAchieved(recorderModel, level, param)) {
                        LogTool.d("ztk", "trackStandardLevelAchieved failed, provider " + recorderModel.provider + " returns false for tracking this event(check log for detail reason).");
                        continue;
                    }

                    LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackStandardLevelAchieved with recorder model: %s level: %d param: %s", provider.getProviderName(), recorderModel, level, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "level_achieved",
                                        new JsonObjectBuilder().addKeyValue("level", level).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });

    }

    /**
     * Same flow for the 'ztk_ad_impression' model. adType goes to each provider's typed method and
     * is stored under 'adType' in the debug entry.
     */
    public void trackStandardAdImpression(final String adType, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel adImpressionEvent = eventModelMap.get("ztk_ad_impression");

                if (adImpressionEvent == null) {
                    LogTool.e("ztk", "trackStandardAdImpression failed, no ztk_ad_impression event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : adImpressionEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardAdImpression failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    if (!provider.trackStandardAdImpression(recorderModel, adType, param)) {
                        LogTool.e("ztk", "trackStandardAdImpression failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    LogTool.i("ztk", String.format("[%s]trackStandardAdImpression with recorder model: %s adType: %s param: %s", provider.getProviderName(), recorderModel, adType, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "ztk_ad_impression",
                                        new JsonObjectBuilder().addKeyValue("adType", adType).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Same flow for the 'ztk_ad_click' model, with adType passed to each provider and recorded
     * under 'adType'.
     */
    public void trackStandardAdClick(final String adType, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel adClickEvent = eventModelMap.get("ztk_ad_click");

                if (adClickEvent == null) {
                    LogTool.e("ztk", "trackStandardAdClick failed, no ztk_ad_click event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : adClickEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardAdClick failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    if (!provider.trackStandardAdClick(recorderModel, adType, param)) {
                        LogTool.e("ztk", "trackStandardAdClick failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    LogTool.i("ztk", String.format("[%s]trackStandardAdClick with recorder model: %s adType: %s param: %s", provider.getProviderName(), recorderModel, adType, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "ztk_ad_click",
                                        new JsonObjectBuilder().addKeyValue("adType", adType).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Same flow for the 'tutorial_begin' model, with contentId as the typed value, recorded under
     * 'contentId'.
     */
    public void trackStandardTutorialBegin(final String contentId, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel tutBeginEvent = eventModelMap.get("tutorial_begin");

                if (tutBeginEvent == null) {
                    LogTool.e("ztk", "trackStandardTutorialBegin failed, no tutorial_begin event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : tutBeginEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardTutorialBegin failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    if (!provider.trackStandardTutorialBegin(recorderModel, contentId, param)) {
                        LogTool.e("ztk", "trackStandardTutorialBegin failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    LogTool.i("ztk", String.format("[%s]trackStandardTutorialBegin with recorder model: %s contentId: %s param: %s", provider.getProviderName(), recorderModel, contentId, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {

                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "tutorial_begin",
                                        new JsonObjectBuilder().addKeyValue("contentId", contentId).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Same flow for the 'tutorial_complete' model, with contentId as the typed value, recorded
     * under 'contentId'.
     */
    public void trackStandardTutorialComplete(final String contentId, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel tutCompleteEvent = eventModelMap.get("tutorial_complete");

                if (tutCompleteEvent == null) {
                    LogTool.e("ztk", "trackStandardTutorialComplete failed, no tutorial_complete event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : tutCompleteEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);

                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardTutorialComplete failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    if (!provider.trackStandardTutorialComplete(recorderModel, contentId, param)) {
                        LogTool.e("ztk", "trackStandardTutorialComplete failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    LogTool.i("ztk", String.format("[%s]trackStandardTutorialComplete with recorder model: %s contentId: %s param: %s", provider.getProviderName(), recorderModel, contentId, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "tutorial_complete",
                                        new JsonObjectBuilder().addKeyValue("contentId", contentId).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Same flow for the 'unlock_achievement' model, with achievementId recorded under
     * 'achievementId'.
     */
    public void trackStandardUnlockAchievement(final String achievementId, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TKEventModel unlockAchEvent = eventModelMap.get("unlock_achievement");

                if (unlockAchEvent == null) {
                    LogTool.e("ztk", "trackStandardUnlockAchievement failed, no unlock_achievement event recorder registered(Standard event can not be tracked automatically). check tracking_config.json");
                    return;
                }

                for (TKEventRecorderModel recorderModel : unlockAchEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardUnlockAchievement failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    if (!provider.trackStandardUnlockAchievement(recorderModel, achievementId, param)) {
                        LogTool.e("ztk", "trackStandardUnlockAchievement failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }

                    LogTool.i("ztk", String.format("[%s]trackStandardUnlockAchievement with recorder model: %s achievementId: %s param: %s", provider.getProviderName(), recorderModel, achievementId, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "unlock_achievement",
                                        new JsonObjectBuilder().addKeyValue("achievementId", achievementId).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Same flow for the 'complete_registration' model. The method is recorded under
     * 'registrationMethod', the same key checkAndTrackStandardEvent reads from generic params.
     */
    public void trackStandardCompleteRegistration(final String regMethod, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //check if have registered the event.
                TKEventModel completeRegEvent = eventModelMap.get("complete_registration");
                if (completeRegEvent == null) {
                    LogTool.e("ztk", "trackStandardCompleteRegistration failed, no complete_registration event recorder registred (Standard event can not be tracked automatically).");
                    return;
                }

                //yes, event model has registered.
                for (TKEventRecorderModel recorderModel : completeRegEvent.recorderGroup) {
                    TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                    if (provider == null) {
                        LogTool.e("ztk", "trackStandardCompleteRegistration failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }
                    if (!provider.trackStandardCompleteRegistration(recorderModel, regMethod, param)) {
                        LogTool.e("ztk", "trackStandardCompleteRegistration failed, provider " + recorderModel.provider + " not implemented this method.");
                        continue;
                    }
                    LogTool.i("ztk", String.format("[%s]trackStandardCompleteRegistration with recorder model: %s registrationMethod: %s param: %s", provider.getProviderName(), recorderModel, regMethod, param.toString()));
                    if (!TKManager.getInstance().isProduction()) {
                        TKDebugManager.getInstance().getEventLogRecorder().addEventLog(
                                TKDebugEventLog.createStandardEventLog(provider.getProviderName(), recorderModel, "complete_registration",
                                        new JsonObjectBuilder().addKeyValue("registrationMethod", regMethod).build(), provider.getCommonParams(), param)
                        );
                    }
                }
            }
        });
    }

    /**
     * Runs only inside dispatch-thread tasks, where aliasNameMap is written. A missing or empty
     * alias keeps the name, so an empty alias behaves like none. Example: with 'buy' aliased to
     * 'purchase', 'buy' becomes 'purchase' and 'login' stays 'login'.
     */
    private String getEvaluatedEventName(final String name) {
        String aliasEventName = aliasNameMap.get(name);
        return (aliasEventName == null || aliasEventName.isEmpty())? name : aliasEventName;
    }

    //check name is standard event name and track the event if it is standard event.
    private boolean checkAndTrackStandardEvent(final String name, final JsonObject params) {
        // Returns true only when the name is one of the eight standard names and its required keys
        // were read. The typed method then posts its own task, so the send happens in a later
        // task. Any failed read lands in the catch and returns false: a missing key makes get
        // return null and the getAs call throw, and a null params object does the same.
        try {
            //purchase
            if ("purchase".equals(name)) {
                // Purchase needs both a numeric 'revenue' and a 'currency'. For example, {revenue:
                // 1.99, currency: 'USD'} sends 1.99 and 'USD', and the whole params object is
                // passed along as the extra params.
                float revenue = params.get("revenue").getAsFloat();
                String currency = params.get("currency").getAsString();
                trackStandardPurchase(revenue, currency, params);
                return true;
            }

            //level_achieved
            if ("level_achieved".equals(name)) {
                // 'level' must be readable as an int, or the read throws into the catch below.
                int level = params.get("level").getAsInt();
                trackStandardLevelAchieved(level, params);
                return true;
            }

            //ztk_ad_impression
            if ("ztk_ad_impression".equals(name)) {
                // Impression and click both read 'adType'. They differ only in the model name
                // looked up by the typed method.
                String adType = params.get("adType").getAsString();
                trackStandardAdImpression(adType, params);
                return true;
            }

            //ztk_ad_click
            if ("ztk_ad_click".equals(name)) {
                String adType = params.get("adType").getAsString();
                trackStandardAdClick(adType, params);
                return true;
            }

            //tutorial strat
            if ("tutorial_begin".equals(name)) {
                // Tutorial begin and complete both read 'contentId'.
                String contentId = params.get("contentId").getAsString();
                trackStandardTutorialBegin(contentId, params);
                return true;
            }

            //tutorial complete
            if ("tutorial_complete".equals(name)) {
                String contentId = params.get("contentId").getAsString();
                trackStandardTutorialComplete(contentId, params);
                return true;
            }

            //unlock achievement
            if ("unlock_achievement".equals(name)) {
                // Reads 'achievementId' for the typed unlock method.
                String achievementId = params.get("achievementId").getAsString();
                trackStandardUnlockAchievement(achievementId, params);
                return true;
            }

            //complete registration
            if ("complete_registration".equals(name)) {
                // The generic key is 'registrationMethod', matching the key the typed method
                // records.
                String regMethod = params.get("registrationMethod").getAsString();
                trackStandardCompleteRegistration(regMethod, params);
                return true;
            }

            //other event which involke by user.
            return false;
        } catch (Exception e) {
            // The exception is logged and turned into false. trackEvent then falls back to the
            // generic path under the same evaluated name.
            LogTool.e("ztk", "Exception in checkAndTrackStandardEvent, " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Resolves the alias first, then tries the standard path, then the registered recorders, then
     * the auto-recording providers. Only the first of these that applies runs.
     */
    public void trackEvent(final String name, final JsonObject params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String evaluatedEventName = getEvaluatedEventName(name);
                    //standard events are handled by their own tracking methods
                    if (checkAndTrackStandardEvent(evaluatedEventName, params)) {
                        // A standard name whose keys parsed stops here, even when it also has a
                        // recorder group of its own.
                        LogTool.i("ztk", "trackEvent handled event: " + name + " (evaluatedName: " + evaluatedEventName + ") by standard event handler");
                        return;
                    }

                    // When standard parsing fails, the name still reaches this check. For example,
                    // 'purchase' sent without 'currency' is then sent through each recorder's
                    // generic trackEvent if a 'purchase' model is registered.
                    if (!eventModelMap.containsKey(evaluatedEventName)) {
                        LogTool.v("ztk", "trackEvent event: " + name + "(evaluated as: " + evaluatedEventName + ") is not registered, we consider it as a automatically tracked event.");
                        // Unregistered names go to every provider flagged for auto-recording,
                        // under the evaluated name and with no recorder model.
                        for (TKProvider provider : TKProviderManager.getInstance().getRegisteredProviders()) {
                            if (provider.isAutoRecord()) {
                                trackRawEvent(provider, evaluatedEventName, null, params);
                            }
                        }
                        return;
                    }

                    TKEventModel eventModel = eventModelMap.get(evaluatedEventName);
                    //go through the recorders in sequence.
                    for (TKEventRecorderModel recorderModel : eventModel.recorderGroup) {
                        TKProvider provider = TKProviderManager.getInstance().getProvider(recorderModel.provider);
                        if (provider == null) {
                            LogTool.e("ztk", "trackEvent, failed to get provider: " + recorderModel.provider);
                            // As in the standard-event methods, a missing provider skips only this
                            // recorder. The remaining recorders still receive the event.
                            continue;
                        }
                        trackRawEvent(provider, evaluatedEventName, recorderModel, params);
                    }

                } catch (Exception e) {
                    // Catching here keeps an exception from a provider or lookup from escaping the
                    // task on the dispatch thread.
                    LogTool.e("ztk", "Exception when trackEvent: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sends one event to one provider. On success it logs the send and, outside production, adds a
     * debug entry. Within this class it is called only from dispatch-thread tasks. recorderModel
     * is null for auto-recorded events, so the failure log then names the provider through
     * getProviderName.
     */
    void trackRawEvent(final TKProvider provider, final String name, final TKEventRecorderModel recorderModel, final JsonObject paramJson) {
        // A null provider arrives from the lookup by name in trackRawEventByUserActEventMessage,
        // which passes the result through unchecked.
        if (provider == null) {
            LogTool.e("ztk", "trackRawEvent, " + name + " failed, provider is null.");
            return;
        }

        if (!provider.trackEvent(recorderModel, name, paramJson)) {
            LogTool.e("ztk", "trackRawEvent, failed, provider: " + (recorderModel != null ? recorderModel.provider : provider.getProviderName()) + " not implemented this method. or have error return.");
            return;
        }

        // paramJson is formatted directly, so a null params object prints as 'null' rather than
        // failing.
        LogTool.i("ztk", String.format(Locale.ENGLISH, "[%s]trackRawEvent with recorder model: %s name: %s param: %s", provider.getProviderName(), recorderModel, name, paramJson));
        if (!TKManager.getInstance().isProduction()) {
            TKDebugManager.getInstance().getEventLogRecorder().addEventLog(TKDebugEventLog.createEventLog(provider.getProviderName(), recorderModel, name, provider.getCommonParams(), paramJson));
        }
    }

    /**
     * Builds a recorder model from the message, resolves the provider that model names, and sends
     * the message's event name and JSON args through trackRawEvent.
     */
    void trackRawEventByUserActEventMessage(TKUserActEventMessage msg) {
        if (msg == null) {
            LogTool.e("ztk", "trackRawEventByUserActEventMessage, argument can not be null.");
            return;
        }
        TKEventRecorderModel recorder = msg.createRecorderModel();
        trackRawEvent(TKProviderManager.getInstance().getProvider(recorder.provider), msg.getEventName(), recorder, msg.getJsonArgs());
    }

    //user act event
    public void trackUserActEvent(final TKUserActEvent userActEvent) {
        // The once-only key joins name and version. For example, name 'login' with version 2 gives
        // 'login@2', so raising the version lets the same act be sent again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String onlyOnceEventName = userActEvent.name + "@" + userActEvent.version;

                // A set flag skips the whole event, including every provider message below.
                if (eventOnlyOnceRecords.getBoolean(onlyOnceEventName, false)) {
                    LogTool.v("ztk", "trackUserActEvent: " + onlyOnceEventName + " skipped. already recorded this event previously.");
                    return;
                }

                // The flag is committed before any message is sent, so the act counts as recorded
                // even if every send below fails. commit writes synchronously, and this lock is
                // the same one taken by trackOnlyOnceEvent and clearOnlyOnceRecordForKey.
                synchronized (TKEventDispatcher.this) {
                    SharedPreferences.Editor editor = eventOnlyOnceRecords.edit();
                    if (editor != null) {
                        editor.putBoolean(onlyOnceEventName, true);
                        editor.commit();
                    }
                }

                // Each of the three provider messages is optional and sent on its own, in this
                // fixed order. A missing provider for one does not stop the others.
                if (userActEvent.facebook != null) {
                    trackRawEventByUserActEventMessage(userActEvent.facebook);
                }

                if (userActEvent.adjust != null) {
                    trackRawEventByUserActEventMessage(userActEvent.adjust);
                }

                if (userActEvent.firebase != null) {
                    trackRawEventByUserActEventMessage(userActEvent.firebase);
                }
            }
        });
    }

    /**
     * The flag key is the name as given, before alias resolution. For example, tracking 'buy'
     * flags 'buy' even when 'buy' is aliased to 'purchase'. Only-once names share one preference
     * file with the user-act keys.
     */
    public void trackOnlyOnceEvent(final String name, final JsonObject param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //check if already tracked this event once
                if (eventOnlyOnceRecords.getBoolean(name, false)) {
                    LogTool.v("ztk", "trackOnlyOnceEvent: " + name + " skip, already recorded this event previously.");
                    return;
                }

                synchronized (TKEventDispatcher.this) {
                    SharedPreferences.Editor editor = eventOnlyOnceRecords.edit();
                    if (editor != null) {
                        editor.putBoolean(name, true);
                        editor.commit();
                    }
                }

                // trackEvent posts a new task, so the event itself is sent after this task ends
                // and after any tasks already queued.
                trackEvent(name, param);
            }
        });

    }

    /**
     * Reads the preference file on the caller's thread. The map reflects commits finished so far,
     * not flag writes still waiting in the queue.
     */
    public Map<String, ?> getOnlyOnceRecords() {
        return eventOnlyOnceRecords.getAll();
    }

    /**
     * Returns without queuing anything when the key is not in the file at call time. Otherwise the
     * removal runs on the dispatch thread.
     */
    public void clearOnlyOnceRecordForKey(final String key) {
        if (!eventOnlyOnceRecords.contains(key)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once the key is removed, a later trackOnlyOnceEvent or trackUserActEvent with
                // the same key is sent again.
                synchronized (TKEventDispatcher.this) {
                    SharedPreferences.Editor editor = eventOnlyOnceRecords.edit();
                    if (editor != null) {
                        editor.remove(key);
                        editor.commit();
                        LogTool.d("ztk", "clear only once event record for key: " + key);
                    }
                }
            }
        });
    }
}
