/*
 * Base class for feature modules: each subclass reports its type, version and a debug view, and
 * may override validation and activity-result handling. The display name is looked up from a
 * static type-to-name map that the first getModuleName call fills and all subclasses share.
 */
package com.velsavan.core;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

abstract public class ZenModule {
    /**
     * Gets the name string of current module.
     * @return Name string.
     */
    public String getModuleName() {
        // Filled once on first use; all seven ModuleType values are mapped, so a non-null type
        // always yields a name.
        if(moduleTypeStringMap == null) {
            moduleTypeStringMap = new HashMap<ModuleType, String>();
            moduleTypeStringMap.put(ModuleType.ZENAd, "ZenAd");
            moduleTypeStringMap.put(ModuleType.ZENPush, "ZenPush");
            moduleTypeStringMap.put(ModuleType.ZENShare, "ZenShare");
            moduleTypeStringMap.put(ModuleType.ZENLogin, "ZenLogin");
            moduleTypeStringMap.put(ModuleType.ZENTracking, "ZenTracking");
            moduleTypeStringMap.put(ModuleType.ZENIap, "ZenIap");
            moduleTypeStringMap.put(ModuleType.ZENAntiAddiction, "ZenAntiAddiction");
        }
        return moduleTypeStringMap.get(getModuleType());
    }

    abstract public ModuleType getModuleType();
    abstract public String getModuleVersion();
    abstract public void showDebugView();

    /**
     * Default returns null; subclasses override it to report a validation result.
     */
    public ZenModuleValidationResult validateModule(){
        return null;
    }

    /**
     * Default no-op; ZenApp.onActivityResult calls this on each registered module.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    /**
     * The module type enum.
     */
    public enum ModuleType {
        ZENAd,
        ZENPush,
        ZENShare,
        ZENLogin,
        ZENTracking,
        ZENIap,
        ZENAntiAddiction
    }

    /**
     * The module name string map.
     */
    static Map<ModuleType, String> moduleTypeStringMap;
};
