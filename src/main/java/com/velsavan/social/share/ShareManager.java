/*
 * Singleton share module that loads the social config, accepts only config version 2, and hands
 * its share_config section to a ShareProvider that must already have been injected through
 * setShareProvider. After init, the share and query methods forward to that provider, and they do
 * nothing or return false while none is set. Every problem met during init is recorded in
 * initResult under the initStatus label, and validateModule merges those issues into the parent
 * module's result.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.social.common.LogTool;
import com.velsavan.social.module.SocialModule;

public class ShareManager extends SocialModule {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final ShareManager instance = new ShareManager();

    private Activity mainActivity;
    private boolean production = false;
    /**
     * Becomes true only when the provider's init returns without throwing; no later call sets it
     * back to false.
     */
    private boolean initialized = false;
    /**
     * Replaced with a new result at the start of each init call, so issues from earlier attempts
     * are dropped; stays null until init is first called.
     */
    private ZenModuleValidationResult initResult;
    private String initStatus = "ShareManager init.";

    /**
     * Supplied from outside through setShareProvider; initShareProvider does not create it from
     * the configured class name.
     */
    private ShareProvider shareProvider;

    public static ShareManager getInstance(){
        return instance;
    }

    private ShareManager(){}

    public Activity getActivity() {
        return mainActivity;
    }

    @Override
    public ZenModule.ModuleType getModuleType() {
        return ZenModule.ModuleType.ZENShare;
    }

    /**
     * Returns true only after the configured class name is non-empty and loadable, an injected
     * provider exists, and that provider's init completes; each failure adds an issue and returns
     * false.
     */
    private boolean initShareProvider(JsonObject config){
        try {
            // If the field is absent, config.get returns null and getAsString throws, which the
            // general catch below records as an issue.
            String shareProviderClass = config.get("shareProviderClass").getAsString();
            if(shareProviderClass == null || shareProviderClass.isEmpty()){
                LogTool.e("ZSOCIAL:","Init share manager failed, shareProviderClass is missing. check social_config.json, should contain shareProviderClass field.");
                initResult.addIssue(initStatus, "shareProviderClass is missing. check social_config.json, should contain shareProviderClass field.");
                return false;
            }
            //check if the share provider class is included in gradle
            Class.forName(shareProviderClass);
            // Loading the class by name only proves it is on the classpath; the instance actually
            // used is the one injected earlier, so it is checked separately.
            if(shareProvider == null){
                LogTool.e("ZSOCIAL:","Init share manager failed, shareCustomizer is null, needs to include zensocialcn | zensocialglobal in gradle dependency.");
                initResult.addIssue(initStatus, "shareCustomizer is null, needs to include zensocialcn | zensocialglobal in gradle dependency.");
                return false;
            }
            // Uses the activity and flag assigned in init, which is why init sets them before
            // loading the config.
            shareProvider.init(this.mainActivity,this.production,config);

            initialized = true;
            return true;
        } catch (ClassNotFoundException ex){
            LogTool.e("ZSOCIAL:","Failed to initialize share provider: " + ex.getLocalizedMessage());
            initResult.addIssue(initStatus, "Failed to initialize share provider : " + ex.getLocalizedMessage());
            return false;
        } catch (Exception e){
            e.printStackTrace();
            initResult.addIssue(initStatus, "Failed to initialize share provider : " + e.getLocalizedMessage());
        }
        return false;
    }

    public boolean init(Activity activity, boolean isProduction){
        initResult = new ZenModuleValidationResult();

        if(activity == null){
            LogTool.e("ZSOCIAL:","Init share manager failed mainActivity can not be null.");
            initResult.addIssue(initStatus, "Init share manager failed, mainActivity can not be null.");
            return false;
        }

        super.init(activity);

        this.mainActivity = activity;
        this.production = isProduction;

        String config = loadConfig(false);
        if(config == null || config.isEmpty()){
            LogTool.e("ZSOCIAL:","Load social config error;");
            initResult.addIssue(initStatus, "Load social config error.");
            return false;
        }
        try{
            JsonParser parser = new JsonParser();
            JsonObject configObj = parser.parse(config).getAsJsonObject();
            // load version
            int version = configObj.get("version").getAsInt();
            // A config with version 1 or 3 fails here; a missing version field throws instead and
            // ends in the general catch below.
            if(version != 2){
                // for now only version 2 is supported.
                LogTool.e("ZSOCIAL:","Init share manager failed, unsupported config version.");
                initResult.addIssue(initStatus, "Init share manager failed, unsupported config version.");
                return false;
            }
            // load config
            JsonObject share_config = configObj.get("share_config").getAsJsonObject();
            // The result of init is the provider's result, so a valid config with no injected
            // provider still returns false.
            return initShareProvider(share_config);

        } catch (JsonParseException ex){
            // Syntax errors in the config text land here; a top-level value that is not an object,
            // or a missing share_config, falls to the general handler.
            LogTool.e("ZSOCIAL:","Parse social config json failed.");
            initResult.addIssue(initStatus, "Parse social config json failed.");
            return false;
        } catch (Exception e) {
            LogTool.e("ZSOCIAL:","Init share manager failed:" + e.getLocalizedMessage());
            initResult.addIssue(initStatus, e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean isInitialized(){
        return initialized;
    }

    public boolean isInstall(int platformID){
        if(this.shareProvider == null) return false;
        boolean ret = this.shareProvider.isInstall(platformID);
        LogTool.e("ZSOCIAL:",platformID + " isInstall : " + ret);
        return ret;
    }

    public boolean isProduction() {
        return production;
    }

    public boolean isSupport(int platformID){
        if(this.shareProvider == null) return false;
        boolean ret = this.shareProvider.isSupport(platformID);
        LogTool.e("ZSOCIAL:",platformID + " isSupport : " + ret);
        return ret;
    }

    /**
     * Public shortcut that calls the inherited loadConfig with true, whereas init passes false.
     */
    public String loadConfig(){
        return this.loadConfig(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.shareProvider == null) return;

        this.shareProvider.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * A listener passed before setShareProvider is silently dropped, because it is stored on the
     * provider rather than here.
     */
    public void setShareListener(ShareListener listener){
        if(this.shareProvider == null) return;
        this.shareProvider.setShareListener(listener);
    }

    /**
     * Must be called before init, since initShareProvider fails while this field is still null.
     */
    public void setShareProvider(ShareProvider shareProvider) {
        this.shareProvider = shareProvider;
    }

    public void shareToAll(String title, String description, String redirectUrl, String imageUrl){
        if(this.shareProvider == null) return;
        this.shareProvider.shareToAll(title,description,redirectUrl,imageUrl);
    }

    public void shareToPlatform(int platformID, String title, String description, String redirectUrl){
        if(this.shareProvider == null) return;
        this.shareProvider.shareToPlatform(platformID,title,description,redirectUrl);
    }

    @Override
    public void showDebugView(){
        if(this.shareProvider == null) return;
        this.shareProvider.showDebugView();
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        ZenModuleValidationResult result = super.validateModule();
        // Reached when init was never called, so there is nothing to merge.
        if(this.initResult == null){
            result.addIssue("no initResult exist.", "ShareManager is not initialized properly.");
        } else {
            result.mergeResult(this.initResult);
        }
        return result;
    }
}
