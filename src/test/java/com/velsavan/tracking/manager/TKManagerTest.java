/*
 * Tests TKManager's module check and how TKConfigLoader handles bad config. The first test adds a
 * provider model with no bundled implementation and expects validateModule to name it. The second
 * builds a throwaway APK holding only a tracking config and swaps TKManager's activity so the
 * loader reads that config. Both tests change process-wide state and restore it in finally,
 * because TrackingTestEnv inits tracking only once per process.
 */
package com.velsavan.tracking.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.tracking.model.bo.TrackingTestEnv;
import com.velsavan.tracking.model.po.TKProviderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TKManagerTest {

    @Test
    public void validateModuleReportsProvidersWithoutInstance() throws Exception {
        TrackingTestEnv.init();
        TKManager manager = TKManager.getInstance();
        // With the config as shipped, every provider has an instance, so there are no issues.
        assertTrue(manager.validateModule().getIssues().isEmpty());

        TKConfigLoader loader = new TKConfigLoader();
        assertTrue(loader.loadConfigFromFile(TKConfigLoader.TK_CONFIG_FILE));
        List<TKProviderModel> models = new ArrayList<>(loader.getProviderModels());
        TKProviderModel unknown = new TKProviderModel();
        unknown.provider = "notBundled";
        models.add(unknown);
        // Reinit with the extra model. notBundled gets no instance, which gives exactly one issue.
        TKProviderManager.getInstance().initWithModels(manager.getActivity().getApplicationContext(), models);
        try {
            List<ZenModuleValidationResult.Issue> issues = manager.validateModule().getIssues();
            assertEquals(1, issues.size());
            assertEquals("Provider notBundled not properly initialized.", issues.get(0).title);
        } finally {
            // Restores the shipped models so later tests see the usual providers.
            TKProviderManager.getInstance().initWithModels(manager.getActivity().getApplicationContext(), loader.getProviderModels());
        }
    }

    @Test
    public void configEntriesThatCannotBeMappedFailTheLoadAndLeaveEmptyLists() throws Exception {
        TrackingTestEnv.init();
        Field field = TKManager.class.getDeclaredField("activity");
        field.setAccessible(true);
        Activity game = TKManager.getInstance().getActivity();
        try {
            // In each config a list holds a number where an object is expected, so mapping fails:
            // first in providers, then in events.
            for (String config : new String[] {"{\"tag\":\"t\",\"providers\":[1]}", "{\"tag\":\"t\",\"events\":[1]}"}) {
                File apk = File.createTempFile("tracking", ".apk");
                // The zip holds only the config, under assets/, where AssetManager looks for asset
                // files.
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                    zip.putNextEntry(new ZipEntry("assets/" + TKConfigLoader.TK_CONFIG_FILE));
                    zip.write(config.getBytes("UTF-8"));
                }
                AssetManager assets = AssetManager.class.getConstructor().newInstance();
                // addAssetPath is called by reflection to load the zip as an asset source.
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
                // The loader reads the config from the assets of TKManager's activity.
                field.set(TKManager.getInstance(), new Activity() {
                    @Override
                    public AssetManager getAssets() {
                        return assets;
                    }
                });
                TKConfigLoader loader = new TKConfigLoader();
                // A failed load returns false and leaves both lists empty, so no clientHTTP model
                // is found.
                assertFalse(loader.loadConfigFromFile(TKConfigLoader.TK_CONFIG_FILE));
                assertNull(loader.getProviderModelByName("clientHTTP"));
                assertTrue(loader.getEventModels().isEmpty());
            }
        } finally {
            // Puts back the original activity, which later tests reach through TKManager.
            field.set(TKManager.getInstance(), game);
        }
    }
}
