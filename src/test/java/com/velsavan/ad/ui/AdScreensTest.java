/*
 * Drives the debug, block-partner and birthday screens through UnityWrapper's entry points inside
 * the shared running game, with StandInServer serving configs, floors and events. The helpers
 * start the activity the game asked for and lay lists out tall enough that every row is a child
 * view. They find rows by their text and poll until text, self-test results or events appear while
 * the main looper runs. Tests change shared singletons such as type switches, partner switches,
 * the stored config and the age policy, and put them back before returning.
 */
package com.velsavan.ad.ui;

import static com.velsavan.wrapper.AdTestGame.game;
import static com.velsavan.wrapper.AdTestGame.idle;
import static com.velsavan.wrapper.AdTestGame.pressInDialog;
import static com.velsavan.wrapper.AdTestGame.waitShowWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.ui.test.Step;
import com.velsavan.ad.ui.test.adinstance.AdInstanceLoadTest;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.FileUtil;
import com.velsavan.wrapper.AdTestGame;
import com.velsavan.wrapper.UnityWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/**
 * The ad screens' jobs, from the Unity wrapper's calls into the game that AdTestGame starts once.
 * Each test leaves the ads as it found them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * Clears the self-test results and drains every activity start recorded earlier, so
     * nextStarted in a test sees only that test's own starts.
     */
    @Before
    public void start() throws Exception {
        AdTestGame.start();
        Step.results.clear();
        while (nextStarted() != null) {
            // what the game started before this test
        }
    }

    /**
     * Pops the oldest unread activity start from the game activity's shadow, giving null once none
     * remain.
     */
    static Intent nextStarted() {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    /** Starts the activity that the game asked for last. */
    static <T extends Activity> T started(Class<T> type) {
        Intent intent = nextStarted();
        // Fails if the next start is of another type, then builds the activity from that same
        // intent so its extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list, laid out tall enough for every row to be one of its children. */
    static ListView rows(Activity activity, int listId) {
        // The idle first lets pending adapter updates reach the list before it is measured.
        idle(100);
        ListView list = activity.findViewById(listId);
        // A ListView only creates child views for rows that fit. An exact 1000 by 60000 pixel
        // measure and layout therefore turns every row into a child that getChildAt and find can
        // reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 60000);
        return list;
    }

    /** The view under root showing exactly this text, or null. */
    static TextView find(View root, String text) {
        // contentEquals compares against the CharSequence without turning it into a String;
        // visibility is not checked, so hidden views match too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first row showing text below the row showing after. */
    static View row(ListView list, String after, String text) {
        // seen is tested before it is updated, so a row holding both texts does not count as its
        // own follower; rows are sought below a header because several sections share row names.
        boolean seen = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (seen && find(row, text) != null) return row;
            seen |= find(row, after) != null;
        }
        throw new AssertionError("no row " + text + " after " + after);
    }

    /** Waits, running the main looper, until the list shows the text. */
    static TextView await(Activity activity, int listId, String text) throws InterruptedException {
        // Up to 200 tries 25 ms apart, about 5 s of sleep, plus the 100 ms idle inside each rows
        // call.
        for (int i = 0; i < 200; i++) {
            TextView found = find(rows(activity, listId), text);
            if (found != null) return found;
            Thread.sleep(25);
        }
        throw new AssertionError("not shown: " + text);
    }

    static ZenAdDebugActivity debugScreen() throws Exception {
        // The wrapper makes the game start the debug activity, and started builds it from that
        // recorded intent.
        UnityWrapper.showDebugView();
        return started(ZenAdDebugActivity.class);
    }

    static Fragment shownFragment(ZenAdDebugActivity debug) {
        NavHostFragment host = (NavHostFragment) debug.getSupportFragmentManager().findFragmentById(R.id.zen_ad_debug_host);
        // The primary navigation fragment is the destination the nav host is showing now.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static JsonObject assetConfig() {
        // Parses the ad_config.json shipped in the game's assets, so tests can hand a changed copy
        // to StandInServer.
        return JsonParser.parseString(FileUtil.loadJsonFile("ad_config.json", game.get())).getAsJsonObject();
    }

    @Test
    public void debugViewRowsSwitchTypesBadDeviceAndPartners() throws Exception {
        ZenAdDebugActivity debug = debugScreen();
        ListView list = rows(debug, R.id.ad_debug_list);
        // The starting state is read first so the test can check both flips and finish where it
        // began.
        boolean banner = AdManager.getInstance().isAdTypeEnabled("banner");
        Switch bannerSwitch = row(list, "ad types", "banner").findViewById(R.id.listitem_adtype_enabled);
        assertEquals(banner, bannerSwitch.isChecked());
        bannerSwitch.performClick();
        idle(100);
        assertEquals(!banner, AdManager.getInstance().isAdTypeEnabled("banner"));
        bannerSwitch.performClick();
        idle(100);
        assertEquals(banner, AdManager.getInstance().isAdTypeEnabled("banner"));

        boolean badDevice = BadDeviceManager.getInstance().isEnabled();
        CheckBox badDeviceBox = list.findViewById(R.id.baddevicemgr_isenabled);
        // The check box takes effect without an idle, as the next assert shows, and the second
        // click restores it.
        badDeviceBox.performClick();
        assertEquals(!badDevice, BadDeviceManager.getInstance().isEnabled());
        badDeviceBox.performClick();

        // The partner's row is itself the Switch, found through its own label text.
        Switch bytedance = (Switch) find(list, "bytedance");
        assertTrue(bytedance.isChecked());
        bytedance.performClick();
        // Switching off must reach both the debug switch state and isPartnerEnabled, and a freshly
        // opened debug screen must show it off, so the state outlives the screen.
        assertFalse(AdManager.getInstance().getPartnerManager().getDebugSwitch().getSwitchState("bytedance"));
        assertFalse(AdManager.getInstance().getPartnerManager().isPartnerEnabled("bytedance"));
        assertFalse(((Switch) find(rows(debugScreen(), R.id.ad_debug_list), "bytedance")).isChecked());
        // The second click turns the partner back on for the tests that follow.
        bytedance.performClick();
        assertTrue(AdManager.getInstance().getPartnerManager().isPartnerEnabled("bytedance"));
    }

    @Test
    public void placementRowsOpenTheirScreensAndTheRuntimeScreenShowsAds() throws Exception {
        ZenAdDebugActivity debug = debugScreen();
        NavController nav = Navigation.findNavController(debug, R.id.zen_ad_debug_host);
        row(rows(debug, R.id.ad_debug_list), "interstitial placements: config", "level_end -> default").performClick();
        assertEquals(R.id.fragment_zen_ad_config_placement, nav.getCurrentDestination().getId());
        ListView config = rows(debug, R.id.placement_content_list);
        // The config screen for the placement that level_end maps to must list one adunit id and
        // leave out the other.
        assertNotNull(find(config, "945000003"));
        assertNull(find(config, "945000001"));

        nav.popBackStack();
        row(rows(debug, R.id.ad_debug_list), "rewardedVideo placements: runtime", "default").performClick();
        assertEquals(R.id.fragment_zen_ad_runtime_placement, nav.getCurrentDestination().getId());
        waitShowWindow();
        find(rows(debug, R.id.placement_content_list), "Show").performClick();
        // The 5.5 s idle before Close lets the ad run long enough to grant its reward, which the
        // result dialog then reports for slot default.
        idle(5500);
        pressInDialog("Close");
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("RewardedVideo - Got Reward: default"));
        dialog.dismiss();

        boolean banner = AdManager.getInstance().isAdTypeEnabled("banner");
        // Banner is forced on for its runtime screen and set back at the end to the value read
        // before.
        AdManager.getInstance().setAdTypeEnabled("banner", true);
        nav.popBackStack();
        row(rows(debug, R.id.ad_debug_list), "banner placements: runtime", "default").performClick();
        Switch bannerSwitch = rows(debug, R.id.placement_content_list).findViewById(R.id.listitem_bannerswitch);
        bannerSwitch.performClick();
        idle(500);
        assertTrue(AdManager.getInstance().isBannerShown());
        assertFalse(AdManager.getInstance().isBannerShowing());
        bannerSwitch.performClick();
        assertFalse(AdManager.getInstance().isBannerShown());
        AdManager.getInstance().setAdTypeEnabled("banner", banner);
    }

    @Test
    public void runtimeScreenStopsRefreshingAndListeningOnceGone() throws Exception {
        ZenAdDebugActivity debug = debugScreen();
        NavController nav = Navigation.findNavController(debug, R.id.zen_ad_debug_host);
        row(rows(debug, R.id.ad_debug_list), "appOpen placements: runtime", "default").performClick();
        idle(100);
        ZenAdRuntimePlacementFragment runtime = (ZenAdRuntimePlacementFragment) shownFragment(debug);
        // The app-open placement holds one cached ad when its runtime screen opens.
        assertEquals(1, AdManager.getInstance().getAppOpenManager().getPlacement("default").getCachedCount());
        idle(1100);
        // After 1.1 s the screen's own copy of the count matches, so it refreshes within that
        // time.
        assertEquals(1, runtime.lastCachedCount);
        nav.popBackStack();
        idle(100);

        waitShowWindow();
        // With the screen gone, a show from the wrapper empties the placement, yet lastCachedCount
        // stays 1 because the removed screen no longer refreshes.
        UnityWrapper.showAppOpen("default", "gone");
        idle(1100);
        assertEquals(0, AdManager.getInstance().getAppOpenManager().getPlacement("default").getCachedCount());
        assertEquals(1, runtime.lastCachedCount);
        // the ad closes when its countdown ends; a screen still listening would keep its result pending
        idle(5000);
        idle(1000);
        // pendingCallback is static, so a listener still held by the gone fragment would be
        // visible here after the ad closes.
        assertNull(ZenAdRuntimePlacementFragment.pendingCallback);
    }

    @Test
    public void runtimeScreenLeftRightAfterAnAdClosesShowsTheResultWhenOpenedAgain() throws Exception {
        ZenAdDebugActivity debug = debugScreen();
        NavController nav = Navigation.findNavController(debug, R.id.zen_ad_debug_host);
        row(rows(debug, R.id.ad_debug_list), "interstitial placements: runtime", "default").performClick();
        waitShowWindow();
        find(rows(debug, R.id.placement_content_list), "Show").performClick();
        idle(500);
        // The interstitial's Close button is looked up in the newest dialog's content view.
        find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "Close").performClick();
        idle(100);
        // Leaving 100 ms after the close and reopening 1 s later means the result arrived while no
        // runtime screen was shown, so the reopened screen must show it.
        nav.popBackStack();
        idle(1000);
        row(rows(debug, R.id.ad_debug_list), "interstitial placements: runtime", "default").performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("AppOpen / Inter / RewardedVideo - No Reward :default : null", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        idle(5000);
    }

    @Test
    public void floorsScreenListsTheFloorsPerTypeAndReloadsThem() throws Exception {
        // StandInServer serves one fullscreen floor with ecpm 7.5, which the debugger must list
        // under interstitial with the ecpm printed to six decimals, as 7.500000.
        StandInServer.shared().ads().setFloors(JsonParser.parseString(
                "{\"fullscreen\":[{\"partner\":\"bytedance\",\"networkName\":\"pangle\",\"adUnitId\":\"945000099\",\"ecpm\":7.5}]}").getAsJsonObject());
        ZenAdDebugActivity debug = debugScreen();
        find(rows(debug, R.id.ad_debug_list), "Floors").performClick();
        find(rows(debug, R.id.ad_floors_debugger_list), "Reload").performClick();
        TextView unit = await(debug, R.id.ad_floors_debugger_list, "bytedance_945000099");
        assertNotNull(find(row(rows(debug, R.id.ad_floors_debugger_list), "interstitial", "bytedance_945000099"), "networkName: pangle, ecpm: 7.500000"));

        // Changing the floor to 3.25 and pressing Reload must replace the shown value with
        // 3.250000, so Reload fetches again rather than reusing the first answer.
        StandInServer.shared().ads().setFloors(JsonParser.parseString(
                "{\"fullscreen\":[{\"partner\":\"bytedance\",\"networkName\":\"pangle\",\"adUnitId\":\"945000099\",\"ecpm\":3.25}]}").getAsJsonObject());
        find(rows(debug, R.id.ad_floors_debugger_list), "Reload").performClick();
        await(debug, R.id.ad_floors_debugger_list, "networkName: pangle, ecpm: 3.250000");
        // null clears the served floors for later tests.
        StandInServer.shared().ads().setFloors(null);
    }

    /** Waits, running the main looper, for a self-test result line starting with prefix. */
    static void awaitResult(String prefix) throws InterruptedException {
        // Up to 400 rounds of a 50 ms looper idle and a 10 ms sleep, about 24 s for the self
        // tests.
        for (int i = 0; i < 400; i++) {
            // The list is scanned under its own monitor, so a writer that locks it cannot change
            // it mid-loop.
            synchronized (Step.results) {
                for (String line : Step.results) {
                    if (line.startsWith(prefix)) return;
                }
            }
            idle(50);
            Thread.sleep(10);
        }
        throw new AssertionError(prefix + " not in " + Step.results);
    }

    @Test
    public void adminConfigListShowsTheServersConfigsAndPickingOneStoresIt() throws Exception {
        // StandInServer holds one config for experiment 7, tagged with adgroup_id 3 so the stored
        // copy can be told apart from the asset one.
        JsonObject info = JsonParser.parseString("{\"platform\":\"android\",\"experiment_group_id\":7,\"adgroup_id\":3,"
                + "\"experiment_name\":\"exp7\",\"adgroup_name\":\"group3\"}").getAsJsonObject();
        info.addProperty("appId", game.get().getPackageName());
        JsonObject config = assetConfig();
        config.addProperty("adgroup_id", 3);
        StandInServer.shared().ads().holdConfig(info, config);
        SharedPreferences prefs = AdConfigManager.getInstance().getAdPreferences();
        // The stored config is saved first so the test can write it back at the end.
        String stored = prefs.getString("com.zenad.store.config", "");

        ZenAdDebugActivity debug = debugScreen();
        find(rows(debug, R.id.ad_debug_list), "Load admin configs").performClick();
        // The row label joins experiment name, adgroup name and experiment id, as in exp7 / group3
        // (7).
        await(debug, R.id.ad_debug_list, "exp7 / group3 (7)").performClick();
        await(debug, R.id.ad_debug_list, "stored exp7 / group3 (7)");
        // Picking the row stores the server's config under com.zenad.store.config, shown by its
        // adgroup_id of 3.
        assertEquals(3, JsonParser.parseString(prefs.getString("com.zenad.store.config", "")).getAsJsonObject().get("adgroup_id").getAsInt());

        prefs.edit().putString("com.zenad.store.config", stored).commit();
        // The held configs map is private to the server class, so reflection removes key 7 to
        // leave the server as it was.
        Field held = StandInServer.shared().ads().getClass().getDeclaredField("heldConfigs");
        held.setAccessible(true);
        ((Map<?, ?>) held.get(StandInServer.shared().ads())).remove(7);
    }

    @Test
    public void selfTestsRunFromTheScreenAgainstTheServersRulesAndCountLoads() throws Exception {
        JsonObject config = assetConfig();
        // Two extra partners with no version are added to the served config so the disable rules
        // have partners to ban.
        for (String name : new String[]{"admob", "facebook"}) {
            config.getAsJsonArray("partners").add(JsonParser.parseString("{\"name\":\"" + name + "\"}"));
        }
        StandInServer.shared().ads().setAdConfig(config);
        ZenAdDebugActivity debug = debugScreen();
        find(rows(debug, R.id.ad_debug_list), "Run config tests").performClick();
        awaitResult("PASS com.velsavan.ad.ui.test.AdTestSuite");
        // The order is the run order: the normal config test, the two disable rules, then the
        // suite's finish line.
        assertEquals(Arrays.asList("PASS normal config test: ", "PASS admob disable rule: admob is banned",
                "PASS facebook < 5.5.0 disable rule: Facebook is banned", "PASS com.velsavan.ad.ui.test.AdTestSuite: adconfig test finished."), Step.results);
        // The same results also appear as rows on the debug screen.
        await(debug, R.id.ad_debug_list, "PASS admob disable rule: admob is banned");

        Step.results.clear();
        // cacheCounts is static, and clearing it makes the report count only this run's loads.
        AdInstanceLoadTest.cacheCounts.clear();
        find(rows(debug, R.id.ad_debug_list), "Run interstitial load tests").performClick();
        awaitResult("PASS interstitial: ");
        assertTrue(Step.results.toString(), Step.results.contains("PASS bytedance:945000001: ad instance load succeed."));
        assertTrue(Step.results.contains("PASS interstitial:level_end: placement test finished."));
        // The last result line is the report, one tab-separated type, partner and load count per
        // line; two loads are expected for one partner and one for the other.
        String report = Step.results.get(Step.results.size() - 1);
        assertTrue(Step.results.toString(), report.contains("interstitial\tbytedance\t2\n") && report.contains("interstitial\tbytedanceExpress\t1\n"));
    }

    @Test
    public void blockPartnerSwitchesAPartnerOffSoItMakesNoAds() throws Exception {
        UnityWrapper.showBlockPartner();
        BlockPartnerActivity block = started(BlockPartnerActivity.class);
        Switch bytedance = (Switch) find(rows(block, R.id.ad_debug_list), "bytedance");
        // Turning the partner off here applies to the running game, not just this screen.
        bytedance.performClick();
        // the shown bytedance ad is the last one: the placement's reload makes none
        waitShowWindow();
        UnityWrapper.showInterstitial("default", "blocked");
        idle(500);
        pressInDialog("Close");
        idle(5000);
        Placement placement = AdManager.getInstance().getInterstitialManager().getPlacement("default");
        // After the blocked partner's ad is shown and closed, the only instance left in the
        // placement belongs to the other partner.
        AdInstance[] loaded = placement.getAdInstanceArray();
        assertEquals(Arrays.toString(loaded), 1, loaded.length);
        assertEquals("bytedanceExpress", loaded[0].adunit.partner);

        bytedance.performClick();
        // Once the partner is back on, a reload that skips the interval runs, and the wrapper's
        // ecpm for the placement must then be 6.0.
        placement.cacheWithoutLoadInterval();
        idle(5000);
        assertEquals(6.0f, UnityWrapper.getInterstitialEcpm("default"), 0);
    }

    @Test
    public void birthdaySelectorsOpenWhileNoBirthdayIsSetAndKeepTheChosenOne() throws Exception {
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        AgePolicyManager cnPolicy = partners.getAgePolicyManager();
        // With the partner manager's own age policy in place, neither call starts an activity.
        UnityWrapper.checkAndShowUserBirthdaySelector(true);
        UnityWrapper.checkAndShowUserBirthdaySelectorLite();
        assertNull(nextStarted());

        final Date[] birthday = {null};
        // The private agePolicyManager field is replaced through reflection with an anonymous
        // policy backed by the birthday array, so the test decides whether a birthday is set.
        Field policy = AdPartnerManager.class.getDeclaredField("agePolicyManager");
        policy.setAccessible(true);
        policy.set(partners, new AgePolicyManager() {
            public boolean isUserBirthdaySet() {
                return birthday[0] != null;
            }

            public Date getUserBirthday() {
                return birthday[0];
            }

            public void setUserBirthday(Date date) {
                birthday[0] = date;
            }

            // No partner complies, so whether a partner is enabled then hinges only on whether the
            // age policy check is on.
            public boolean isPartnerComplyAge(String partner) {
                return false;
            }
        });
        try {
            UnityWrapper.checkAndShowUserBirthdaySelector(true);
            // While no birthday is set, true opens the landscape selector and the lite call opens
            // the lite one.
            assertEquals(UserBirthdaySelectorLandscapeActivity.class.getName(), nextStarted().getComponent().getClassName());
            UnityWrapper.checkAndShowUserBirthdaySelectorLite();
            assertEquals(UserBirthdaySelectorLiteActivity.class.getName(), nextStarted().getComponent().getClassName());
            UnityWrapper.checkAndShowUserBirthdaySelector(false);
            UserBirthdaySelectorPortraitActivity selector = started(UserBirthdaySelectorPortraitActivity.class);
            ((DatePicker) selector.findViewById(R.id.birthday_picker)).updateDate(2001, 4, 6);
            // DatePicker and GregorianCalendar both count months from 0, so month 4 appears as 05
            // in the event's formatted birthday below.
            selector.findViewById(R.id.birthday_ok).performClick();
            // OK stores the date through the policy and finishes the selector; with a birthday now
            // set, a further check opens nothing.
            assertTrue(selector.isFinishing());
            assertEquals(new GregorianCalendar(2001, 4, 6).getTime(), birthday[0]);
            UnityWrapper.checkAndShowUserBirthdaySelector(false);
            assertNull(nextStarted());
            assertEquals("2001-05-06 00:00:00", awaitEvent("set_birthday").getAsJsonObject("params").get("birthday").getAsString());

            // With the age check off the partner stays enabled; with it on, the partner is
            // disabled, since the fake policy says no partner complies.
            UnityWrapper.setNeedCheckGoogleAgePolicy(false);
            assertTrue(partners.isPartnerEnabled("bytedance"));
            UnityWrapper.setNeedCheckGoogleAgePolicy(true);
            assertFalse(partners.isPartnerEnabled("bytedance"));
        } finally {
            // Restores the original policy and turns the check off again, even when an assert has
            // failed.
            policy.set(partners, cnPolicy);
            partners.setNeedCheckGoogleAgePolicy(false);
        }
    }

    /** Waits for the ad event of this name at the stand-in BI server. */
    static JsonObject awaitEvent(String name) throws Exception {
        // Up to 200 rounds of a 10 ms idle and a 20 ms sleep, about 6 s, over every event posted
        // to the BI path.
        for (int i = 0; i < 200; i++) {
            for (JsonObject event : StandInServer.shared().eventsAt("/ad/bi/beta/ads")) {
                if (name.equals(event.get("name").getAsString())) return event;
            }
            idle(10);
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void shareLogSharesTheLogAndValidateModuleReportsAMissingConfigAndPartnersWithoutAdapter() throws Exception {
        // shareLog starts a chooser wrapping a send intent whose text contains the log marker ZAD.
        AdManager.getInstance().shareLog();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ZAD"));

        // With the game as configured, validation finds no issues.
        assertTrue(AdManager.getInstance().validateModule().getIssues().isEmpty());
        List<AdPartner> partnerList = AdConfigManager.getInstance().getAdPartnerList();
        AdPartner admob = new AdPartner();
        admob.name = "admob";
        // A partner with no adapter is added to the config's own partner list to provoke the
        // second issue.
        partnerList.add(admob);
        Field main = AdManager.class.getDeclaredField("mainActivity");
        main.setAccessible(true);
        // an activity whose resources have no ad_config.json among their assets
        main.set(AdManager.getInstance(), new Activity() {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        });
        List<ZenModuleValidationResult.Issue> issues;
        try {
            issues = AdManager.getInstance().validateModule().getIssues();
        } finally {
            main.set(AdManager.getInstance(), game.get());
            partnerList.remove(admob);
        }
        // The missing config is reported first, then the partner without an adapter.
        assertEquals(2, issues.size());
        assertEquals("No ad_config.json exists", issues.get(0).title);
        assertEquals("No adapter for ad partner admob", issues.get(1).title);
    }
}
