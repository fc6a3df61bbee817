/*
 * Loads one ad unit as an instance of a given ad type and reports whether the load succeeds. It
 * also counts successful loads per ad type and partner in a static table shared by every instance.
 * The constructor builds the instance through AdInstanceCreator, and execute starts caching and
 * seeds the counter with zero. onAdLoadSucceed later increments that counter, and buildReport
 * turns the whole table into text.
 */
package com.velsavan.ad.ui.test.adinstance;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.ui.test.Step;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdInstanceLoadTest extends Step implements AdInstanceListener {
    /**
     * Label of the form "partner:id" used for every start and result report of this step; partner
     * "p" and id "7" give "p:7".
     */
    String adKey;
    AdInstance instance;
    String adType;

    /**
     * Static, so counts accumulate across every load test in the process and are never cleared
     * here. Keyed by ad type first, then by partner.
     */
    static public Map<String, Map<String, Integer>> cacheCounts = new HashMap<>();
    AdInstanceLoadTest(String adType, Adunit adunit, AdunitGroup adunitGroup) {
        this.adType = adType;
        this.adKey = String.format("%s:%s", adunit.partner, adunit.id);

        // Field initializers run before the constructor body, so unsupportedPartners is already
        // filled here even though it is declared below. Partners in the set get no instance, and
        // execute then reports a create failure.
        if (unsupportedPartners.contains(adunit.partner)) { //ignore unsupported partners
            instance = null;
        } else if ("appOpen".equals(adType)) {
            instance = AdInstanceCreator.createAppOpen(adunit, this, adunitGroup);
        } else if ("interstitial".equals(adType)) {
            instance = AdInstanceCreator.createInterstitial(adunit, this, adunitGroup);
        } else if ("rewardedVideo".equals(adType)) {
            instance = AdInstanceCreator.createRewardedVideo(adunit, this,  adunitGroup);
        } else {
            instance = AdInstanceCreator.createBannerV2(adunit, this);
        }
    }

    Set<String> unsupportedPartners = new HashSet<>(Arrays.asList("chartboost", "vungle", "ironSource"));
    @Override
    public void execute() {
        reportStart(adKey);

        if (instance == null) {
            reportResult(adKey, false, "ad instance create failed.");
            return;
        }

        // If cache() returns false, the step ends without reporting a result and without adding a
        // counter entry.
        boolean succeed = instance.cache();
        if (!succeed) return;

        // The zero entry must exist before a load succeeds, because onAdLoadSucceed reads it with
        // get(...).intValue().
        if (!cacheCounts.containsKey(adType)) {
            cacheCounts.put(adType, new HashMap<String, Integer>());
        }
        if (!cacheCounts.get(adType).containsKey(instance.adunit.partner)) {
            cacheCounts.get(adType).put(instance.adunit.partner, 0);
        }
    }

    public static String buildReport() {
        // Builds one tab-separated line per type and partner, e.g. "interstitial\tp\t2\n". HashMap
        // iteration leaves the line order unspecified.
        StringBuffer s = new StringBuffer();
        for (Map.Entry<String, Map<String, Integer>> e : cacheCounts.entrySet()) {
            for (Map.Entry<String, Integer> e2: e.getValue().entrySet()) {
               s.append(String.format("%s\t%s\t%s\n", e.getKey(), e2.getKey(), e2.getValue()));
            }
        }
        return s.toString();
    }

    @Override
    public void onAdOpened(AdInstance instance) { }

    @Override
    public void onAdRewarded(AdInstance instance) { }

    @Override
    public void onAdClosed(AdInstance instance) { }

    @Override
    public void onAdOpenFailed(AdInstance instance, String errorMessage) { }

    @Override
    public void onAdClicked(AdInstance instance) { }

    @Override
    public void onAdLoadSucceed(AdInstance instance) {
        reportResult(adKey, true, "ad instance load succeed.");
        // Reads the count for the loaded instance's partner and writes it back plus one.
        int n = cacheCounts.get(adType).get(instance.adunit.partner).intValue();
        cacheCounts.get(adType).put(instance.adunit.partner, n+1);
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, AdError error) {
        reportResult(adKey, false, "ad instance load failed with error: " + error.getErrorMessage());
    }
}
