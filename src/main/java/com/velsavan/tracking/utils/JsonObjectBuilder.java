/*
 * Wraps a Gson JsonObject so properties can be added through chained addKeyValue calls. build
 * returns the wrapped object itself, so later additions still change it, and the second
 * constructor writes into the object the caller passed.
 */
package com.velsavan.tracking.utils;

import com.google.gson.JsonObject;

public class JsonObjectBuilder {
    private JsonObject jsonObject;

    public JsonObjectBuilder() {
        jsonObject = new JsonObject();
    }

    public JsonObjectBuilder(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JsonObjectBuilder addKeyValue(String key, String value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder addKeyValue(String key, Number value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObjectBuilder addKeyValue(String key, boolean value) {
        jsonObject.addProperty(key, value);
        return this;
    }

    public JsonObject build() {
        return jsonObject;
    }
}
