/*
 * Fetches ad configuration from the AdManager's configured server by appending a fixed API path to
 * its base URL and posting the request body encrypted. Any failure is logged and returned as null
 * for the base class to report.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.crypto.EncryptionManager;

public class AdConfigLoaderByInfo extends AdConfigLoaderBase {
    String getConfigUrl() {
        return String.format("%s/api3/admin/get_ad_config", AdManager.getInstance().getAdConfigServerUrl());
    }

    @Override
    protected JsonObject requestConfig(JsonObject jsonObject) {
        try {
            JsonElement element = EncryptionManager.getInstance().encryptedPost(getConfigUrl(), jsonObject);
            return element.getAsJsonObject();
        } catch (Exception e) {
            LogTool.e("ZAD: AdConfigLoaderByInfo->", e.getLocalizedMessage());
            return null;
        }
    }
}
