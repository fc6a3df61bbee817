/*
 * Carries one callback, fired whenever the banner's height changes.
 */
package com.velsavan.ad;

/**
 * Banner callback for the game: the banner height in dp, 0 when hidden.
 */
public interface AdBannerListener {
    void onAdHeightChanged(int height);
}
