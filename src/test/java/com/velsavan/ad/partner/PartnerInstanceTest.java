/*
 * Checks PartnerInstance.init against a fake partner whose initialize sleeps for a given time and
 * then reports success, logging each step in calls. One test checks the recorded init time. The
 * other checks that a partner banned in its config, or one blocked by the device rules, never
 * reaches initialize and reports failure to the init listener. The shared game from AdTestGame is
 * started before each test.
 */
package com.velsavan.ad.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.wrapper.AdTestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PartnerInstanceTest {
    /**
     * A CopyOnWriteArrayList, so entries added from any thread reach the asserts without extra
     * locking.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        AdTestGame.start();
    }

    /** A partner whose SDK takes initMillis to answer that it is ready. */
    private PartnerInstance partner(final String name, final long initMillis) {
        return new PartnerInstance() {
            @Override
            protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
                calls.add("initialize " + adPartner.name);
                try {
                    // The sleep makes init take initMillis, which initUsedTime should then
                    // reflect.
                    Thread.sleep(initMillis);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                listener.onInitialized(true);
                return true;
            }

            @Override
            public String getPartnerName() {
                return name;
            }

            @Override
            public String getSDKVersion() {
                return "1";
            }

            @Override
            public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
                return null;
            }

            @Override
            public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
                return null;
            }
        };
    }

    @Test
    public void initTimeKeepsTheFractionOfASecond() {
        PartnerInstance partner = partner("slow", 600);
        AdPartner adPartner = new AdPartner();
        adPartner.name = "slow";
        partner.init(adPartner, null);
        // 600 ms must come out near 0.6 (within 0.2), so the time is kept in seconds with its
        // fraction rather than cut to 0.
        assertEquals(0.6, partner.initUsedTime, 0.2);
    }

    private void assertNotInitialised(String name, boolean bannedInConfig) {
        AdPartner adPartner = new AdPartner();
        adPartner.name = name;
        adPartner.banned = bannedInConfig;
        PartnerInstance runtime = partner(name, 0);
        // The listener logs the result; had initialize run, an initialize line would also be
        // logged and the one-entry list below would fail.
        runtime.init(adPartner, succeeded -> calls.add("result " + succeeded));
        // Gives work posted to the main looper 100 ms to run, so a result delivered there arrives
        // before the asserts.
        AdTestGame.idle(100);
        assertEquals(List.of("result false"), calls);
        assertTrue(runtime.getIsBanned());
        assertFalse(runtime.getIsReadyToUse());
        // Cleared so the next check starts from an empty log.
        calls.clear();
    }

    @Test
    public void aPartnerBannedInTheConfigOrBlockedOnThisDeviceIsNotInitialised() throws Exception {
        assertNotInitialised("bytedance", true);

        // admob on a device of BadDeviceManager's Android 9 list
        int sdk = Build.VERSION.SDK_INT;
        String device = Build.DEVICE;
        // Setting the SDK level and device name through static fields makes the device rule apply
        // under Robolectric. The finally block restores both values so later tests see the real
        // ones.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "dreamlte");
        try {
            assertNotInitialised("admob", false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
        }
    }
}
