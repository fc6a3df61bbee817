/*
 * Static bridge built around the activity stored by setActivity. It gives device, memory and
 * storage figures and fires mail, store and link intents. It also handles notification batches,
 * sharing, gallery saves, a consent dialog, the clipboard and JSON conversions. Most methods use
 * currentActivity directly, so calling them before setActivity makes some fail and log and others
 * throw. Notifications follow a batch order: beginScheduleNotification clears the list, add calls
 * append to it, and endScheduleNotification cancels older alarms, schedules the batch and clears
 * it.
 */
package com.tortanix.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers giving native code access to the current activity and to device, share,
 * notification and dialog utilities.
 */
public class Utils {
    /**
     * One pending notification: a delay in seconds from scheduling time and a repeat interval in
     * seconds, which is 0 when added through addNotification.
     */
    static class NotifyRec
    {
        public int id;
        public int seconds;
        public String title;
        public String text;
        public int intervalSeconds;
    }

    static final String TAG = "Utils";
    /**
     * Unsynchronized batch shared between the begin, add and end calls, so those calls belong on
     * one thread.
     */
    static List<NotifyRec> notifyList = new ArrayList<NotifyRec>();
    private static Activity currentActivity;
    /**
     * Created once and shown again on later calls, so the texts and listener from the first
     * successful call stay for the life of the process.
     */
    private static AlertDialog m_gdprDialog;

    public static void setActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public static Activity getActivity()
    {
        return currentActivity;
    }

    /**
     * Returns the locale's language code, except that Chinese becomes "zhs" or "zh". For example,
     * zh-CN and zh-SG give "zhs", zh-TW gives "zh", and "en" is returned unchanged.
     */
    public static String getLanguage(){
        Locale curLocale = Locale.getDefault();
        String lang = curLocale.getLanguage();
        if (lang.equals("zh"))
        {
            final String country = curLocale.getCountry();

            // 台湾、香港、澳门使用繁体，其他地区都使用简体
            if (country.equals("CN") || !( country.equals("TW") || country.equals("HK") || country.equals("MO") ) )
            {
                lang = "zhs";
            } else{
                lang = "zh";
            }
        }
        return lang;
    }

    /**
     * Returns total RAM in MiB by dividing bytes by 1048576, so 4294967296 bytes gives 4096. The
     * API 16+ branch needs currentActivity to be set.
     */
    static long getTotalMemory()
    {
        long totalMemorySize = 0;

		int sdkInt = 0;
		try
		{
			sdkInt = android.os.Build.VERSION.SDK_INT;
		}
		catch(NumberFormatException e){
			sdkInt = 0;
		}

		if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN)	//MemorySize 4.1以上从 ActivityManager.MemoryInfo
		{
			ActivityManager am = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			totalMemorySize = info.totalMem;
		}
		else									//MemorySize 4.1以下从/proc/meminfo文件读
		{
			String path = "/proc/meminfo";
			FileReader fr = null;
			BufferedReader br = null;
			try
			{
				fr = new FileReader(path);
				br = new BufferedReader(fr);

				String memoryLine = br.readLine();
				// 第一行形如 "MemTotal:  123456 kB"
				totalMemorySize = Integer.valueOf(memoryLine.split("\\s+")[1]).intValue() * 1024L;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fr.close();
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return totalMemorySize / (1024 * 1024);
    }

    /**
     * Returns this process's private dirty memory in MB; getTotalPrivateDirty reports kB, so
     * 204800 gives 200.0. Any failure, including an unset activity, returns -1.
     */
    public static float GetUsedMemory() {
        float  fMemory = -1;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mgr = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = mgr.getProcessMemoryInfo(new int[]{pid});
            return memoryInfo[0].getTotalPrivateDirty()/1024f;
        }catch (Exception e){
            Log.e(TAG, "GetUsedMemory: ",e );
        }
        return fMemory;
    }

    public static float GetAvailMemory()
    {
        float fMemory = -1;
        try {
            ActivityManager am = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // The division is done on longs before the result widens to float, so the value is
            // whole MiB, rounded down: 1600000000 bytes gives 1525.0.
            fMemory = info.availMem / (1024 * 1024l);
        }catch (Exception e) {
            Log.e(TAG, "GetAvailMemory: ", e);
        }
        return fMemory;
    }


    /**
     * Calls a static getOsBrand method by reflection and compares the result to OS_HARMONY,
     * ignoring case. A missing class or method, or a null brand, lands in the catch and returns
     * false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return OS_HARMONY.equalsIgnoreCase(osBrand.toString());
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static String getHarmonyVersion(){
        return getProp("hw_sc.build.platform.version","");
    }

    /**
     * Reads a system property through the hidden SystemProperties.get(String) by reflection. An
     * empty value or any reflection failure returns defaultValue.
     */
    private static String getProp(String property, String defaultValue) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(clz, property);
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns the free space on primary external storage in KB, rounded up, or -1 on failure. For
     * example, 1000 free blocks of 4096 bytes give 4096000 bytes, which is 4000 KB.
     */
    public static long getFileSystemFreeSize()
    {
        try
        {
            File exDirectory = Environment.getExternalStorageDirectory();
            String filePath = exDirectory.getPath();
            StatFs statfs = new StatFs(filePath);

            long blockSize = statfs.getBlockSize();
            long availableBlocks = statfs.getAvailableBlocks();

            double availableSizeInBytes = (double)(availableBlocks * blockSize);
            double availableSizeInKB = availableSizeInBytes / 1024.0;

            return (long)Math.ceil(availableSizeInKB);
        }
        catch(Exception e)
        {
            Log.e(TAG, "getFileSystemFreeSize :" + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, or defaultValue when no activity is set.
     */
    public static String getUDID(String defaultValue)
    {
        if(Utils.currentActivity != null)
            return android.provider.Settings.Secure.getString(Utils.currentActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        return defaultValue;
    }

    public static String getCountryCode(){return Locale.getDefault().getCountry(); }
    public static String getDeviceName(){return Build.MODEL; }
    public static String getOSVersion(){return Build.VERSION.RELEASE; }
    public static long getSystemUpTime(){return SystemClock.elapsedRealtime(); }

    public static void sendEmail(final String subject, final String body, final String to) {
        trySendEmail(subject, body, to);
    }

    /**
     * Uses a mailto: SENDTO intent so that only mail apps can handle it. Returns false if
     * startActivity throws, for example when no app can handle it or no activity is set.
     */
    public static boolean trySendEmail(final String subject, final String body, final String to) {
        boolean flag = false;
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            currentActivity.startActivity(emailIntent);
            flag = true;
        }
        catch(final Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Tries the market: scheme first and falls back to the web store page only on
     * ActivityNotFoundException. If the fallback fails, the exception reaches the caller.
     */
    public static void rateApp(final String packageName) {
        try {
            final Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            currentActivity.startActivity(storeIntent);
        }
        catch(final ActivityNotFoundException e) {
            final Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            currentActivity.startActivity(storeIntent);
        }
    }

    public static void runOnUiThread(final Runnable runnable){
        currentActivity.runOnUiThread(runnable);
    }

    public static final void beginScheduleNotification()
    {
        notifyList.clear();
    }

    public static final void addNotification(int id, int seconds, String title, String text)
    {
        addRepeatNotification(id, seconds, title, text, 0);
    }
    public static final void addRepeatNotification(int id, int seconds, String title, String text, int intervalSeconds)
    {
        Log.e(TAG, "addRepeatNotification");
        NotifyRec rec = new NotifyRec();
        rec.id = id;
        rec.seconds = seconds;
        rec.title = title;
        rec.text = text;
        rec.intervalSeconds = intervalSeconds;
        notifyList.add(rec);
    }
    /**
     * Each record fires rec.seconds after this call, timed from a fresh Calendar per record. The
     * interval is passed in milliseconds, so 3600 seconds becomes 3600000. Older alarms are
     * cancelled first, and the list is cleared even if scheduling throws part way through.
     */
    public static final void endScheduleNotification(String alarmReceiverClassName)
    {
        try {
            AlarmHelper alarm = new AlarmHelper(currentActivity, alarmReceiverClassName);
            alarm.unScheduleNotification();
            for (NotifyRec rec : notifyList) {
                Calendar now = Calendar.getInstance();
                now.add(Calendar.SECOND, rec.seconds);

                Log.e(TAG, "alarm.scheduleNotification" + rec.id + "," + rec.title + "," + rec.intervalSeconds);
                alarm.scheduleNotification(rec.id, rec.title, rec.text, now, rec.intervalSeconds * 1000L);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        notifyList.clear();
    }
    public static final void unScheduleNotification(String alarmReceiverClassName)
    {
        try {
            AlarmHelper alarm = new AlarmHelper(currentActivity, alarmReceiverClassName);
            alarm.unScheduleNotification();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final void nativeShare(String title, String subject, String uri,  String imagePath, final UtilsListener listener)
    {
        NativeShare.share(title, subject, uri, imagePath, listener);
    }

    public static final void saveImageToGallery(String imagePath, String albumName, final UtilsListener listener)
    {
        NativeGallery.saveMedia(albumName, imagePath, true, listener);
    }

    public static final void saveVideoToGallery(String videoPath, String albumName, final UtilsListener listener)
    {
        NativeGallery.saveMedia(albumName, videoPath, false, listener);
    }

    /**
     * Returns null, after logging, for a null or empty name or for one that cannot be loaded.
     */
    public static final Class<?> GetClass(String className)
    {
        Log.d(TAG, "GetCls: " + className);
        Class<?> retValue = null;
        if (className != null && ! className.isEmpty()){
            try{
                retValue = Class.forName(className);
                Log.d(TAG, "GetCls: " + retValue.getName());
            }catch (Exception e){
                Log.e(TAG, "GetCls: " + className,e);
            }
        }

        return retValue;
    }

    /**
     * Shows nothing if the title, message, neutral label, link or positive label is null, or if
     * the dialog is already showing. Back and outside touches cannot dismiss it, and the negative
     * button is added only when its label has non-blank text.
     */
    public static void showSystemGdpr(String title,
                                      String message,
                                      String neutralButton,
                                      final String linkUrl,
                                      String positiveButton,
                                      String negativeButton,
                                      final UtilsListener listener){

        if(title == null || message == null || neutralButton == null || linkUrl == null || positiveButton == null) return;

        if(m_gdprDialog != null && m_gdprDialog.isShowing()) return;

        if(m_gdprDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            AlertDialog.Builder alert = builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onGdprAgree();
                        }
                    })
                    .setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onOpenGdprUrl();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            currentActivity.startActivity(i);
                        }
                    }).setCancelable(false);

            if(negativeButton != null && !negativeButton.trim().isEmpty()){
                alert.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onGdprCancel();
                        m_gdprDialog.dismiss();
                    }
                });
            }

            m_gdprDialog = alert.create();
        }
        m_gdprDialog.show();
    }

    /**
     * Posts the work to the UI thread, so it can be called from any thread. The clip is plain text
     * labelled "playerId".
     */
    public static void setClipboard(final String info){
        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ClipboardManager clipboard = (ClipboardManager)Utils.currentActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("playerId", info);
                                clipboard.setPrimaryClip(clipData);
                            }
                        });
    }
    public static void forceNativeCrash()
    {
        throw new RuntimeException("Debug Native Crash");
    }

    /**
     * Puts each entry into a JSONObject as a string member. Returns null if a put throws
     * JSONException.
     */
    public static String mapToJsonStr(Map<String, String> map){
        try{
            JSONObject jsonObj = new JSONObject();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                jsonObj.put((String)entry.getKey(), entry.getValue());
            }

            return jsonObj.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every value with getString, so numbers and nested objects become text: {"a":1} maps a
     * to "1". Invalid JSON returns whatever entries were read so far, possibly none.
     */
    public static Map<String,String> jsonStrToMap(String jsonStr){
        Map<String,String> map = new HashMap<String,String>();
        try
        {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.names() != null)
            {
                for(int i=0; i < jsonObj.names().length(); i++){
                    String key = jsonObj.names().getString(i);
                    String value = jsonObj.getString(key);
                    map.put(key, value);
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Each element of a JSON array text as a string, so ["a",5] gives "a" and "5". Invalid JSON is
     * logged and yields the list as filled so far, possibly empty.
     */
    public static List<String> jsonStrToList(String jsonStr){
        List<String> list = new ArrayList<String>();
        try
        {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i=0; i < jsonArray.length(); i++){
                list.add(jsonArray.getString(i));
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        return list;
    }

    public static final String NATIVE_CALL_HANDLER = "GameRuntime";
    public static final String OS_HARMONY = "harmony";

    /**
     * Appends key to a fixed custom-scheme URI and returns whether startActivity succeeded. It
     * returns false when no app handles the scheme, and also when no activity is set, because the
     * NullPointerException is caught.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            getActivity().startActivity(intent);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
