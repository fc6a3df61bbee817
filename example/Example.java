import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part: starts the app under Robolectric, calls the SDK's jobs as the game does and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        tortanix();
        core();
        tracking();
        social();
        ads();
    }

    private void tortanix() throws Exception {
    }

    private void core() throws Exception {
    }

    private void tracking() throws Exception {
        // Starts the stand-in server (the SDK maker's servers), points SDKConstant and the config's
        // clientHTTP at it, and calls TKWrapper.init(activity, false) as the game does.
        standin.server.StandInServer server = com.velsavan.tracking.model.bo.TrackingTestEnv.init();
        System.out.println("tracking: stand-in server at " + server.url());
        com.velsavan.tracking.wrapper.TKWrapper.setUserId("player-42");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardPurchase(4.99f, "USD", "{\"sku\":\"gems_500\"}");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardLevelAchieved(3, "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardTutorialComplete("intro", "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackEvent("level_start", "{\"level\":4}");
        com.velsavan.tracking.wrapper.TKWrapper.trackEvent("shop_opened", "{\"tab\":\"coins\"}");
        com.velsavan.tracking.wrapper.TKWrapper.trackOnlyOnceEvent("first_open", "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackOnlyOnceEvent("first_open", "{}");
        com.velsavan.tracking.manager.TKSDKManager.trackSDKEvent("sdk_heartbeat", new com.google.gson.JsonObject());
        server.addUserActEvent("player-42", com.google.gson.JsonParser.parseString("{\"name\":\"rate_us\",\"version\":1,"
                + "\"facebook\":{\"name\":\"fb_rate_us\",\"args\":{\"stars\":5}},\"adjust\":{\"event_token\":\"adj_rate\",\"args\":{}},"
                + "\"firebase\":{\"name\":\"fir_rate_us\",\"args\":{}}}").getAsJsonObject());
        com.velsavan.tracking.wrapper.TKWrapper.sendUserActEventsByUserId("player-42");
        com.velsavan.tracking.wrapper.TKWrapper.sendUserActEventsByUserId("player-42");
        Thread.sleep(2000);
        for (com.google.gson.JsonObject event : server.eventsAt("/client/beta")) {
            System.out.println("tracking: clientHTTP got " + event.get("name").getAsString() + " " + event.get("params"));
        }
        for (com.google.gson.JsonObject event : server.eventsAt("/sdk/bi/beta/")) {
            System.out.println("tracking: sdkHTTP got " + event.get("name").getAsString() + " " + event.get("params"));
        }
        System.out.println("tracking: facebook got " + com.facebook.appevents.AppEventsLogger.getLoggedEvents());
        System.out.println("tracking: adjust got " + com.adjust.sdk.Adjust.getTrackedEvents());
        System.out.println("tracking: firebase got " + com.google.firebase.analytics.FirebaseAnalytics.getInstance(null).getLoggedEvents());
        System.out.println("tracking: validateModule issues " + com.velsavan.tracking.manager.TKManager.getInstance().validateModule().getIssues().size());
    }

    private void social() throws Exception {
    }

    private void ads() throws Exception {
    }
}
