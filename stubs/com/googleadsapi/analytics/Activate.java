package com.googleadsapi.analytics;

import android.app.Activity;

/**
 * Stand-in for com.googleadsapi.analytics.Activate, outside code that no registry serves and no
 * document describes: AdManager.init calls Initialize with the game's activity, and this stand-in
 * does nothing with it.
 */
public class Activate {
    public static void Initialize(Activity activity) {
    }
}
