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
        org.robolectric.shadows.ShadowLooper mainLooper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        java.util.function.Function<String, com.velsavan.ad.AdListener> printer = type -> new com.velsavan.ad.AdListener() {
            @Override public void onAdOpened(String slot, String customParams) { System.out.println("ads: " + type + " onAdOpened(" + slot + ", " + customParams + ")"); }
            @Override public void onAdOpenFailed(String slot, String customParams) { System.out.println("ads: " + type + " onAdOpenFailed(" + slot + ", " + customParams + ")"); }
            @Override public void onAdClosed(String slot, String customParams, boolean rewarded) { System.out.println("ads: " + type + " onAdClosed(" + slot + ", " + customParams + ", rewarded " + rewarded + ")"); }
        };
        // Listener calls reach the game from WrapperBase's own thread; each step waits a moment for them.
        java.util.function.IntConsumer run = millis -> {
            mainLooper.idleFor(java.time.Duration.ofMillis(millis));
            try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
        };
        // The stand-in video ad is a dialog; the player presses its Close button.
        Runnable pressClose = () -> {
            android.view.ViewGroup ad = (android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ad.getChildAt(1).performClick();
            run.accept(500);
        };
        // The manifest's ProcessLifecycleOwner initializer, which Robolectric does not start by itself.
        org.robolectric.Robolectric.buildContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class).create();
        android.app.Activity game = org.robolectric.Robolectric.buildActivity(com.tortanix.core.TortaNixUnityActivity.class).setup().get();
        com.velsavan.wrapper.UnityWrapper.init(game, false, "cn", printer.apply("appOpen"), printer.apply("interstitial"), printer.apply("rewardedVideo"),
                height -> System.out.println("ads: banner onAdHeightChanged(" + height + ")"));
        for (String type : new String[]{"appOpen", "interstitial", "rewardedVideo"}) {
            com.velsavan.wrapper.UnityWrapper.setAdTypeEnabled(type, true);
            System.out.println("ads: setAdTypeEnabled(" + type + ", true) -> isAdTypeEnabled " + com.velsavan.wrapper.UnityWrapper.isAdTypeEnabled(type));
        }
        System.out.println("ads: before loading: hasInterstitial(default) " + com.velsavan.wrapper.UnityWrapper.hasInterstitial("default"));
        run.accept(5000);
        System.out.println("ads: after the ad timer: hasAppOpen(default) " + com.velsavan.wrapper.UnityWrapper.hasAppOpen("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getAppOpenEcpm("default")
                + ", hasInterstitial(default) " + com.velsavan.wrapper.UnityWrapper.hasInterstitial("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getInterstitialEcpm("default")
                + ", hasRewardedVideo(default) " + com.velsavan.wrapper.UnityWrapper.hasRewardedVideo("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getRewardedVideoEcpm("default"));
        com.velsavan.wrapper.UnityWrapper.setRewardedVideoEnabled("shop", true);
        run.accept(5000);
        System.out.println("ads: setRewardedVideoEnabled(shop, true) -> isRewardedVideoEnabled " + com.velsavan.wrapper.UnityWrapper.isRewardedVideoEnabled("shop")
                + ", getRewardedVideoEcpm(shop) " + com.velsavan.wrapper.UnityWrapper.getRewardedVideoEcpm("shop"));

        System.out.println("ads: showAppOpen(default, launch); the splash ends by itself");
        com.velsavan.wrapper.UnityWrapper.showAppOpen("default", "launch");
        run.accept(500);
        run.accept(5000);
        Thread.sleep(2000);
        System.out.println("ads: showInterstitial(default, level_3), then showRewardedVideo(default, too_soon) at once (refused: 2 s apart)");
        com.velsavan.wrapper.UnityWrapper.showInterstitial("default", "level_3");
        com.velsavan.wrapper.UnityWrapper.showRewardedVideo("default", "too_soon");
        run.accept(500);
        pressClose.run();
        Thread.sleep(2000);
        System.out.println("ads: showRewardedVideo(shop, coins); the player watches the 5 s video, then closes it");
        com.velsavan.wrapper.UnityWrapper.showRewardedVideo("shop", "coins");
        run.accept(500);
        run.accept(5000);
        pressClose.run();
        Thread.sleep(2000);
        System.out.println("ads: showInterstitial(level_end, bonus) on a slot that is off");
        com.velsavan.wrapper.UnityWrapper.showInterstitial("level_end", "bonus");
        run.accept(100);
        Thread.sleep(2000);
        System.out.println("ads: showAppOpenWithTimeout(default, resume, 3) while the app-open ad loads again");
        com.velsavan.wrapper.UnityWrapper.showAppOpenWithTimeout("default", "resume", 3);
        run.accept(500);
        run.accept(5000);

        com.velsavan.wrapper.UnityWrapper.showBanner();
        run.accept(500);
        System.out.println("ads: showBanner() -> isBannerShown " + com.velsavan.wrapper.UnityWrapper.isBannerShown() + ", isBannerShowing " + com.velsavan.wrapper.UnityWrapper.isBannerShowing()
                + " (ByteDance makes no banners), getBannerHeight " + com.velsavan.wrapper.UnityWrapper.getBannerHeight()
                + ", getBannerHeightInPixels " + com.velsavan.wrapper.UnityWrapper.getBannerHeightInPixels() + ", getPredefinedBannerHeightInPixels " + com.velsavan.wrapper.UnityWrapper.getPredefinedBannerHeightInPixels());
        com.velsavan.wrapper.UnityWrapper.hideBanner();
        System.out.println("ads: hideBanner() -> isBannerShown " + com.velsavan.wrapper.UnityWrapper.isBannerShown() + ", getBannerHeight " + com.velsavan.wrapper.UnityWrapper.getBannerHeight());

        com.velsavan.wrapper.UnityWrapper.setUserId("player-42");
        com.velsavan.wrapper.UnityWrapper.setAdjustId("adjust-42");
        System.out.println("ads: setUserId, setAdjustId -> " + com.velsavan.ad.AdManager.getInstance().getUserId() + ", " + com.velsavan.ad.AdManager.getInstance().getAdjustId());
        System.out.println("ads: getAdInfo ->" + com.velsavan.wrapper.UnityWrapper.getAdInfo());
        Thread.sleep(1000);
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject event : standin.server.StandInServer.shared().eventsAt("/ad/bi/beta/ads")) sent.add(event.get("name").getAsString());
        System.out.println("ads: the ads BI server got " + sent);
    }
}
