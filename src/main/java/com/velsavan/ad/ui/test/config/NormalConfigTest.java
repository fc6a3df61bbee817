/*
 * Sends the unmodified config request built from AdManager's activity, ids and channel. The test
 * passes only if the loader reports a good result with a non-null config containing a partners
 * key.
 */
package com.velsavan.ad.ui.test.config;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoader;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.ui.test.Step;

public class NormalConfigTest extends Step {
    @Override
    public void execute() {
        reportStart("normal config test");

        AdConfigLoader loader = new AdConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigLoader.Builder builder = new AdConfigLoader.Builder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        JsonObject config = builder.build();

        loader.loadConfig(config, new AdConfigLoaderBase.Callback() {
            @Override
            public void onResult(JsonObject config, boolean hasGoodResult, String message) {
                // The result message is empty in both outcomes, and the loader's message argument
                // is not passed on, so a failure carries no detail.
                reportResult("normal config test", hasGoodResult && config != null && config.has("partners"), "");
            }
        });
    }
}
