/*
 * Covers DeviceTool's country and language codes, FileUtil's asset reads, and AdvertisingIdClient
 * against an identifier service faked in the shadow context. The default locale is process-wide,
 * so it is put back in finally.
 */
package com.velsavan.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void countryCodeComesFromTheSimElseTheLocaleAndIsNeverNull() {
        Context context = RuntimeEnvironment.getApplication();
        Locale original = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // With no SIM country the locale's country is used: FRANCE gives FR.
            assertEquals("FR", DeviceTool.getCountryCode(context));
            Locale.setDefault(Locale.ENGLISH);
            // ENGLISH has no country, so the result is an empty string, never null.
            assertEquals("", DeviceTool.getCountryCode(context));
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
            // A SIM country wins over the locale and is upper-cased: de becomes DE.
            assertEquals("DE", DeviceTool.getCountryCode(context));
            assertEquals("en", DeviceTool.getLanguageCode());
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void assetsAreReadAndAMissingOneGivesNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(FileUtil.isFileExist("channel.json", activity.getResources()));
        // channel.json is among the test assets, and its text comes back unparsed.
        assertTrue(FileUtil.loadJsonFile("channel.json", activity).trim().startsWith("{"));
        assertFalse(FileUtil.isFileExist("tracking_missing.json", activity.getResources()));
        // A missing asset yields null, not an empty string or an exception.
        assertNull(FileUtil.loadJsonFile("tracking_missing.json", activity));
    }

    @Test
    public void advertisingIdComesFromThePlayServicesIdentifierService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Called on the executor, so a failure surfaces as the cause of ExecutionException;
            // without the services package it is NameNotFoundException.
            executor.submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(context)).get();
            throw new AssertionError("no Play services, yet an id");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof PackageManager.NameNotFoundException);
        }

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        // Binding to this component now returns the Binder below instead of a real service.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(gms.packageName, "AdvertisingIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Rejects any call whose interface descriptor differs from this one.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                else reply.writeInt(data.readInt() == 1 ? 1 : 0);
                return true;
            }
        });
        Future<AdvertisingIdClient.AdInfo> info = executor.submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(context));
        // The client waits on its own thread while the bind result is delivered through the main
        // looper, so this thread keeps idling the looper until the future is done.
        while (!info.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", info.get().getId());
        assertTrue(info.get().isLimitAdTrackingEnabled());
        executor.shutdown();
    }
}
