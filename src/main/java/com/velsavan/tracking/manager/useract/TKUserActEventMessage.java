/*
 * Base for provider-specific event messages, holding a map of event arguments that is parcelled
 * first and can be turned into a JSON object. Subclasses supply the event name and a recorder
 * model, and append their own fields after the map.
 */
package com.velsavan.tracking.manager.useract;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.util.HashMap;
import java.util.Map;

public abstract class TKUserActEventMessage implements Parcelable {

    public Map<String, Object> args;

    protected TKUserActEventMessage(Parcel in) {
        // readMap fills an existing map, so the map is created before the read.
        args = new HashMap<>();
        in.readMap(args, Map.class.getClassLoader());
    }

    public abstract String getEventName();

    public abstract TKEventRecorderModel createRecorderModel();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(args);
    }

    public JsonObject getJsonArgs() {
        Gson gson = new GsonBuilder().create();
        return gson.toJsonTree(args).getAsJsonObject();
    }
}
