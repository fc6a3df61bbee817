package com.velsavan.tracking.manager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.core.LogTool;
import com.velsavan.core.util.FileUtil;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.po.TKEventModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads provider and event definitions from the tracking JSON config. Each list starts empty until
 * its section of a config is loaded.
 */
public class TKConfigLoader {

    public static final String TK_CONFIG_FILE = "tracking_config.json";

    private List<TKProviderModel> providerModels = new ArrayList<>();
    private List<TKEventModel> eventModels = new ArrayList<>();

    /**
     * Returns null when Gson cannot map the array. An empty array yields an empty list.
     */
    private List<TKProviderModel> convertJsonToProviderModels(JsonArray jsonArray) {
        try {
            // convert jsonArray to a list of models
            final Gson gson = new Gson();
            return gson.fromJson(jsonArray,
                    new TypeToken<ArrayList<TKProviderModel>>() {}.getType());
        } catch (Exception ex) {
            LogTool.e(TKConstants.LOG_TAG, "convert json array to model list of type failed.");
            return null;
        }
    }

    private List<TKEventModel> convertJsonToEventModels(JsonArray jsonArray){
        try {
            // convert jsonArray to a list of models
            final Gson gson = new Gson();
            return gson.fromJson(jsonArray,
                    new TypeToken<ArrayList<TKEventModel>>() {}.getType());
        } catch (Exception ex) {
            LogTool.e(TKConstants.LOG_TAG, "convert json array to model list of type failed.");
            return null;
        }
    }

    public boolean loadConfigFromFile(String filename) {
        try {
            // Needs the TKManager activity to be available when this runs.
            String fileContent = FileUtil.loadJsonFile(filename, TKManager.getInstance().getActivity());
            if (fileContent == null || fileContent.isEmpty()) {
                LogTool.e(TKConstants.LOG_TAG,"load fileContent failed. " + filename);
                return false;
            }
            // check if it is a legal config file
            JsonParser parser = new JsonParser();
            JsonObject configObj = parser.parse(fileContent).getAsJsonObject();
            // Only the presence of "tag" is checked; its value is not compared.
            if (!configObj.has("tag")){
                LogTool.e(TKConstants.LOG_TAG,"invalid tracking config file format. " + filename);
                return false;
            }

            // load config data.
            if (configObj.has("providers") && configObj.get("providers").isJsonArray()){
                // Replaces whatever list was loaded before, unless the entries cannot be mapped.
                List<TKProviderModel> providers = convertJsonToProviderModels(configObj.getAsJsonArray("providers"));
                if (providers == null) {
                    return false;
                }
                providerModels = providers;
            } else {
                LogTool.e(TKConstants.LOG_TAG,"config does not contain providers or providers invalid.");
            }

            // load event data
            if (configObj.has("events") && configObj.get("events").isJsonArray()) {
                // Same rule as providers: the previous list is kept when the section is missing or
                // cannot be mapped.
                List<TKEventModel> events = convertJsonToEventModels(configObj.getAsJsonArray("events"));
                if (events == null) {
                    return false;
                }
                eventModels = events;
            } else {
                LogTool.e(TKConstants.LOG_TAG,"config does not contain events or events invalid.");
            }
        } catch (Exception ex) {
            LogTool.e(TKConstants.LOG_TAG,"loadConfigFromFile failed: " + ex.getMessage());
            return false;
        }

        // Returns true even when either section was missing, as long as "tag" existed and parsing
        // and mapping succeeded.
        return true;
    }

    public List<TKProviderModel> getProviderModels() {
        return providerModels;
    }

    /**
     * Returns the first model whose name equals the argument exactly, or null when none matches.
     */
    public TKProviderModel getProviderModelByName(String provider) {
        for (TKProviderModel model : providerModels) {
            if (model.provider.equals(provider)) {
                return model;
            }
        }
        return null;
    }

    public List<TKEventModel> getEventModels() {
        return eventModels;
    }
}
