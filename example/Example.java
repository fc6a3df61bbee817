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
        android.app.Activity game = org.robolectric.Robolectric.buildActivity(com.tortanix.core.TortaNixUnityActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity shadowGame = org.robolectric.Shadows.shadowOf(game);
        org.robolectric.shadows.ShadowLooper mainLooper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        while (shadowGame.getNextStartedActivity() != null) ;
        // CoreWrapper has no init of its own: a module's init (ads, tracking) runs ZenApp.init first.
        com.velsavan.core.ZenApp.getInstance().init(game, false);
        System.out.println("core: getSdkVersion = " + com.velsavan.core.wrapper.CoreWrapper.getSdkVersion());
        System.out.println("core: hasNotchScreen = " + com.velsavan.core.wrapper.CoreWrapper.hasNotchScreen(game)
                + ", getNotchHeight = " + com.velsavan.core.wrapper.CoreWrapper.getNotchHeight(game));
        System.out.println("core: isDeviceRooted = " + com.velsavan.core.wrapper.CoreWrapper.isDeviceRooted());
        java.util.concurrent.BlockingQueue<Boolean> inChina = new java.util.concurrent.ArrayBlockingQueue<>(1);
        com.velsavan.core.wrapper.CoreWrapper.checkUserInChinaMainland(game, inChina::add);
        System.out.println("core: checkUserInChinaMainland -> " + inChina.poll(5, java.util.concurrent.TimeUnit.SECONDS)
                + " (time zone " + java.util.TimeZone.getDefault().getID() + ")");

        com.velsavan.core.ZenApp.getInstance().promptUserConsent(game, result -> System.out.println("core: onUserConsentPromptedResult(" + result + ")"));
        android.content.Intent consentDialog = shadowGame.getNextStartedActivity();
        System.out.println("core: promptUserConsent opened " + consentDialog.getComponent().getShortClassName() + "; the player taps Accept");
        org.robolectric.Robolectric.buildActivity(com.velsavan.core.ui.ZenUserConsentActivity.class, consentDialog).setup().get()
                .findViewById(com.velsavan.core.R.id.zen_consent_accept).performClick();
        com.velsavan.core.wrapper.CoreWrapper.setGotUserConsentWithUrl("https://example.com/terms");
        mainLooper.idle();
        System.out.println("core: getHasGotUserConsent = " + com.velsavan.core.ZenApp.getInstance().getUserConsent().getHasGotUserConsent()
                + ", getConsentType = " + com.velsavan.core.ZenApp.getInstance().getUserConsent().getConsentType());

        com.velsavan.core.wrapper.CoreWrapper.showInAppReviews(game, () -> System.out.println("core: showInAppReviews -> onComplete"));
        mainLooper.idle();

        com.velsavan.core.ZenHTMLListener html = new com.velsavan.core.ZenHTMLListener() {
            @Override public void onHTMLDialogShow(String htmlPath) { System.out.println("core: onHTMLDialogShow(" + htmlPath + ")"); }
            @Override public void onHTMLDialogAction(String htmlPath, String key) { System.out.println("core: onHTMLDialogAction(" + htmlPath + ", " + key + ")"); }
            @Override public void onHTMLDialogLinkViewed(String htmlPath, String url) { System.out.println("core: onHTMLDialogLinkViewed(" + htmlPath + ", " + url + ")"); }
            @Override public void onHTMLDialogClose(String htmlPath) { System.out.println("core: onHTMLDialogClose(" + htmlPath + ")"); }
        };
        String page = "notice.html?onlyOnce=true";
        com.velsavan.core.wrapper.CoreWrapper.showHTMLDialog(game, page, html);
        android.app.Activity dialog = org.robolectric.Robolectric.buildActivity(com.velsavan.core.ui.ZenHTMLActivity.class, shadowGame.getNextStartedActivity()).setup().get();
        android.webkit.WebView webView = dialog.findViewById(com.velsavan.core.R.id.zen_html_webview);
        System.out.println("core: showHTMLDialog loaded " + org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl() + "; the page taps an action, then closes");
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://action/claim");
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://close");
        System.out.println("core: isHTMLDialogShownInOnlyOnceMode = " + com.velsavan.core.wrapper.CoreWrapper.isHTMLDialogShownInOnlyOnceMode(game, page));

        com.velsavan.core.wrapper.CoreWrapper.showDebugView(game);
        System.out.println("core: showDebugView opened " + shadowGame.getNextStartedActivity().getComponent().getShortClassName()
                + " listing " + com.velsavan.core.ZenModuleManager.getInstance().getRegisteredModules().size() + " registered module(s)");
        com.velsavan.core.wrapper.CoreWrapper.finishActivity(dialog);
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
