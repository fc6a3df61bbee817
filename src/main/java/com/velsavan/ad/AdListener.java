/*
 * Each callback names the slot and the custom parameters of the show call, and the close callback
 * also says whether the reward was earned.
 */
package com.velsavan.ad;

/**
 * Full-screen ad callbacks for the game. An interface, so that Unity can implement it with an
 * AndroidJavaProxy.
 */
public interface AdListener {
    void onAdOpened(String slot, String customParams);

    void onAdOpenFailed(String slot, String customParams);

    void onAdClosed(String slot, String customParams, boolean rewarded);
}
