/*
 * Typed response whose single "data" object is read as a UserDetail.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.lansabex.android.sdk.core.cloudapi.data.UserDetail;

public class UserDetailResult extends DataResult<UserDetail> {
}
