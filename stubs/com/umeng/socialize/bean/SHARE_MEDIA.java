package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng's share SDK (not served by any registry): the share targets and the package
 * of the app that each one hands the share to.
 */
public enum SHARE_MEDIA {
    /**
     * UMeng's enum lists many more platforms than these four.
     */
    SINA("com.sina.weibo"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
