/*
 * Abstract base for a social module. init stores the activity once and registers the module with
 * the module manager. Until then, loadConfig returns null, showDebugView only logs, and
 * validateModule reports a single issue. loadConfig reads social_config.json from assets. Text
 * read without line breaks is kept in a static cache shared by every instance.
 */
package com.velsavan.social.module;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.FileUtil;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.ui.SocialDebugActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class SocialModule extends ZenModule {
    private Activity activity;
    /**
     * Static, so a config read by one instance is returned to every other instance.
     */
    private static String cachedConfig = null;
    private static final String SOCIAL_CONFIG_FILE = "social_config.json";

    protected SocialModule() {
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    public void init(Activity activity) {
        // A second call keeps the first activity and does not register the module again.
        if (this.activity != null) {
            LogTool.e(SocialConstant.TAG, "skip duplicated initialization.");
            return;
        }
        this.activity = activity;
        // register debugger
        ZenModuleManager.getInstance().registerModule(this);
    }

    public boolean isInitialized() {
        return activity != null;
    }

    /**
     * With keepLineBreakers false, lines are joined with nothing between them and the result is
     * cached. With true, each line ends in a newline and the file is read from assets every time.
     */
    public String loadConfig(boolean keepLineBreakers) {
        if (activity == null) {
            return null;
        }
        // the cache only holds the config without line breaks
        if (!keepLineBreakers) {
            // An empty cache counts as a miss, so a failed or empty read is retried on the next
            // call.
            if (cachedConfig != null && !cachedConfig.isEmpty()) {
                return cachedConfig;
            }
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(activity.getAssets().open(SOCIAL_CONFIG_FILE), "UTF-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
                if (keepLineBreakers) {
                    sb.append("\n");
                }
            }
        } catch (IOException e) {
            // On a read failure the lines read so far are still returned, and without line breaks
            // they are cached.
            e.printStackTrace();
            com.velsavan.social.common.LogTool.e(SocialConstant.TAG, "Read social config file failed." );
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
                com.velsavan.social.common.LogTool.e(SocialConstant.TAG, "Read social config file close stream failed." );
            }
        }

        if (!keepLineBreakers) {
            cachedConfig = sb.toString();
            return cachedConfig;
        }
        return sb.toString();
    }

    @Override
    public void showDebugView() {
        if (activity == null) {
            LogTool.e(SocialConstant.TAG, "SocialManager not yet initialized.");
            return;
        }

        Intent intent = new Intent(activity, SocialDebugActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = new ZenModuleValidationResult();
        if (activity == null) {
            result.addIssue("activity is null.", "SocialModule.init should be called first.");
            return result;
        }

        // A missing file is reported as an issue, but the result is still returned without
        // stopping the module.
        if (!FileUtil.isFileExist(SOCIAL_CONFIG_FILE, activity.getResources())) {
            result.addIssue(String.format("%s is not exist", SOCIAL_CONFIG_FILE), "config is not exist");
        }

        return result;
    }
}
