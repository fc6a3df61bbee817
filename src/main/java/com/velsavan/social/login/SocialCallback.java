/*
 * Reports an operation's outcome as a success flag and a result string.
 */
package com.velsavan.social.login;

public interface SocialCallback {
    void onOperationFinished(boolean suc, String res);
}
