/*
 * Builder for one analytics event. Properties are collected into a JsonObject through chained add
 * and set calls, then send() hands the name and properties to the provider stored by
 * setTrackingProvider. The provider is static and shared by every event, and until it is set,
 * send() drops events. Adunit and instance-list data go in as flat fields or nested objects, with
 * exceptions logged rather than thrown.
 */
package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.po.Adunit;

/**
 * 埋点事件，收集参数后通过 ITrackingProvider 发送
 */
public class TrackingEvent {

    private static ITrackingProvider trackingProvider;

    public static void setTrackingProvider(ITrackingProvider trackingProvider) {
        TrackingEvent.trackingProvider = trackingProvider;
    }

    String eventName;
    JsonObject properties;

    public TrackingEvent(String eventName) {
        this.eventName = eventName;
        this.properties = new JsonObject();
    }

    public TrackingEvent setInstance(AdInstance adInstance) {
        if (adInstance == null) {
            return this;
        }

        // Mediation data goes in first, then the adunit fields; the instance's own ecpm is written
        // last so that it replaces the adunit's configured ecpm.
        if (adInstance.isMediationInstance()) {
            setMediationInfo(adInstance.getMediationInfo());
        }

        setAdunit(adInstance.adunit);

        // A zero ecpm on the instance is skipped, which leaves the adunit's value in place.
        if (adInstance.getEcpm() != 0) {
            addFloat("ecpm", adInstance.getEcpm());
        }
        return this;
    }

    TrackingEvent setAdunit(Adunit adunit) {
        if (adunit == null) {
            LogTool.e("ZAD:", "setAdUnit failed, adunit is null");
            return this;
        }

        try {
            // addString skips a null or empty partner or id, so those keys may be missing, while
            // the boolean and number fields are always written.
            addString("partner", adunit.partner);
            addString("adunit", adunit.id);
            addBoolean("isBidding", adunit.isBidding);
            addDouble("ecpm", adunit.ecpm);
            addBoolean("isSmartSeg", adunit.isSmartSeg);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }

        return this;
    }

    TrackingEvent setMediationInfo(AdMediationInstanceInfo mediationInfo) {
        if (mediationInfo == null) {
            return this;
        }

        // mediation 数据单独加一个层级，不跟实例合并
        try {
            JsonObject json = new JsonObject();
            json.addProperty("networkName", mediationInfo.getNetworkName());
            json.addProperty("adUnitId", mediationInfo.getAdUnitId());
            json.addProperty("creativeId", mediationInfo.getCreativeId());
            // Stored as a nested object under mediationInfo; null values become JSON nulls.
            properties.add("mediationInfo", json);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getLocalizedMessage());
        }

        return this;
    }

    /**
     * 添加 Boolean 字段
     */
    public TrackingEvent addBoolean(String key, boolean value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * 添加 Int 型字段
     */
    public TrackingEvent addInt(String key, int value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * 添加 Float 型字段
     */
    public TrackingEvent addFloat(String key, float value) {
        properties.addProperty(key, value);
        return this;
    }

    public TrackingEvent addDouble(String key, double value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * 添加字符串，如果 key 存在则覆盖，值为空时忽略
     */
    public TrackingEvent addString(String key, String value) {
        try {
            // An existing value is kept when the new one is null or empty; for example,
            // addString("adunit", "") leaves an earlier adunit key as it was.
            if (value != null && value.length() > 0) {
                properties.addProperty(key, value);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }

        return this;
    }

    public TrackingEvent addJson(String key, JsonObject jsonObject) {
        // Replaces any existing entry under the same key.
        properties.add(key, jsonObject);
        return this;
    }

    public TrackingEvent addInstances(String key, AdInstance[] instances) {
        try {
            JsonObject objects = new JsonObject();
            // Keys are index_0, index_1 and so on in array order; a null array or element throws,
            // the exception is logged, and no key is added.
            for (int i = 0; i < instances.length; i++) {
                AdInstance instance = instances[i];
                Adunit adunit = instance.adunit;
                JsonObject instanceInfo = new JsonObject();
                instanceInfo.addProperty("partner", adunit.partner);
                instanceInfo.addProperty("adunit", adunit.id);
                instanceInfo.addProperty("isBidding", adunit.isBidding);
                instanceInfo.addProperty("ecpm", adunit.ecpm);
                objects.add("index_" + i, instanceInfo);
            }
            properties.add(key, objects);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }

        return this;
    }

    public void send() {
        if (trackingProvider != null) {
            trackingProvider.sendEvent(eventName, this.properties);
        }
    }
}
