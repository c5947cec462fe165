/*
 * Maps a reply whose "data" key is a plain list of strings, and ignores unknown keys.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PresetSongsResult extends BaseResult {
    @JsonProperty("data") private List<String> mData;

    @JsonIgnore
    public List<String> getData() {
        return mData;
    }
}
