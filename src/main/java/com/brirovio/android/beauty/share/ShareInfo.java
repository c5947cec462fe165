/*
 * Holds the content of one share as plain serializable fields: message, text, title, image and
 * thumbnail URLs, target URL, timeout and duration. The auth handlers read the title, the target
 * URL and an image or thumbnail URL from it when they build the SDK share request. It does no
 * validation, so any String field stays null until it is set.
 */
package com.brirovio.android.beauty.share;

import java.io.Serializable;

public final class ShareInfo implements Serializable {
    /*分享消息内容*/
    private String shareMessage;

    public final void setTimeout(final long timeout) {
        this.timeout = timeout;
    }

    private String shareText;
    /*分享图片URL*/
    private String shareImageUrl;
    private String thumbUrl;
    /*分享目标URL*/
    private String targetUrl;
    private String shareTitle;
    /**
     * Set only through setTimeout and read only through getTimeout.
     */
    private long timeout;
    /**
     * No method in this class assigns duration, so getDuration returns 0 on any instance built
     * with the constructor.
     */
    private long duration;

    public final long getDuration() {
        return duration;
    }

    public ShareInfo() {
        super();
    }

    public final void setShareMessage(final String value) {
        shareMessage = value;
    }

    public final String getShareMessage() {
        return shareMessage;
    }

    public final void setShareText(final String value) {
        shareText = value;
    }

    public final String getShareText() {
        return shareText;
    }


    public final void setShareImageUrl(final String value) {
        this.shareImageUrl = value;
    }


    public final String getShareImageUrl() {
        return shareImageUrl;
    }

    public final void setThumbUrl(final String value) {
        this.thumbUrl = value;
    }


    public final String getThumbUrl() {
        return thumbUrl;
    }


    public final void setShareTitle(final String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public final long getTimeout() {
        return timeout;
    }


    public final String getShareTitle() {
        return shareTitle;
    }

    public final void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public final String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public final String toString() {
        // Prints only the image URL and the message and leaves out the other fields. The labels
        // carry an m prefix that the field names lack.
        return "ShareInfo{" +
                "mShareImageUrl='" + shareImageUrl + '\'' +
                ", mShareMessage='" + shareMessage + '\'' +
                '}';
    }
}
