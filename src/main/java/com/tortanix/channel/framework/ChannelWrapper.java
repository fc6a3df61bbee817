/*
 * Static hub for a channel integration. init stores the context and builds a main-thread Handler
 * that runOnMainThread posts to. analysisChannelInfo reads channel.json from the APK assets into
 * the shared ChannelInfo that getChannelInfo returns. The host activity or application forwards
 * its lifecycle events through the on* methods, which pass them to every callback added with
 * setActivityCallback or setApplicationCallback. All state is static, so init must run before
 * runOnMainThread or getContext are relied on, and analysisChannelInfo must run before
 * getChannelInfo.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChannelWrapper {
    protected static Handler sMainThreadHandler;
    static Context sContext;
    /**
     * Callbacks are kept in registration order and duplicates are not filtered, so a callback
     * added twice is notified twice.
     */
    private static Vector<IActivityCallback> m_ActivityCallback = new Vector<>();
    private static Vector<IApplicationCallBack> m_ApplicationCallBack = new Vector<>();
    /**
     * Null until analysisChannelInfo completes successfully.
     */
    private static ChannelInfo m_ChannelInfo = null;
    private final static String CHANNEL_CONFIG = "channel.json";

    public static Context getContext() {
        return sContext;
    }

    public static ChannelInfo getChannelInfo() {
        return m_ChannelInfo;
    }

    /**
     * Overwrites the stored context on every call but builds the Handler only once; it is bound to
     * the main looper, so init may be called from any thread.
     */
    public static void init(Context context) {
        sContext = context;
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Without a handler, the runnable runs through runOnUiThread only when the stored context is
     * an Activity; otherwise it is dropped without notice.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(runnable);
        } else if (sContext != null && sContext instanceof Activity) {
            ((Activity) sContext).runOnUiThread(runnable);
        }
    }

    /**
     * A missing or unreadable asset makes getAssetFileStr return null, which is turned into an
     * exception here; the previous ChannelInfo is replaced only after the text has been read.
     */
    public static void analysisChannelInfo(Context context) throws Exception {
        String value = getAssetFileStr(context, CHANNEL_CONFIG);
        if (value == null) {
            throw new Exception("analysisChannelInfo parse error");
        }
        m_ChannelInfo = new ChannelInfo();
        m_ChannelInfo.parseData(value);
    }

    public static String getAssetFileStr(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            // Lines are joined without separators, so a file holding the lines "a" and "b" yields
            // "ab"; the reader decodes with the platform default charset.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells callers such as analysisChannelInfo that the asset could not be read.
            return null;
        }
        return stringBuilder.toString();
    }

    public static void exitGameProcess(Context context) {
        try {
            ArrayList<Integer> pids = new ArrayList<>();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningAppProcessInfoIterator(context);
            if (null != iterator) {
                String packageName = context.getPackageName();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    // Only processes named exactly as the package are collected, so differently
                    // named processes such as "pkg:remote" are not killed.
                    if (info.processName.equals(packageName)) {
                        pids.add(info.pid);
                    }
                }
            }

            // The activity is finished before any process is killed.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            Iterator<Integer> pidIterator = pids.iterator();

            while (pidIterator.hasNext()) {
                int pid = pidIterator.next();
                // A pid of 0 is skipped; System.exit(0) then ends the current process even if its
                // own pid was not listed, and any exception along the way is swallowed.
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }
            System.exit(0);
        } catch (Exception e) {
        }
    }

    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfoIterator(Context context) {
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = activityMgr.getRunningAppProcesses();
        // Returns null rather than an empty iterator when the system reports no processes, so the
        // caller null-checks it.
        return apps != null && !apps.isEmpty() ? apps.iterator() : null;
    }


    /**
     * Finds methodName with one parameter of exactly paramType, or no parameters when paramType is
     * null, and invokes it. Whether an argument is passed is decided by paramVal alone: a null
     * paramVal invokes with no arguments. Null is returned when target is null, the lookup or call
     * fails, or the method returns void.
     */
    public static Object callFunctionObject(Object target, String methodName, Class<?> paramType, Object paramVal) {
        if (target == null) {
            return null;
        }
        try {
            Method method = getDeclaredMethod(target, methodName, paramType);
            if (method == null) {
                throw new NoSuchMethodException(methodName);
            } else if (paramVal != null) {
                return method.invoke(target, paramVal);
            } else {
                return method.invoke(target);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // Reached for methods not accessible from this class, such as private ones, because
            // accessibility is never overridden.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the invoked method arrive wrapped here and are printed, not
            // rethrown.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 循环向上转型,获取对象的 DeclaredMethod
     */
    private static Method getDeclaredMethod(Object object, String methodName, Class<?> paramType) {
        // Walks from the runtime class up to, but not including, Object. A subclass declaration is
        // therefore found before a superclass one, and Object's own methods are never found.
        // Parameter types must match exactly.
        for (Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                if (paramType != null) {
                    return clazz.getDeclaredMethod(methodName, paramType);
                } else {
                    return clazz.getDeclaredMethod(methodName);
                }
            } catch (Exception e) {
            }
        }
        // Null when no class in the chain declares a matching method.
        return null;
    }

    /**
     * Each dispatcher rereads size() on every pass, so a callback added during dispatch is also
     * called in that pass. Calls run on the caller's thread in registration order.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onPause() {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onPause();
        }
    }

    public static void onResume() {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onResume();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onNewIntent(intent);
        }
    }

    public static void onStop() {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onStop();
        }
    }

    public static void onDestroy() {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onDestroy();
        }
    }


    public static void onRestart() {
        for (int i = 0; i < m_ActivityCallback.size(); i++) {
            m_ActivityCallback.get(i).onRestart();
        }
    }

    public static void setActivityCallback(IActivityCallback callback) {
        m_ActivityCallback.add(callback);
    }

    /**
     * Forwards application termination to every registered IApplicationCallBack in registration
     * order.
     */
    public static void onTerminate() {
        for (int i = 0; i < m_ApplicationCallBack.size(); i++) {
            m_ApplicationCallBack.get(i).onTerminate();
        }
    }

    public static void setApplicationCallback(IApplicationCallBack callback) {
        m_ApplicationCallBack.add(callback);
    }
}
