/*
 * Builds the ad setup for the app: when init is called, it parses one JSON config into partner,
 * placement, banner and test-device state held by a single shared instance, which the getters hand
 * out as the live collections. The config comes from the copy saved in preferences, or, if none is
 * saved, from the bundled asset, which is decrypted when it is an encrypted envelope. The network
 * methods fetch a new config on the executor from AdManager. A good result is saved to preferences
 * but does not update the parsed fields, so it takes effect only at the next init. init must run
 * before any preference access, because it sets the customizer that getAdPreferences depends on.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.loader.AdConfigLoader;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.AdConfigLoaderByInfo;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.FileUtil;
import com.velsavan.crypto.EncryptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class AdConfigManager {

    /**
     * Created eagerly and shared through getInstance. Only storeConfig is synchronized, so the
     * other fields are read and written with no locking, including from executor threads.
     */
    private static final AdConfigManager instance = new AdConfigManager();
    /**
     * Null until init runs, and every preference read or write goes through it.
     */
    private AdManagerCustomizer customizer;
    private List<String> testDeviceList = new ArrayList<>();
    /**
     * Replaced as a whole by parsePartners with the Gson result, not appended to. It stays the
     * initial empty list when the config has no partners key.
     */
    private List<AdPartner> partnerList = new ArrayList<>();
    /**
     * Holds the partner names from the default adunit group of each app-open placement. The set
     * keeps each name once, however many placements name it.
     */
    private Set<String> appOpenSupplierSet = new HashSet<>();
    /**
     * Each placement map is keyed by placement.slot. A later placement with the same slot replaces
     * the earlier one.
     */
    private Map<String, AdPlacement> appOpenPlacementMap = new HashMap<>();
    private Map<String, AdPlacement> interstitialPlacementMap = new HashMap<>();
    private Map<String, AdPlacement> rewardedVideoPlacementMap = new HashMap<>();
    private Map<String, AdPlacement> banner2PlacementMap = new HashMap<>();
    /**
     * Filled only by parseBannerV1, so it stays empty whenever the config has a banner2 section.
     */
    private List<Adunit> bannerAdunitList = new ArrayList<>();

    /**
     * Both banner fields are written by whichever banner parser runs. Their false defaults remain
     * when neither banner section exists.
     */
    private boolean bannerFullWidth = false;
    private boolean bannerStandardHeight = false;

    /**
     * Set at the start of requestAdConfigFromServer, before the executor check. A launch with no
     * executor still counts as having requested.
     */
    private boolean adConfigRequested = false;      // config requested during this launch
    private boolean disableLoadConfigFromServer = false;
    /**
     * Both stay -1 when the config lacks the key or its value is not an integer.
     */
    private int abtestVersion = -1;
    private int adgroupId = -1;

    private AdConfigManager() {}
    public static AdConfigManager getInstance() {
        return instance;
    }

    // -------- getters ---------------------------------------------------------
    public boolean getDisableLoadConfigFromServer() {
        return disableLoadConfigFromServer;
    }

    /**
     * Updates memory first, then persists the value with a synchronous commit. init gives this
     * stored value priority over manifest meta-data on later launches. Failures, including a
     * missing customizer before init, are only printed.
     */
    public void setDisableLoadConfigFromServer(boolean disabled) {
        disableLoadConfigFromServer = disabled;

        try {
            SharedPreferences preferences = getAdPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.zenad.get.adconfig.disabled", disabled);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getTestDeviceList() {
        return testDeviceList;
    }

    public List<AdPartner> getAdPartnerList() {
        return partnerList;
    }

    public Map<String, AdPlacement> getAppOpenAdPlacementMap() { return appOpenPlacementMap; }
    public Map<String, AdPlacement> getInterstitialAdPlacementMap() { return interstitialPlacementMap; }
    public Map<String, AdPlacement> getRewardedVideoAdPlacementMap() { return rewardedVideoPlacementMap; }

    public Set<String> getAppOpenSupplierSet() {
        return appOpenSupplierSet;
    }

    public Map<String, AdPlacement> getBanner2Map() {
        return banner2PlacementMap;
    }

    public List<Adunit> getAdBannerList() {
        return bannerAdunitList;
    }

    /**
     * Linear scan that returns the first partner whose non-null name equals partnerName. It
     * returns null when none matches, including when partnerName is null.
     */
    public AdPartner getPartner(String partnerName) {
        for (AdPartner partner : partnerList) {
            if (partner.name != null && partner.name.equals(partnerName)) {
                return partner;
            }
        }
        return null;
    }

    public boolean isBannerFullWidth() {
        return bannerFullWidth;
    }

    public boolean isBannerStandardHeight() {
        return bannerStandardHeight;
    }

    public int getAbtestVersion() {
        return abtestVersion;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    // -------- internals helper functions -----------------------------------------
    private String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned when the package lookup fails, so storeConfig can save an empty app version.
        return "";
    }

    public SharedPreferences getAdPreferences() {
        // Every preference key in this class lives in the "zad_local_setting" file provided by the
        // customizer.
        return customizer.getPreferences("zad_local_setting", AdManager.getInstance().getActivity());
    }

    private String getStoredConfig(Context context) {
         // Returns "" when nothing is stored, and init treats an empty string as no stored config.
         return getAdPreferences().getString("com.zenad.store.config", "");
    }

    /**
     * Synchronized so the two background fetch paths cannot interleave their three writes on this
     * instance. The app and SDK versions are saved next to the config, but nothing in this class
     * reads them back.
     */
    private synchronized void storeConfig(Context context, String config) {
        SharedPreferences adPreference = getAdPreferences();
        SharedPreferences.Editor editor = adPreference.edit();
        if (editor == null) {
            return;
        }

        String appVersionName = getAppVersionName(context);
        String sdkVersionName = ZenApp.getSdkVersion();

        editor.putString("com.zenad.store.appversion", appVersionName);
        editor.putString("com.zenad.store.sdkversion", sdkVersionName);
        editor.putString("com.zenad.store.config", config);

        editor.commit();
    }

    private boolean isConfigLoadEnabled() {
        return !disableLoadConfigFromServer;
    }

    private boolean getMetaDataBoolean(String key, boolean defaultValue) {
        try {
            Activity activity = AdManager.getInstance().getActivity();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data makes metaData null. The resulting exception is caught,
            // and the default is returned.
            return appInfo.metaData.getBoolean(key, defaultValue);
        }
        catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    // -------- init and start ---------------------------------------------------
    public void init(AdManagerCustomizer customizer) {
        // Must precede the preference reads below, which dereference the customizer.
        this.customizer = customizer;

        // stored preference wins over manifest meta-data
        try {
            // Order of precedence: a value saved by setDisableLoadConfigFromServer, then the
            // manifest meta-data flag, then false (loading enabled) if either read throws.
            SharedPreferences adPreference = getAdPreferences();
            if (adPreference.contains("com.zenad.get.adconfig.disabled"))
                disableLoadConfigFromServer = adPreference.getBoolean("com.zenad.get.adconfig.disabled", false);
            else
                disableLoadConfigFromServer = getMetaDataBoolean("com.zenad.get.adconfig.disabled", false);
        }
        catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Failed to read disableLoadConfigFromServer. set to false. (should be able by default.)");
            disableLoadConfigFromServer = false;
        }

        // initialize bad device manager.
        try {
            // Failure here is logged only, and config loading continues.
            BadDeviceManager.getInstance().init(getAdPreferences());
        }
        catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Initialize encrypt manager failed with error: " + e.getMessage());
        }

        // try load stored config
        String contentStr = null;
        Activity activity = AdManager.getInstance().getActivity();

        // A config saved by an earlier successful fetch takes priority over the bundled asset. For
        // example, a launch after a good server response parses that response instead of
        // ad_config.json.
        contentStr = getStoredConfig(activity);
        if (contentStr.isEmpty()) {
            contentStr = loadLocalAdConfig();
        }

        // With neither source, init ends here: the test devices are not loaded and every map and
        // list stays empty.
        if (contentStr.isEmpty()) {
            return;
        }

        // Load test device list
        loadTestDeviceList();

        try {
            // If the whole string is not a JSON object, the rest of init is skipped. Each section
            // parser below catches its own errors, so one bad section does not stop the others.
            JsonParser parser = new JsonParser();
            JsonObject config = parser.parse(contentStr).getAsJsonObject();

            // parse partners
            parsePartners(config);
            // Partners are required. Without them no placements, banner or abtest values are
            // parsed.
            if (partnerList == null || partnerList.isEmpty()) {
                LogTool.e("ZAD:AdConfigManager ->", "initPartners failed, no ad partner parsed from config.");
                return;
            }

            // init placement
            parseAppOpenPlacements(config);
            parseInterstitialPlacements(config);
            parseRewardedVideoPlacements(config);
            parseBanner(config);
            parseAbtestAndAdgroup(config);
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", "Parse ad config json failed." + e.getLocalizedMessage());
            return;
        }
    }

    public void validateModule(ZenModuleValidationResult result) {
        Activity activity = AdManager.getInstance().getActivity();
        // Only checks that the asset exists. Its contents are not validated here.
        if (!FileUtil.isFileExist("ad_config.json", activity.getResources())) {
            result.addIssue("No ad_config.json exists", "ad_config.json should be placed in assets folder");
        }
    }

    // -------- Start internals ---------------------------------------------------
    private void parseAbtestAndAdgroup(JsonObject config) {
        // A key that exists but holds a non-integer is logged and leaves the field at its previous
        // value.
        if (config.has("abtest_version")) {
            try {
                abtestVersion = config.get("abtest_version").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }

        if (config.has("adgroup_id")) {
            try {
                adgroupId = config.get("adgroup_id").getAsInt();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getMessage());
            }
        }
    }

    private String loadLocalAdConfig() {
        try {
            String jsonStr = loadAssetJson("ad_config.json");
            JsonParser parser = new JsonParser();
            JsonObject config = parser.parse(jsonStr).getAsJsonObject();
            // Decrypts only when all three envelope fields are present. Otherwise the raw asset
            // text is returned and parsed as a plain config.
            if (config.has("content") && config.has("key") && config.has("crc")) {
                jsonStr = EncryptionManager.getInstance().decryptJson(config);
            } else {
                LogTool.e("ZAD:AdConfigManager ->", "ad_config.json is not encrypted, should use encrypted version before online.");
            }

            return jsonStr;

        } catch (Exception e) {
            // Any read, parse or decrypt failure yields "", which init treats as having no config.
            LogTool.e("ZAD:AdConfigManager ->", "loadAdConfig failed with error: " + e.getMessage());
            return "";
        }

    }

    /**
     * Entries are appended to testDeviceList, never replaced.
     */
    private void loadTestDeviceList() {
        String deviceInfoJsonStr = loadAssetJson("ad_test_device.json");
        try {
            JsonParser parser = new JsonParser();
            JsonObject deviceJson = parser.parse(deviceInfoJsonStr).getAsJsonObject();
            // A missing "devices" array gives null here. The size call then throws, and the catch
            // below only logs it.
            JsonArray deviceListJson = deviceJson.getAsJsonArray("devices");
            for (int i = 0; i < deviceListJson.size(); ++i) {
                String id = deviceListJson.get(i).getAsString();
                testDeviceList.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse test device json failed.");
        }
    }


    private void parsePartners(JsonObject config) {
        try {
            if (!config.has("partners")) {
                return;
            }
            // Replaces partnerList with a new list from Gson. A partners value that is not an
            // array throws here and is logged, which leaves the previous list in place.
            partnerList = parsePartnerList(config.getAsJsonArray("partners"));
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse partners config failed.");
        }
    }

    private List<AdPartner> parsePartnerList(JsonArray array) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AdPartner objects instead of plain maps.
        return gson.fromJson(array, new TypeToken<ArrayList<AdPartner>>(){}.getType());
    }

    private void parseAppOpenPlacements(JsonObject config) {
        try {
            if (!config.has("appOpen")) {
                return;
            }

            // Both appOpen and its placements array must exist. Otherwise nothing is added and
            // nothing is logged.
            if (!(config.getAsJsonObject("appOpen")).has("placements")) {
                return;
            }

            Gson gson = new Gson();
            JsonArray placementArr = (config.getAsJsonObject("appOpen")).getAsJsonArray("placements");
            for (int i = 0; i < placementArr.size(); ++i) {
                // Each element is deserialized on its own. One that throws ends the loop, because
                // the catch is outside it, so placements already put in the map stay.
                AdPlacement placement = gson.fromJson(placementArr.get(i), AdPlacement.class);
                appOpenPlacementMap.put(placement.slot, placement);

                // Supplier names come only from adunitGroup.default.adunits. A placement that lacks
                // this path adds no supplier; later placements are still read.
                AdunitGroup defaultGroup = placement.adunitGroup == null ? null : placement.adunitGroup.get("default");
                if (defaultGroup == null || defaultGroup.adunits == null) {
                    continue;
                }
                // Example: one placement whose default adunits name partners A and B, and another
                // naming B and C, leave the set as {A, B, C}.
                for (Adunit unit : defaultGroup.adunits) {
                    appOpenSupplierSet.add(unit.partner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse appOpen json failed.");
        }
    }

    private void parseInterstitialPlacements(JsonObject config) {
        try {
            // Same structure as app-open, but with no supplier collection. Only the slot map is
            // filled.
            if (!config.has("interstitial")) {
                return;
            }

            if (!(config.getAsJsonObject("interstitial")).has("placements")) {
                return;
            }

            Gson gson = new Gson();
            JsonArray placementArr = (config.getAsJsonObject("interstitial")).getAsJsonArray("placements");
            for (int i = 0; i < placementArr.size(); ++i) {
                AdPlacement placement = gson.fromJson(placementArr.get(i), AdPlacement.class);
                interstitialPlacementMap.put(placement.slot, placement);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse interstitial json failed.");
        }
    }

    private void parseRewardedVideoPlacements(JsonObject config) {
        try {
            // Same structure as interstitial, filling the rewarded-video map.
            if (!config.has("rewardedVideo")) {
                return;
            }

            if (!(config.getAsJsonObject("rewardedVideo")).has("placements")) {
                return;
            }

            Gson gson = new Gson();
            JsonArray placementArr = (config.getAsJsonObject("rewardedVideo")).getAsJsonArray("placements");
            for (int i = 0; i < placementArr.size(); ++i) {
                AdPlacement placement = gson.fromJson(placementArr.get(i), AdPlacement.class);
                rewardedVideoPlacementMap.put(placement.slot, placement);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse rewardedVideo json failed.");
        }
    }


    private void parseBanner2(JsonObject config) {
        try {
            // parseBanner calls this only when banner2 exists, so this branch runs only for direct
            // calls.
            if (!config.has("banner2")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, config does not contain banenr2 field.");
                return;
            }
            if (!config.getAsJsonObject("banner2").has("placements")) {
                LogTool.e("ZAD:AdConfigManager ->", "initBannerV2, banner2 field invalid, does not contain placements field.");
                return;
            }

            Gson gson = new Gson();
            JsonArray placementArr = (config.getAsJsonObject("banner2")).getAsJsonArray("placements");
            for (int i = 0; i < placementArr.size(); ++i) {
                AdPlacement placement = gson.fromJson(placementArr.get(i), AdPlacement.class);
                banner2PlacementMap.put(placement.slot, placement);

                LogTool.e("ZAD:AdConfigManager ->",  "Placement: " + placement);
            }

            // A missing isFullWidth keeps the field's current value. A missing isStandardHeight
            // resets its field to false.
            if (config.getAsJsonObject("banner2").has("isFullWidth")) {
                bannerFullWidth = config.getAsJsonObject("banner2").get("isFullWidth").getAsBoolean();
            }
            if (config.getAsJsonObject("banner2").has("isStandardHeight")) {
                bannerStandardHeight = config.getAsJsonObject("banner2").get("isStandardHeight").getAsBoolean();
            }
            else {
                bannerStandardHeight = false;
            }

            LogTool.e("ZAD:AdConfigManager ->", "BannerV2 : " + "isBannerFullWidth: " + bannerFullWidth + " isBannerStandardHeight:" + bannerStandardHeight);

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner2 field from config json failed.");
        }
    }

    private void parseBannerV1(JsonObject config) {
        try {
            if (!config.has("banner")) {
                return;
            }

            Gson gson = new Gson();
            // A banner section without an adunits array gives Gson a null element here.
            JsonArray adunitArr = config.getAsJsonObject("banner").getAsJsonArray("adunits");
            // Replaces the whole list with the deserialized adunits.
            bannerAdunitList = gson.fromJson(adunitArr, new TypeToken<List<Adunit>>(){}.getType());

            if (config.getAsJsonObject("banner").has("isFullWidth")) {
                bannerFullWidth = config.getAsJsonObject("banner").get("isFullWidth").getAsBoolean();
            }

            // The v1 format has no height setting, so the standard-height flag is always cleared.
            bannerStandardHeight = false;
            LogTool.e("ZAD:AdConfigManager ->", "BannerV1 : " + bannerAdunitList);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:AdConfigManager ->", "Parse banner json failed.");
        }
    }

    private void parseBanner(JsonObject config) {
        // banner2 takes precedence. When both sections exist, the v1 banner list is never parsed.
        if (config.has("banner2")) {
            parseBanner2(config);
        }
        else if (config.has("banner")) {
            parseBannerV1(config);
        }
    }

    private String loadAssetJson(String fileName) {
        Activity activity = AdManager.getInstance().getActivity();
        // Both asset reads go through the activity held by AdManager, so that activity must
        // already be set.
        return FileUtil.loadJsonFile(fileName, activity);
    }

    // -------- network functions ---------------------------------------------------
    public void getAdConfigFromServerOnStartup() {
        // The startup path ignores the adjustId wait. Only the disable flag and the per-launch
        // flag in requestAdConfigFromServer can stop it.
        if (!isConfigLoadEnabled()) {
            return;
        }

        // callback is not required
        Activity activity = AdManager.getInstance().getActivity();
        requestAdConfigFromServer(activity);
    }

    public void checkAndGetAdConfigFromServer() {
        if (!isConfigLoadEnabled()) {
            return;
        }

        // only make one request per launch
        if (adConfigRequested) {
            return;
        }

        String adjustId = AdManager.getInstance().getAdjustId();
        // With an adjustId available, the request goes out at once. Otherwise a single retry runs
        // 20000 ms (20 s) later, whether or not an adjustId has appeared by then.
        if (adjustId != null && adjustId.length() > 0) {
            LogTool.e("ZAD:AdConfigManager ->", "Valid adjustId: " + adjustId + " make ad config request now!");
            requestAdConfigFromServer(AdManager.getInstance().getActivity());
        }
        else {
            // make a request after 20 seconds
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Re-checked when the timer fires, because a startup or direct request may
                    // have happened during the delay.
                    if (adConfigRequested) {
                        LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                        return;
                    }

                    LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
                    requestAdConfigFromServer(AdManager.getInstance().getActivity());
                }
            }, 20000);
        }
    }

    private void requestAdConfigFromServer(Context context) {
        // The check and the set below run without a lock. The guard relies on callers reaching it
        // from a single thread.
        if (adConfigRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "already called get ad config from server previously during this launch.");
            return;
        }
        adConfigRequested = true;

        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        if (executorService == null) {
            LogTool.e("ZAD:AdConfigManager ->", "failed to get valid executorService, AdManager may not be properly initialized.");
            return;
        }

        executorService.submit(new Runnable() {
            public void run() {
                /**
                 * Get advertising id in background thread
                 */
                String advertisingId = "";
                try {
                    // The advertising-id lookup blocks, which is why it runs on the executor. On
                    // failure the request is sent with an empty id.
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", "Get advertisingId exception : " + e.getLocalizedMessage());
                }

                // The request body carries the channel, adjustId and advertising id from
                // AdManager.
                JsonObject requestObj = new AdConfigLoader.Builder(context)
                        .setChannel(AdManager.getInstance().getChannel())
                        .setAdjustId(AdManager.getInstance().getAdjustId())
                        .setAdvertisingId(advertisingId)
                        .build();

                AdConfigLoader loader = new AdConfigLoader(getAdConfigApiUrl());
                // On failure only an event with the reason is sent. On success, the partners
                // update banned status, the raw response is saved for the next init, and the event
                // lists each partner's status.
                loader.loadConfig(requestObj, new AdConfigLoaderBase.Callback() {
                    public void onResult(JsonObject obj, boolean success, String failReason) {
                        try {
                            TrackingEvent event = new TrackingEvent("ad_config_loaded");
                            event.addBoolean("isValid", success);
                            if (!success) {
                                event.addString("reason", failReason);
                                event.send();
                                return;
                            }

                            // If this or any later step throws, the catch only logs it. The config
                            // is then not stored, and no event is sent for the success case.
                            List<AdPartner> newPartnerList = parsePartnerList(obj.getAsJsonArray("partners"));
                            AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(newPartnerList);

                            // store config if successfully loaded and verified.
                            storeConfig(context, obj.toString());

                            event.addJson("partners", buildPartnerStatusJson(newPartnerList));
                            event.send();

                        } catch (Exception e) {
                            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                        }
                    }
                });


            }
        });
    }

    /**
     * This path checks neither the disable flag nor adConfigRequested, so it can run any number of
     * times. If there is no executor it returns without calling the callback.
     */
    public void getAdConfigByConfigInfo(AdConfigListLoader.ConfigInfo configInfo, AdConfigLoaderBase.Callback callback) {
        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        if (executorService == null) {
            return;
        }
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    AdConfigLoaderByInfo loader =  new AdConfigLoaderByInfo();
                    loader.loadConfig(configInfo.toJson(), new AdConfigLoaderBase.Callback() {
                        public void onResult(JsonObject obj, boolean success, String failReason) {
                            // A failed load is logged and passed to the callback unchanged, and
                            // nothing is stored.
                            if (!success) {
                                LogTool.e("ZAD:AdConfigManager ->", "config load failed: %s", failReason);
                                if(callback != null) {
                                    callback.onResult(obj, success, failReason);
                                }

                                return;
                            }
                            LogTool.i("ZAD:AdConfigManager ->", "ad config updated.");

                            // store config if successfully loaded and verified.
                            storeConfig(AdManager.getInstance().getActivity(), obj.toString());
                            if(callback != null) {
                                callback.onResult(obj, success, failReason);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Builds one object per partner, keyed by name. For example, an unbanned partner "x" with
     * version "s" in the partner info gives {"x":{"name":"x","version":"s"}}.
     */
    private JsonObject buildPartnerStatusJson(List<AdPartner> partners) {
        JsonObject json = new JsonObject();

        Map<String, String> partnerInfo;
        try {
            partnerInfo = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (int i = 0; i < partners.size(); ++i) {
                AdPartner partner = partners.get(i);
                String name = partner.name;

                JsonObject item = new JsonObject();
                item.addProperty("name", name);

                // banned is written only when true, so its absence in an entry means not banned.
                if (partner.banned) {
                    item.addProperty("banned", partner.banned);
                }

                // A partner missing from the info map gets a JSON null version.
                item.addProperty("version", partnerInfo.get(name));

                json.add(name, item);
            }
        } catch (Exception e) {
            // An exception part-way through leaves the partners added so far in the returned
            // object.
            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
        }

        return json;
    }

    public String getAdConfigApiUrl() {
        // The path is appended to the server base URL from AdManager with no separator check, so
        // that base must not end in a slash.
        return AdManager.getInstance().getAdConfigServerUrl() + "/api3/ad_config";
    }

}
