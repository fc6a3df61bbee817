/*
 * Runs a placement test over a placement parsed from JSON with two ad units, the second with an
 * empty id, and checks the report lines: one PASS or FAIL per ad unit, in list order, then one
 * line for the placement.
 */
package com.velsavan.ad.ui.test.adinstance;

import static com.velsavan.wrapper.AdTestGame.idle;
import static org.junit.Assert.assertEquals;

import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.ui.test.Step;
import com.velsavan.wrapper.AdTestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementTestTest {
    @Test
    public void eachAdunitLoadsInTurnAndAFailedLoadFails() throws Exception {
        AdTestGame.start();
        Step.results.clear();
        AdPlacement placement = AdPlacement.fromJSON("{\"slot\":\"broken\",\"adunitGroup\":{\"default\":{\"name\":\"default\",\"adLoadTimeOutSec\":10,"
                + "\"adunits\":[{\"partner\":\"bytedance\",\"id\":\"945000001\"},{\"partner\":\"bytedance\",\"id\":\"\"}]}}}");
        // A null callback is accepted; the outcome is read from Step.results instead.
        new AdPlacementTest("interstitial", placement).run(null);
        idle(1000);
        // The placement line still says PASS though one ad unit failed; the failure shows only in
        // that unit's own line.
        assertEquals(Arrays.asList("PASS bytedance:945000001: ad instance load succeed.",
                "FAIL bytedance:: ad instance load failed with error: 40000:code id is empty",
                "PASS interstitial:broken: placement test finished."), Step.results);
    }
}
