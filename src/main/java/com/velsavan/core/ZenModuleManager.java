/*
 * Shared registry of modules; ZenDebugActivity walks this list, so a module shows there only if it
 * registered before the screen opened.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.ui.ZenDebugActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the modules that registered themselves (each once) and opens the SDK debug screen.
 */
public class ZenModuleManager {
    private static final ZenModuleManager INSTANCE = new ZenModuleManager();
    private final CopyOnWriteArrayList<ZenModule> modules = new CopyOnWriteArrayList<>();

    public static ZenModuleManager getInstance() {
        return INSTANCE;
    }

    public void registerModule(ZenModule module) {
        // Compares with equals, so registering an equal module again leaves one entry, at its
        // first position.
        modules.addIfAbsent(module);
    }

    public List<ZenModule> getRegisteredModules() {
        return modules;
    }

    public void showDebugView(Activity activity) {
        activity.startActivity(new Intent(activity, ZenDebugActivity.class));
    }
}
