/*
 * Holds two plain event objects that carry a LoginInstance: one with the login outcome and a JSON
 * result string, and one that signals a status change.
 */
package com.velsavan.social.login;

public class LoginEvents {
    public static class LoginResultEvent {
        public LoginResultEvent(LoginInstance instance, boolean isSuccess, String retJson)
        {
            this.loginInstance = instance;
            this.isSuccess = isSuccess;
            this.retJson = retJson;
        }
        public LoginInstance loginInstance;
        public boolean isSuccess;
        public String retJson;
    }

    public static class LoginStatusChanged {
        public LoginStatusChanged(LoginInstance instance)
        {
            this.loginInstance = instance;
        }
        public LoginInstance loginInstance;
    }
}
