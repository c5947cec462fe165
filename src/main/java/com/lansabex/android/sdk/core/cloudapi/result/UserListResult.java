/*
 * List response whose "data" array holds User entries.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.lansabex.android.sdk.core.cloudapi.data.User;

public class UserListResult extends DataListResult<User> {
}
