/*
 * Requests ad price floors from the AdManager's configured server and maps the reply to an
 * AdFloors object. loadAdFloors builds a small body with the platform, ANDROID_ID, the tracked
 * Adjust ID and an app/country "data" node, then posts it encrypted. It deserializes the reply's
 * "floors" member with Gson. Unlike the config loaders, it returns directly on the calling thread
 * instead of using a callback, and returns null for a missing or malformed reply.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.crypto.EncryptionManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

public class AdFloorsLoader {

    Context context;

    public AdFloorsLoader(Context context) {
        this.context = context;
    }

    public String getFloorsUrl() {
        return String.format("%s/api3/floors", AdManager.getInstance().getAdConfigServerUrl());
    }

    /**
     * Unlike the config request, this body carries no device model, memory, app version, partner
     * versions or advertising ID.
     */
    JsonObject buildRequestBody() {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("platform", "android");
        requestBody.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The Adjust ID is read from tracking runtime properties rather than supplied by the
        // caller.
        requestBody.addProperty("adjustId", TKRuntimeProperties.getAdjustId());

        JsonObject dataNode = new JsonObject();
        dataNode.addProperty("appId", context.getPackageName());
        dataNode.addProperty("countryCode", DeviceTool.getCountryCode(context));

        requestBody.add("data", dataNode);

        return requestBody;
    }

    /**
     * Returns null when there is no response, the response is not an object with a "floors"
     * member, or that member is JSON null.
     */
    public AdFloors loadAdFloors(boolean forceUpdate) {
        // 构造请求映射
        JsonObject request = this.buildRequestBody();

        JsonElement response = EncryptionManager.getInstance().encryptedPost(getFloorsUrl(), request);
        if (response == null) {
            LogTool.e("ZAD:", "Failed to get response from api: " + getFloorsUrl());
            return null;
        }

        // A non-object reply and an object lacking "floors" both count as invalid, and the raw
        // reply is logged for diagnosis.
        if (response.isJsonObject() == false || response.getAsJsonObject().has("floors") == false) {
            LogTool.e("ZAD:", "Invalid response from api: " + getFloorsUrl() + " " + response.toString());
            return null;
        }

        // Gson maps the "floors" subtree onto AdFloors fields by name, and a new Gson instance is
        // created on each call.
        AdFloors floors = new Gson().fromJson(response.getAsJsonObject().get("floors"), AdFloors.class);

        LogTool.i("ZAD:", "loadAdFloors, generate floors data: " + floors + " from response object: " + response.toString());

        return floors;
    }
}
