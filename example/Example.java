/*
 * Drives the game's SDK under Robolectric from the Unity side and prints what each call produces.
 * start builds the launcher activity and gives it to UnityPlayer and Utils. The single test then
 * runs tortanix, core, tracking, social and ads in that order. All sections share one activity,
 * Robolectric's main looper, the started-activity queue and UnityPlayer.sentMessages, so each step
 * idles the looper or drains the queue before it reads results. Because ZenApp.init runs in core,
 * it has already run before the tracking, social and ad modules start.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.core.content.FileProvider;

import com.liuxingames.mystory.R;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.IChannelListener;
import com.tortanix.channel.framework.SignUtil;
import com.tortanix.core.AppConfig;
import com.tortanix.core.FloatingWindowManager;
import com.tortanix.core.MyAlarmReceiver;
import com.tortanix.core.MyUtils;
import com.tortanix.core.TortaNixUnityActivity;
import com.tortanix.core.Utils;
import com.tortanix.core.UtilsListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays Unity's part: starts the app under Robolectric, calls the SDK's jobs as the game does and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** The game's activity, started from the manifest as the launcher starts it. */
    private TortaNixUnityActivity activity;

    /** Unity's start: the app and its activity come from the manifest; the game hands the activity and its icon ids to the SDK. */
    @Before
    public void start() {
        // The manifest's ProcessLifecycleOwner initializer, which Robolectric does not start by itself.
        Robolectric.buildContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class).create();
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // onCreate has finished before any SDK call gets the activity.
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        // Set before any SDK call below, so code that reads UnityPlayer.currentActivity finds this
        // activity instead of null.
        UnityPlayer.currentActivity = activity;
        Utils.setActivity(activity);
        // These are static fields. They are set here so they hold the game's resource ids before
        // the notification steps in tortanix run.
        AppConfig.notifyIconRes = R.drawable.notify_icon;
        AppConfig.appIconRes = R.mipmap.app_icon;
        // Drops the intents that launching the game already queued, so the first show in tortanix
        // prints only what its own calls started.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    /**
     * There is only one test, so the sections always run in this order on one activity. An
     * exception in any section ends the run, and the later sections are skipped.
     */
    @Test
    public void run() throws Exception {
        tortanix();
        core();
        tracking();
        social();
        ads();
    }

    /**
     * Runs the channel and Utils jobs one after another. After each job, show prints every
     * listener call, started activity and Unity message the job caused, then a line naming the
     * job, so output stays grouped by job.
     */
    private void tortanix() throws Exception {
        // A blocking queue lets show wait for listener calls that arrive late or from another
        // thread.
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        // One handler serves both listener interfaces and records every call by method name and
        // arguments. For example, a call to m with arguments 1 and "x" is stored as "listener m
        // [1, x]".
        java.lang.reflect.InvocationHandler record = (proxy, method, args) -> heard.add("listener " + method.getName() + " " + Arrays.toString(args));
        ChannelManager channel = ChannelManager.getInstance();
        // Nothing here implements IChannelListener, so a dynamic proxy is registered and the
        // channel's callbacks flow into heard.
        channel.setChannelListener((IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IChannelListener.class}, record));
        UtilsListener listener = (UtilsListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UtilsListener.class}, record);
        // Order matters. Idling first runs the main-thread work a job posted. The loop then waits
        // up to 2 s for the first listener line and 300 ms for each further one, so a job with no
        // callbacks costs about 2 s.
        java.util.function.Consumer<String> show = (job) -> {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // When poll times out it returns null, which ends the loop; a silent job prints no
                // listener lines.
                for (String line = heard.poll(2, TimeUnit.SECONDS); line != null; line = heard.poll(300, TimeUnit.MILLISECONDS)) System.out.println("  " + line);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Drains the started-activity queue completely, so one job's intents are never printed
            // again under the next job.
            for (Intent i = shadowOf(activity.getApplication()).getNextStartedActivity(); i != null; i = shadowOf(activity.getApplication()).getNextStartedActivity()) {
                System.out.println("  started " + i + " " + i.getExtras());
            }
            // Reading and clearing happen under one lock on the list, so the messages printed are
            // exactly the ones removed and each job's messages stay with that job.
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) System.out.println("  UnitySendMessage " + Arrays.toString(m));
                UnityPlayer.sentMessages.clear();
            }
            System.out.println("-- " + job);
        };

        System.out.println("== tortanix");
        // Prints the class getProtocol returns, so the output shows which implementation the pay
        // and query calls below reach.
        System.out.println("  protocol " + channel.getProtocol().getClass().getName());
        channel.checkInit();
        show.accept("1. app start and checkInit");
        // Both pay calls pass JSON. In the second, signData is itself a JSON string, escaped once
        // for Java and once for the outer JSON.
        channel.pay("Alipay", "{\"signData\":\"out_trade_no=o1\",\"productId\":\"gem\",\"orderId\":\"o1\"}");
        show.accept("2. pay Alipay");
        channel.pay("Weixin", "{\"productId\":\"gem\",\"signData\":\"{\\\"orderid\\\":\\\"o2\\\"}\"}");
        show.accept("2. pay Weixin");
        // An unrecognised name with an empty object shows what pay does when no known method
        // matches.
        channel.pay("Paypal", "{}");
        show.accept("2. pay with an unknown name");
        // Collects all channel queries into one line, including the generic callFunction lookups
        // by string name.
        System.out.println("  ChannelName=" + channel.ChannelName() + " packageCodes=" + channel.getPackageCodes() + " packageId=" + channel.getPackageId()
                + " params=" + channel.getChannelParams() + " isSupportFunction(getPay)=" + channel.isSupportFunction("getPay")
                + " callFunctionReturnString(getChannelName)=" + channel.callFunctionReturnString("getChannelName")
                + " callFunctionReturnBoolean(isLogin)=" + channel.callFunctionReturnBoolean("isLogin"));
        // These queries return values directly, so this show mostly catches side effects such as
        // listener calls.
        show.accept("3. channel queries");

        // Notifications are batched. begin, then addNotification, then end with the receiver's
        // class name; the alarms read below are the ones that end scheduled.
        Utils.beginScheduleNotification();
        Utils.addNotification(1, 0, "Lives", "Your lives are full");
        Utils.endScheduleNotification("com.tortanix.core.AlarmReceiver");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sends each alarm's PendingIntent directly instead of waiting for its trigger time. The
        // idle that follows delivers the resulting broadcast on the main looper.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("  alarm for " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " at " + alarm.triggerAtTime);
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Posts a further notification directly with id 2. Its message packs several fields
        // separated by '|', and the print below shows whether that produced a custom content view.
        MyAlarmReceiver.NotificationLocalMessage(activity, 2, "Story", "New chapter|activity|icon.png|logo.png|bg.png", false);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification posted so far with its title, whether it has a custom view, and
        // the extras of the intent a tap would send.
        for (StatusBarNotification n : notifications.getActiveNotifications()) {
            System.out.println("  posted #" + n.getId() + " " + n.getNotification().extras.getString("android.title") + " custom=" + (n.getNotification().contentView != null)
                    + " tap=" + shadowOf(n.getNotification().contentIntent).getSavedIntent().getExtras());
        }
        // Unschedules with the same receiver name that endScheduleNotification used. The print
        // shows how many alarms and notifications are left afterwards.
        Utils.unScheduleNotification("com.tortanix.core.AlarmReceiver");
        System.out.println("  after unSchedule: alarms=" + shadowOf(alarms).getScheduledAlarms().size() + " notifications=" + notifications.getActiveNotifications().length);
        show.accept("4. local notifications");

        // The third argument is JSON carrying image and language options, and the last is a time
        // string.
        FloatingWindowManager.createSmallWindow(activity.getApplicationContext(), "Bonus", "Spin now", "{\"image\":\"icon\",\"language\":\"zh\"}", "2026-01-02 14:05:09");
        System.out.println("  window showing=" + FloatingWindowManager.isWindowShowing());
        // Robolectric's ShadowWindowManagerImpl exposes the views added to the window manager,
        // which is how this code reaches the floating window's layout.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only a view containing content_play_button is clicked; any other window view fails
            // this check and is skipped.
            if (v.findViewById(R.id.content_play_button) != null) {
                System.out.println("  window play button '" + ((android.widget.Button) v.findViewById(R.id.content_play_button)).getText() + "'");
                v.findViewById(R.id.content_play_button).performClick();
            }
        }
        // Printed again after the click to show whether the play button removed the window.
        System.out.println("  window showing=" + FloatingWindowManager.isWindowShowing());
        show.accept("5. floating window and its play button");

        Utils.nativeShare("Story", "Read it", "https://example.org/s", "notification/icon.png", listener);
        // peek leaves the chooser intent in the queue, so show still prints it under this job.
        Intent chooser = shadowOf(activity.getApplication()).peekNextStartedActivity();
        // The chooser's extras carry an IntentSender. Sending it with EXTRA_CHOSEN_COMPONENT set
        // acts as the user picking a target app, which lets the share callback report that choice.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "Share")), null, null);
            }
        }
        show.accept("6. share an asset image, WhatsApp chosen");
        // Its resulting intents and listener calls, if any, are printed by the show call that
        // follows.
        MyUtils.lineShare("img", "Hi there", "", "");
        show.accept("6. LINE share");

        // An empty file is enough, because the step checks only whether the file is copied into
        // DCIM, not the image data.
        File shot = new File(activity.getFilesDir(), "shot.png");
        new FileOutputStream(shot).close();
        // The first call runs without the storage permission, so it asks for
        // WRITE_EXTERNAL_STORAGE; the next line reads that request back.
        Utils.saveImageToGallery(shot.getPath(), "MyStory", listener);
        System.out.println("  permission asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Delivers a result of 0 (PERMISSION_GRANTED) under request code 32541. Granting in the
        // shadow as well means the second save call finds the permission held.
        activity.onRequestPermissionsResult(32541, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.saveImageToGallery(shot.getPath(), "MyStory", listener);
        // The label ends with whether DCIM/MyStory/shot.png exists. It is true only if the second
        // save copied the file.
        show.accept("7. gallery: permission, then save to " + new File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), "MyStory/shot.png").exists());

        Utils.showSystemGdpr("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later", listener);
        // getLatestDialog returns the dialog that showSystemGdpr has just shown, so its three
        // buttons can be read and clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("  dialog buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", " + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + ", " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Agree is clicked on the first dialog. The MyUtils dialog that follows is answered with
        // the neutral button, which carries the link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyUtils.showSystemGDPR("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        show.accept("8. GDPR dialogs: Agree, then the link");

        // Prints the device and locale queries in one line. The values come from Robolectric's
        // emulated device.
        System.out.println("  language=" + Utils.getLanguage() + " country=" + Utils.getCountryCode() + " udid=" + Utils.getUDID("none") + " device=" + Utils.getDeviceName()
                + " os=" + Utils.getOSVersion() + " harmony=" + Utils.isHarmonyOs() + " freeKB=" + Utils.getFileSystemFreeSize() + " adSize(50)=" + MyUtils.ConvertAdSize(50) + " navBar=" + MyUtils.hasNavBar() + " bootUpTime=" + MyUtils.getBootUpTime());
        // These calls start activities or change component state, and show prints the intents they
        // started.
        Utils.trySendEmail("Bug", "It crashed", "help@example.org");
        Utils.rateApp(activity.getPackageName());
        Utils.joinQQGroup("k1");
        MyUtils.switchAppIcon("IconFestival");
        // Reads the enabled state of the component named packageName + ".IconFestival", to show
        // what switchAppIcon changed.
        System.out.println("  IconFestival state=" + activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + ".IconFestival")));
        MyUtils.getNotificationAuthorization("allowed");
        show.accept("9. utilities");

        // The file goes under the external files directory so FileProvider, with authority
        // packageName + ".fileprovider", can map it to a content URI.
        File file = new File(activity.getExternalFilesDir(null), "shot.png");
        new FileOutputStream(file).close();
        // Asks only for the ORIENTATION column. The try-with-resources closes the cursor once the
        // value is printed.
        try (Cursor c = activity.getContentResolver().query(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            c.moveToFirst();
            System.out.println("  orientation=" + c.getInt(0));
        }
        show.accept("10. ShareAssetProvider query");
        // Passes decrypt an input the label marks as not sealed, to print what it returns for such
        // input.
        System.out.println("  decrypt(not sealed)=" + SignUtil.decrypt("bm90IHNlYWxlZA==", activity));
        show.accept("11. SignUtil");
    }

    /**
     * Calls CoreWrapper and ZenApp on the game activity: the consent prompt, an in-app review, an
     * HTML dialog driven through its WebViewClient, and the debug view. Robolectric does not
     * launch the activities these calls start, so each is built from its queued intent.
     */
    private void core() throws Exception {
        android.app.Activity game = activity;
        org.robolectric.shadows.ShadowActivity shadowGame = org.robolectric.Shadows.shadowOf(game);
        // shadowGame and mainLooper are reused throughout. The started-activity queue is drained
        // next, so each getNextStartedActivity below sees only what the call before it started.
        org.robolectric.shadows.ShadowLooper mainLooper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        while (shadowGame.getNextStartedActivity() != null) ;
        // CoreWrapper has no init of its own: a module's init (ads, tracking) runs ZenApp.init first.
        com.velsavan.core.ZenApp.getInstance().init(game, false);
        System.out.println("core: getSdkVersion = " + com.velsavan.core.wrapper.CoreWrapper.getSdkVersion());
        System.out.println("core: hasNotchScreen = " + com.velsavan.core.wrapper.CoreWrapper.hasNotchScreen(game)
                + ", getNotchHeight = " + com.velsavan.core.wrapper.CoreWrapper.getNotchHeight(game));
        System.out.println("core: isDeviceRooted = " + com.velsavan.core.wrapper.CoreWrapper.isDeviceRooted());
        // A queue of capacity 1 takes the callback's answer from whatever thread gives it. poll
        // waits up to 5 s and prints null if no answer came.
        java.util.concurrent.BlockingQueue<Boolean> inChina = new java.util.concurrent.ArrayBlockingQueue<>(1);
        com.velsavan.core.wrapper.CoreWrapper.checkUserInChinaMainland(game, inChina::add);
        System.out.println("core: checkUserInChinaMainland -> " + inChina.poll(5, java.util.concurrent.TimeUnit.SECONDS)
                + " (time zone " + java.util.TimeZone.getDefault().getID() + ")");

        // The prompt starts an activity instead of answering at once; the callback prints only
        // after the player acts.
        com.velsavan.core.ZenApp.getInstance().promptUserConsent(game, result -> System.out.println("core: onUserConsentPromptedResult(" + result + ")"));
        android.content.Intent consentDialog = shadowGame.getNextStartedActivity();
        System.out.println("core: promptUserConsent opened " + consentDialog.getComponent().getShortClassName() + "; the player taps Accept");
        // Builds ZenUserConsentActivity from the queued intent and clicks its accept button, the
        // same press a player would make.
        org.robolectric.Robolectric.buildActivity(com.velsavan.core.ui.ZenUserConsentActivity.class, consentDialog).setup().get()
                .findViewById(com.velsavan.core.R.id.zen_consent_accept).performClick();
        // Records consent with a URL as well. The idle runs any main-thread work posted before
        // consent state is read.
        com.velsavan.core.wrapper.CoreWrapper.setGotUserConsentWithUrl("https://example.com/terms");
        mainLooper.idle();
        System.out.println("core: getHasGotUserConsent = " + com.velsavan.core.ZenApp.getInstance().getUserConsent().getHasGotUserConsent()
                + ", getConsentType = " + com.velsavan.core.ZenApp.getInstance().getUserConsent().getConsentType());

        // The idle lets a completion posted to the main looper reach the Runnable.
        com.velsavan.core.wrapper.CoreWrapper.showInAppReviews(game, () -> System.out.println("core: showInAppReviews -> onComplete"));
        mainLooper.idle();

        // Prints each HTML dialog event with the page path, so the show, action and close order is
        // visible.
        com.velsavan.core.ZenHTMLListener html = new com.velsavan.core.ZenHTMLListener() {
            @Override public void onHTMLDialogShow(String htmlPath) { System.out.println("core: onHTMLDialogShow(" + htmlPath + ")"); }
            @Override public void onHTMLDialogAction(String htmlPath, String key) { System.out.println("core: onHTMLDialogAction(" + htmlPath + ", " + key + ")"); }
            @Override public void onHTMLDialogLinkViewed(String htmlPath, String url) { System.out.println("core: onHTMLDialogLinkViewed(" + htmlPath + ", " + url + ")"); }
            @Override public void onHTMLDialogClose(String htmlPath) { System.out.println("core: onHTMLDialogClose(" + htmlPath + ")"); }
        };
        // The page carries onlyOnce=true as a query. isHTMLDialogShownInOnlyOnceMode is later
        // asked with this exact string.
        String page = "notice.html?onlyOnce=true";
        com.velsavan.core.wrapper.CoreWrapper.showHTMLDialog(game, page, html);
        // Builds ZenHTMLActivity from the intent showHTMLDialog started, then takes its WebView by
        // id.
        android.app.Activity dialog = org.robolectric.Robolectric.buildActivity(com.velsavan.core.ui.ZenHTMLActivity.class, shadowGame.getNextStartedActivity()).setup().get();
        android.webkit.WebView webView = dialog.findViewById(com.velsavan.core.R.id.zen_html_webview);
        System.out.println("core: showHTMLDialog loaded " + org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl() + "; the page taps an action, then closes");
        // Calling the client's shouldOverrideUrlLoading directly acts as the page navigating,
        // first to an action with key claim and then to close.
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://action/claim");
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "zenhtml://close");
        System.out.println("core: isHTMLDialogShownInOnlyOnceMode = " + com.velsavan.core.wrapper.CoreWrapper.isHTMLDialogShownInOnlyOnceMode(game, page));

        // The print counts the modules ZenModuleManager holds, which is what the debug view lists.
        com.velsavan.core.wrapper.CoreWrapper.showDebugView(game);
        System.out.println("core: showDebugView opened " + shadowGame.getNextStartedActivity().getComponent().getShortClassName()
                + " listing " + com.velsavan.core.ZenModuleManager.getInstance().getRegisteredModules().size() + " registered module(s)");
        // Finishes the HTML activity built above through the wrapper.
        com.velsavan.core.wrapper.CoreWrapper.finishActivity(dialog);
    }

    /**
     * Sends tracking events through TKWrapper and reads back what each destination got: the two
     * HTTP paths on the server TrackingTestEnv.init returned, the Facebook SDK's log, and the
     * events recorded by Adjust and FirebaseAnalytics.
     */
    private void tracking() throws Exception {
        // Starts the stand-in server (the SDK maker's servers), points SDKConstant and the config's
        // clientHTTP at it, and calls TKWrapper.init(activity, false) as the game does.
        standin.server.StandInServer server = com.velsavan.tracking.model.bo.TrackingTestEnv.init();
        System.out.println("tracking: stand-in server at " + server.url());
        // Debug logging with APP_EVENTS makes the Facebook SDK log under the FacebookSDK.AppEvents
        // tag, which ShadowLog reads at the end.
        com.facebook.FacebookSdk.setIsDebugEnabled(true);
        com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
        // Set first; sendUserActEventsByUserId below names the same id.
        com.velsavan.tracking.wrapper.TKWrapper.setUserId("player-42");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardPurchase(4.99f, "USD", "{\"sku\":\"gems_500\"}");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardLevelAchieved(3, "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackStandardTutorialComplete("intro", "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackEvent("level_start", "{\"level\":4}");
        com.velsavan.tracking.wrapper.TKWrapper.trackEvent("shop_opened", "{\"tab\":\"coins\"}");
        // Called twice with the same name, so the server's list shows how many first_open events
        // went out.
        com.velsavan.tracking.wrapper.TKWrapper.trackOnlyOnceEvent("first_open", "{}");
        com.velsavan.tracking.wrapper.TKWrapper.trackOnlyOnceEvent("first_open", "{}");
        com.velsavan.tracking.manager.TKSDKManager.trackSDKEvent("sdk_heartbeat", new com.google.gson.JsonObject());
        // Gives the server one user act event for player-42 with a separate name for each
        // destination. The two send calls that follow show whether asking again sends it again.
        server.addUserActEvent("player-42", com.google.gson.JsonParser.parseString("{\"name\":\"rate_us\",\"version\":1,"
                + "\"facebook\":{\"name\":\"fb_rate_us\",\"args\":{\"stars\":5}},\"adjust\":{\"event_token\":\"adj_rate\",\"args\":{}},"
                + "\"firebase\":{\"name\":\"fir_rate_us\",\"args\":{}}}").getAsJsonObject());
        com.velsavan.tracking.wrapper.TKWrapper.sendUserActEventsByUserId("player-42");
        com.velsavan.tracking.wrapper.TKWrapper.sendUserActEventsByUserId("player-42");
        // Sends run off the test thread, so the 2 s sleep gives them time to reach the server
        // before its lists are read.
        Thread.sleep(2000);
        // The server records each HTTP client at its own path; this loop and the next print one
        // client each.
        for (com.google.gson.JsonObject event : server.eventsAt("/client/beta")) {
            System.out.println("tracking: clientHTTP got " + event.get("name").getAsString() + " " + event.get("params"));
        }
        for (com.google.gson.JsonObject event : server.eventsAt("/sdk/bi/beta/")) {
            System.out.println("tracking: sdkHTTP got " + event.get("name").getAsString() + " " + event.get("params"));
        }
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            System.out.println("tracking: facebook SDK says " + item.msg);
        }
        System.out.println("tracking: adjust got " + com.adjust.sdk.Adjust.getTrackedEvents());
        System.out.println("tracking: firebase got " + com.google.firebase.analytics.FirebaseAnalytics.getInstance(null).getLoggedEvents());
        // Prints how many issues validateModule found, after all the events above.
        System.out.println("tracking: validateModule issues " + com.velsavan.tracking.manager.TKManager.getInstance().validateModule().getIssues().size());
    }

    /**
     * Initialises sharing with a listener, registers an app that can take a send intent, and
     * shares to two platforms. It then runs platform 1003 through login, user info, friends and
     * logout, and opens both debug views.
     */
    private void social() throws Exception {
        android.app.Activity game = activity;
        final java.util.concurrent.BlockingQueue<String> shares = new java.util.concurrent.LinkedBlockingQueue<>();
        // The listener puts "success" or "failed" into shares. Later steps poll with a 5 s wait,
        // so an answer that never comes prints null.
        com.velsavan.social.cn.wrapper.UnityWrapper.init(game, false, new com.velsavan.social.share.ShareListener() {
            public void shareSuccessCallback() { shares.add("success"); }
            public void shareFailedCallback() { shares.add("failed"); }
        });
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("social: share initialized " + com.velsavan.social.share.ShareManager.getInstance().isInitialized());
        // The device gets WeChat: an app whose activity answers the send intent.
        android.content.ComponentName wechat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.Share");
        // Adds the activity named above to the package manager with an ACTION_SEND filter for any
        // MIME type, so intent queries for a share target find it.
        android.content.IntentFilter send = new android.content.IntentFilter(android.content.Intent.ACTION_SEND);
        send.addDataType("*/*");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(game.getPackageManager());
        pm.addActivityIfNotPresent(wechat);
        pm.addIntentFilterForActivity(wechat, send);
        // Asks each of platforms 0 to 4 whether it is installed and supported, after the package
        // above has been added.
        for (int platform : new int[] {0, 1, 2, 3, 4}) {
            System.out.println("social: platform " + platform + " isInstall " + com.velsavan.social.cn.wrapper.UnityWrapper.isInstall(platform)
                    + " isSupport " + com.velsavan.social.cn.wrapper.UnityWrapper.isSupport(platform));
        }
        com.velsavan.social.cn.wrapper.UnityWrapper.shareToPlatform(1, "My story", "Come and play");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult sent;
        // Skips started activities until one with ACTION_SEND, since the share may start others
        // first.
        do {
            sent = org.robolectric.Shadows.shadowOf(game).getNextStartedActivityForResult();
        } while (!android.content.Intent.ACTION_SEND.equals(sent.intent.getAction()));
        System.out.println("social: shared to WeChat: " + sent.intent + " text " + sent.intent.getStringExtra(android.content.Intent.EXTRA_TEXT));
        // WeChat answers; the game forwards its activity result.
        new com.velsavan.social.cn.wrapper.UnityWrapper().onActivityResult(sent.requestCode, android.app.Activity.RESULT_OK, null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("social: WeChat share " + shares.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        // No package was added for platform 0; the poll prints whichever answer the listener
        // gives.
        com.velsavan.social.cn.wrapper.UnityWrapper.shareToPlatform(0, "My story", "Come and play");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("social: Sina (not installed) share " + shares.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        com.velsavan.social.cn.wrapper.UnityWrapper.showDebugView();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("social: share debug view " + org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        com.velsavan.social.login.LoginManager login = com.velsavan.social.login.LoginManager.getInstance();
        // Platform 1003 is used for every login call below.
        login.init(game, true);
        com.velsavan.social.login.SocialCallback print = new com.velsavan.social.login.SocialCallback() {
            public void onOperationFinished(boolean suc, String res) { System.out.println("social: login callback " + suc + " " + res); }
        };
        System.out.println("social: Facebook login supported " + login.isSupport(1003) + ", logged in " + login.isLoggedIn(1003));
        // The callback prints the success flag and result string; the line after it reads the
        // login state.
        login.login(1003, print, game);
        System.out.println("social: logged in " + login.isLoggedIn(1003) + " as " + login.getUserId(1003) + ", data " + login.getLoginData(1003));
        login.getUserInfo(1003, print);
        login.getFriendsInfo(1003, print);
        login.logout(1003);
        // Also prints what login returns for platform 5.
        System.out.println("social: after logout logged in " + login.isLoggedIn(1003) + "; unknown platform 5 login " + login.login(5, print, game));
        System.out.println("social: validateModule share " + com.velsavan.social.share.ShareManager.getInstance().validateModule().getIssues().size()
                + " issues, login " + login.validateModule().getIssues().size() + " issues");
        login.showDebugView();
        System.out.println("social: login debug view " + org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Loads and shows each ad format through the wrapper, fetches and stores an admin ad config,
     * opens and closes the cross-promote page, and runs the debug screen's self-tests. Callbacks
     * arrive on other threads, so every step advances the looper and then sleeps.
     */
    private void ads() throws Exception {
        org.robolectric.shadows.ShadowLooper mainLooper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        // Builds one listener per ad type that prefixes each callback with the type, so
        // interleaved output shows which format fired.
        java.util.function.Function<String, com.velsavan.ad.AdListener> printer = type -> new com.velsavan.ad.AdListener() {
            @Override public void onAdOpened(String slot, String customParams) { System.out.println("ads: " + type + " onAdOpened(" + slot + ", " + customParams + ")"); }
            @Override public void onAdOpenFailed(String slot, String customParams) { System.out.println("ads: " + type + " onAdOpenFailed(" + slot + ", " + customParams + ")"); }
            @Override public void onAdClosed(String slot, String customParams, boolean rewarded) { System.out.println("ads: " + type + " onAdClosed(" + slot + ", " + customParams + ", rewarded " + rewarded + ")"); }
        };
        // Listener calls reach the game from WrapperBase's own thread; each step waits a moment for them.
        java.util.function.IntConsumer run = millis -> {
            // Advances the main looper's clock by millis, running the timers due in that span. It
            // then sleeps 300 ms of real time so work on other threads can finish and post back.
            mainLooper.idleFor(java.time.Duration.ofMillis(millis));
            try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
        };
        // The stand-in video ad is a dialog; the player presses its Close button.
        Runnable pressClose = () -> {
            // In the dialog's content view, the first child is the ad layout and that layout's
            // second child is the Close button. This path depends on that layout's child order.
            android.view.ViewGroup ad = (android.view.ViewGroup) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ad.getChildAt(1).performClick();
            run.accept(500);
        };
        android.app.Activity game = activity;
        // Initialises with "cn", one printer per format, and a lambda that prints banner height
        // changes.
        com.velsavan.wrapper.UnityWrapper.init(game, false, "cn", printer.apply("appOpen"), printer.apply("interstitial"), printer.apply("rewardedVideo"),
                height -> System.out.println("ads: banner onAdHeightChanged(" + height + ")"));
        // Turns each format on and reads it back.
        for (String type : new String[]{"appOpen", "interstitial", "rewardedVideo"}) {
            com.velsavan.wrapper.UnityWrapper.setAdTypeEnabled(type, true);
            System.out.println("ads: setAdTypeEnabled(" + type + ", true) -> isAdTypeEnabled " + com.velsavan.wrapper.UnityWrapper.isAdTypeEnabled(type));
        }
        System.out.println("ads: before loading: hasInterstitial(default) " + com.velsavan.wrapper.UnityWrapper.hasInterstitial("default"));
        // 5 s of looper time lets the ad timer load each format; the print shows availability and
        // eCPM per format.
        run.accept(5000);
        System.out.println("ads: after the ad timer: hasAppOpen(default) " + com.velsavan.wrapper.UnityWrapper.hasAppOpen("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getAppOpenEcpm("default")
                + ", hasInterstitial(default) " + com.velsavan.wrapper.UnityWrapper.hasInterstitial("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getInterstitialEcpm("default")
                + ", hasRewardedVideo(default) " + com.velsavan.wrapper.UnityWrapper.hasRewardedVideo("default") + " eCPM " + com.velsavan.wrapper.UnityWrapper.getRewardedVideoEcpm("default"));
        // The shop slot is enabled separately and then given another 5 s to load before it is
        // read.
        com.velsavan.wrapper.UnityWrapper.setRewardedVideoEnabled("shop", true);
        run.accept(5000);
        System.out.println("ads: setRewardedVideoEnabled(shop, true) -> isRewardedVideoEnabled " + com.velsavan.wrapper.UnityWrapper.isRewardedVideoEnabled("shop")
                + ", getRewardedVideoEcpm(shop) " + com.velsavan.wrapper.UnityWrapper.getRewardedVideoEcpm("shop"));

        System.out.println("ads: showAppOpen(default, launch); the splash ends by itself");
        // 500 ms lets the ad open and 5 s lets the splash end on its own. The 2 s sleep then keeps
        // the next show outside the 2 s spacing.
        com.velsavan.wrapper.UnityWrapper.showAppOpen("default", "launch");
        run.accept(500);
        run.accept(5000);
        Thread.sleep(2000);
        System.out.println("ads: showInterstitial(default, level_3), then showRewardedVideo(default, too_soon) at once (refused: 2 s apart)");
        // The rewarded show comes right after the interstitial, within 2 s, and is refused;
        // pressClose then closes the interstitial.
        com.velsavan.wrapper.UnityWrapper.showInterstitial("default", "level_3");
        com.velsavan.wrapper.UnityWrapper.showRewardedVideo("default", "too_soon");
        run.accept(500);
        pressClose.run();
        Thread.sleep(2000);
        System.out.println("ads: showRewardedVideo(shop, coins); the player watches the 5 s video, then closes it");
        // 500 ms to open and 5 s for the video to run out, then Close; onAdClosed prints whether
        // it counted as rewarded.
        com.velsavan.wrapper.UnityWrapper.showRewardedVideo("shop", "coins");
        run.accept(500);
        run.accept(5000);
        pressClose.run();
        Thread.sleep(2000);
        System.out.println("ads: showInterstitial(level_end, bonus) on a slot that is off");
        // level_end was never passed to an enable call, so this shows the path for a slot that is
        // off.
        com.velsavan.wrapper.UnityWrapper.showInterstitial("level_end", "bonus");
        run.accept(100);
        Thread.sleep(2000);
        System.out.println("ads: showAppOpenWithTimeout(default, resume, 3) while the app-open ad loads again");
        // The app-open ad is loading again after its first show. The two runs give either the ad
        // or the timeout of 3 time to finish.
        com.velsavan.wrapper.UnityWrapper.showAppOpenWithTimeout("default", "resume", 3);
        run.accept(500);
        run.accept(5000);

        com.velsavan.wrapper.UnityWrapper.showBanner();
        run.accept(500);
        // Prints every banner query after showBanner; the label notes that no banner is made for
        // this setup.
        System.out.println("ads: showBanner() -> isBannerShown " + com.velsavan.wrapper.UnityWrapper.isBannerShown() + ", isBannerShowing " + com.velsavan.wrapper.UnityWrapper.isBannerShowing()
                + " (ByteDance makes no banners), getBannerHeight " + com.velsavan.wrapper.UnityWrapper.getBannerHeight()
                + ", getBannerHeightInPixels " + com.velsavan.wrapper.UnityWrapper.getBannerHeightInPixels() + ", getPredefinedBannerHeightInPixels " + com.velsavan.wrapper.UnityWrapper.getPredefinedBannerHeightInPixels());
        com.velsavan.wrapper.UnityWrapper.hideBanner();
        // Prints the shown state and height again after hideBanner.
        System.out.println("ads: hideBanner() -> isBannerShown " + com.velsavan.wrapper.UnityWrapper.isBannerShown() + ", getBannerHeight " + com.velsavan.wrapper.UnityWrapper.getBannerHeight());

        com.velsavan.wrapper.UnityWrapper.setUserId("player-42");
        com.velsavan.wrapper.UnityWrapper.setAdjustId("adjust-42");
        // Reads both ids back from AdManager to show the setters stored them.
        System.out.println("ads: setUserId, setAdjustId -> " + com.velsavan.ad.AdManager.getInstance().getUserId() + ", " + com.velsavan.ad.AdManager.getInstance().getAdjustId());
        System.out.println("ads: getAdInfo ->" + com.velsavan.wrapper.UnityWrapper.getAdInfo());
        // The 1 s sleep lets BI events reach the server before its /ad/bi/beta/ads list is read.
        Thread.sleep(1000);
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject event : standin.server.StandInServer.shared().eventsAt("/ad/bi/beta/ads")) sent.add(event.get("name").getAsString());
        System.out.println("ads: the ads BI server got " + sent);

        // The config refresh that setAdjustId started: its encrypted request and what came back (the
        // stand-in ad config server holds no config for /api3/ad_config unless given one).
        standin.server.AdConfigServer adServer = standin.server.StandInServer.shared().ads();
        // Takes the first request recorded at /api3/ad_config and prints the fields the refresh
        // sent.
        com.google.gson.JsonObject request = adServer.requestsAt("/api3/ad_config").get(0);
        System.out.println("ads: config refresh asked with adjustId " + request.get("adjustId") + ", deviceModel " + request.get("deviceModel")
                + ", partnerVersions " + request.get("partnerVersions"));
        // Scans the same BI list again for ad_config_loaded and prints its params and common
        // params.
        for (com.google.gson.JsonObject event : standin.server.StandInServer.shared().eventsAt("/ad/bi/beta/ads")) {
            if (event.get("name").getAsString().equals("ad_config_loaded")) System.out.println("ads: ad_config_loaded " + event.get("params") + " " + event.get("commonParams"));
        }
        // A config refresh from the admin list: the server holds a config with ByteDance banned, the
        // game lists it, fetches it and stores it for the next init.
        com.google.gson.JsonObject config = com.google.gson.JsonParser.parseString(com.velsavan.core.util.FileUtil.loadJsonFile("ad_config.json", game)).getAsJsonObject();
        // Bumps abtest_version to 2 and marks every partner banned, so the stored config can be
        // told apart from the bundled ad_config.json it was read from.
        config.addProperty("abtest_version", 2);
        for (com.google.gson.JsonElement partner : config.getAsJsonArray("partners")) partner.getAsJsonObject().addProperty("banned", true);
        // The info object describes the held config: platform, experiment group 2, adgroup 1,
        // configVersion 1, and this package as appId.
        com.google.gson.JsonObject info = com.google.gson.JsonParser.parseString("{\"platform\":\"android\",\"experiment_group_id\":2,\"adgroup_id\":1,"
                + "\"configVersion\":1,\"experiment_name\":\"no ads\",\"adgroup_name\":\"a\"}").getAsJsonObject();
        info.addProperty("appId", game.getPackageName());
        adServer.holdConfig(info, config);
        // The loader runs on ZenApp's executor. Its callback lists the configs and then fetches
        // only the first one by its info; the 1 s sleep below waits for both.
        new com.velsavan.ad.manager.AdConfigListLoader(com.velsavan.core.ZenApp.getInstance().getExecutorService()).loadAdminConfigList(
                new com.velsavan.ad.manager.AdConfigListLoader.OnConfigListLoadedListener() {
                    @Override public void onConfigListLoaded(java.util.List<com.velsavan.ad.manager.AdConfigListLoader.ConfigInfo> configList) {
                        System.out.println("ads: admin configs listed: " + configList.size() + ", the first: " + configList.get(0).experiment_name);
                        com.velsavan.ad.manager.AdConfigManager.getInstance().getAdConfigByConfigInfo(configList.get(0), (json, succeeded, error) ->
                                System.out.println("ads: getAdConfigByConfigInfo -> succeeded " + succeeded + ", stored for the next init: abtest_version "
                                        + json.get("abtest_version") + ", partners " + json.get("partners")));
                    }
                    @Override public void onError(String description) { System.out.println("ads: admin config list failed: " + description); }
                });
        Thread.sleep(1000);

        // Cross-promote: the page opens in its own activity; the player presses Close.
        com.velsavan.ad.AdManager.getInstance().showCrossPromoteAd();
        // Takes the intent showCrossPromoteAd started from the application's queue and builds
        // CrossPromoteActivity from it.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.velsavan.crosspromote.CrossPromoteActivity> crossPromote =
                org.robolectric.Robolectric.buildActivity(com.velsavan.crosspromote.CrossPromoteActivity.class, page).setup();
        // Reads the page's WebView as the first child of cp_container.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) crossPromote.get().findViewById(com.velsavan.ad.R.id.cp_container)).getChildAt(0);
        System.out.println("ads: showCrossPromoteAd opened " + page.getComponent().getShortClassName() + " showing " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        crossPromote.get().findViewById(com.velsavan.ad.R.id.cp_close).performClick();
        System.out.println("ads: Close pressed -> finishing " + crossPromote.get().isFinishing());
        // Runs the rest of the lifecycle after Close. The next line checks whether the WebView's
        // destroy was called by then.
        crossPromote.pause().stop().destroy();
        System.out.println("ads: page released when the activity went: " + org.robolectric.Shadows.shadowOf(web).wasDestroyCalled());

        // The ad debug screen; its self-tests run against the stand-in config server, given a config that also lists admob and facebook.
        com.google.gson.JsonObject serverConfig = com.google.gson.JsonParser.parseString(com.velsavan.core.util.FileUtil.loadJsonFile("ad_config.json", game)).getAsJsonObject();
        // Adds admob and facebook partner entries, each with only a name, to the bundled config
        // before the server is given it.
        serverConfig.getAsJsonArray("partners").add(com.google.gson.JsonParser.parseString("{\"name\":\"admob\"}"));
        serverConfig.getAsJsonArray("partners").add(com.google.gson.JsonParser.parseString("{\"name\":\"facebook\"}"));
        standin.server.StandInServer.shared().ads().setAdConfig(serverConfig);
        while (org.robolectric.Shadows.shadowOf(game).getNextStartedActivity() != null) ;
        // The queue was drained just before, so the next started activity is the debug screen.
        com.velsavan.wrapper.UnityWrapper.showDebugView();
        android.app.Activity debug = org.robolectric.Robolectric.buildActivity(com.velsavan.ad.ui.ZenAdDebugActivity.class, org.robolectric.Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
        // ListView creates row views only during layout, so the list is measured and laid out at
        // 1000 by 60000 px, tall enough for every row, before searching by text. found.get(0) is
        // the first view whose text matches.
        java.util.function.Consumer<String> click = text -> {
            android.widget.ListView list = debug.findViewById(com.velsavan.ad.R.id.ad_debug_list);
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(60000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 60000);
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            list.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        };
        java.util.List<String> rows = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = ((android.widget.ListView) debug.findViewById(com.velsavan.ad.R.id.ad_debug_list)).getAdapter();
        // Records each adapter item's class name, giving the row kinds the screen lists.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i).getClass().getSimpleName());
        System.out.println("ads: showDebugView opened " + debug.getClass().getSimpleName() + " with rows " + rows);
        click.accept("Run config tests");
        // Polls up to 100 times, each a 100 ms looper step plus a 300 ms sleep (about 30 s of
        // sleeping at most), until Step.results holds 4 entries. The load tests then wait for 10,
        // counting on top of the config tests' results.
        for (int i = 0; i < 100 && com.velsavan.ad.ui.test.Step.results.size() < 4; i++) run.accept(100);
        click.accept("Run interstitial load tests");
        for (int i = 0; i < 100 && com.velsavan.ad.ui.test.Step.results.size() < 10; i++) run.accept(100);
        System.out.println("ads: the debug screen's self-tests report " + com.velsavan.ad.ui.test.Step.results);
    }
}
