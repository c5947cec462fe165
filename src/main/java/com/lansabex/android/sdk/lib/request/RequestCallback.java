/*
 * Carries the typed BaseResult of a request to one of two methods, so success and failure are
 * handled apart with the same result type.
 */
package com.lansabex.android.sdk.lib.request;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

/**
 * Answer of a {@link Request}, called on the main thread. A result whose code is not success, or
 * one made when the server could not be reached, goes to onFailure.
 */
public interface RequestCallback<T extends BaseResult> {

    void onSuccess(T result);

    void onFailure(T result);
}
