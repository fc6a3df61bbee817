/*
 * Keeps the tracking providers in two maps keyed by provider name: config models, and live
 * TKProvider instances created by reflection from a fixed name-to-class table. initWithModels
 * records each model, instantiates and registers its class, then calls initWithModel and
 * onProviderInitialized. Its context is stored only at the end, so providers registered later
 * through registerProvider are initialized inside that method and also handed TKManager's event
 * dispatcher. validateModule reports each configured name that has no live instance.
 */
package com.velsavan.tracking.manager;

import android.content.Context;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKProviderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKProviderManager {

    private static final TKProviderManager instance = new TKProviderManager();

    private Map<String, TKProviderModel> providerModels = new HashMap<>();
    private Map<String, TKProvider> providersMap = new HashMap<>();
    private Context context;

    public static TKProviderManager getInstance() {
        return instance;
    }

    private TKProviderManager() {
    }

    /**
     * Built lazily on the first lookup and not changed afterward; unknown names map to null.
     */
    static HashMap<String, String> mapClassNameForProvider;

    /**
     * Provider对应的映射类名称（内部使用） 新增TKProvider需要在此注册
     *
     * @param providerName Provider name.
     * @return class name
     */
    private static String classNameForProvider(String providerName) {
        if (mapClassNameForProvider == null) {
            mapClassNameForProvider = new HashMap<>();

            mapClassNameForProvider.put("adjust", "com.velsavan.tracking.provider.adjust.TKProviderAdjust");
            mapClassNameForProvider.put("facebook", "com.velsavan.tracking.provider.facebook.TKProviderFacebook");
            mapClassNameForProvider.put("firebase", "com.velsavan.tracking.provider.firebase.TKProviderFirebase");
            mapClassNameForProvider.put("clientHTTP", "com.velsavan.tracking.provider.http.TKProviderHTTPClient");
            mapClassNameForProvider.put(TKSDKManager.ZENTRACKING_PROVIDER_SDK_HTTP, "com.velsavan.tracking.provider.http.TKProviderSDKHTTP");
        }
        return mapClassNameForProvider.get(providerName);
    }

    private TKProvider prepareProviderClass(String providerName) {
        try {
            String className = classNameForProvider(providerName);
            if (className != null) {
                // A missing class, or one without a public no-arg constructor, is logged and
                // yields null, as does a provider whose name is registered already.
                Class<?> providerClass = Class.forName(className);
                TKProvider provider = (TKProvider) providerClass.newInstance();
                return registerProvider(provider) ? provider : null;
            }
        } catch (Exception e) {
            LogTool.e("ztk", "prepareProviderClass failed with error: %s", e.getMessage());
        }
        return null;
    }

    public void initWithModels(Context context, List<TKProviderModel> providerModelConfig) {
        try {
            // Only the models are cleared; providersMap keeps earlier instances. On a second call,
            // registerProvider refuses each name that is already registered, so that provider is
            // logged as not registered and skipped.
            this.providerModels.clear();
            for (TKProviderModel providerModel : providerModelConfig) {
                // The model is stored before instantiation, so a name with no class still appears
                // in validateModule.
                this.providerModels.put(providerModel.provider, providerModel);
                TKProvider provider = prepareProviderClass(providerModel.provider);
                if (provider == null) {
                    LogTool.e("ztk", "initWithModels failed, config provider: "
                            + providerModel.provider + " is not registered.");
                    continue;
                }
                // On the first call, context is still null, so registerProvider did not initialize
                // the provider and this call does. A false result skips onProviderInitialized but
                // leaves the provider registered.
                if (!provider.initWithModel(context, providerModel)) {
                    LogTool.e("ztk", "initWithModels failed, Provider instance "
                            + providerModel.provider + " init failed.");
                    continue;
                }
                provider.onProviderInitialized();
            }
            // Set only after the loop; from then on registerProvider initializes new providers
            // itself.
            this.context = context;
        } catch (Exception e) {
            // An exception, such as a null list, stops the loop; models and providers handled so
            // far stay in place.
            LogTool.e("ztk", e.getMessage());
        }
    }

    public void validateModule(ZenModuleValidationResult result) {
        for (Map.Entry<String, TKProviderModel> model : providerModels.entrySet()) {
            if (getProvider(model.getKey()) == null) {
                result.addIssue(String.format("Provider %s not properly initialized.", model.getKey()),
                        String.format("Check class %s exist and initWithModels should be called first.", classNameForProvider(model.getKey())));
            }
        }
    }

    public boolean registerProvider(TKProvider provider) {
        if (provider == null) {
            LogTool.e("ztk", "registerProvider failed, invalid parameter");
            return false;
        }
        if (providersMap.containsKey(provider.getProviderName())) {
            LogTool.e("ztk", "registerProvider failed, " +
                    provider.getProviderName() + " is registered already.");
            return false;
        }
        // Map writes and reads lock on the map itself.
        synchronized (providersMap) {
            providersMap.put(provider.getProviderName(), provider);
        }
        LogTool.e("ztk", "registerProvider provider " +
                provider.getProviderName() + " is registered. " + providersMap.size() + " providers existed.");

        // Reached only after initWithModels has finished. The provider gets the config model
        // stored under its name, or null if there is none.
        if (context != null) {
            if (providerModels.containsKey(provider.getProviderName())) {
                provider.initWithModel(context, providerModels.get(provider.getProviderName()));
            } else {
                provider.initWithModel(context, null);
            }
            // These late registrations also receive onRegisterEventRecorders with TKManager's
            // dispatcher.
            provider.onRegisterEventRecorders(TKManager.getInstance().getEventDispatcher());
        }
        return true;
    }

    public TKProvider getProvider(String providerName) {
        synchronized (providersMap) {
            if (providersMap.containsKey(providerName)) {
                return providersMap.get(providerName);
            }
        }
        return null;
    }

    public List<TKProvider> getRegisteredProviders() {
        synchronized (providersMap) {
            // Returns a copy, so callers can iterate while other threads register providers.
            return new ArrayList<>(providersMap.values());
        }
    }
}
