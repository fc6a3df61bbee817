/*
 * Static helpers called from the Unity side that act through UnityPlayer.currentActivity, so they
 * need a live current activity. The consent dialog's three buttons and the notification-permission
 * query report back by UnitySendMessage to the GameObject named by NATIVE_CALL_HANDLER, each event
 * under its own method name. The other helpers convert dp sizes, read a stored long, copy a
 * packaged asset out to a file path, set immersive window flags, detect a navigation bar, swap
 * launcher icon aliases, open a share URI and end the process. Only the consent dialog keeps
 * state: a single cached AlertDialog.
 */
package com.tortanix.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class MyUtils extends Utils {
    static final String TAG = "MyUtils";
    /**
     * Name of the Unity GameObject that receives every callback sent from this class.
     */
    public static final String NATIVE_CALL_HANDLER = "GameRuntime";
    /**
     * Preferences file and key that getBootUpTime reads.
     */
    public static final String SDK_ShareFileName = "tortanix.share";
    public static final String SDK_Time = "sdktime";

    /**
     * Converts dp to pixels with the current activity's density and truncates the result. At
     * density 2.75, 50 dp gives 137.5 and returns 137.
     */
    public static int ConvertAdSize(int ads_size)
    {
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, ads_size,
                UnityPlayer.currentActivity.getResources().getDisplayMetrics());
    }

    public static void sendMessageToUnity(String gameObjectName, String methodName, String message)
    {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }

    /**
     * Returns the long stored under sdktime in the tortanix.share preferences. It returns 0 when
     * nothing is stored or when any exception occurs, such as having no current activity.
     */
    public static long getBootUpTime() {
        long time = 0;
        try{
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            SharedPreferences spfs = context.getSharedPreferences(SDK_ShareFileName,Context.MODE_PRIVATE);
            if(spfs != null) {
                time = spfs.getLong(SDK_Time, 0);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getBootUpTime", e);
        }
        return time;
    }

    public static boolean copyStreamingFile(String from, String to)
    {
        // Only paths containing "assets/" are handled, and the text after the first occurrence
        // becomes the asset name: "base.apk!/assets/cfg/a.json" opens "cfg/a.json". If "assets/"
        // appears twice, split keeps only the piece between the first and second occurrence.
        if(from.contains("assets/"))
        {
            try(InputStream input = UnityPlayer.currentActivity.getAssets().open(from.split("assets/")[1]);
                OutputStream output = new FileOutputStream(to)){
                int length;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1, and both streams close through
                // try-with-resources. Any failure, including a missing asset, returns false.
                while((length = input.read(buffer)) > 0)
                {
                    output.write(buffer,0,length);
                }
                return true;
            }catch (Exception e)
            {
                return false;
            }
        }
        return false;
    }

    public static void onCreate(Activity activity){
        //hide the navigation bar and use a light status bar.
        final Window window = activity.getWindow();
        // The flag is its own mask, so the window's other flags stay as they are.
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View decorView = window.getDecorView();
        // LAYOUT_HIDE_NAVIGATION with LAYOUT_STABLE lays content out as if the bar were hidden and
        // keeps insets from shifting when it shows. HIDE_NAVIGATION hides the bar until the user
        // touches the screen, after which the system clears that flag.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }


    /**
     * Built on the first call and reused afterwards, so later calls show the first dialog with its
     * original texts and link even when the arguments differ.
     */
    private static AlertDialog gdprDialog;

    public static void showSystemGDPR(
            final String title,
            final String content,
            final String openUrlText,
            final String linkUrl,
            final String agreeText,
            final String cancelText
    )
    {
        // cancelText may be null; if any other text is null the call does nothing.
        if(title == null || content== null || openUrlText == null || linkUrl == null || agreeText == null)
            return;

        // Calls made while the dialog is already on screen are ignored, so repeated requests don't
        // stack.
        if(gdprDialog != null && gdprDialog.isShowing())
        {
            return;
        }

        if(gdprDialog == null)
        {
            AlertDialog.Builder gdprDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(agreeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Unity side tells the three outcomes apart by method name:
                            // TortaNix_GDPRAgree, TortaNix_GDPROpenUrl or TortaNix_GDPRCancel,
                            // each sent with an empty message.
                            MyUtils.sendMessageToUnity(MyUtils.NATIVE_CALL_HANDLER,"TortaNix_GDPRAgree","");
                            gdprDialog.dismiss();

                        }
                    }).setNeutralButton(openUrlText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyUtils.sendMessageToUnity(MyUtils.NATIVE_CALL_HANDLER,"TortaNix_GDPROpenUrl","");
                            // Like every AlertDialog button, this one also closes the dialog, so
                            // the Unity side has to call showSystemGDPR again to bring it back
                            // after the link opens.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(linkUrl));
                            UnityPlayer.currentActivity.startActivity(intent);
                        }
                    })
                    .setCancelable(false);
            // A null or whitespace-only cancelText leaves the negative button out, and with
            // setCancelable(false) the back key and outside taps can't close the dialog either.
            if(cancelText != null && !"".equals(cancelText.trim()))
            {
                gdprDialogBuilder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyUtils.sendMessageToUnity(MyUtils.NATIVE_CALL_HANDLER,"TortaNix_GDPRCancel","");
                        gdprDialog.dismiss();
                    }
                });
            }
            gdprDialog = gdprDialogBuilder.create();
        }
        gdprDialog.show();


    }

    /**
     * Compares the full display size from getRealMetrics with the area the app may use from
     * getMetrics. Any shortfall in width or height returns true: a real 1080x2400 display against
     * a usable 1080x2280 area does.
     */
    public static boolean hasNavBar()
    {
        //比较屏幕真实尺寸与可用尺寸
        Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int displayHeight = dm.heightPixels;
        int displayWidth = dm.widthPixels;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        return displayWidth-widthPixels>0 || displayHeight-heightPixels>0;
    }

    public static void exit()
    {
        // Ends the whole process with status 0, without finishing its activities first.
        System.exit(0);
    }

    /**
     * 设置应用图标
     * @param iconName 图标别名（包名之后的部分）
     */
    public static void switchAppIcon(String iconName) {
        try{
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            String appPackageName = context.getPackageName();
            // Alias names are relative to the package name: iconName "IconB" in package p gives
            // p.IconB.
            String newIconName = appPackageName+"."+iconName;
            ComponentName newIcon = new ComponentName(UnityPlayer.currentActivity.getBaseContext(), newIconName);
            int newState = packageManager.getComponentEnabledSetting(newIcon);
            //判断若更换的图标组件的状态已经为启用， 不做任何操作
            if (newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return;
            } else {

                //获取自定义的meta-data
                String allIconName = (String) packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).metaData.get("aliasList");
                String[] split = allIconName.split("-");
                for (int i = 0 ; i < split.length ; i++){
                    String icon = appPackageName+"."+split[i];
                    ComponentName cn = new ComponentName(UnityPlayer.currentActivity.getBaseContext(), icon);
                    int state = packageManager.getComponentEnabledSetting(cn);
                    // Disables every listed alias that is enabled or in its default manifest
                    // state, possibly including the target itself. Enabling the target last, after
                    // the loop, leaves it enabled and the other listed aliases disabled.
                    // DONT_KILL_APP keeps the process running across both changes.
                    if ((state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                            state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                        packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                //设置选中的图标状态为 可用
                packageManager.setComponentEnabledSetting(newIcon, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
        catch (Exception e){
            Log.e(TAG, "switchAppIcon", e);
        }
    }

    public static void lineShare(String image, String image_name, String select_image, String text) {
        try {
            // Only image_name becomes the shared text; image, select_image and text appear only in
            // the log. URLEncoder uses form encoding, so "a b" becomes "a+b".
            String str = URLEncoder.encode(image_name, "UTF-8");
            Uri uri = Uri.parse("line://msg/text/" + str);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Started from the application context, so it needs a task of its own.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // If no installed app handles this URI, startActivity throws
            // ActivityNotFoundException, which the catch block logs.
            context.startActivity(it);
        } catch (Exception ex) {
            Log.e(TAG, "lineShare: ", ex);
        }
        Log.i(TAG, String.format("lineShare: %s %s %s %s", image, image_name, select_image, text));
    }

    public static void getNotificationAuthorization(String sys)
    {
        NotificationManagerCompat manager = NotificationManagerCompat.from(UnityPlayer.currentActivity.getApplicationContext());
        boolean areNotificationsEnabled = manager.areNotificationsEnabled();
        // Sends back sys when notifications are enabled and the string "false" otherwise, so a sys
        // of "android" yields either "android" or "false".
        String settings =  areNotificationsEnabled? sys:String.valueOf(areNotificationsEnabled);
        MyUtils.sendMessageToUnity(MyUtils.NATIVE_CALL_HANDLER,"TortaNix_GetNotificationSettings", settings);
    }
}
