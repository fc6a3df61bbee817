/*
 * Checks a version-gated ban. The request reports the target partner's version as 5.4.1 under a
 * test device model, and the test expects the response to ban that partner and no other. It is
 * built like the other config requests but differs in deviceModel and in one entry of
 * partnerVersions. The response is checked asynchronously in the loader callback, and any
 * exception is printed and reported as a failure.
 */
package com.velsavan.ad.ui.test.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoader;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.ui.test.Step;

public class FacebookVersionTest extends Step {
    @Override
    public void execute() {
        reportStart("facebook < 5.5.0 disable rule");

        AdConfigLoader loader = new AdConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigLoader.Builder builder = new AdConfigLoader.Builder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        JsonObject config = builder.build();
        config.addProperty("deviceModel", "testrule-3-device");
        // Requires the built request to hold a partnerVersions object. If it were absent, get
        // returns null and this line throws outside the callback's try block.
        JsonObject partnerVersions = config.get("partnerVersions").getAsJsonObject();
        // Overwrites only the target's version, keeping the other entries as the builder set them.
        // 5.4.1 lies below the 5.5.0 bound named in the report label.
        partnerVersions.addProperty("facebook", "5.4.1");

        loader.loadConfig(config, new AdConfigLoaderBase.Callback() {
            @Override
            public void onResult(JsonObject config, boolean hasGoodResult, String message) {
                try {
                    String comment = "facebook < 5.5.0 disable rule";
                    JsonArray partners = config.getAsJsonArray("partners");
                    // Uses the same decision rule as the other ban test. The target with banned
                    // true passes at once, and any other partner with a banned key fails at once.
                    // Reaching the end of the array fails with the not-banned message.
                    for (int i = 0; i < partners.size(); i += 1) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        if ("facebook".equals(partner.get("name").getAsString())) {
                            if (partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                reportResult(comment, true, "Facebook is banned");
                                return;
                            }
                        } else {
                            if (partner.has("banned")) {
                                reportResult(comment, false, String.format("Unexpected partner %s is banned, expecting only facebook banned", partner.get("name").getAsString()));
                                return;
                            }
                        }
                    }
                    reportResult(comment, false, "No facebook banned");
                } catch (Exception e) {
                    e.printStackTrace();
                    reportResult("facebook < 5.5.0 disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
