/*
 * Registers a UMeng-backed share provider with the ShareManager singleton when the class loads. It
 * turns a JSON config into SDK and per-platform key setup, and routes share, install and support
 * requests to UMeng by platform constant. init must run first, because every other method returns
 * false, does nothing or reports failure while the inherited mainActivity is null. Share results
 * arrive later through umShareListener, which forwards them to the inherited shareListener. The
 * host activity must pass its results in through onActivityResult.
 */
package com.velsavan.social.cn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.cn.ui.CNShareDebugActivity;
import com.velsavan.social.common.LogTool;
import com.velsavan.social.share.ShareManager;
import com.velsavan.social.share.ShareProvider;

/**
 *
 * 友盟社交分享
 */
public class UMengShareProvider extends ShareProvider {
    static {
        // Runs once, on first load of this class, so registration happens only if something loads
        // the class; each load creates a new provider instance.
        ShareManager.getInstance().setShareProvider(new UMengShareProvider());
    }

    @Override
    public void init(Activity activity, boolean isProduction, JsonObject config) {
        // Base init runs before the SDK setup, which reads mainActivity and isProduction.
        super.init(activity, isProduction);
        initSdks(config);
        initPlatforms(config);
    }

    /**
     * Expects config shaped like {"sdks": {"umeng": {"appKey": ...}}}; with no "umeng" entry
     * nothing is set up and nothing is logged. Any exception, such as "sdks" not being an object,
     * is caught and logged, so init still goes on to initPlatforms.
     */
    private void initSdks(JsonObject config) {
        try {
            if (config == null || !config.has("sdks")) {
                LogTool.e("ZSOCIAL:", "Parse social config json failed initSdks.");
                return;
            }
            JsonObject socialObj = config.get("sdks").getAsJsonObject();
            if (socialObj.has("umeng")) {
                JsonObject umengObj = socialObj.get("umeng").getAsJsonObject();
                if (!umengObj.has("appKey")) {
                    LogTool.e("ZSOCIAL:", "Parse social config json failed, umeng appKey is not set.");
                    return;
                }
                // 设置调试模式
                UMConfigure.setLogEnabled(!isProduction);
                UMConfigure.init(mainActivity, UMConfigure.DEVICE_TYPE_PHONE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZSOCIAL:", "Parse social json failed : " + e.getLocalizedMessage());
        }
    }

    /**
     * Expects "platforms" to be an array of objects holding name, type, appKey, appSecret and
     * redirectURL. With Gson a missing field makes get return null and the following call throw.
     * The single outer catch then ends the whole loop, so later entries are not configured.
     */
    private void initPlatforms(JsonObject config) {
        try {
            if (config == null || !config.has("platforms")) {
                LogTool.e("ZSOCIAL:", "Parse social config json failed initPlatforms.");
                return;
            }
            JsonArray platforms = config.get("platforms").getAsJsonArray();
            for (int i = 0; i < platforms.size(); i++) {
                JsonObject obj = platforms.get(i).getAsJsonObject();
                String name = obj.get("name").getAsString();
                int type = obj.get("type").getAsInt();
                // Types outside 0 to 999 are skipped before any key field is read, so such entries
                // need only name and type; for example, type 1000 is skipped.
                if (type < 0 || type >= 1000) {
                    continue;
                }

                String appKey = obj.get("appKey").getAsString();
                String appSecret = obj.get("appSecret").getAsString();
                String redirectURL = obj.get("redirectURL").getAsString();
                // Type 0 configures Weibo and is the only type that uses redirectURL, 1 configures
                // WeChat and 4 configures QQ Zone. Other in-range types, such as 2, still need all
                // three key fields but configure nothing, yet are logged as initialised.
                if (type == 0) {
                    PlatformConfig.setSinaWeibo(appKey, appSecret, redirectURL);
                } else if (type == 1) {
                    PlatformConfig.setWeixin(appKey, appSecret);
                } else if (type == 4) {
                    PlatformConfig.setQQZone(appKey, appSecret);
                }
                LogTool.e("ZSOCIAL:", "Init social platform... " + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZSOCIAL:", "Parse rewardedVideo json failed : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void shareToPlatform(int platform, String title, String detailedText, String imagePath) {
        // Without init the failure goes to the listener at once, inside this call, rather than
        // through umShareListener.
        if (mainActivity == null) {
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
            LogTool.e("ZSOCIAL:", "Share failed, init social manager first");
            return;
        }

        // Runtime permissions exist from API 23 (M). requestPermissions returns at once, so the
        // share below goes ahead in the same call whatever the user answers.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                    , "android.permission.ACCESS_FINE_LOCATION"
                    ,"android.permission.CALL_PHONE"
                    ,"android.permission.READ_LOGS"
                    ,"android.permission.READ_PHONE_STATE"
                    ,"android.permission.READ_EXTERNAL_STORAGE"
                    ,"android.permission.SET_DEBUG_APP"
                    ,"android.permission.SYSTEM_ALERT_WINDOW"
                    ,"android.permission.GET_ACCOUNTS"
                    ,"android.permission.WRITE_APN_SETTINGS"
            };
            ActivityCompat.requestPermissions(mainActivity, mPermissionList, PERMISSION_REQUEST_CODE);
        }
        // One image, decoded from the file path, is shared by every branch below;
        // BitmapFactory.decodeFile gives null for a path it cannot decode.
        UMImage image = new UMImage(mainActivity, BitmapFactory.decodeFile(imagePath));
        // Each supported constant maps to one UMeng SHARE_MEDIA with the same subject, text and
        // image, and the outcome arrives later through umShareListener.
        // SHARE_PLATFORM_WECHAT_FAVORITE, accepted by isInstall and isSupport, falls into the
        // failure branch here.
        if (platform == SocialConstant.SHARE_PLATFORM_SINA) {
            new ShareAction(mainActivity)
                    .withSubject(title)
                    .withText(detailedText)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .share();
        } else if (platform == SocialConstant.SHARE_PLATFORM_WECHAT_SESSION) {
            new ShareAction(mainActivity)
                    .withSubject(title)
                    .withText(detailedText)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .share();
        } else if (platform == SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE) {
            new ShareAction(mainActivity)
                    .withSubject(title)
                    .withText(detailedText)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .share();
        }  else if (platform == SocialConstant.SHARE_PLATFORM_QQ) {
            new ShareAction(mainActivity)
                    .withSubject(title)
                    .withText(detailedText)
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .share();
        } else {
            // Unsupported platforms fail inside this call; no UMeng callback follows.
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
            LogTool.e("ZSOCIAL:", "Share failed, not support platform.");
        }
    }

    @Override
    public void shareToAll(String title, String detailedText, String imagePath, String url) {
        // Only logs; shareListener gets neither a success nor a failure callback.
        LogTool.e("ZSOCIAL:", "Not implemented in CN.");
    }

    @Override
    public boolean isInstall(int platform) {
        // Unknown platforms stay false. All three WeChat constants check the one WEIXIN app, so
        // they always give the same answer.
        boolean install = false;
        if (mainActivity == null) {
            return false;
        }
        if (platform == SocialConstant.SHARE_PLATFORM_SINA) {
            install = UMShareAPI.get(mainActivity).isInstall(mainActivity, SHARE_MEDIA.SINA);
        } else  if (platform == SocialConstant.SHARE_PLATFORM_WECHAT_SESSION || platform == SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE || platform == SocialConstant.SHARE_PLATFORM_WECHAT_FAVORITE) {
            install = UMShareAPI.get(mainActivity).isInstall(mainActivity, SHARE_MEDIA.WEIXIN);
        } else if (platform == SocialConstant.SHARE_PLATFORM_QQ) {
            install = UMShareAPI.get(mainActivity).isInstall(mainActivity, SHARE_MEDIA.QQ);
        }
        return install;
    }

    @Override
    public boolean isSupport(int platform) {
        // Same mapping as isInstall, asking UMeng whether the platform is supported instead of
        // installed.
        boolean support = false;
        if (mainActivity == null) {
            return false;
        }
        if (platform == SocialConstant.SHARE_PLATFORM_SINA) {
            support = UMShareAPI.get(mainActivity).isSupport(mainActivity, SHARE_MEDIA.SINA);
        } else  if (platform == SocialConstant.SHARE_PLATFORM_WECHAT_SESSION || platform == SocialConstant.SHARE_PLATFORM_WECHAT_TIMELINE || platform == SocialConstant.SHARE_PLATFORM_WECHAT_FAVORITE) {
            support = UMShareAPI.get(mainActivity).isSupport(mainActivity, SHARE_MEDIA.WEIXIN);
        } else if (platform == SocialConstant.SHARE_PLATFORM_QQ) {
            support = UMShareAPI.get(mainActivity).isSupport(mainActivity, SHARE_MEDIA.QQ);
        }
        return support;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mainActivity == null) {
            return;
        }
        // UMeng completes shares that return through another activity only if the host forwards
        // its results here; the debug activity does this.
        UMShareAPI.get(mainActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showDebugView() {
        if (mainActivity == null) {
            return;
        }
        // Posted to the UI thread so that showDebugView can be called from any thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mainActivity, CNShareDebugActivity.class);
                mainActivity.startActivity(intent);
            }
        });
    }

    /**
     * Request code passed with the permission request in shareToPlatform.
     */
    private static final int PERMISSION_REQUEST_CODE = 20001;

    /**
     * One listener instance is reused by every ShareAction. Cancel is reported as failure, so
     * shareListener only ever sees success or failure, and onStart only logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogTool.e("ZSOCIAL:", "Start share to : " + platform);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogTool.e("ZSOCIAL:", "Share success to : " + platform);
            if (shareListener != null) {
                shareListener.shareSuccessCallback();
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogTool.e("ZSOCIAL:", "Share failed to : " + platform + " with error : " + t.getLocalizedMessage());
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogTool.e("ZSOCIAL:", "Share canceled to : " + platform);
            // A cancelled share is collapsed into the failure callback.
            if (shareListener != null) {
                shareListener.shareFailedCallback();
            }
        }
    };
}
