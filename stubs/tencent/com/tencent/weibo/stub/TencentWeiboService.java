/*
 * Stand-in for the Tencent Weibo posting service, which cannot be had here. It posts nothing: it
 * reports a post sent when a token and an open id are given.
 */
package com.tencent.weibo.stub;

public final class TencentWeiboService {

    private TencentWeiboService() {
    }

    public static boolean add(String accessToken, String openId, String content, String imageUrl) {
        if (accessToken == null || accessToken.length() == 0 || openId == null || openId.length() == 0) {
            return false;
        }
        return true;
    }
}
