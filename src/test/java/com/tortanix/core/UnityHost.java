/*
 * Sets up a Robolectric TortaNixUnityActivity for one test and points Utils, UnityPlayer and
 * AppConfig at it, after clearing static state that earlier tests may have left behind. Each call
 * made on the proxied UtilsListener is added to the heard queue, and next() takes those calls out
 * in order, waiting up to five seconds for each.
 */
package com.tortanix.core;

import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;

import com.liuxingames.mystory.R;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Does Unity's part for the tests: starts the app and its activity and hands them to the SDK. */
class UnityHost {
    final ActivityController<TortaNixUnityActivity> game = Robolectric.buildActivity(TortaNixUnityActivity.class).setup();
    final TortaNixUnityActivity activity = game.get();
    /**
     * The proxy's invocation handler fills this queue, possibly from other threads, and the
     * blocking queue lets next() wait for an entry instead of polling.
     */
    final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    /** A proxy, as Unity hands in, that records each call as "method [args]". */
    final UtilsListener listener = (UtilsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{UtilsListener.class}, (proxy, method, args) -> heard.add(method.getName() + " " + Arrays.toString(args)));

    UnityHost() {
        try {
            // FileProvider keeps its roots per authority for the process; each test has other folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Utils.setActivity(activity);
        UnityPlayer.currentActivity = activity;
        // sentMessages is static, so messages left over from a previous test would otherwise shift
        // the indexes that tests read.
        UnityPlayer.sentMessages.clear();
        AppConfig.notifyIconRes = R.drawable.notify_icon;
        AppConfig.appIconRes = R.mipmap.app_icon;
        // Forgets the permission request the pays make at start, so each test sees its own intents.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    /**
     * Returns the oldest recorded call, or null when none arrives within five seconds, so a
     * missing callback shows up as a null instead of a hang.
     */
    String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }
}
