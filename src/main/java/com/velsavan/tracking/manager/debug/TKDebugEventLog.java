/*
 * Records one tracked event for debug display, keeping its provider, recorder model, name,
 * timestamp, a random UUID and up to three JSON parameter sets. The factories store each parameter
 * set as a string. The getters parse that string back into a JsonObject on first use and cache it.
 * Only the string copies survive Java serialization, because the JsonObject fields are transient,
 * so a deserialized log rebuilds its objects lazily from the strings.
 */
package com.velsavan.tracking.manager.debug;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class TKDebugEventLog implements Serializable {

    UUID uuid;
    String provider;
    Date recordTime;
    TKEventRecorderModel model;
    String name;

    /**
     * Cache of jsonParams. It is null until getParams first runs, and null again after
     * deserialization.
     */
    transient JsonObject params;
    String jsonParams;

    //if this is a standard event.
    transient JsonObject standardParams;
    String jsonStandardParams;

    transient JsonObject commonParams;
    String jsonCommonParams;


    public TKDebugEventLog(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Null or empty input yields a new empty JsonObject rather than null. Any other text must be a
     * JSON object, since getAsJsonObject throws for arrays or primitives.
     */
    private JsonObject getJsonObjectFromString(String jsonString) {
        if (jsonString==null ||jsonString.isEmpty()) {
            return new JsonObject();
        }else{
            return new JsonParser().parse(jsonString).getAsJsonObject();
        }
    }

    /**
     * Returns the cached object, so edits to it are not copied back into jsonStandardParams and
     * are lost if the log is serialized. Logs built by createEventLog have no standard parameters
     * and get an empty object here.
     */
    public JsonObject getStandardParams() {
        if (standardParams == null) {
            standardParams=getJsonObjectFromString(jsonStandardParams);
        }

        return standardParams;
    }
    public JsonObject getCommonParams() {
        if (commonParams == null) {
            commonParams=getJsonObjectFromString(jsonCommonParams);
        }

        return commonParams;
    }

    public JsonObject getParams() {
        if (params == null) {
            params=getJsonObjectFromString(jsonParams);
        }

        return params;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public Date getTimestamp() {
        return recordTime;
    }

    public TKEventRecorderModel getModel() {
        return model;
    }

    public UUID getUUID() {
        return uuid;
    }

    public static TKDebugEventLog createEventLog(String provider, TKEventRecorderModel model, String name, JsonObject commonParams, JsonObject params) {
        TKDebugEventLog eventLog = new TKDebugEventLog(UUID.randomUUID());

        eventLog.provider = provider;
        eventLog.model = model;

        eventLog.name = name;

        eventLog.jsonCommonParams = commonParams.toString();
        eventLog.jsonParams = params.toString();

        eventLog.recordTime = new Date();

        return eventLog;
    }

    public static TKDebugEventLog createStandardEventLog(String provider, TKEventRecorderModel model, String name, JsonObject standardParams, JsonObject commonParams, JsonObject params) {
        TKDebugEventLog eventLog = new TKDebugEventLog(UUID.randomUUID());

        eventLog.provider = provider;
        eventLog.model = model;

        eventLog.name = name;

        eventLog.jsonStandardParams = standardParams.toString();
        eventLog.jsonCommonParams = commonParams.toString();
        eventLog.jsonParams = params.toString();

        eventLog.recordTime = new Date();

        return eventLog;
    }
}
