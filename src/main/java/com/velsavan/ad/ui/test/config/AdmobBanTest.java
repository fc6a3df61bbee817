/*
 * Requests the ad config as a test device model and checks that the response bans exactly the one
 * expected partner. The request body is built the same way as in the other config tests, with
 * deviceModel overwritten. The result arrives asynchronously through the loader callback. Any
 * parse failure, such as a missing partners array, is reported as a failure with the exception
 * message.
 */
package com.velsavan.ad.ui.test.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoader;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.ui.test.Step;

public class AdmobBanTest extends Step {
    @Override
    public void execute() {
        reportStart("admob disable rule");

        AdConfigLoader loader = new AdConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigLoader.Builder builder = new AdConfigLoader.Builder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        JsonObject config = builder.build();
        // Overriding deviceModel with a fixed value is the only difference from the request
        // NormalConfigTest sends.
        config.addProperty("deviceModel", "testrule-1-device");

        loader.loadConfig(config, new AdConfigLoaderBase.Callback() {
            @Override
            public void onResult(JsonObject config, boolean hasGoodResult, String message) {
                try {
                    JsonArray partners = config.getAsJsonArray("partners");

                    // Scans in order and stops at the first decisive entry. The target partner
                    // with banned true passes, while any other partner carrying a banned key at
                    // all, even false, fails. A target entry that is not banned is skipped and the
                    // scan continues. If no entry decides, e.g. with an empty array, the test
                    // fails as not banned.
                    for (int i = 0; i < partners.size(); ++i) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        if ("admob".equals(partner.get("name").getAsString())) {
                            if (partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                reportResult("admob disable rule", true, "admob is banned");
                                return;
                            }
                        } else if (partner.has("banned")) {
                            reportResult("admob disable rule", false, String.format("Unexpected partner %s is banned", partner.get("name").getAsString()));
                            return;
                        }
                    }
                    reportResult("admob disable rule", false, String.format("admob is not banned"));
                } catch (Exception e) {
                    reportResult("admob disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
