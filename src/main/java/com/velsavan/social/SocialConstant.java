/*
 * Holds the shared integer codes for share targets, the log tag and the local setting key names,
 * plus the LoginPlatform enum that turns integer codes back into platforms.
 */
package com.velsavan.social;

import java.util.HashMap;
import java.util.Map;

public class SocialConstant {

    /**
     * The first group of share targets is numbered 0 to 4; the second group starts at 2001, and
     * SHARE_PLATFORM_ALL sits apart at 2099.
     */
    public static final int SHARE_PLATFORM_SINA         = 0;

    public static final int SHARE_PLATFORM_WECHAT_SESSION      = 1;  //微信聊天界面
    public static final int SHARE_PLATFORM_WECHAT_TIMELINE      = 2;  //朋友圈
    public static final int SHARE_PLATFORM_WECHAT_FAVORITE      = 3;  //微信收藏
    public static final int SHARE_PLATFORM_QQ           = 4;

    public static final int SHARE_PLATFORM_FACEBOOK     = 2001;  //facebook
    public static final int SHARE_PLATFORM_FACEBOOK_MESSENGER   = 2002;  //messenger
    public static final int SHARE_PLATFORM_TWITTER              = 2003;  //twitter
    public static final int SHARE_PLATFORM_INSTAGRAM            = 2004;  //instagram
    public static final int SHARE_PLATFORM_WHATSAPP             = 2005;  //whatsapp
    public static final int SHARE_PLATFORM_DISCORD              = 2006;  //discord

    public static final int SHARE_PLATFORM_ALL          = 2099;

    public static final String TAG              = "ZSOCIAL:";

    public static final String ZSOCIAL_LOGGED_IN_PREFIX = "zsocial_logged_in_";
    public static final String ZSOCIAL_LOCAL_SETTING    = "zsocial_local_setting";

    public enum LoginPlatform {
        Facebook(1003),
        Unkonwn(-1);

        private int value;
        LoginPlatform(int v) {
            this.value = v;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Looks the value up in the map. For example, 1003 gives Facebook, while 7 or any other
         * code with no entry gives Unkonwn instead of null.
         */
        public static LoginPlatform fromInt(int value) {
            LoginPlatform p = platformsByValue.get(value);
            return p == null ? Unkonwn : p;
        }

        /**
         * Filled once in the static block, after all enum constants exist, with each constant
         * keyed by its own value.
         */
        private static final Map<Integer, LoginPlatform> platformsByValue;
        static {
            platformsByValue = new HashMap<>();
            for (LoginPlatform lp : LoginPlatform.values()) {
                platformsByValue.put(lp.value, lp);
            }
        }
    }
}
