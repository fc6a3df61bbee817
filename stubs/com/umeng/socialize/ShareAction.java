package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for UMeng's share SDK (not served by any registry). share() starts the send intent of
 * the platform's app with the text and the image; a missing app or a platform without keys gets
 * onError at once.
 */
public class ShareAction {
    private final Activity activity;
    private String subject;
    private String text;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        UMShareAPI api = UMShareAPI.get(activity);
        if (!api.isInstall(activity, platform)) {
            fail(new IllegalStateException(platform + " app is not installed"));
            return;
        }
        if (!PlatformConfig.isConfigured(platform)) {
            fail(new IllegalStateException(platform + " has no keys in the share config"));
            return;
        }
        // UMeng's SDK shares to these platforms through each one's own SDK, while this stub starts
        // the app's plain send intent with its package set.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        Uri image = media == null ? null : media.toUri();
        if (image != null) {
            intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            api.setPending(this);
            activity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
            if (UMConfigure.isLogEnabled()) {
                Log.d("UMShare", "share sent to " + platform.getPackageName() + ": " + intent);
            }
        } catch (ActivityNotFoundException e) {
            api.setPending(null);
            fail(e);
        }
    }

    private void fail(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }

    void finish(boolean success) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onResult(platform);
        } else {
            callback.onCancel(platform);
        }
    }
}
