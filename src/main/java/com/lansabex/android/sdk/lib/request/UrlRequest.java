/*
 * Builds a request from a full URL by passing the result type and URL unchanged to the
 * RequestBuilder constructor.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

/**
 * GET request to a whole URL instead of host and path.
 */
public class UrlRequest<T extends BaseResult> extends RequestBuilder<T> {

    public UrlRequest(Class<T> type, String url) {
        super(type, url);
    }
}
