package com.lansabex.android.sdk.lib.request;

/**
 * GET request to a whole URL instead of host and path.
 */
public class UrlRequest<T> extends RequestBuilder<T> {

    public UrlRequest(Class<T> type, String url) {
        super(type, url);
    }
}
