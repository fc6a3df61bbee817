package com.velsavan.ad.adapter.bytedancecn.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.wrapper.AdTestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnerInstanceByteDanceTest {

    @Before
    public void start() throws Exception {
        AdTestGame.start();
    }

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
        AdTestGame.idle(100);
        return results;
    }

    @Test
    public void onlyTheSdkAnswerDecidesReadinessAndIsHeardOnce() {
        PartnerInstanceByteDance ready = new PartnerInstanceByteDance();
        assertEquals(Arrays.asList(true), init(ready, "5000001"));
        assertTrue(ready.getIsReadyToUse());

        PartnerInstanceByteDance refused = new PartnerInstanceByteDance();
        assertEquals(Arrays.asList(false), init(refused, ""));
        assertFalse(refused.getIsReadyToUse());
    }
}
