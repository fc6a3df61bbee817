/*
 * Checks the static helpers of Utils and MyUtils on a Robolectric device. The tests cover locale
 * and device figures, the intents started for mail, rating and a QQ group, the clipboard, launcher
 * icon switching, notification settings sent to Unity, copying files out of the APK, window flags,
 * and the columns that a FileProvider URI answers. Each test builds its own UnityHost, so the
 * activity, the recorded UnityPlayer messages and the started-intent queue all start empty.
 * Results are read back through Robolectric shadows or from UnityPlayer.sentMessages.
 */
package com.tortanix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity and freshly
     * cleared static state.
     */
    private final UnityHost unity = new UnityHost();

    @Test
    public void deviceFigures() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is saved first and restored after the language
        // checks, leaving later tests with the original.
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("zh", Utils.getLanguage());
        assertEquals("TW", Utils.getCountryCode());
        // zh with country SG is expected to map to "zhs", while zh_TW stays "zh".
        Locale.setDefault(new Locale("zh", "SG"));
        assertEquals("zhs", Utils.getLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("en", Utils.getLanguage());
        Locale.setDefault(locale);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes is 3 × 1024³, so a total of 3072 means the figure is reported in MiB;
        // 1610612736 bytes likewise gives 1536 available.
        memory.totalMem = 3221225472L;
        memory.availMem = 1610612736L;
        shadowOf((ActivityManager) unity.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072, Utils.getTotalMemory());
        assertEquals(1536f, Utils.GetAvailMemory(), 0);
        assertTrue(Utils.getFileSystemFreeSize() >= 0);
        Settings.Secure.putString(unity.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Once ANDROID_ID is set, getUDID is expected to return it and not the "none" argument.
        assertEquals("a1b2", Utils.getUDID("none"));
        assertEquals(android.os.Build.MODEL, Utils.getDeviceName());
        assertEquals(android.os.Build.VERSION.RELEASE, Utils.getOSVersion());
        assertTrue(Utils.getSystemUpTime() >= 0);
        assertFalse(Utils.isHarmonyOs());
        assertEquals("", Utils.getHarmonyVersion());
        assertFalse(MyUtils.hasNavBar());
        // ConvertAdSize scales dp by the display density and truncates the result, so 50 at
        // density 1.5 gives 75.
        assertEquals((int) (50 * unity.activity.getResources().getDisplayMetrics().density), MyUtils.ConvertAdSize(50));
        // The app's start wrote the time this launch began.
        assertEquals(System.currentTimeMillis(), MyUtils.getBootUpTime(), 60000);
    }

    @Test
    public void mailRatingAndQqGroupOpenTheirApps() {
        assertTrue(Utils.trySendEmail("Bug", "It crashed", "help@example.org"));
        // getNextStartedActivity removes the oldest intent started from the activity, so each
        // check consumes exactly one intent.
        Intent mail = shadowOf(unity.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Utils.sendEmail("Bug", "It crashed", "help@example.org");
        assertEquals("It crashed", shadowOf(unity.activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Without checkActivities, Robolectric starts any intent, so the market: URI goes out
        // unchanged.
        Utils.rateApp("com.liuxingames.mystory");
        assertEquals("market://details?id=com.liuxingames.mystory", shadowOf(unity.activity).getNextStartedActivity().getDataString());
        // From here on, only intents that some activity resolves can start. Only the web store URL
        // is registered, so the market: intent fails and rateApp is expected to use the https
        // link.
        shadowOf(unity.activity.getApplication()).checkActivities(true);
        shadowOf(unity.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.liuxingames.mystory")), new android.content.pm.ResolveInfo());
        Utils.rateApp("com.liuxingames.mystory");
        assertEquals("https://play.google.com/store/apps/details?id=com.liuxingames.mystory", shadowOf(unity.activity).getNextStartedActivity().getDataString());
        // While checking is on, no activity resolves the QQ group intent, so joinQQGroup reports
        // false.
        assertFalse(Utils.joinQQGroup("k1"));
        shadowOf(unity.activity.getApplication()).checkActivities(false);
        // With checking off the intent starts, and the key travels percent-encoded at the end of
        // the data URI.
        assertTrue(Utils.joinQQGroup("k1"));
        assertTrue(shadowOf(unity.activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dk1"));
    }

    @Test
    public void clipboardIconNotificationsAndStreamingFiles() throws Exception {
        Utils.setClipboard("player-42");
        // Runs the work queued on the main looper, so a clipboard write posted there has happened
        // before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) unity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Switching enables the named alias and disables the other one, which leaves a single
        // launcher entry.
        MyUtils.switchAppIcon("IconFestival");
        PackageManager pm = unity.activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(unity.activity, "com.liuxingames.mystory.IconFestival")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(unity.activity, "com.liuxingames.mystory.IconClassic")));
        List<ResolveInfo> launcher = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(unity.activity.getPackageName()), 0);
        assertEquals(1, launcher.size());
        assertEquals("com.liuxingames.mystory.IconFestival", launcher.get(0).activityInfo.name);

        // Called once with notifications on and once after turning them off. Each call sends one
        // message to GameRuntime, and the third field of the second message is "false".
        MyUtils.getNotificationAuthorization("allowed");
        shadowOf((android.app.NotificationManager) unity.activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MyUtils.getNotificationAuthorization("allowed");
        assertArrayEquals(new String[]{"GameRuntime", "TortaNix_GetNotificationSettings", "allowed"}, UnityPlayer.sentMessages.get(0));
        assertEquals("false", UnityPlayer.sentMessages.get(1)[2]);

        File copy = new File(unity.activity.getFilesDir(), "channel.json");
        // A path of the form jar:...!/assets/name is read from the app's assets, and the copy must
        // contain OfficialProtocol.
        assertTrue(MyUtils.copyStreamingFile("jar:file:///data/app/base.apk!/assets/channel.json", copy.getPath()));
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("OfficialProtocol"));
        // A plain path with no "!/" is refused, and so is an APK path whose asset does not exist.
        assertFalse(MyUtils.copyStreamingFile("/sdcard/channel.json", copy.getPath()));
        assertFalse(MyUtils.copyStreamingFile("base.apk!/assets/missing.json", copy.getPath()));
    }

    @Test
    public void onCreateAddsItsFlagsAndKeepsTheWindowsOthers() {
        // A flag set before onCreate must survive, which shows that onCreate adds flags and does
        // not replace the window's existing set.
        unity.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyUtils.onCreate(unity.activity);
        int flags = unity.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        assertTrue((unity.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void shareAssetProviderAnswersOrientationBesideFileProvidersColumns() throws Exception {
        // The file sits in the external files dir, which the provider's paths must cover, because
        // getUriForFile throws for files outside its roots.
        File shot = new File(unity.activity.getExternalFilesDir(null), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(unity.activity, "com.liuxingames.mystory.fileprovider", shot);
        // The query asks for ORIENTATION alone, a column that FileProvider itself does not answer,
        // and gets back one row holding 0.
        try (Cursor orientation = unity.activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            assertTrue(orientation.moveToFirst());
            assertEquals(0, orientation.getInt(0));
        }
        // A null projection still yields FileProvider's usual name and size columns, and the size
        // of 3 is the three bytes written above.
        try (Cursor file = unity.activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shot.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
