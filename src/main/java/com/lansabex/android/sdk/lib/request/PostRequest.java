/*
 * Turns the builder into a POST: parameters added through addParam become the url-encoded form
 * body, while those added through addUrlParam go into the URL query.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST request: the params go as a form body; addUrlParam values stay in the URL's query.
 */
public class PostRequest<T extends BaseResult> extends RequestBuilder<T> {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public PostRequest(Class<T> type, String host, String path) {
        super(type, host, path);
    }

    public PostRequest<T> addUrlParam(String key, Object value) {
        urlParams.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    @Override
    protected String getUrl() {
        return withQuery(getBaseUrl(), urlParams);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getBody() {
        // Never null, even with no parameters, so a POST always writes a body, empty if need be,
        // and sets the form content type.
        return encode(getParams());
    }
}
