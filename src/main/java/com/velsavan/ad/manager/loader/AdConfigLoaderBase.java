/*
 * Runs an ad-configuration request on AdManager's executor and checks the reply before reporting
 * it through a single Callback. Subclasses supply only requestConfig, which turns the request body
 * into a response object or null. loadConfig calls it off the caller's thread and hands non-null
 * replies to validateResponse. That method checks, in order, a server "error" field, the expected
 * tag, the config version, and the partner and ad-type sections, stopping at the first failure.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.ZenApp;

import java.util.concurrent.ExecutorService;

public abstract class AdConfigLoaderBase {
    protected static String getGameVersion() {
        return ZenApp.getInstance().getAppVersion();
    }

    protected abstract JsonObject requestConfig(JsonObject jsonObject);

    public void loadConfig(final JsonObject jsonObject, final AdConfigLoaderBase.Callback callback) {
        ExecutorService executor = AdManager.getInstance().getExecutorService();

        // Without an executor, the failure is reported synchronously on the caller's thread and
        // nothing is submitted.
        if (executor == null) {
            if (callback != null) {
                callback.onResult(null, false, "Can not get valid ExecutorService, AdManager is not properly initialized.");
            }
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JsonObject response = requestConfig(jsonObject);

                    // Null is the subclasses' failure signal; it is reported as "invalid response"
                    // without any validation.
                    if (response == null) {
                        LogTool.e("ZAD: AdConfigLoaderBase->", "Failed to get response from server.");
                        callback.onResult(null, false, "invalid response");
                        return;
                    }

                    // 检查response的有效性
                    if (validateResponse(response, callback) == false) return;

                }
                catch (Exception e) {
                    LogTool.e("ZAD: AdConfigLoaderBase->", e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onResult(null, false, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Reports every outcome to callback itself and returns true only when all checks pass.
     * Failures carry the rejected object, except when a check throws (for example "tag" or
     * "version" is not a primitive), which yields a null object.
     */
    private boolean validateResponse(JsonObject jsonObject, AdConfigLoaderBase.Callback callback) {
        try {
            // 检查是否错误
            if (jsonObject.has("error")) {
                String error = jsonObject.get("error").getAsString();
                LogTool.e("ZAD: AdConfigLoaderBase->", "Get response from server failed: " + error);
                callback.onResult(jsonObject, false, error);
                return false;
            }

            // 合法性检测
            if(jsonObject.has("tag") == false || jsonObject.get("tag").getAsString() == null || jsonObject.get("tag").getAsString().equals("examplecorp-ads-3.0") == false){
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server! tag mismatch!");
                LogTool.e("ZAD: AdConfigLoaderBase->", "tag from json: "
                        + ((jsonObject.get("tag")==null)?"null":jsonObject.get("tag").getAsString()) + " expecting: "
                        + "examplecorp-ads-3.0");
                callback.onResult(jsonObject, false, "tag mismatch");
                return false;
            }
            // The reply's version must equal AD_CONFIG_VERSION, the same value
            // AdConfigLoader.Builder sends as "configVersion".
            if(jsonObject.has("version") == false || jsonObject.get("version").getAsInt() != AdConstant.AD_CONFIG_VERSION ){
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server, version mismatch");
                callback.onResult(jsonObject, false, "version mismatch");
                return false;
            }
            // A config needs "partners" plus at least one of interstitial, rewardedVideo or
            // banner; for example, partners plus banner alone passes.
            if(jsonObject.has("partners") == false || (jsonObject.has("interstitial") == false &&  jsonObject.has("rewardedVideo") == false &&  jsonObject.has("banner") == false) ){
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server! no partners or no [adtype] settings!");
                callback.onResult(jsonObject, false, "no partners or no [adtype] settings");
                return false;
            }

            // Success is signalled with an empty error string rather than null.
            callback.onResult(jsonObject, true, "");
        }
        catch (Exception e) {
            callback.onResult(null, false, e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /*
        接收adconfig请求结果的回调
         */
    public interface Callback {
        /**
         * jsonObject is the server reply on success and on validation failures, and null when no
         * reply arrived or an exception occurred; error is empty only on success.
         */
        void onResult(JsonObject jsonObject, boolean succeeded, String error);
    }
}
