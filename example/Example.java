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
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Utils.setActivity(activity);
        AppConfig.notifyIconRes = R.drawable.notify_icon;
        AppConfig.appIconRes = R.mipmap.app_icon;
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void run() throws Exception {
        tortanix();
        core();
        tracking();
        social();
        ads();
    }

    private void tortanix() throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        java.lang.reflect.InvocationHandler record = (proxy, method, args) -> heard.add("listener " + method.getName() + " " + Arrays.toString(args));
        ChannelManager channel = ChannelManager.getInstance();
        channel.setChannelListener((IChannelListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IChannelListener.class}, record));
        UtilsListener listener = (UtilsListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UtilsListener.class}, record);
        java.util.function.Consumer<String> show = (job) -> {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                for (String line = heard.poll(2, TimeUnit.SECONDS); line != null; line = heard.poll(300, TimeUnit.MILLISECONDS)) System.out.println("  " + line);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            for (Intent i = shadowOf(activity.getApplication()).getNextStartedActivity(); i != null; i = shadowOf(activity.getApplication()).getNextStartedActivity()) {
                System.out.println("  started " + i + " " + i.getExtras());
            }
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) System.out.println("  UnitySendMessage " + Arrays.toString(m));
                UnityPlayer.sentMessages.clear();
            }
            System.out.println("-- " + job);
        };

        System.out.println("== tortanix");
        System.out.println("  protocol " + channel.getProtocol().getClass().getName());
        channel.checkInit();
        show.accept("1. app start and checkInit");
        channel.pay("Alipay", "{\"signData\":\"out_trade_no=o1\",\"productId\":\"gem\",\"orderId\":\"o1\"}");
        show.accept("2. pay Alipay");
        channel.pay("Weixin", "{\"productId\":\"gem\",\"signData\":\"{\\\"orderid\\\":\\\"o2\\\"}\"}");
        show.accept("2. pay Weixin");
        channel.pay("Paypal", "{}");
        show.accept("2. pay with an unknown name");
        System.out.println("  ChannelName=" + channel.ChannelName() + " packageCodes=" + channel.getPackageCodes() + " packageId=" + channel.getPackageId()
                + " params=" + channel.getChannelParams() + " isSupportFunction(getPay)=" + channel.isSupportFunction("getPay")
                + " callFunctionReturnString(getChannelName)=" + channel.callFunctionReturnString("getChannelName")
                + " callFunctionReturnBoolean(isLogin)=" + channel.callFunctionReturnBoolean("isLogin"));
        show.accept("3. channel queries");

        Utils.beginScheduleNotification();
        Utils.addNotification(1, 0, "Lives", "Your lives are full");
        Utils.endScheduleNotification("com.tortanix.core.AlarmReceiver");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("  alarm for " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " at " + alarm.triggerAtTime);
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        MyAlarmReceiver.NotificationLocalMessage(activity, 2, "Story", "New chapter|activity|icon.png|logo.png|bg.png", false);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : notifications.getActiveNotifications()) {
            System.out.println("  posted #" + n.getId() + " " + n.getNotification().extras.getString("android.title") + " custom=" + (n.getNotification().contentView != null)
                    + " tap=" + shadowOf(n.getNotification().contentIntent).getSavedIntent().getExtras());
        }
        Utils.unScheduleNotification("com.tortanix.core.AlarmReceiver");
        System.out.println("  after unSchedule: alarms=" + shadowOf(alarms).getScheduledAlarms().size() + " notifications=" + notifications.getActiveNotifications().length);
        show.accept("4. local notifications");

        FloatingWindowManager.createSmallWindow(activity.getApplicationContext(), "Bonus", "Spin now", "{\"image\":\"icon\",\"language\":\"zh\"}", "2026-01-02 14:05:09");
        System.out.println("  window showing=" + FloatingWindowManager.isWindowShowing());
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.content_play_button) != null) {
                System.out.println("  window play button '" + ((android.widget.Button) v.findViewById(R.id.content_play_button)).getText() + "'");
                v.findViewById(R.id.content_play_button).performClick();
            }
        }
        System.out.println("  window showing=" + FloatingWindowManager.isWindowShowing());
        show.accept("5. floating window and its play button");

        Utils.nativeShare("Story", "Read it", "https://example.org/s", "notification/icon.png", listener);
        Intent chooser = shadowOf(activity.getApplication()).peekNextStartedActivity();
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "Share")), null, null);
            }
        }
        show.accept("6. share an asset image, WhatsApp chosen");
        MyUtils.lineShare("img", "Hi there", "", "");
        show.accept("6. LINE share");

        File shot = new File(activity.getFilesDir(), "shot.png");
        new FileOutputStream(shot).close();
        Utils.saveImageToGallery(shot.getPath(), "MyStory", listener);
        System.out.println("  permission asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(32541, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Utils.saveImageToGallery(shot.getPath(), "MyStory", listener);
        show.accept("7. gallery: permission, then save to " + new File(android.os.Environment.getExternalStoragePublicDirectory("DCIM"), "MyStory/shot.png").exists());

        Utils.showSystemGdpr("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later", listener);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("  dialog buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", " + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + ", " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyUtils.showSystemGDPR("Privacy", "We keep your progress", "Read", "https://example.org/privacy", "Agree", "Later");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        show.accept("8. GDPR dialogs: Agree, then the link");

        System.out.println("  language=" + Utils.getLanguage() + " country=" + Utils.getCountryCode() + " udid=" + Utils.getUDID("none") + " device=" + Utils.getDeviceName()
                + " os=" + Utils.getOSVersion() + " harmony=" + Utils.isHarmonyOs() + " freeKB=" + Utils.getFileSystemFreeSize() + " adSize(50)=" + MyUtils.ConvertAdSize(50) + " navBar=" + MyUtils.hasNavBar());
        Utils.trySendEmail("Bug", "It crashed", "help@example.org");
        Utils.rateApp(activity.getPackageName());
        Utils.joinQQGroup("k1");
        MyUtils.switchAppIcon("IconFestival");
        System.out.println("  IconFestival state=" + activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + ".IconFestival")));
        MyUtils.getNotificationAuthorization("allowed");
        show.accept("9. utilities");

        File file = new File(activity.getExternalFilesDir(null), "shot.png");
        new FileOutputStream(file).close();
        try (Cursor c = activity.getContentResolver().query(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            c.moveToFirst();
            System.out.println("  orientation=" + c.getInt(0));
        }
        show.accept("10. ShareAssetProvider query");
        System.out.println("  decrypt(not sealed)=" + SignUtil.decrypt("bm90IHNlYWxlZA==", activity));
        show.accept("11. SignUtil");
    }

    private void core() throws Exception {
    }

    private void tracking() throws Exception {
    }

    private void social() throws Exception {
    }

    private void ads() throws Exception {
    }
}
