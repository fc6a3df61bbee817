/*
 * Plain data holder for one slot's configuration, turned into JSON and read back with Gson field
 * by field, with its adunit groups keyed by string.
 */
package com.velsavan.ad.model.po;

import com.google.gson.Gson;

import java.util.Map;

/**
 * AdConfig 中一个 slot 的配置
 */
public class AdPlacement {

    public String slot;
    public String alternate;
    /**
     * Gson uses the no-argument constructor, so this default of 1 stays when the JSON omits the
     * field.
     */
    public int minCacheCount = 1;
    public int maxCacheCount;

    public Map<String, AdunitGroup> adunitGroup;

    public AdPlacement() {
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AdPlacement fromJSON(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, AdPlacement.class);
    }

    @Override
    public String toString() {
        // isDefault is computed here rather than stored; it is true only when slot equals
        // "default", and a null slot gives false.
        return "AdPlacement{" +
                "slot='" + slot + '\'' +
                ", alternate='" + alternate + '\'' +
                ", isDefault='" + "default".equals(slot) + '\'' +
                ", minCacheCount='" + minCacheCount + '\'' +
                ", maxCacheCount='" + maxCacheCount + '\'' +
                ", adunitGroupMap=" + adunitGroup +
                '}';
    }
}
