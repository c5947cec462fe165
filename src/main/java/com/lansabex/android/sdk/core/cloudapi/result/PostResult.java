/*
 * List response whose "data" array holds Post entries.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.lansabex.android.sdk.core.cloudapi.data.Post;

public class PostResult extends DataListResult<Post> {
}
