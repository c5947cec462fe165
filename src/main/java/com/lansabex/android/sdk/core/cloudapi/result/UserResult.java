/*
 * Typed response whose single "data" object is read as a User.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.lansabex.android.sdk.core.cloudapi.data.User;

public class UserResult extends DataResult<User> {
}
