/*
 * Generic base for responses whose "data" member is a single object of type D, ignoring unknown
 * properties.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataResult<D> extends BaseResult {

    protected static final String KEY_DATA = "data";

    /**
     * Has no default, so getData returns null when the response has no data key.
     */
    @JsonProperty(KEY_DATA)
    private D mData;

    public D getData() {
        return mData;
    }
}
