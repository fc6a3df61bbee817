/*
 * Fetches the list of ad configs from the config server on a supplied executor.
 * loadAdminConfigList posts the package name, the platform "android" and the game version to the
 * list_ad_config path under the config server URL through EncryptionManager. It reads the reply as
 * a JSON array, maps it with Gson into ConfigInfo objects, and hands the list, or the error text,
 * to the listener on the executor's thread.
 */
package com.velsavan.ad.manager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.crypto.EncryptionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AdConfigListLoader {
    ExecutorService executor;
    
    /**
     * Its methods run on the executor thread, not the UI thread.
     */
    public interface OnConfigListLoadedListener {
        void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> configList);
        void onError(String description);
    }

    /**
     * Gson fills these fields by matching JSON names, so renaming a field changes which key it
     * reads.
     */
    public class ConfigInfo {
        public String appId;
        public String platform;
        public int experiment_group_id;
        public int adgroup_id;
        public int configVersion;
        
        public String country;
        public String channel;
        
        public String experiment_name;
        public String adgroup_name;
        
        /**
         * Writes only appId, platform and experiment_group_id; every other field is left out.
         */
        JsonObject toJson(){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("appId", appId);
            jsonObject.addProperty("platform", platform);
            jsonObject.addProperty("experiment_group_id", experiment_group_id);
            
            return jsonObject;
        }
    }

    public AdConfigListLoader(ExecutorService executor) {
        // A null executor is rejected at construction, so loadAdminConfigList can submit without a
        // check.
        if(executor == null) {
            throw new RuntimeException("Invalid input parameter.");
        }
        
        this.executor = executor;
    }
    
    private String buildUrl() {
        // %s takes the config server base URL from AdManager, placed before the fixed path.
        final String API_PATH = "%s/api3/admin/list_ad_config";
        return String.format(API_PATH, AdManager.getInstance().getAdConfigServerUrl());
    }
    
    public void loadAdminConfigList(OnConfigListLoadedListener listener) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Any failure, including a response that is not a JSON array, is logged and reported
                // to the listener's onError.
                try {
                    // prepare request
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("appId", AdManager.getInstance().getActivity().getPackageName());
                    jsonObject.addProperty("platform", "android");
                    jsonObject.addProperty("gameVersion", ZenApp.getInstance().getAppVersion());
                    // The request body is sent through EncryptionManager's encryptedPost, and the
                    // reply is read as a JSON array.
                    JsonArray result = EncryptionManager.getInstance().encryptedPost(buildUrl(), jsonObject).getAsJsonArray();
                    
                    // An anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ConfigInfo items rather than plain maps.
                    Type listType = new TypeToken<ArrayList<AdConfigListLoader.ConfigInfo>>(){}.getType();
                    List<AdConfigListLoader.ConfigInfo> configList = new Gson().fromJson(result, listType);
                    
                    if(listener != null) {
                        listener.onConfigListLoaded(configList);
                    }
                } catch (Exception e) {
                    LogTool.e(AdConstant.TAG, e.getLocalizedMessage());
                    if (listener != null) {
                        // String.valueOf turns a null message into the text "null" before it
                        // reaches the listener.
                        listener.onError(String.valueOf(e.getLocalizedMessage()));
                    }
                }
            }
        });
    }
}
