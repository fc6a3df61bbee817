/*
 * Single boolean callback; an implementation must switch to the main thread before touching views.
 */
package com.velsavan.core;

/**
 * Gets the result of ZenApp.checkUserInChinaMainland, on a pool thread.
 */
public interface ZenAppSecurityListener {
    void onCheckInChinaMainland(boolean isInChinaMainland);
}
