/*
 * Defines the contract for each login platform. LoginManager creates implementations from a class
 * name, keys them by getPlatform, and calls init with the platform's config entry. It then routes
 * login, logout, queries and activity results to them.
 */
package com.velsavan.social.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant;

import java.util.List;

public interface LoginInstance {
    void init(Activity activity, JsonObject platformConfig);
    void login(final SocialCallback callback, Activity activity);
    void logout();
    boolean isLoggedIn();
    String getUserId();
    String getLoginData();
    SocialConstant.LoginPlatform getPlatform();
    SnsBase getSns();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    List<ZenListProperty> getDebugProperties();
}
