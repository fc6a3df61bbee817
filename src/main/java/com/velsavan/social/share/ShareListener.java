/*
 * Callbacks through which a share provider reports whether a share succeeded or failed.
 */
package com.velsavan.social.share;

public interface ShareListener {
    void shareSuccessCallback();
    void shareFailedCallback();
}
