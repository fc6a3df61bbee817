/*
 * Base class for a share backend. It keeps the activity, production flag and listener, while
 * subclasses supply the config-driven init, platform checks, sharing and activity-result handling
 * that ShareManager forwards to.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.social.common.LogTool;

public abstract class ShareProvider {

    protected Activity mainActivity;
    protected boolean isProduction = false;
    protected ShareListener shareListener;

    /**
     * Helper for subclasses; a null activity is logged and leaves the previous activity and flag
     * in place.
     */
    protected void init(Activity activity, boolean isProduction){
        if(activity == null){
            LogTool.e("ZSOCIAL:","Init share manager failed, mainActivity can not be null.");
            return;
        }
        this.mainActivity = activity;
        this.isProduction = isProduction;
    }

    public abstract void init(Activity activity, boolean isProduction, JsonObject config);
    public abstract boolean isInstall(int platformID);
    public abstract boolean isSupport(int platformID);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * Only stores the listener; subclasses decide when to call it.
     */
    public void setShareListener(ShareListener listener){
        this.shareListener = listener;
    }
    public abstract void shareToAll(String title, String description, String redirectUrl, String imageUrl);
    public abstract void shareToPlatform(int platformID, String title, String description, String redirectUrl);
    public abstract void showDebugView();

}
