/*
 * Stand-in for the Sina Weibo status-posting service, which cannot be had here. It posts nothing:
 * it records the last status handed to it and reports it sent when a token is given.
 */
package com.sina.weibo.stub;

public final class WeiboStatusService {

    private static String lastStatus;
    private static String lastImageUrl;

    private WeiboStatusService() {
    }

    public static synchronized boolean update(String accessToken, String status, String imageUrl) {
        if (accessToken == null || accessToken.length() == 0) {
            return false;
        }
        lastStatus = status;
        lastImageUrl = imageUrl;
        return true;
    }

    public static synchronized String getLastStatus() {
        return lastStatus;
    }

    public static synchronized String getLastImageUrl() {
        return lastImageUrl;
    }
}
