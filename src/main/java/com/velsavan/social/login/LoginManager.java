/*
 * Keeps one LoginInstance per platform in a singleton map keyed by LoginPlatform. init parses the
 * login_config.platforms array returned by loadConfig and creates each entry's class by
 * reflection. It registers that instance under the platform the instance reports, then calls its
 * init with the entry's config, recording each problem as a validation issue. The per-type public
 * methods convert an int with fromInt and look up the instance. They then delegate to it or fail
 * with a log plus a null, a false or an error callback. onActivityResult fans out to every
 * instance, and validateModule merges the init issues into the base result.
 */
package com.velsavan.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.R;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.module.SocialModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager extends SocialModule {

    private static final String TAG = "ZSOCIAL:";

    private static final LoginManager instance = new LoginManager();
    public static LoginManager getInstance()
    {
        return instance;
    }

    /**
     * registerLoginInstance is the only writer and rejects null; it is a HashMap, so debug rows
     * and onActivityResult visit platforms in no fixed order.
     */
    private Map<SocialConstant.LoginPlatform, LoginInstance> loginInstances = new HashMap<>();
    private LoginManager() {}

    /**
     * Set by init; until then getSocialPreferences returns null.
     */
    Activity activity;

    /**
     * Stays null until init runs, which validateModule reports as "not initialized properly".
     */
    private ZenModuleValidationResult validationResult;

    /**
     * Builds one row per registered platform. The row text captures isLoggedIn at build time, and
     * its "Open" action navigates to the detail screen with the platform's int value under
     * "loginType".
     */
    public List<ZenListProperty> getDebugItems() {
        List<ZenListProperty> res = new ArrayList<>();
        for (Map.Entry<SocialConstant.LoginPlatform, LoginInstance> entry : loginInstances.entrySet()) {
            ZenListProperty prop = new ZenListProperty(entry.getKey().toString(),
                    "isLoggedIn: " + entry.getValue().isLoggedIn(), "Open", new ZenCallable() {
                @Override
                public Object call(Object val1, Object val2) {
                    // val1 is taken to be the clicked View, whose NavController performs the
                    // navigation.
                    View v = (View) val1;
                    LoginInstance instance = entry.getValue();
                    LogTool.i(TAG, "edit: login instance %s", instance.toString());
                    Bundle bundle = new Bundle();
                    bundle.putInt("loginType", instance.getPlatform().getValue());

                    Navigation.findNavController(v).navigate(R.id.loginInstanceDetail, bundle);
                    return null;
                }
            });
            res.add(prop);
        }
        return res;
    }

    /**
     * 获取好友信息
     * @param type  social type
     * @param callback  result callback
     */
    public void getFriendsInfo(int type,SocialCallback callback) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        if (callback == null) {
            LogTool.e(TAG, "getFriendsInfo failed because callback is empty.");
            return;
        }

        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "getFriendsInfo failed because " + type + " not init.");
            callback.onOperationFinished(false, "getFriendsInfo failed because " + type + " not init.");
            return;
        }

        // A platform can support login without an SnsBase; callers then get false and a message
        // through the callback instead of friend data.
        if (loginInstances.get(key).getSns() == null) {
            LogTool.e(TAG, "getFriendsInfo failed because platform not support.");
            callback.onOperationFinished(false, "getFriendsInfo failed because platform not support.");
            return;
        }

        loginInstances.get(key).getSns().getFriendsInfo(callback);
    }

    /**
     * 获取用户登录返回信息
     * @param type social type
     * @return login info
     */
    public String getLoginData(int type) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        // Null is returned both for an unregistered platform and for an instance that returns null
        // itself, so callers cannot tell the two apart.
        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "getLoginData failed because " + type + " not init.");
            return null;
        }
        return loginInstances.get(key).getLoginData();
    }

    /**
     * 获取特定登录实例
     * @param type social type
     * @return LoginInstance
     */
    public LoginInstance getLoginInstance(SocialConstant.LoginPlatform type) {
        if (loginInstances.containsKey(type)) {
            return loginInstances.get(type);
        }
        return null;
    }

    @Override
    public ZenModule.ModuleType getModuleType() {
        return ZenModule.ModuleType.ZENLogin;
    }

    public SharedPreferences getSocialPreferences() {
        if (activity == null) {
            return null;
        }
        // Every caller gets the same private preferences file, shared across all platforms.
        return activity.getSharedPreferences("zsocial_local_setting", Context.MODE_PRIVATE);
    }

    /**
     * 获取登录 userId
     * @param type  social type
     * @return login userId
     */
    public String getUserId(int type) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "getUserId failed because " + type + " not init.");
            return null;
        }
        return loginInstances.get(key).getUserId();
    }

    /**
     * 获取用户信息
     * @param type  social type
     * @param callback  result callback
     */
    public void getUserInfo(int type, SocialCallback callback) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        if (callback == null) {
            LogTool.e(TAG, "getUserInfo failed because callback is empty.");
            return;
        }

        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "getUserInfo failed because " + type + " not init.");
            callback.onOperationFinished(false, "getUserInfo failed because " + type + " not init.");
            return;
        }

        if (loginInstances.get(key).getSns() == null) {
            LogTool.e(TAG, "getUserInfo failed because platform not support.");
            callback.onOperationFinished(false, "getUserInfo failed because platform not support.");
            return;
        }

        loginInstances.get(key).getSns().getUserInfo(callback);
    }

    // Loads the login platforms from config and registers an instance for each.
    public void init(Activity act, boolean isCN) {
        // validationResult is replaced on each call, dropping earlier issues, but loginInstances
        // is not cleared, so platforms registered earlier remain and can be initialised again.
        super.init(act);
        activity = act;
        validationResult = new ZenModuleValidationResult();

        try {
            // A parse failure or a missing login_config or platforms key throws and lands in the
            // catch below, so no platform is loaded.
            JsonObject config = new JsonParser().parse(loadConfig(false)).getAsJsonObject();
            JsonArray platforms = config.get("login_config").getAsJsonObject()
                    .get("platforms").getAsJsonArray();

            for (int i = 0; i < platforms.size(); i++) {
                JsonObject platConfig = platforms.get(i).getAsJsonObject();
                // A missing "type" also throws and ends the whole loop; with entries A, B (no
                // type) and C, only A gets registered.
                int type = platConfig.get("type").getAsInt();
                SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);
                // Unknown types are recorded as issues and skipped, and the loop continues with
                // the next entry.
                if (key == SocialConstant.LoginPlatform.Unkonwn) {
                    LogTool.e(TAG, "Unkonwn login platform: %s", platConfig.toString());

                    validationResult.addIssue(
                            String.format("loginManager unknown platform: %d", type),
                            String.format("Unknown login platform: %s", platConfig.toString()));
                    continue;
                }

                // 查找实例
                if (!platConfig.has("class") ||
                        !platConfig.get("class").isJsonPrimitive()) {
                    LogTool.e(TAG, String.format("Invalid login config, expecting .class field in: %s",
                            platConfig.toString()));

                    validationResult.addIssue(
                            String.format("platform: %d missing .class field in config", key.getValue()),
                            String.format("Invalid login config, expecting .class field in: %s",
                                    platConfig.toString()));
                    continue;
                }

                String loginClassName = platConfig.get("class").getAsString();
                // A class that cannot be found, cannot be constructed without arguments, or is not
                // a LoginInstance throws here; the catch then skips every later entry.
                LoginInstance instance = (LoginInstance) Class.forName(loginClassName).newInstance();
                if (!registerLoginInstance(instance)) {
                    validationResult.addIssue(String.format("Failed to register login instance for class: %s", loginClassName),
                            "register LoginInstance failed.");
                    continue;
                }

                // The lookup uses the config's type, while registration used the instance's
                // getPlatform. If these differ, this init is skipped or reaches whichever instance
                // already holds that key. A duplicate entry re-initialises the first instance with
                // the new config.
                if (loginInstances.get(key) != null) {
                    loginInstances.get(key).init(activity, platConfig);
                }
            }
        } catch (Exception e) {
            LogTool.e(TAG, " LoginManager init failed : " + e.getLocalizedMessage());
            validationResult.addIssue("LoginManager init Exception", e.getMessage());
        }

    }

    /**
     * 是否登录
     * @param type social type
     * @return 是否登录
     */
    public boolean isLoggedIn(int type) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "Check isLoggedIn failed because " + type + " not init.");
            return false;
        }

        boolean res = loginInstances.get(key).isLoggedIn();
        LogTool.i(TAG, SocialConstant.LoginPlatform.fromInt(type) + " logged in : " + res);
        return res;
    }

    /**
     * 登录是否支持
     * @param type social type
     * @return 是否支持
     */
    public boolean isSupport(int type) {
        // Support only means a registered instance exists; it ignores the login state and whether
        // an SnsBase is available.
        if (loginInstances.containsKey(SocialConstant.LoginPlatform.fromInt(type))) {
            LogTool.i(TAG, SocialConstant.LoginPlatform.fromInt(type) + " login is supported.");
            return true;
        }
        return false;
    }

    /**
     * 登录
     * @param type social type
     * @param callback  result callback
     * @param activity  social env activity
     */
    public boolean login(int type, SocialCallback callback, Activity activity) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        // A false return means only that no instance exists for the platform.
        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "Failed to find login instance with key: %s", SocialConstant.LoginPlatform.fromInt(type).toString());
            return false;
        }

        // A true return means the request was dispatched; the real outcome comes through the
        // callback, which is passed on without a null check.
        loginInstances.get(key).login(callback, activity);
        return true;
    }

    /**
     * 登录退出
     * @param type social type
     */
    public void logout(int type) {
        SocialConstant.LoginPlatform key = SocialConstant.LoginPlatform.fromInt(type);

        if (!loginInstances.containsKey(key) || loginInstances.get(key) == null) {
            LogTool.e(TAG, "logout failed because " + type + " not init.");
            return;
        }
        loginInstances.get(key).logout();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each instance sees every result whatever its requestCode, and is left to ignore codes
        // that are not its own.
        for (Map.Entry<SocialConstant.LoginPlatform, LoginInstance> item : loginInstances.entrySet()) {
            item.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 注册登录实例
     * @param loginInstance LoginInstance
     */
    public boolean registerLoginInstance(LoginInstance loginInstance) {
        if (loginInstance == null) {
            LogTool.e(TAG, "LoginManager.registerLoginInstance failed, invalid loginInstance passed in.");
            return false;
        }

        // A duplicate keeps the first instance and still returns true, so init records no issue
        // for it.
        if (loginInstances.containsKey(loginInstance.getPlatform())) {
            LogTool.w(TAG, "duplicate register login instance: %s", loginInstance.getPlatform().toString());
            return true;
        }

        loginInstances.put(loginInstance.getPlatform(), loginInstance);
        LogTool.i(TAG, "login instance %s registered.", loginInstance.getPlatform().toString());
        return true;
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        // The base module's issues come first; init issues are merged in only once init has run.
        ZenModuleValidationResult result = super.validateModule();
        if (validationResult == null) {
            result.addIssue("no initResult exist.", "LoginManager is not initialized properly.");
            return result;
        }

        result.mergeResult(validationResult);
        return result;
    }
}
