/*
 * Shared harness for the ad tests. On its first call, start builds the Unity activity and runs
 * UnityWrapper.init; later calls only restart the ad timer. Every call then points both activities
 * at the current instrumentation, idles five simulated seconds so ads load, and empties heard.
 * Tests act through UnityWrapper, advance Robolectric's main looper with idle, and wait on the
 * wall clock with await for callbacks added from another thread. Shown video ads are closed by
 * pressing a button in the latest dialog. The static game controller and heard list live across
 * tests.
 */
package com.velsavan.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.model.bo.TrackingTestEnv;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game for the ad tests: AdManager is a process-wide singleton, so Unity's init runs once (with
 * app-open, interstitial and rewarded video on) and the callbacks the game hears are kept in heard.
 */
public class AdTestGame {
    /**
     * A CopyOnWriteArrayList, since callbacks add to it from another thread while the test reads
     * and clears it. Entries look like "interstitial closed default level_3".
     */
    public static final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Null until the first start; later tests reuse the same controller.
     */
    public static ActivityController<TortaNixUnityActivity> game;

    /**
     * Each listener prefixes its entries with the ad type it was given, so one list can hold all
     * three types apart.
     */
    public static AdListener recorder(final String type) {
        return new AdListener() {
            @Override
            public void onAdOpened(String slot, String customParams) {
                heard.add(type + " opened " + slot + " " + customParams);
            }

            @Override
            public void onAdOpenFailed(String slot, String customParams) {
                heard.add(type + " open_failed " + slot + " " + customParams);
            }

            @Override
            public void onAdClosed(String slot, String customParams, boolean rewarded) {
                // " rewarded" is appended only when the close reports a reward.
                heard.add(type + " closed " + slot + " " + customParams + (rewarded ? " rewarded" : ""));
            }
        };
    }

    /** Starts the game once, then lets the ads load. */
    public static void start() throws Exception {
        // tracking as its tests set it up, pointed at the stand-in server
        TrackingTestEnv.init();
        if (game == null) {
            // the manifest's initializer, which Robolectric does not start by itself
            Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
            game = Robolectric.buildActivity(TortaNixUnityActivity.class).setup();
            // The listeners are passed in appOpen, interstitial, rewardedVideo order, each tagged
            // to match.
            UnityWrapper.init(game.get(), false, "cn", recorder("appOpen"), recorder("interstitial"), recorder("rewardedVideo"), null);
            for (String type : new String[]{"appOpen", "interstitial", "rewardedVideo"}) {
                UnityWrapper.setAdTypeEnabled(type, true);
            }
        } else {
            // Robolectric empties the main looper between tests, the ad timer's queue included
            AdManager.getInstance().startAdTimer();
        }
        // Each test has a new instrumentation, which records the activities started: the game and
        // the SDK's main activity start theirs through it.
        Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
        // mInstrumentation is a private field of Activity, so it must be made accessible before it
        // is set.
        instrumentation.setAccessible(true);
        for (Activity activity : new Activity[]{game.get(), ZenApp.getInstance().getMainActivity()}) {
            instrumentation.set(activity, InstrumentationRegistry.getInstrumentation());
        }
        // Five simulated seconds let the enabled slots load; heard is emptied afterwards, so tests
        // count only their own callbacks.
        idle(5000);
        heard.clear();
    }

    /**
     * The store "zad_local_setting" that AdManager and its managers opened at init. Robolectric
     * gives each test a new data folder, so opening it again in a later test finds it empty.
     */
    public static SharedPreferences adPreferences() throws Exception {
        // Read reflectively from the private field, so tests check the same store that AdManager
        // writes.
        Field field = AdManager.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        return (SharedPreferences) field.get(AdManager.getInstance());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a callback, which reaches the game from WrapperBase's executor. */
    public static void await(String callback) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, which is about 2 s of wall clock; the failure
        // message lists everything that was heard.
        for (int i = 0; i < 100 && !heard.contains(callback); i++) {
            Thread.sleep(20);
        }
        assertTrue("heard " + heard + ", not " + callback, heard.contains(callback));
    }

    /** Shows within 2 s of the last one are refused; that clock is the wall clock. */
    public static void waitShowWindow() throws InterruptedException {
        // 2100 ms clears the 2 s window with a margin.
        Thread.sleep(2100);
    }

    /** Presses the button of the last shown dialog (the stand-in's video ad) with this text. */
    public static void pressInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The search starts at the dialog's content view, so only buttons inside that dialog can
        // be pressed.
        clickText(dialog.findViewById(android.R.id.content), text);
        // Half a second of main looper time lets the close handling run.
        idle(500);
    }

    /**
     * Depth-first search that clicks the first Button whose text matches. If performClick returns
     * false because the button has no listener, the search goes on to later views.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
