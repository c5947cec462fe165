/*
 * List response whose "data" array holds OnlineMediaItem entries; unknown JSON properties are
 * ignored.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lansabex.android.sdk.core.cloudapi.data.OnlineMediaItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OnlineMediaItemsResult extends DataListResult<OnlineMediaItem> {
}
