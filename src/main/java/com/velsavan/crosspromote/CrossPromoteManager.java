package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.ZenApp;

/**
 * Opens the cross-promote page in CrossPromoteActivity. The page is the asset cross_promote.html,
 * which a game replaces by shipping its own asset of that name.
 */
public class CrossPromoteManager {
    static final String URL = "file:///android_asset/cross_promote.html";
    private static final String tag = "ZAD:CrossPromoteManager";
    private static final CrossPromoteManager instance = new CrossPromoteManager();

    private CrossPromoteManager() {}

    public static CrossPromoteManager getInstance() {
        return instance;
    }

    public void showCrossPromoteAd() {
        Activity activity = ZenApp.getInstance().getMainActivity();
        if (activity == null) {
            CrossPromoteLog.log(tag, "showCrossPromoteAd failed, the SDK is not initialized.");
            return;
        }
        Intent intent = new Intent(activity, CrossPromoteActivity.class);
        intent.putExtra("url", URL);
        activity.startActivity(intent);
    }
}
