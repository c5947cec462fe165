/*
 * Stand-in for the Tencent Weibo posting service, which cannot be had here. It posts nothing: it
 * records the last post handed to it and reports it sent when a token and an open id are given.
 */
package com.tencent.weibo.stub;

public final class TencentWeiboService {

    private static String lastContent;

    private TencentWeiboService() {
    }

    public static synchronized boolean add(String accessToken, String openId, String content, String imageUrl) {
        if (accessToken == null || accessToken.length() == 0 || openId == null || openId.length() == 0) {
            return false;
        }
        lastContent = content;
        return true;
    }

    public static synchronized String getLastContent() {
        return lastContent;
    }
}
