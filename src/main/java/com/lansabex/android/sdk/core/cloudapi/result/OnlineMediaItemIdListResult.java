/*
 * List response whose "data" array holds OnlineMediaItemId entries; unknown JSON properties are
 * ignored.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lansabex.android.sdk.core.cloudapi.data.OnlineMediaItemId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OnlineMediaItemIdListResult extends DataListResult<OnlineMediaItemId>{
}
