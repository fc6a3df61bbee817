/*
 * Module that records what the SDK hands it, each activity request code and each showDebugView
 * call, so tests can count deliveries. Its type, version and validation issue are the texts the
 * debug screen test looks for.
 */
package com.velsavan.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A module as the SDK's modules are: registers itself and reports one validation issue. */
public class TestModule extends ZenModule {
    public final List<Integer> requestCodes = new ArrayList<>();
    public int debugViewsShown = 0;

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENPush;
    }

    @Override
    public String getModuleVersion() {
        return "1.2";
    }

    @Override
    public void showDebugView() {
        debugViewsShown++;
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = new ZenModuleValidationResult();
        // A new result with one issue is built on every call, so validating again never piles up
        // issues.
        result.addIssue("config missing", "push_config.json should be placed in assets folder");
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        requestCodes.add(requestCode);
    }
}
