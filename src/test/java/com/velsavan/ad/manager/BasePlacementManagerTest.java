/*
 * Checks that when an ad instance refuses to show an interstitial, the manager tells its listeners
 * exactly once, passing the slot and the custom params given to show. The test swaps the global
 * instance creator for TestAdInstance's, so the placement holds an ad whose show result it
 * controls. release then unregisters the manager from the default EventBus and puts the partner
 * manager back as creator, so later tests do not inherit either change.
 */
package com.velsavan.ad.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.TestAdInstance;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.partner.AdInstanceCreator;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasePlacementManagerTest {
    /**
     * Kept as a field so release can unregister it from the EventBus once the test ends.
     */
    private AdInterstitialManager manager;

    @After
    public void release() {
        EventBus.getDefault().unregister(manager);
        AdInstanceCreator.setInstanceCreator(AdManager.getInstance().getPartnerManager());
    }

    @Test
    public void aShowThatTheAdRefusesIsReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the manager is built and configured, so the placement made from the config
        // creates TestAdInstances.
        AdInstanceCreator.setInstanceCreator(TestAdInstance.creator());
        manager = new AdInterstitialManager(activity);
        manager.setEnabled(true);
        manager.initWithConfig(activity, Collections.singletonMap("default", AdPlacement.fromJSON(
                "{\"slot\":\"default\",\"adunitGroup\":{\"main\":{\"adunits\":[{\"partner\":\"test\",\"id\":\"a\",\"ecpm\":1}]}}}")));
        final List<String> failures = new ArrayList<>();
        manager.addAdListener(new AdListener() {
            @Override
            public void onAdOpened(String slot, String customParams) {
            }

            @Override
            public void onAdOpenFailed(String slot, String customParams) {
                failures.add(slot + " " + customParams);
            }

            @Override
            public void onAdClosed(String slot, String customParams, boolean rewarded) {
            }
        });
        ((TestAdInstance) manager.getPlacement("default").getTopAdInstance()).showResult = false;

        manager.show("default", "scene");
        // One entry only: a duplicate report of the same refusal would make the list two long and
        // fail here.
        assertEquals(Collections.singletonList("default scene"), failures);
    }
}
