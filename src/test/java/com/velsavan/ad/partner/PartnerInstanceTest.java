package com.velsavan.ad.partner;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class PartnerInstanceTest {

    @Before
    public void start() throws Exception {
        AdTestGame.start();
    }

    @Test
    public void initTimeKeepsTheFractionOfASecond() {
        PartnerInstance partner = new PartnerInstance() {
            @Override
            protected boolean initialize(AdPartner adPartner, OnInitializeListener listener) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                listener.onInitialized(true);
                return true;
            }

            @Override
            public String getPartnerName() {
                return "slow";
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
        AdPartner adPartner = new AdPartner();
        adPartner.name = "slow";
        partner.init(adPartner, null);
        assertEquals(0.6, partner.initUsedTime, 0.2);
    }
}
