/*
 * Tests PartnerInstanceByteDance's init inside the game that AdTestGame starts. The init helper
 * builds an AdPartner named "bytedance" with a given app id, collects every onInitialized result,
 * and idles so that asynchronous answers arrive. One test checks that the SDK's answer alone sets
 * readiness and is reported once. The other test listens for PartnerIsReadyMessage on EventBus
 * while it swaps AdManager's private partnerManager for a fresh AdPartnerManager before each init;
 * it restores the original manager and unregisters in finally.
 */
package com.velsavan.ad.adapter.bytedancecn.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.message.PartnerIsReadyMessage;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.wrapper.AdTestGame;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PartnerInstanceByteDanceTest {

    @Before
    public void start() throws Exception {
        // Starts the shared game, which later tests in the process reuse.
        AdTestGame.start();
    }

    /**
     * Returns every onInitialized result, so a listener called twice would show up as two entries.
     */
    private static List<Boolean> init(PartnerInstance partner, String appId) {
        AdPartner adPartner = new AdPartner();
        adPartner.name = "bytedance";
        adPartner.appId = appId;
        final List<Boolean> results = new ArrayList<>();
        partner.init(adPartner, new PartnerInstance.OnInitializeListener() {
            @Override
            public void onInitialized(boolean succeeded) {
                results.add(succeeded);
            }
        });
        // The 100 ms idle lets the SDK's answer reach the listener before the list is read.
        AdTestGame.idle(100);
        return results;
    }

    @Test
    public void onlyTheSdkAnswerDecidesReadinessAndIsHeardOnce() {
        PartnerInstanceByteDance ready = new PartnerInstanceByteDance();
        // A non-empty app id is accepted and an empty one is refused, and getIsReadyToUse follows
        // each answer.
        assertEquals(Arrays.asList(true), init(ready, "5000001"));
        assertTrue(ready.getIsReadyToUse());

        PartnerInstanceByteDance refused = new PartnerInstanceByteDance();
        assertEquals(Arrays.asList(false), init(refused, ""));
        assertFalse(refused.getIsReadyToUse());
    }

    public static class ReadyPartners {
        /**
         * A thread-safe list, because EventBus may deliver the message on a thread other than the
         * test's.
         */
        final List<String> names = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onReady(PartnerIsReadyMessage message) {
            names.add(message.getPartner().getPartnerName());
        }
    }

    @Test
    public void expressIsReadyOnlyWhenTheSdkItSharesIs() throws Exception {
        // a launch's partner manager in place of the one the game started with
        Field field = AdManager.class.getDeclaredField("partnerManager");
        field.setAccessible(true);
        // Kept so that the game's own manager is put back in finally.
        Object running = field.get(AdManager.getInstance());
        ReadyPartners ready = new ReadyPartners();
        EventBus.getDefault().register(ready);
        try {
            for (String appId : new String[]{"", "5000001"}) {
                // A fresh manager for each init, so state from the refused init cannot carry into
                // the accepted one.
                field.set(AdManager.getInstance(), new AdPartnerManager());
                init(new PartnerInstanceByteDance(), appId);
            }
            // Only the accepted init sends ready messages: one for bytedance, then one for
            // bytedanceExpress, which shares its SDK.
            assertEquals(Arrays.asList("bytedance", "bytedanceExpress"), ready.names);
        } finally {
            EventBus.getDefault().unregister(ready);
            field.set(AdManager.getInstance(), running);
        }
    }
}
