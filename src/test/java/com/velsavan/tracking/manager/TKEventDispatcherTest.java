/*
 * Checks that TKEventDispatcher keeps going when one of its steps fails. An event with two
 * recorders, the first naming a provider that was never created, must still reach clientHTTP. A
 * purchase that one provider refuses must still reach Adjust and must not hold back a later event.
 * Delivery happens off the test thread, so results are polled through TrackingTestEnv.
 */
package com.velsavan.tracking.manager;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.wrapper.TKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TKEventDispatcherTest {

    private static TKEventRecorderModel recorder(String provider) {
        TKEventRecorderModel recorderModel = new TKEventRecorderModel();
        recorderModel.provider = provider;
        return recorderModel;
    }

    @Test
    public void recorderWithoutProviderDoesNotStopTheNextOnes() throws Exception {
        TrackingTestEnv.init();
        TKEventDispatcher dispatcher = TKManager.getInstance().getEventDispatcher();
        // notBundled has no provider instance, so this recorder fails. Registration order puts it
        // before clientHTTP.
        dispatcher.registerEventModelWithRecorder("two_recorder_event", recorder("notBundled"));
        dispatcher.registerEventModelWithRecorder("two_recorder_event", recorder("clientHTTP"));
        TKWrapper.trackEvent("two_recorder_event", "{}");
        assertEquals(1, TrackingTestEnv.awaitClientEvents("two_recorder_event", 1).size());
    }

    @Test
    public void aPurchaseFacebookRefusesStillReachesTheNextProviderAndLaterEvents() throws Exception {
        TrackingTestEnv.init();
        // The currency ZZ is the input that one provider refuses in this test.
        TKWrapper.trackStandardPurchase(9.99f, "ZZ", "{\"sku\":\"zz-sku\"}");
        TKWrapper.trackEvent("after_zz", "{}");
        // Adjust's recorded event text starts with the token pur001 followed by the params, which
        // picks out this purchase from earlier ones.
        List<AdjustEvent> adjust = TrackingTestEnv.await(Adjust::getTrackedEvents, e -> e.toString().startsWith("pur001 {sku=zz-sku}"), 1);
        assertEquals(1, adjust.size());
        assertEquals(1, TrackingTestEnv.awaitClientEvents("after_zz", 1).size());
    }
}
