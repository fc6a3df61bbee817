package com.velsavan.social.login;

/**
 * Optional social-graph features of a platform; LoginInstance.getSns returns null when a platform
 * has none.
 */
public interface SnsBase {

    /**
     * 获取好友信息
     * @param callback 请求结果回调
     */
    void getFriendsInfo(SocialCallback callback);

    /**
     * 获取用户信息
     * @param callback 请求结果回调
     */
    void getUserInfo(SocialCallback callback);

}
