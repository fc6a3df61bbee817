/*
 * Singleton that owns at most one WebView at a time. load creates a new one inside a container and
 * first releases any previous one. release destroys it only when the call names the container that
 * holds it.
 */
package com.velsavan.crosspromote.controller;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the cross-promote page in a WebView that it puts into the activity's container and
 * destroys on release.
 */
public class CrossPromoteController {
    private static CrossPromoteController instance;
    private final Context context;
    private WebView webView;

    private CrossPromoteController(Context context) {
        this.context = context;
    }

    public static synchronized CrossPromoteController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the WebView is not tied to the first caller's
            // activity; context arguments on later calls are ignored.
            instance = new CrossPromoteController(context.getApplicationContext());
        }
        return instance;
    }

    public void load(String url, ViewGroup container) {
        if (webView != null) {
            release((ViewGroup) webView.getParent());
        }
        webView = new WebView(context);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    public void release(ViewGroup container) {
        // A call with a container that no longer holds the WebView does nothing, so an old screen
        // cannot destroy a WebView now shown in a new one; a WebView with no parent matches only a
        // null container.
        if (webView == null || webView.getParent() != container) {
            return;
        }
        if (container != null) {
            container.removeView(webView);
        }
        webView.destroy();
        webView = null;
    }
}
