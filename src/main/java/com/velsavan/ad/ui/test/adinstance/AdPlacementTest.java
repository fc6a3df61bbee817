/*
 * Builds one AdInstanceLoadTest per unit of every group in the placement, then runs them strictly
 * one after another. Each child's completion callback picks the next child. When none are left,
 * this step reports its own pass.
 */
package com.velsavan.ad.ui.test.adinstance;

import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.test.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every adunit of one placement, one AdInstanceLoadTest per adunit, in turn.
 */
public class AdPlacementTest extends Step {
    String name;
    List<Step> steps;

    public AdPlacementTest(String adType, AdPlacement placement) {
        // Type "interstitial" with slot "main" gives the step name "interstitial:main".
        this.name = adType + ":" + placement.slot;
        steps = new ArrayList<Step>();
        for (AdunitGroup group : placement.adunitGroup.values()) {
            for (Adunit adunit : group.adunits) {
                steps.add(new AdInstanceLoadTest(adType, adunit, group));
            }
        }
    }

    @Override
    public void execute() {
        reportStart(name);
        runStep(pickStep(steps));
    }

    private void runStep(Step s) {
        if (s == null) {
            // Passes whatever the children reported; their own lines are in Step.results.
            reportResult(name, true, "placement test finished.");
            return;
        }
        s.run(new Callback() {
            @Override
            public void onComplete(Step s) {
                runStep(pickStep(steps));
            }
        });
    }
}
