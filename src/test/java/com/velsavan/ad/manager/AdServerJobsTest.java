/*
 * Runs the ad library's server jobs against the shared StandInServer, inside the game that
 * AdTestGame starts. The jobs covered are fetching the ad config when setAdjustId is called,
 * applying and storing its bans, refusing bad answers, reading plain or encrypted asset configs,
 * loading floors, listing admin configs, and sending ad events to the BI route. Helpers set the
 * server's answer, force a new request by resetting a private flag, and wait for events through
 * TrackingTestEnv. Several tests swap private AdManager fields by reflection and put them back in
 * finally blocks.
 */
package com.velsavan.ad.manager;

import static com.velsavan.wrapper.AdTestGame.await;
import static com.velsavan.wrapper.AdTestGame.idle;
import static com.velsavan.wrapper.AdTestGame.waitShowWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.AdFloorsLoader;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.ZenApp;
import com.velsavan.core.util.FileUtil;
import com.velsavan.crypto.EncryptionManager;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.wrapper.AdTestGame;
import com.velsavan.wrapper.UnityWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

/**
 * The ad server side jobs against the stand-in server, in the game that AdTestGame starts once.
 * Each test leaves the stored config, the bans and the floors as it found them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdServerJobsTest {
    /**
     * The route that ad events reach. Tests count what it held before an action and look only at
     * events past that count.
     */
    private static final String BI = "/ad/bi/beta/ads";
    /**
     * The preferences key under which a server config is kept for the next init.
     */
    private static final String STORED_CONFIG = "com.zenad.store.config";
    private StandInServer server;
    /**
     * A process-wide singleton, so config changes made here persist into later tests unless
     * restore undoes them.
     */
    private final AdConfigManager configs = AdConfigManager.getInstance();

    @Before
    public void start() throws Exception {
        AdTestGame.start();
        server = StandInServer.shared();
    }

    @After
    public void restore() {
        // Resets the server to an error answer, so any config request a test has not set up is
        // refused and stores nothing.
        server.ads().setAdConfig(JsonParser.parseString("{\"error\":\"no ad config\"}").getAsJsonObject());
        // The stored config is removed before init, so init rereads the shipped asset config,
        // whose abtest version of 1 several tests expect.
        configs.getAdPreferences().edit().remove(STORED_CONFIG).commit();
        configs.init(AdManager.getInstance().getCustomizer());
        // Bans can outlive the config that set them, so both partners are unbanned explicitly.
        AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedance").setBanned(false);
        AdManager.getInstance().getPartnerManager().getPartnerRuntime("bytedanceExpress").setBanned(false);
    }

    /** The shipped config with these bans for bytedance and bytedanceExpress. */
    private static JsonObject withBans(boolean bytedance, boolean express) {
        // Every partner entry not named bytedance takes the express value.
        JsonObject answer = assetConfig();
        for (JsonElement partner : answer.getAsJsonArray("partners")) {
            JsonObject entry = partner.getAsJsonObject();
            entry.addProperty("banned", "bytedance".equals(entry.get("name").getAsString()) ? bytedance : express);
        }
        return answer;
    }

    static JsonObject assetConfig() {
        // Parses a fresh copy on each call, so callers may change the result freely.
        return JsonParser.parseString(FileUtil.loadJsonFile("ad_config.json", AdManager.getInstance().getActivity())).getAsJsonObject();
    }

    /** Asks for the config as setAdjustId does at a launch, and returns the ad_config_loaded event it sends. */
    private JsonObject refresh(JsonObject answer, String adjustId) throws Exception {
        server.ads().setAdConfig(answer);
        // Counted before the request, so the wait below is for this request's event and not an
        // earlier one.
        int before = TrackingTestEnv.awaitEvents(BI, "ad_config_loaded", 0).size();
        // a new launch: one request per launch
        Field requested = AdConfigManager.class.getDeclaredField("adConfigRequested");
        requested.setAccessible(true);
        // Without clearing adConfigRequested, setAdjustId would not ask the server again and the
        // wait below would time out.
        requested.setBoolean(configs, false);
        UnityWrapper.setAdjustId(adjustId);
        List<JsonObject> loaded = TrackingTestEnv.awaitEvents(BI, "ad_config_loaded", before + 1);
        // The newest event belongs to this request, and its commonParams must match the values
        // that configs holds once the answer is handled.
        JsonObject event = loaded.get(loaded.size() - 1);
        JsonObject common = event.getAsJsonObject("commonParams");
        assertEquals(configs.getAdgroupId(), common.get("adgroupId").getAsInt());
        assertEquals(configs.getAbtestVersion(), common.get("abtestVersion").getAsInt());
        return event.getAsJsonObject("params");
    }

    private String storedConfig() {
        return configs.getAdPreferences().getString(STORED_CONFIG, "");
    }

    @Test
    public void setAdjustIdStoresTheServerConfigForTheNextInitAndItsBansApplyAtOnce() throws Exception {
        JsonObject answer = assetConfig();
        // A version of 7 marks the server config apart from the shipped one, whose version is 1.
        answer.addProperty("abtest_version", 7);
        // every partner banned
        for (JsonElement partner : answer.getAsJsonArray("partners")) partner.getAsJsonObject().addProperty("banned", true);
        JsonObject loaded = refresh(answer, "adjust-7");

        // The newest ad_config request carries the adjust id, the package name as app id, and each
        // partner's SDK version.
        JsonObject request = server.ads().requestsAt("/api3/ad_config").get(server.ads().requestsAt("/api3/ad_config").size() - 1);
        assertEquals("adjust-7", request.get("adjustId").getAsString());
        assertEquals(AdManager.getInstance().getActivity().getPackageName(), request.getAsJsonObject("data").get("appId").getAsString());
        assertTrue(request.getAsJsonObject("partnerVersions").has("bytedance"));
        assertTrue(loaded.get("isValid").getAsBoolean());
        assertTrue(loaded.getAsJsonObject("partners").getAsJsonObject("bytedance").get("banned").getAsBoolean());

        // the ban holds at once: the partner may load no more ads
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        assertTrue(partners.getPartnerRuntime("bytedance").getIsBanned());
        // isPartnerEnabled follows the ban without a new init.
        assertFalse(partners.isPartnerEnabled("bytedance"));

        // the stored config is the one the next init reads
        assertEquals(7, JsonParser.parseString(storedConfig()).getAsJsonObject().get("abtest_version").getAsInt());
        // The running config keeps version 1, because the server answer is only stored and init is
        // what reads it.
        assertEquals(1, configs.getAbtestVersion());
        configs.init(AdManager.getInstance().getCustomizer());
        assertEquals(7, configs.getAbtestVersion());
        assertTrue(configs.getPartner("bytedance").banned);
    }

    @Test
    public void aBytedanceBanStopsBothWhateverExpressSaysAndAnExpressBanStopsExpressAlone() throws Exception {
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        // withBans(true, false): a bytedance ban also disables bytedanceExpress, even though
        // express's own entry is unbanned.
        refresh(withBans(true, false), "adjust-bd");
        assertFalse(partners.isPartnerEnabled("bytedance"));
        assertFalse(partners.isPartnerEnabled("bytedanceExpress"));
        // withBans(false, true): lifting the bytedance ban re-enables it, while express stays off
        // because of its own ban.
        refresh(withBans(false, true), "adjust-bde");
        assertTrue(partners.isPartnerEnabled("bytedance"));
        assertFalse(partners.isPartnerEnabled("bytedanceExpress"));
    }

    @Test
    public void initStartsExpressOnceThroughBytedanceAndAppliesItsStoredBan() throws Exception {
        // The change is committed synchronously, so init reads the new value from the preferences.
        configs.getAdPreferences().edit().putString(STORED_CONFIG, withBans(false, true).toString()).commit();
        configs.init(AdManager.getInstance().getCustomizer());
        // a new launch's partner manager, in place of the one the game started with
        Field field = AdManager.class.getDeclaredField("partnerManager");
        field.setAccessible(true);
        Object running = field.get(AdManager.getInstance());
        AdPartnerManager partners = new AdPartnerManager();
        field.set(AdManager.getInstance(), partners);
        // Counted from before init, so the loop below scans only the events this partner manager
        // sends.
        int before = server.eventsAt(BI).size();
        int initialized = TrackingTestEnv.awaitEvents(BI, "partner_initialized", 0).size();
        try {
            partners.init(AdManager.getInstance().getActivity(), AdManager.getInstance().getCustomizer());
            idle(100);
            // bytedance's own, then time for any other to arrive
            TrackingTestEnv.awaitEvents(BI, "partner_initialized", initialized + 1);
            Thread.sleep(1000);
            // No event after the starting count may name bytedanceExpress, which shows that
            // express never reports an init of its own.
            List<JsonObject> all = server.eventsAt(BI);
            for (JsonObject event : all.subList(before, all.size())) {
                assertFalse(event.toString(), event.toString().contains("bytedanceExpress"));
            }
            // Express is ready through bytedance's SDK, yet the stored ban keeps it disabled.
            assertTrue(partners.isPartnerIsReadyToUse("bytedanceExpress"));
            assertTrue(partners.isPartnerEnabled("bytedance"));
            assertFalse(partners.isPartnerEnabled("bytedanceExpress"));
        } finally {
            field.set(AdManager.getInstance(), running);
        }
    }

    @Test
    public void anErrorAWrongTagOrVersionIsRefusedAndNotStored() throws Exception {
        JsonObject wrongTag = assetConfig();
        // A different tag and, in the next case, a different version are refused just like an
        // error body, and each reason is the one the ad_config_loaded event reports.
        wrongTag.addProperty("tag", "zenjoy-ads-3.0");
        JsonObject wrongVersion = assetConfig();
        wrongVersion.addProperty("version", 2);
        JsonObject[] answers = {JsonParser.parseString("{\"error\":\"no config for this app\"}").getAsJsonObject(), wrongTag, wrongVersion};
        String[] reasons = {"no config for this app", "tag mismatch", "version mismatch"};
        for (int i = 0; i < answers.length; i++) {
            JsonObject loaded = refresh(answers[i], "adjust-refused");
            assertFalse(loaded.get("isValid").getAsBoolean());
            assertEquals(reasons[i], loaded.get("reason").getAsString());
            // restore cleared the key, so an empty string shows that none of the refused answers
            // was stored.
            assertEquals("", storedConfig());
        }
    }

    /** An activity whose assets hold only an encrypted ad_config.json. */
    public static class EncryptedAssetActivity extends Activity {
        /**
         * Static because Robolectric creates the activity, so the test sets the assets before
         * building one.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void initReadsThePlainAndTheEncryptedAssetConfig() throws Exception {
        JsonObject config = assetConfig();
        config.addProperty("abtest_version", 5);
        // A temporary zip with a single assets/ad_config.json entry, which AssetManager can mount
        // like an APK.
        File apk = File.createTempFile("encrypted", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ad_config.json"));
            // The entry holds the encrypted form of a config with abtest version 5, not plain
            // JSON.
            zip.write(EncryptionManager.getInstance().encryptJson(config.toString()).toString().getBytes("UTF-8"));
        }
        // AssetManager's no-argument constructor and addAssetPath are not in the public SDK, so
        // both are reached by reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        EncryptedAssetActivity.assets = assets;

        Field main = AdManager.class.getDeclaredField("mainActivity");
        main.setAccessible(true);
        Activity game = AdManager.getInstance().getActivity();
        // init reads its assets through AdManager's main activity, so pointing that at this
        // activity makes init see only the encrypted file.
        main.set(AdManager.getInstance(), Robolectric.buildActivity(EncryptedAssetActivity.class).get());
        try {
            configs.init(AdManager.getInstance().getCustomizer());
            assertEquals(5, configs.getAbtestVersion());
        } finally {
            // The game's activity is put back even if the assertion fails, because later tests
            // read its assets.
            main.set(AdManager.getInstance(), game);
        }
        // Back on the plain asset, init gives version 1 with bytedance first in the partner list.
        configs.init(AdManager.getInstance().getCustomizer());
        assertEquals(1, configs.getAbtestVersion());
        assertEquals("bytedance", configs.getAdPartnerList().get(0).name);
    }

    @Test
    public void floorsOverrideTheEcpmThatOrdersTheCachedAds() throws Exception {
        // both rewarded videos of the default slot loaded: ByteDance's (10) above Express's (9)
        Placement placement = AdManager.getInstance().getRewardedVideoManager().getPlacement("default");
        // (rewarded videos queue their loads for the ad timer)
        placement.cacheWithoutLoadInterval();
        // 5.5 s of idle time lets the ad timer run both queued loads.
        idle(5500);
        assertEquals(2, placement.getCachedCount());
        // 945000010 is bytedance's unit, as the floor set below targets it by that id.
        assertEquals("945000010", placement.getTopAdInstance().adunit.id);

        AdFloorsManager floors = AdManager.getInstance().getPartnerManager().getFloorsManager();
        List<AdFloors> loaded = new CopyOnWriteArrayList<>();
        // A floor of eCPM 3 on bytedance's unit drops it below express's 9, so express's unit
        // 945000011 moves to the top and 9 becomes the reported eCPM.
        server.ads().setFloors(JsonParser.parseString("{\"fullscreen\":[],\"rewarded_video\":[{\"partner\":\"bytedance\","
                + "\"networkName\":\"pangle\",\"adUnitId\":\"945000010\",\"ecpm\":3}],\"banner\":[]}").getAsJsonObject());
        floors.loadFloors(loaded::add);
        // Waits until the listener has received one loaded floors result.
        TrackingTestEnv.await(() -> loaded, f -> true, 1);
        try {
            assertEquals("945000011", placement.getTopAdInstance().adunit.id);
            assertEquals(9f, UnityWrapper.getRewardedVideoEcpm("default"), 0);
        } finally {
            // An empty rewarded list clears the floor, and waiting for the second callback makes
            // sure it is in force before the value of 10 is checked again.
            server.ads().setFloors(JsonParser.parseString("{\"rewarded_video\":[]}").getAsJsonObject());
            floors.loadFloors(loaded::add);
            TrackingTestEnv.await(() -> loaded, f -> true, 2);
        }
        assertEquals(10f, UnityWrapper.getRewardedVideoEcpm("default"), 0);
    }

    @Test
    public void floorsThatAreJsonNullAreNoFloors() {
        // A route that answers with an encrypted body whose floors field is JSON null.
        server.addRoute("/api3/null_floors", (path, body) -> {
            try {
                return EncryptionManager.getInstance().encryptJson("{\"floors\":null}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AdFloorsLoader loader = new AdFloorsLoader(AdManager.getInstance().getActivity()) {
            @Override
            public String getFloorsUrl() {
                // Points the loader at the null_floors route by rewriting its usual floors URL.
                return super.getFloorsUrl().replace("floors", "null_floors");
            }
        };
        // A floors field that is null yields no AdFloors object at all.
        assertNull(loader.loadAdFloors(true));
    }

    @Test
    public void adminConfigsAreListedAndOneIsStoredForTheNextInit() throws Exception {
        List<Object> heard = new CopyOnWriteArrayList<>();
        AdConfigListLoader.OnConfigListLoadedListener listener = new AdConfigListLoader.OnConfigListLoadedListener() {
            @Override
            public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> configList) {
                heard.add(configList);
            }

            @Override
            public void onError(String description) {
                heard.add(description);
            }
        };
        // The loads run on the app's shared executor, so results arrive on another thread, and the
        // listener therefore writes to a CopyOnWriteArrayList.
        AdConfigListLoader lists = new AdConfigListLoader(ZenApp.getInstance().getExecutorService());
        // nothing held for this app yet: the failed load reaches onError
        lists.loadAdminConfigList(listener);
        TrackingTestEnv.await(() -> heard, h -> true, 1);
        // The failure arrives as a description string, not as a list.
        assertTrue(heard.get(0) instanceof String);

        JsonObject info = JsonParser.parseString("{\"platform\":\"android\",\"experiment_group_id\":3,\"adgroup_id\":4,"
                + "\"configVersion\":1,\"experiment_name\":\"higher floors\",\"adgroup_name\":\"b\"}").getAsJsonObject();
        info.addProperty("appId", AdManager.getInstance().getActivity().getPackageName());
        JsonObject config = assetConfig();
        config.addProperty("abtest_version", 9);
        // Holds a config with version 9 under experiment group 3 for this package, so the next
        // listing has one entry.
        server.ads().holdConfig(info, config);
        lists.loadAdminConfigList(listener);
        TrackingTestEnv.await(() -> heard, h -> true, 2);
        AdConfigListLoader.ConfigInfo listed = ((List<AdConfigListLoader.ConfigInfo>) heard.get(1)).get(0);
        assertEquals("higher floors", listed.experiment_name);

        List<Boolean> results = new CopyOnWriteArrayList<>();
        // Fetching the listed config must succeed and store it, which is why init then reads
        // version 9; the request also names the experiment group.
        configs.getAdConfigByConfigInfo(listed, (json, succeeded, error) -> results.add(succeeded));
        TrackingTestEnv.await(() -> results, r -> true, 1);
        assertTrue(results.get(0));
        List<JsonObject> asked = server.ads().requestsAt("/api3/admin/get_ad_config");
        assertEquals(3, asked.get(asked.size() - 1).get("experiment_group_id").getAsInt());
        configs.init(AdManager.getInstance().getCustomizer());
        assertEquals(9, configs.getAbtestVersion());
    }

    @Test
    public void adEventsReachTheBiRouteWithTheCommonParams() throws Exception {
        int before = server.eventsAt(BI).size();
        // Waits until the game's window can show the ad dialog.
        waitShowWindow();
        UnityWrapper.showRewardedVideo("default", "events");
        idle(500);
        await("rewardedVideo opened default events");
        // The ad is shown in a dialog, and the first child of its content's first child is clicked
        // to produce the click event.
        ViewGroup ad = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ad.getChildAt(0)).getChildAt(0).performClick();
        // Gives the video time to reach its reward before it is closed.
        idle(5000);
        AdTestGame.pressInDialog("Close");
        await("rewardedVideo closed default events rewarded");
        // a rewarded video that never opens, as the open watchdog reports it
        idle(1000);
        // Called directly on the top cached ad to produce the open_failed event.
        AdManager.getInstance().getRewardedVideoManager().getPlacement("default").getTopAdInstance().onAdOpenFailed("time_out");
        idle(100);

        String[] names = {"rewardedVideo_show", "rewardedVideo_opened", "rewardedVideo_clicked", "rewardedVideo_rewarded",
                "rewardedVideo_closed", "rewardedVideo_open_failed"};
        // Each name must appear exactly once among the events after the starting count, with
        // adgroupId and abtestVersion both 1, the values of the config that restore leaves in
        // place.
        for (String name : names) {
            List<JsonObject> events = TrackingTestEnv.await(() -> {
                        List<JsonObject> all = server.eventsAt(BI);
                        return all.subList(before, all.size());
                    },
                    e -> name.equals(e.get("name").getAsString()), 1);
            assertEquals(name, 1, events.size());
            assertEquals(1, events.get(0).getAsJsonObject("commonParams").get("adgroupId").getAsInt());
            assertEquals(1, events.get(0).getAsJsonObject("commonParams").get("abtestVersion").getAsInt());
        }
    }
}
