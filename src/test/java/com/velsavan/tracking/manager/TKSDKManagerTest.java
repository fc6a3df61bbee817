/*
 * Sends one SDK event through TKSDKManager and checks that the local server received it with its
 * params intact.
 */
package com.velsavan.tracking.manager;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.velsavan.tracking.model.bo.TrackingTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKSDKManagerTest {

    @Test
    public void trackSDKEventReachesSdkHttpAtTheSdkConstantUrl() throws Exception {
        TrackingTestEnv.init();
        // The params object is sent as is, and step 8 is read back from the event's params member.
        TKSDKManager.trackSDKEvent("sdk_session", JsonParser.parseString("{\"step\":8}").getAsJsonObject());
        // Non-production: the beta URL of SDKConstant.
        assertEquals(8, TrackingTestEnv.awaitEvents("/sdk/bi/beta/", "sdk_session", 1).get(0).getAsJsonObject("params").get("step").getAsInt());
    }
}
