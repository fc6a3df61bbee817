package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UMeng's share SDK (not served by any registry): the keys of each configured
 * platform, by the package of its app. A platform without keys is not supported.
 */
public class PlatformConfig {
    private static final Map<String, String[]> keys = new HashMap<>();

    public static void setSinaWeibo(String appKey, String appSecret, String redirectURL) {
        keys.put(SHARE_MEDIA.SINA.getPackageName(), new String[] {appKey, appSecret, redirectURL});
    }

    public static void setWeixin(String appId, String appSecret) {
        keys.put(SHARE_MEDIA.WEIXIN.getPackageName(), new String[] {appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put(SHARE_MEDIA.QQ.getPackageName(), new String[] {appId, appKey});
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        return keys.containsKey(platform.getPackageName());
    }
}
