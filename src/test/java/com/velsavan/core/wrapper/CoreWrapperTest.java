/*
 * Exercises CoreWrapper and ZenApp with the game's activity across notch size, consent, HTML
 * dialogs, the debug screen, root and China checks, and module activity results. Every event
 * posted on the default EventBus lands in events, and event() picks the first of a type, so tests
 * check both listener calls, kept as text in heard, and posted events. Started activities are read
 * through nextStarted, and tests build the started activity from that intent to drive its views.
 */
package com.velsavan.core.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.core.R;
import com.velsavan.core.TestModule;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenHTMLListener;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ui.ZenDebugActivity;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.core.ui.ZenUserConsentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** CoreWrapper's and ZenApp's jobs, with the game's activity, after ZenApp.init as a module runs it. */
@RunWith(RobolectricTestRunner.class)
public class CoreWrapperTest {
    private Activity activity;
    /**
     * Every object posted on the default EventBus while this test is registered, in posting order.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Listener calls recorded as text, so their order and values compare in one assertion.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        // ZenApp is a process-wide singleton that only its first init sets up: start each test afresh.
        ReflectionHelpers.setField(ZenApp.getInstance(), "isInited", false);
        ZenApp.getInstance().init(activity, false);
        // Registered after init, so events posted during init are not recorded.
        EventBus.getDefault().register(this);
        // The game's activity asks for its permissions when it starts.
        while (nextStarted() != null) ;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private <T> T event(Class<T> type) {
        // First match wins, so a type posted twice reports its earliest instance.
        for (Object event : events) if (type.isInstance(event)) return type.cast(event);
        return null;
    }

    private Intent nextStarted() {
        // Runs posted work first, so starts queued on the main looper are visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notchIsReadFromTheDisplayCutout() {
        assertFalse(CoreWrapper.hasNotchScreen(activity));
        assertEquals(0, CoreWrapper.getNotchHeight(activity));
        shadowOf(activity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 84, 0, 0), null, null, null, null));
        assertTrue(CoreWrapper.hasNotchScreen(activity));
        assertEquals(84, CoreWrapper.getNotchHeight(activity));
        // A null activity gives false instead of throwing.
        assertFalse(CoreWrapper.hasNotchScreen(null));
    }

    @Test
    public void sdkVersion() {
        assertEquals("3.10.6", CoreWrapper.getSdkVersion());
    }

    @Test
    public void acceptingTheConsentDialogReachesTheListenerAndPostsTheEvents() {
        ZenApp.getInstance().promptUserConsent(activity, result -> heard.add("result " + result));
        Intent dialog = nextStarted();
        assertEquals(ZenUserConsentActivity.class.getName(), dialog.getComponent().getClassName());
        ZenEvents.UserConsentPrompted prompted = event(ZenEvents.UserConsentPrompted.class);
        String policyUrl = activity.getString(R.string.zen_privacy_policy_url);
        // The prompt event carries the URL from the app's string resource, the type GDPR, and no
        // consent yet.
        assertEquals(policyUrl, prompted.privacyPolicyUrl);
        assertEquals("GDPR", prompted.consentedType);
        assertFalse(prompted.hasGotUserConsent);

        Activity consent = Robolectric.buildActivity(ZenUserConsentActivity.class, dialog).setup().get();
        // Accepting calls the listener synchronously with true, finishes the dialog, posts the
        // accepted event and stores the consent.
        consent.findViewById(R.id.zen_consent_accept).performClick();
        assertEquals(List.of("result true"), heard);
        assertTrue(consent.isFinishing());
        assertEquals(policyUrl, event(ZenEvents.UserConsentAccepted.class).privacyPolicyUrl);
        assertTrue(ZenApp.getInstance().getUserConsent().getHasGotUserConsent());

        // Once consent is given, no dialog again: the listener hears true at once.
        ZenApp.getInstance().promptUserConsent(activity, result -> heard.add("again " + result));
        assertNull(nextStarted());
        // The first call's entry is at index 0, so index 1 is the answer given without a dialog.
        assertEquals("again true", heard.get(1));
    }

    @Test
    public void closingTheConsentDialogDeclinesAndTheLinkOpensThePolicy() {
        ZenApp.getInstance().promptUserConsent(activity, result -> heard.add("result " + result));
        Activity consent = Robolectric.buildActivity(ZenUserConsentActivity.class, nextStarted()).setup().get();
        // The policy link opens the same URL as an ACTION_VIEW intent and posts a link-viewed
        // event.
        consent.findViewById(R.id.zen_consent_privacy_policy).performClick();
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.zen_privacy_policy_url), policy.getDataString());
        assertEquals(policy.getDataString(), event(ZenEvents.UserConsentLinkViewed.class).url);

        // A touch outside the dialog or the back key closes it.
        consent.finish();
        // Finishing without accepting is taken as a decline: the listener hears false and consent
        // stays unset.
        assertEquals(List.of("result false"), heard);
        assertFalse(ZenApp.getInstance().getUserConsent().getHasGotUserConsent());
    }

    @Test
    public void setGotUserConsentWithUrlRecordsTheConsent() {
        CoreWrapper.setGotUserConsentWithUrl("https://example.com/terms");
        // Idle runs what the call left on the main looper before the consent is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ZenApp.getInstance().getUserConsent().getHasGotUserConsent());
        assertEquals("https://example.com/terms", event(ZenEvents.UserConsentAccepted.class).privacyPolicyUrl);
        // Besides the accepted event, a data-changed event is posted.
        assertTrue(event(ZenEvents.UserConsentDataChanged.class) != null);
    }

    @Test
    public void consentBeforeInitGivesFalse() {
        ReflectionHelpers.setField(ZenApp.getInstance(), "isInited", false);
        // Before init, the listener hears false at once and no dialog starts.
        ZenApp.getInstance().promptUserConsent(activity, result -> heard.add("result " + result));
        assertEquals(List.of("result false"), heard);
        assertNull(nextStarted());
    }

    @Test
    public void inAppReviewCompletesOnceWithAndWithoutThePlayStore() {
        AtomicInteger completions = new AtomicInteger();
        // Without a package named com.android.vending the completion still runs, once.
        CoreWrapper.showInAppReviews(activity, completions::incrementAndGet);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, completions.get());

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        CoreWrapper.showInAppReviews(activity, completions::incrementAndGet);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With that package installed, the completion runs exactly once more, so the count reaches
        // 2.
        assertEquals(2, completions.get());
    }

    /**
     * Turns each callback into a line in heard, so one list shows the order of show, action, link
     * and close.
     */
    private final ZenHTMLListener htmlListener = new ZenHTMLListener() {
        @Override public void onHTMLDialogShow(String htmlPath) { heard.add("show " + htmlPath); }
        @Override public void onHTMLDialogAction(String htmlPath, String key) { heard.add("action " + key); }
        @Override public void onHTMLDialogLinkViewed(String htmlPath, String url) { heard.add("link " + url); }
        @Override public void onHTMLDialogClose(String htmlPath) { heard.add("close " + htmlPath); }
    };

    @Test
    public void htmlDialogWithAPageHearsShowActionLinkAndClose() {
        // The onlyOnce=true query marks this page as one to show only once.
        String page = "notice.html?onlyOnce=true";
        assertFalse(CoreWrapper.isHTMLDialogShownInOnlyOnceMode(activity, page));
        CoreWrapper.showHTMLDialog(activity, page, htmlListener);
        Activity dialog = Robolectric.buildActivity(ZenHTMLActivity.class, nextStarted()).setup().get();
        WebView webView = dialog.findViewById(R.id.zen_html_webview);
        // The page is loaded from the app's assets with its query string kept.
        assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
        // A zenhtml action URL reaches the listener as an action whose key is the rest of the
        // path, here claim.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://action/claim");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/news");
        // An ordinary link leaves the web view and is opened by an intent started from the dialog.
        assertEquals("https://example.com/news", shadowOf(dialog).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.zen_html_close).performClick();

        assertEquals(List.of("show " + page, "action claim", "link https://example.com/news", "close " + page), heard);
        assertEquals("claim", event(ZenEvents.OnHTMLDialogAction.class).key);
        assertEquals("https://example.com/news", event(ZenEvents.OnHTMLDialogLinkViewed.class).url);
        assertEquals(page, event(ZenEvents.OnHTMLDialogShow.class).htmlPath);
        assertEquals(page, event(ZenEvents.OnHTMLDialogClose.class).htmlPath);
        // Only once: shown, so it is not shown again.
        assertTrue(CoreWrapper.isHTMLDialogShownInOnlyOnceMode(activity, page));
        // Once shown, an only-once page is refused: showHTMLDialog returns false and starts
        // nothing.
        assertFalse(ZenApp.getInstance().showHTMLDialog(activity, page, htmlListener));
        assertNull(nextStarted());
    }

    @Test
    public void htmlDialogWithAUrlLoadsTheUrlAndClosesFromThePage() {
        String url = "https://example.com/notice";
        assertTrue(ZenApp.getInstance().showHTMLDialogWithUrl(activity, url, htmlListener));
        Activity dialog = Robolectric.buildActivity(ZenHTMLActivity.class, nextStarted()).setup().get();
        WebView webView = dialog.findViewById(R.id.zen_html_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A zenhtml close URL closes the dialog from the page, giving the close callback with no
        // action.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://close");
        assertTrue(dialog.isFinishing());
        assertEquals(List.of("show " + url, "close " + url), heard);
        // A URL with no onlyOnce query is not recorded as shown once.
        assertFalse(CoreWrapper.isHTMLDialogShownInOnlyOnceMode(activity, url));
    }

    @Test
    public void debugViewListsTheModulesAndOpensTheirOwnView() {
        TestModule module = new TestModule();
        // Registered in the process-wide module manager, so the debug screen lists it.
        ZenModuleManager.getInstance().registerModule(module);
        CoreWrapper.showDebugView(activity);
        Intent screen = nextStarted();
        assertEquals(ZenDebugActivity.class.getName(), screen.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(ZenDebugActivity.class, screen).setup().get().findViewById(R.id.zen_debug_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            collectTexts(row, texts);
            // texts gathers from all rows, so its last entry is the last text of the current row;
            // the row ending in Open ZenPush is the module's open button.
            if ("Open ZenPush".equals(texts.get(texts.size() - 1))) row.performClick();
        }
        assertTrue(texts.containsAll(List.of("ZenPush", "1.2", "config missing", "push_config.json should be placed in assets folder")));
        // One click on that row calls showDebugView exactly once.
        assertEquals(1, module.debugViewsShown);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth-first: a view's own text is added before its children's texts, which follow in
        // child order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void rootedChinaAndFinish() throws Exception {
        assertFalse(CoreWrapper.isDeviceRooted());
        ShadowBuild.setTags("release-keys,test-keys");
        // Tags holding test-keys are taken as a rooted device.
        assertTrue(CoreWrapper.isDeviceRooted());

        TimeZone original = TimeZone.getDefault();
        // Answers may come from another thread, so they pass through a blocking queue read with a
        // 5-second wait; capacity 3 fits the three checks.
        BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(3);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            CoreWrapper.checkUserInChinaMainland(activity, answers::add);
            // A China time zone is enough with no SIM country set.
            assertEquals(true, answers.poll(5, TimeUnit.SECONDS));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
            CoreWrapper.checkUserInChinaMainland(activity, answers::add);
            // A Paris time zone with a French SIM counts as outside China.
            assertEquals(false, answers.poll(5, TimeUnit.SECONDS));
            // Outside a China time zone, a Chinese SIM still counts.
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
            CoreWrapper.checkUserInChinaMainland(activity, answers::add);
            assertEquals(true, answers.poll(5, TimeUnit.SECONDS));
        } finally {
            // The default time zone is JVM-wide, so it is put back even if an assertion fails.
            TimeZone.setDefault(original);
        }

        CoreWrapper.finishActivity(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsReachEveryModuleOnceAndAppVersion() throws Exception {
        TestModule first = new TestModule();
        TestModule second = new TestModule();
        ZenModuleManager.getInstance().registerModule(first);
        ZenModuleManager.getInstance().registerModule(second);
        // Registering the same module twice still delivers each result to it once, as the
        // single-entry list below shows.
        ZenModuleManager.getInstance().registerModule(first);
        ZenApp.getInstance().onActivityResult(42, Activity.RESULT_OK, null);
        assertEquals(List.of(42), first.requestCodes);
        assertEquals(List.of(42), second.requestCodes);

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5.1";
        // The version comes from versionName in the package info and is read when asked, so a
        // change made after init is seen.
        assertEquals("2.5.1", ZenApp.getInstance().getAppVersion());
    }
}
