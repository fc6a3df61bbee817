/*
 * Assembles a description of the app and device as JSON and posts it, encrypted, to a URL fixed at
 * construction to fetch ad configuration. Builder.build produces the request body: a nested "data"
 * object identifying the app, plus top-level platform, device and ID fields. That body can be
 * passed to the inherited loadConfig, which runs requestConfig on the AdManager executor and
 * validates what it returns. readDeviceMemory is a static helper that build calls to fill in
 * "deviceMemory".
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.crypto.EncryptionManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdConfigLoader extends AdConfigLoaderBase {
    String url;

    public AdConfigLoader(String url) {
        super();
        this.url = url;
    }


    /**
     * Any exception here is printed and turned into null, which loadConfig reports as "invalid
     * response". This includes getAsJsonObject failing because encryptedPost gave back null or a
     * non-object.
     */
    @Override
    protected JsonObject requestConfig(JsonObject jsonObject) {
        try
        {
            JsonElement element = EncryptionManager.getInstance().encryptedPost(url, jsonObject);
            return element.getAsJsonObject();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * reading total memory of device in Mega Bytes.
     *
     * @return total memory in MB on success, 0 otherwise
     */
    public static int readDeviceMemory() {
        int totalMemory = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read; on Linux this is the MemTotal entry, given in kB.
            String load = reader.readLine();
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // The loop keeps the last digit run on the line, so for "MemTotal: 3895668 kB" value
            // ends as "3895668".
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            // Dividing kB by 1024 and truncating gives whole MB: 3895668 / 1024 = 3804.36, stored
            // as 3804.
            totalMemory = (int) (Double.parseDouble(value) / 1024.0);
        } catch (IOException ex) {
            LogTool.e("ZAD: AdConfigLoader->", "Read device memory exception : " + ex.getLocalizedMessage());
        }
        return totalMemory;
    }

    /**
     * Collects the optional channel, advertising ID and Adjust ID; context is required because
     * build reads the package name, country and ANDROID_ID through it.
     */
    public static class Builder {
        String channel;
        Context context;
        private String advertisingId;
        String adjustId;

        public Builder(Context context) {
            this.context = context;
        }

        private JsonObject buildPartnerVersions() {
            JsonObject versions = new JsonObject();

            // Each partner name and version pair from the partner manager becomes one string
            // property of the returned object.
            Map<String, String> infoMap = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                versions.addProperty(entry.getKey(), entry.getValue());
            }
            return versions;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
            return this;
        }

        public Builder setAdjustId(String adjustId) {
            this.adjustId = adjustId;
            return this;
        }

        public JsonObject build() {
            JsonObject jObject = new JsonObject();
            JsonObject dataObject = new JsonObject();

            // build data sub object in jObject, jObject.data
            dataObject.addProperty("appId", this.context.getPackageName());
            dataObject.addProperty("countryCode", DeviceTool.getCountryCode(this.context));
            dataObject.addProperty("configVersion", AdConstant.AD_CONFIG_VERSION);
            // Channel and adjustId are left out entirely when unset, so the server sees no key at
            // all for them.
            if (this.channel != null) {
                dataObject.addProperty("channel", this.channel);
            }

            jObject.add("data", dataObject);

            // build other properties in jObject
            jObject.addProperty("gameVersion", getGameVersion());
            jObject.addProperty("platform", "android");
            jObject.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            jObject.addProperty("deviceModel", Build.DEVICE);
            // /proc/meminfo is read again on every build call, and 0 is sent if that read fails.
            jObject.addProperty("deviceMemory", readDeviceMemory());
            // Unlike channel and adjustId, advertisingId is always added; Gson stores an unset
            // String as JSON null.
            jObject.addProperty("advertisingId", this.advertisingId);
            jObject.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (this.adjustId != null) {
                jObject.addProperty("adjustId", this.adjustId);
            }

            jObject.add("partnerVersions", buildPartnerVersions());

            return jObject;
        }
    }
}
