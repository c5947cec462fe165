/*
 * onSuccess receives the token values; onError receives the error text, which may be null.
 */
package com.brirovio.android.beauty.share.core;

import android.os.Bundle;

/**
 * Result of a platform authorization: the token values, or the error.
 */
public interface AuthCallback {
    void onSuccess(Bundle values);

    void onError(String error);
}
