/*
 * Base class for providers that post events as JSON. Every call, named or standard, ends in
 * sendHTTPEvent, which picks the URL, builds the body on the calling thread and queues the post on
 * the ZenApp executor. A true result means the post was queued, not delivered; HTTP failures only
 * reach the log. Standard events go out under fixed names, with their typed values merged into a
 * copy of the caller's params.
 */
package com.velsavan.tracking.provider.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.utils.JsonObjectBuilder;

import java.util.Map;

/**
 * Posts each event as {"name", "params", "commonParams"} to the model's prodUrl or betaUrl, chosen
 * by TKManager.isProduction. The post runs on the ZenApp executor, off the dispatch thread.
 */
public abstract class TKProviderHTTP extends TKProvider {

    protected boolean sendHTTPEvent(String eventName, JsonObject params) {
        // Read at call time, so a change of the production flag affects the next event. A missing
        // model, or a null or empty URL for the current mode, declines the event.
        final String url = providerModel == null ? null
                : (TKManager.getInstance().isProduction() ? providerModel.prodUrl : providerModel.betaUrl);
        if (url == null || url.isEmpty()) {
            LogTool.e("ztk", "[%s]sendHTTPEvent %s failed, no url in the provider model.", getProviderName(), eventName);
            return false;
        }
        // Built before submission, so the task only reads finished values.
        final JsonObject body = new JsonObject();
        body.addProperty("name", eventName);
        // A null params becomes {}, so the body always has a params object.
        body.add("params", params == null ? new JsonObject() : params);
        // Built now, so the ids reflect the moment of tracking, not the moment of sending.
        body.add("commonParams", getCommonParams());
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread. Any code other than 200, including other 2xx codes,
                // is logged as a failure, and nothing retries it.
                int code = SimpleHTTP.postJsonToUrlWithResponseCode(body.toString(), url);
                if (code != 200) {
                    LogTool.e("ztk", "[%s]sendHTTPEvent to %s failed with code %d", getProviderName(), url, code);
                }
            }
        });
        return true;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorderModel, String name, JsonObject params) {
        // The recorder model is ignored. A null name, as with Adjust user-act messages, is written
        // to the body as JSON null.
        return sendHTTPEvent(name, params);
    }

    // The standard values are added to a copy of the params.
    private boolean sendStandardEvent(String name, JsonObject params, JsonObject standardParams) {
        // deepCopy leaves the caller's object unchanged. Standard keys overwrite caller keys of
        // the same name: params {"level":"x","a":1} with level 5 sends {"level":5,"a":1}.
        JsonObject merged = params == null ? new JsonObject() : params.deepCopy();
        for (Map.Entry<String, JsonElement> entry : standardParams.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        return sendHTTPEvent(name, merged);
    }

    @Override
    public boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject params) {
        return sendStandardEvent("purchase", params, new JsonObjectBuilder().addKeyValue("revenue", revenue).addKeyValue("currency", currency).build());
    }

    @Override
    public boolean trackStandardLevelAchieved(TKEventRecorderModel recorderModel, int level, JsonObject params) {
        return sendStandardEvent("level_achieved", params, new JsonObjectBuilder().addKeyValue("level", level).build());
    }

    @Override
    public boolean trackStandardAdImpression(TKEventRecorderModel recorderModel, String adType, JsonObject params) {
        return sendStandardEvent("ztk_ad_impression", params, new JsonObjectBuilder().addKeyValue("adType", adType).build());
    }

    @Override
    public boolean trackStandardAdClick(TKEventRecorderModel recorderModel, String adType, JsonObject params) {
        return sendStandardEvent("ztk_ad_click", params, new JsonObjectBuilder().addKeyValue("adType", adType).build());
    }

    @Override
    public boolean trackStandardTutorialBegin(TKEventRecorderModel recorderModel, String contentId, JsonObject params) {
        return sendStandardEvent("tutorial_begin", params, new JsonObjectBuilder().addKeyValue("contentId", contentId).build());
    }

    @Override
    public boolean trackStandardTutorialComplete(TKEventRecorderModel recorderModel, String contentId, JsonObject params) {
        return sendStandardEvent("tutorial_complete", params, new JsonObjectBuilder().addKeyValue("contentId", contentId).build());
    }

    @Override
    public boolean trackStandardUnlockAchievement(TKEventRecorderModel recorderModel, String achievementId, JsonObject params) {
        return sendStandardEvent("unlock_achievement", params, new JsonObjectBuilder().addKeyValue("achievementId", achievementId).build());
    }

    @Override
    public boolean trackStandardCompleteRegistration(TKEventRecorderModel recorderModel, String registrationMethod, JsonObject params) {
        return sendStandardEvent("complete_registration", params, new JsonObjectBuilder().addKeyValue("registrationMethod", registrationMethod).build());
    }
}
