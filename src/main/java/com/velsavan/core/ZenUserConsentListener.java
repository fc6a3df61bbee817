/*
 * One-method callback that promptUserConsent and the consent dialog result report through.
 */
package com.velsavan.core;

/**
 * Gets the result of promptUserConsent: true when the user has given consent.
 */
public interface ZenUserConsentListener {
    void onUserConsentPromptedResult(boolean result);
}
