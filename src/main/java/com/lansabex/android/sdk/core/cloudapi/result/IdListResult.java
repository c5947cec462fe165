/*
 * List response whose "data" array holds plain Long ids.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

public class IdListResult extends DataListResult<Long> {
}
