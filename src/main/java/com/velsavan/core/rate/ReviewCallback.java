/*
 * Completion hook for the in-app review flow, taking no outcome argument.
 */
package com.velsavan.core.rate;

/**
 * Called once when the in-app review flow is over, whatever its outcome.
 */
public interface ReviewCallback {
    void onComplete();
}
