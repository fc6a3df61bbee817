package com.velsavan.tracking.wrapper;

import static com.velsavan.tracking.model.bo.TrackingTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.core.wrapper.CoreWrapper;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.tracking.utils.TKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TKWrapperTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TrackingTestEnv.init();
    }

    private static List<String> debugLogNames() {
        List<String> names = new ArrayList<>();
        for (TKDebugEventLog log : TKDebugManager.getInstance().getEventLogRecorder().getEventLogs()) names.add(log.getName());
        return names;
    }

    private static JsonObject clientEvent(String name, String src) throws InterruptedException {
        List<JsonObject> events = await(() -> TrackingTestEnv.server.eventsAt("/client/beta"),
                e -> name.equals(e.get("name").getAsString()) && e.getAsJsonObject("params").has("src")
                        && src.equals(e.getAsJsonObject("params").get("src").getAsString()), 1);
        assertEquals(name + " " + src, 1, events.size());
        return events.get(0).getAsJsonObject("params");
    }

    private static List<String> adjustEvents() {
        List<String> events = new ArrayList<>();
        for (AdjustEvent event : Adjust.getTrackedEvents()) events.add(event.toString());
        return events;
    }

    private static List<String> firebaseEvents() {
        return FirebaseAnalytics.getInstance(null).getLoggedEvents();
    }

    @Test
    public void initReadsConfigMakesProvidersAndRegistersModule() throws Exception {
        for (String name : Arrays.asList("clientHTTP", "facebook", "adjust", "firebase", "sdkHTTP")) {
            assertNotNull(name, TKProviderManager.getInstance().getProvider(name));
        }
        List<String> expected = new ArrayList<>(TKUtils.getAllStandardEvents());
        expected.add("level_start");
        assertEquals(1, await(() -> Arrays.asList(TKManager.getInstance().getEventDispatcher().getRegisteredEvents()),
                events -> events.containsAll(expected), 1).size());
        assertTrue(ZenModuleManager.getInstance().getRegisteredModules().contains(TKManager.getInstance()));
        assertNotNull(TKDebugManager.getInstance().getEventLogRecorder());
    }

    @Test
    public void runtimeIds() {
        TKWrapper.setUserId("user-2");
        TKRuntimeProperties.setAdjustId("adjust-2");
        TKRuntimeProperties.setGpsAdid("gps-2");
        assertEquals("user-2", TKWrapper.getUserId());
        assertEquals("adjust-2", TKWrapper.getAdjustId());
        assertEquals("gps-2", TKWrapper.getGpsAdid());
    }

    @Test
    public void standardEventsReachTheirProviders() throws Exception {
        TKWrapper.setUserId("std-user");
        TKWrapper.trackStandardPurchase(2.5f, "USD", "{\"src\":\"std\",\"sku\":\"gems\"}");
        TKWrapper.trackStandardLevelAchieved(7, "{\"src\":\"std\"}");
        TKWrapper.trackStandardAdImpression("banner", "{\"src\":\"std\"}");
        TKWrapper.trackStandardAdClick("video", "{\"src\":\"std\"}");
        TKWrapper.trackStandardTutorialBegin("tut-b", "{\"src\":\"std\"}");
        TKWrapper.trackStandardTutorialComplete("tut-c", "{\"src\":\"std\"}");
        TKWrapper.trackStandardUnlockAchievement("ach", "{\"src\":\"std\"}");

        JsonObject purchase = clientEvent("purchase", "std");
        assertEquals(2.5f, purchase.get("revenue").getAsFloat(), 0f);
        assertEquals("USD", purchase.get("currency").getAsString());
        assertEquals("gems", purchase.get("sku").getAsString());
        assertEquals(7, clientEvent("level_achieved", "std").get("level").getAsInt());
        assertEquals("banner", clientEvent("ztk_ad_impression", "std").get("adType").getAsString());
        assertEquals("video", clientEvent("ztk_ad_click", "std").get("adType").getAsString());
        assertEquals("tut-b", clientEvent("tutorial_begin", "std").get("contentId").getAsString());
        assertEquals("tut-c", clientEvent("tutorial_complete", "std").get("contentId").getAsString());
        assertEquals("ach", clientEvent("unlock_achievement", "std").get("achievementId").getAsString());

        JsonObject common = await(() -> server.eventsAt("/client/beta"), e -> e.toString().contains("gems"), 1).get(0).getAsJsonObject("commonParams");
        assertEquals("std-user", common.get("userId").getAsString());
        assertEquals("3.10.6", common.get("sdkVersion").getAsString());
        assertEquals(1, await(AppEventsLogger::getLoggedEvents, e -> e.startsWith("purchase ") && e.contains("sku=gems") && e.contains("amount=2.5"), 1).size());
        assertEquals(1, await(TKWrapperTest::adjustEvents, e -> e.startsWith("pur001 ") && e.contains("sku=gems") && e.endsWith("revenue=2.5 USD"), 1).size());
    }

    @Test
    public void trackEventResolvesAliasStandardConfiguredAndAutoRecord() throws Exception {
        TKManager.getInstance().getEventDispatcher().registerEventAliasName("stage_cleared", "level_achieved");
        TKWrapper.trackEvent("stage_cleared", "{\"src\":\"alias\",\"level\":12}");
        TKWrapper.trackEvent("purchase", "{\"src\":\"keys\",\"revenue\":1.5,\"currency\":\"EUR\"}");
        TKWrapper.trackEvent("purchase", "{\"src\":\"nokeys\"}");
        TKWrapper.trackEvent("level_start", "{\"src\":\"configured\"}");
        TKWrapper.trackEvent("custom_unconfigured", "{\"src\":\"auto\"}");
        TKWrapper.trackEvent("refused_extra", "[1]");
        TKWrapper.trackOnlyOnceEvent("first_open", "{\"src\":\"once\"}");
        TKWrapper.trackOnlyOnceEvent("first_open", "{\"src\":\"once\"}");
        TKWrapper.trackEvent("sentinel_4", "{\"src\":\"sentinel\"}");

        assertEquals(12, clientEvent("level_achieved", "alias").get("level").getAsInt());
        clientEvent("purchase", "keys");
        // With its keys, purchase takes the standard path (Adjust gets the revenue); without, the configured one.
        assertEquals(1, await(TKWrapperTest::adjustEvents, e -> e.contains("src=keys") && e.endsWith("revenue=1.5 EUR"), 1).size());
        clientEvent("purchase", "nokeys");
        assertEquals(1, await(TKWrapperTest::adjustEvents, e -> e.equals("pur001 {src=nokeys}"), 1).size());
        clientEvent("level_start", "configured");
        assertEquals(1, await(TKWrapperTest::firebaseEvents, e -> e.startsWith("level_start ") && e.contains("src=configured"), 1).size());
        assertEquals(1, await(TKWrapperTest::adjustEvents, e -> e.equals("lvs001 {src=configured}"), 1).size());
        clientEvent("custom_unconfigured", "auto");
        clientEvent("first_open", "once");

        assertEquals(1, await(TKWrapperTest::debugLogNames, "sentinel_4"::equals, 1).size());
        List<String> names = debugLogNames();
        assertEquals(1, names.stream().filter("first_open"::equals).count());
        assertFalse(names.contains("refused_extra"));
        assertFalse(firebaseEvents().stream().anyMatch(e -> e.startsWith("custom_unconfigured")));
    }

    @Test
    public void userActEventsReachTheirProvidersOncePerVersion() throws Exception {
        String args = "\"args\":{\"stars\":5}";
        server.addUserActEvent("act-user", JsonParser.parseString("{\"name\":\"rate_us\",\"version\":1,"
                + "\"facebook\":{\"name\":\"fb_rate_us\"," + args + "},\"adjust\":{\"event_token\":\"adj_rate\"," + args + "},"
                + "\"firebase\":{\"name\":\"fir_rate_us\"," + args + "}}").getAsJsonObject());
        TKWrapper.sendUserActEventsByUserId("act-user");
        assertEquals(1, await(AppEventsLogger::getLoggedEvents, e -> e.startsWith("fb_rate_us ") && e.contains("stars=5"), 1).size());
        assertEquals(1, await(TKWrapperTest::adjustEvents, e -> e.startsWith("adj_rate ") && e.contains("stars=5"), 1).size());
        assertEquals(1, await(TKWrapperTest::firebaseEvents, e -> e.startsWith("fir_rate_us "), 1).size());

        server.addUserActEvent("act-user", JsonParser.parseString("{\"name\":\"rate_us\",\"version\":2,"
                + "\"facebook\":{\"name\":\"fb_rate_us_v2\"," + args + "}}").getAsJsonObject());
        TKWrapper.sendUserActEventsByUserId("act-user");
        assertEquals(1, await(AppEventsLogger::getLoggedEvents, e -> e.startsWith("fb_rate_us_v2 "), 1).size());
        assertEquals(1, AppEventsLogger.getLoggedEvents().stream().filter(e -> e.startsWith("fb_rate_us ")).count());
        assertEquals(1, adjustEvents().stream().filter(e -> e.startsWith("adj_rate ")).count());
    }

    @Test
    public void consentAndHtmlDialogEventsAreTracked() throws Exception {
        CoreWrapper.setGotUserConsentWithUrl("policy-6.html");
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreWrapper.showHTMLDialog(activity, "notice-6.html", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        Robolectric.buildActivity(ZenHTMLActivity.class, intent).setup().get().finish();

        assertEquals(1, await(() -> server.eventsAt("/client/beta"), e -> "user_consent_accepted".equals(e.get("name").getAsString())
                && e.toString().contains("policy-6.html"), 1).size());

        for (String name : Arrays.asList("html_dialog_show", "html_dialog_close")) {
            assertEquals(name, 1, await(() -> server.eventsAt("/client/beta"), e -> name.equals(e.get("name").getAsString())
                    && e.toString().contains("\"htmlPath\":\"notice-6.html\""), 1).size());
        }
    }

    private List<JsonObject> profileEvents(String key, String value) throws InterruptedException {
        return await(() -> server.eventsAt("/client/beta"), e -> "ztk_user_profile".equals(e.get("name").getAsString())
                && value.equals(e.getAsJsonObject("params").get(key).getAsString()), 1);
    }

    @Test
    public void autoEventsAtInitAndOnIdChanges() throws Exception {
        assertFalse(await(TKWrapperTest::debugLogNames, "ztk_user_profile"::equals, 1).isEmpty());
        TKWrapper.setUserId("auto-user-7");
        assertEquals(1, profileEvents("userId", "auto-user-7").size());
        TKRuntimeProperties.setAdjustId("auto-adjust-7");
        assertEquals(1, profileEvents("adjustId", "auto-adjust-7").size());
    }
}
