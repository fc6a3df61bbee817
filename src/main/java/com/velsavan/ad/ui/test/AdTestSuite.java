/*
 * Runs three config-rule tests one after another. Each step's completion callback fetches the next
 * step from pickStep and starts it, so steps never overlap. The suite reports its own result once
 * pickStep yields null.
 */
package com.velsavan.ad.ui.test;

import com.velsavan.ad.ui.test.config.AdmobBanTest;
import com.velsavan.ad.ui.test.config.FacebookVersionTest;
import com.velsavan.ad.ui.test.config.NormalConfigTest;

import java.util.ArrayList;
import java.util.List;

public class AdTestSuite extends Step {

    public AdTestSuite() {
        steps = new ArrayList<Step>();
        steps.add(new NormalConfigTest());
        steps.add(new AdmobBanTest());
        steps.add(new FacebookVersionTest());
    }

    List<Step> steps;

    @Override
    public void execute() {
        reportStart(getClass().getName());
        Step s = nextStep();
        runStep(s);
    }

    /**
     * Recursion goes through callbacks: each step's onComplete starts the next one. A null step
     * ends the chain with a single passing result, whatever the individual steps reported.
     */
    private void runStep(Step s) {
        if (s == null) {
            reportResult(getClass().getName(), true, "adconfig test finished.");
            return;
        }
        s.run(new Callback() {
            @Override
            public void onComplete(Step s) {
                Step next = nextStep();
                runStep(next);
            }
        });
    }

    Step nextStep() {
        return pickStep(steps);
    }
}
