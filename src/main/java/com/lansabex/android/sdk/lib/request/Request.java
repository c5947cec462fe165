/*
 * Declares the chaining operations of a server request builder, each returning the builder, plus
 * execute, which sends the request and reports the typed result to a callback.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.Map;

/**
 * A request to the server: path arguments, query (or form) parameters and headers, sent by
 * {@link #execute(RequestCallback)}.
 */
public abstract class Request<T extends BaseResult> {

    public abstract Request<T> addArgument(Object argument);

    public abstract Request<T> addParam(String key, Object value);

    public abstract Request<T> addParams(Map<String, String> params);

    public abstract Request<T> addHeader(String key, String value);

    public abstract void execute(RequestCallback<T> callback);
}
