/*
 * Builds one AdPlacementTest per placement configured for an ad type and runs them one at a time;
 * each finishing step's callback starts the next one from pickStep. When pickStep yields null, the
 * group reports the text table built from AdInstanceLoadTest's shared counters. It then calls
 * startAdOperation on AdManager.
 */
package com.velsavan.ad.ui.test.adinstance;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.ui.test.Step;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdInstanceTestGroup extends Step {
    public AdInstanceTestGroup(String adType) {
        this.adType = adType;
        steps = new ArrayList<Step>();

        // The type strings match those AdInstanceLoadTest checks. Any other value takes the banner
        // placement map, so an unknown type still gets steps.
        if ("appOpen".equals(adType)) {
            for(Map.Entry<String, AdPlacement> e : AdConfigManager.getInstance().getAppOpenAdPlacementMap().entrySet()) {
                steps.add(new AdPlacementTest(adType, e.getValue()));
            }
        } else if ("interstitial".equals(adType)) {
            for(Map.Entry<String, AdPlacement> e : AdConfigManager.getInstance().getInterstitialAdPlacementMap().entrySet()) {
                steps.add(new AdPlacementTest(adType, e.getValue()));
            }
        } else if ("rewardedVideo".equals(adType)) {
            for(Map.Entry<String, AdPlacement> e : AdConfigManager.getInstance().getRewardedVideoAdPlacementMap().entrySet()) {
                steps.add(new AdPlacementTest(adType, e.getValue()));
            }
        } else {
            for(Map.Entry<String, AdPlacement> e : AdConfigManager.getInstance().getBanner2Map().entrySet()) {
                steps.add(new AdPlacementTest(adType, e.getValue()));
            }
        }
    }

    String adType;
    List<Step> steps;

    @Override
    public void execute() {
        reportStart(adType);

        Step s = pickStep(steps);
        runStep(s);
    }

    /**
     * The null branch is the only exit. Its report covers counts from every load test run so far
     * in the process, not just this group, because the counter table is static.
     */
    private void runStep(Step s) {
        if (s == null) {
            String report = AdInstanceLoadTest.buildReport();
            reportResult(adType, true, "\n" + report);
            AdManager.getInstance().startAdOperation();
            return;
        }
        s.run(new Callback() {
            @Override
            public void onComplete(Step s) {
                Step next = pickStep(steps);
                runStep(next);
            }
        });
    }
}
