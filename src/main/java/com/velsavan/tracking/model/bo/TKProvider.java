/*
 * Base class for every event destination. initWithModel stores the context and the config model.
 * The dispatcher then calls trackEvent or one of the standard calls and reads the boolean as
 * whether this provider took the event. The standard calls decline by default, so a subclass opts
 * in per event by overriding them. Common params are rebuilt from the runtime properties on every
 * call.
 */
package com.velsavan.tracking.model.bo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.manager.TKEventDispatcher;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

/**
 * A destination of tracked events. TKProviderManager creates the configured ones by reflection and
 * TKEventDispatcher hands them the events. Each standard-event call returns false unless the
 * provider implements it.
 */
public abstract class TKProvider {
    /**
     * Null until initWithModel runs; getCommonParams then reports an empty package name, and the
     * Facebook and Firebase providers decline every event.
     */
    protected Context context;
    // Null for a provider that the config does not name.
    protected TKProviderModel providerModel;

    public abstract String getProviderName();

    /**
     * The base always returns true. A subclass that overrides this must still set both fields, by
     * calling super or otherwise, or context stays null.
     */
    public boolean initWithModel(Context context, TKProviderModel providerModel) {
        this.context = context;
        this.providerModel = providerModel;
        return true;
    }

    public void onProviderInitialized() {
    }

    public void onRegisterEventRecorders(TKEventDispatcher dispatcher) {
    }

    /**
     * Auto-record providers receive every event that has no model of its own.
     */
    public boolean isAutoRecord() {
        return false;
    }

    public String getSDKVersion() {
        return ZenApp.getSdkVersion();
    }

    /**
     * A new object on each call, so callers may add to it.
     */
    public JsonObject getCommonParams() {
        JsonObject commonParams = new JsonObject();
        // The values are read at call time, so an id set later appears in the next event. Gson
        // writes an id that is still null as JSON null.
        commonParams.addProperty("userId", TKRuntimeProperties.getUserId());
        commonParams.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
        commonParams.addProperty("gpsAdid", TKRuntimeProperties.getGpsAdid());
        commonParams.addProperty("packageName", context == null ? "" : context.getPackageName());
        commonParams.addProperty("sdkVersion", getSDKVersion());
        return commonParams;
    }

    /**
     * recorderModel is null for auto-recorded and SDK events; name is null for Adjust user-act
     * messages.
     */
    public abstract boolean trackEvent(TKEventRecorderModel recorderModel, String name, JsonObject params);

    /**
     * Each default returns false, meaning the event was not taken. The HTTP providers override all
     * of them; Adjust and Facebook override only purchase.
     */
    public boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject params) {
        return false;
    }

    public boolean trackStandardLevelAchieved(TKEventRecorderModel recorderModel, int level, JsonObject params) {
        return false;
    }

    public boolean trackStandardAdImpression(TKEventRecorderModel recorderModel, String adType, JsonObject params) {
        return false;
    }

    public boolean trackStandardAdClick(TKEventRecorderModel recorderModel, String adType, JsonObject params) {
        return false;
    }

    public boolean trackStandardTutorialBegin(TKEventRecorderModel recorderModel, String contentId, JsonObject params) {
        return false;
    }

    public boolean trackStandardTutorialComplete(TKEventRecorderModel recorderModel, String contentId, JsonObject params) {
        return false;
    }

    public boolean trackStandardUnlockAchievement(TKEventRecorderModel recorderModel, String achievementId, JsonObject params) {
        return false;
    }

    public boolean trackStandardCompleteRegistration(TKEventRecorderModel recorderModel, String registrationMethod, JsonObject params) {
        return false;
    }
}
