package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng's share SDK (not served by any registry). It looks the platforms' apps up on
 * the device and hands the result of a share, which comes back through onActivityResult, to that
 * share's listener.
 */
public class UMShareAPI {
    static final int REQUEST_SHARE = 0x5a01;

    private static UMShareAPI instance;
    private ShareAction pending;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Supported means installed, answering the send intent, and configured with keys.
     */
    public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getPackageName());
        return PlatformConfig.isConfigured(platform)
                && !activity.getPackageManager().queryIntentActivities(send, 0).isEmpty();
    }

    void setPending(ShareAction action) {
        pending = action;
    }

    /**
     * The result of the pending share: a cancel from the app is reported as such, any other
     * answer as success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this stub's own send request is handled here, while UMeng's SDK passes each result
        // on to the handler of the platform that started the share.
        if (requestCode != REQUEST_SHARE || pending == null) {
            return;
        }
        ShareAction action = pending;
        pending = null;
        action.finish(resultCode != Activity.RESULT_CANCELED);
    }
}
