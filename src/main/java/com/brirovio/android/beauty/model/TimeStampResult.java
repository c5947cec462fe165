/*
 * Maps a reply whose "data" key is a single string and returns it unparsed, or null if the key is
 * absent.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

@SuppressWarnings("unused")
public class TimeStampResult extends BaseResult {
    @JsonProperty("data") private String mData;

    @JsonIgnore
    public String getData() {
        return mData;
    }
}
