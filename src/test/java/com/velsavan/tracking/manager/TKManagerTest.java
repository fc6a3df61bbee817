package com.velsavan.tracking.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.tracking.model.po.TKProviderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TKManagerTest {

    @Test
    public void validateModuleReportsProvidersWithoutInstance() throws Exception {
        TrackingTestEnv.init();
        TKManager manager = TKManager.getInstance();
        assertTrue(manager.validateModule().getIssues().isEmpty());

        TKConfigLoader loader = new TKConfigLoader();
        assertTrue(loader.loadConfigFromFile(TKConfigLoader.TK_CONFIG_FILE));
        List<TKProviderModel> models = new ArrayList<>(loader.getProviderModels());
        TKProviderModel unknown = new TKProviderModel();
        unknown.provider = "notBundled";
        models.add(unknown);
        TKProviderManager.getInstance().initWithModels(manager.getActivity().getApplicationContext(), models);
        try {
            List<ZenModuleValidationResult.Issue> issues = manager.validateModule().getIssues();
            assertEquals(1, issues.size());
            assertEquals("Provider notBundled not properly initialized.", issues.get(0).title);
        } finally {
            TKProviderManager.getInstance().initWithModels(manager.getActivity().getApplicationContext(), loader.getProviderModels());
        }
    }
}
