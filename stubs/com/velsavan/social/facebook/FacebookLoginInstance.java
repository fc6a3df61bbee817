package com.velsavan.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.login.LoginInstance;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.login.SnsBase;
import com.velsavan.social.login.SocialCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook sign-in service (LoginPlatform 1003), which is not rebuilt here. It
 * signs in a local account kept on this device: the user id is made on the first login and kept,
 * and the logged-in state lives in the social preferences. It has no friends or profile service,
 * so getSns is null.
 */
public class FacebookLoginInstance implements LoginInstance {
    private static final String USER_ID_KEY = "zsocial_facebook_user_id";
    private static final String LOGGED_IN_KEY = SocialConstant.ZSOCIAL_LOGGED_IN_PREFIX + SocialConstant.LoginPlatform.Facebook;

    private SharedPreferences preferences;

    @Override
    public void init(Activity activity, JsonObject platformConfig) {
        preferences = LoginManager.getInstance().getSocialPreferences();
    }

    @Override
    public void login(SocialCallback callback, Activity activity) {
        if (preferences == null) {
            if (callback != null) {
                callback.onOperationFinished(false, "Facebook login is not initialized.");
            }
            return;
        }
        String userId = preferences.getString(USER_ID_KEY, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        preferences.edit().putString(USER_ID_KEY, userId).putBoolean(LOGGED_IN_KEY, true).apply();
        if (callback != null) {
            callback.onOperationFinished(true, getLoginData());
        }
    }

    @Override
    public void logout() {
        if (preferences != null) {
            preferences.edit().putBoolean(LOGGED_IN_KEY, false).apply();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return preferences != null && preferences.getBoolean(LOGGED_IN_KEY, false);
    }

    @Override
    public String getUserId() {
        return isLoggedIn() ? preferences.getString(USER_ID_KEY, null) : null;
    }

    @Override
    public String getLoginData() {
        if (!isLoggedIn()) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("platform", getPlatform().getValue());
        data.addProperty("userId", getUserId());
        return data.toString();
    }

    @Override
    public SocialConstant.LoginPlatform getPlatform() {
        return SocialConstant.LoginPlatform.Facebook;
    }

    @Override
    public SnsBase getSns() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public List<ZenListProperty> getDebugProperties() {
        List<ZenListProperty> properties = new ArrayList<>();
        properties.add(new ZenListProperty("isLoggedIn", String.valueOf(isLoggedIn()),
                isLoggedIn() ? "Logout" : "Login", new ZenCallable() {
            @Override
            public Object call(Object val1, Object val2) {
                if (isLoggedIn()) {
                    logout();
                } else {
                    login(null, null);
                }
                return null;
            }
        }));
        properties.add(new ZenListProperty("userId", String.valueOf(getUserId()), null, null));
        return properties;
    }
}
