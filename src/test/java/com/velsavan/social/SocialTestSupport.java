/*
 * Resets the static and singleton state of the social modules between Robolectric tests by writing
 * private fields through reflection, then builds a fresh game activity. startGame must run first
 * in each test, before any init of ShareManager or LoginManager. setConfig then swaps in the
 * config text that init reads. installApp registers a package whose activity matches ACTION_SEND
 * with any MIME type, which is what the share and install checks look for.
 */
package com.velsavan.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.FileProvider;

import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.module.SocialModule;
import com.velsavan.social.share.ShareManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Test helpers: the social singletons back to their first state, the config text, apps on the device. */
public final class SocialTestSupport {
    public static TortaNixUnityActivity startGame() throws Exception {
        // Both managers hold the activity field declared in SocialModule, so it is cleared on
        // each.
        for (SocialModule module : new SocialModule[] {ShareManager.getInstance(), LoginManager.getInstance()}) {
            field(SocialModule.class, "activity").set(module, null);
        }
        // null makes the next init read the asset again instead of text left by an earlier test.
        setConfig(null);
        field(ShareManager.class, "initialized").set(ShareManager.getInstance(), false);
        ((Map<?, ?>) field(LoginManager.class, "loginInstances").get(LoginManager.getInstance())).clear();
        field(LoginManager.class, "validationResult").set(LoginManager.getInstance(), null);
        // FileProvider keeps the roots of the first test's data dir; each test has a new one.
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        return Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
    }

    /** The config text that the next init reads in place of the asset. */
    public static void setConfig(String json) throws Exception {
        field(SocialModule.class, "cachedConfig").set(null, json);
    }

    /** Installs an app whose activity answers the send intent. */
    public static void installApp(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        // addActivityIfNotPresent leaves an existing component alone, so installing a package
        // twice does not fail. The filter is still added on each call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, which is why the inherited
     * activity field is looked up on SocialModule. A wrong name throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
