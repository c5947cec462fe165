/*
 * Typed response whose single "data" object is read as an AlikeUser.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.lansabex.android.sdk.core.cloudapi.data.AlikeUser;

public class AlikeUserResult extends DataResult<AlikeUser> {
}
