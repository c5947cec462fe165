/*
 * Holds the shared fields of one ranking entry and is extended by the popularity, song order and
 * wealth row classes. It is not a reply itself, and unknown keys are ignored.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankBaseData {
    @JsonProperty("_id") private long mId;
    @JsonProperty("nick_name") private String mNickName;
    @JsonProperty("pic") private String mPicUrl;
    @JsonProperty("rank") private long mRank;

    @JsonIgnore
    public long getId() {
        return mId;
    }

    @JsonIgnore
    public String getNickName() {
        return mNickName;
    }

    /**
     * Builds a local file name from the id: id 42 gives "Portrait_42.jpg", and an absent id gives
     * "Portrait_0.jpg".
     */
    @JsonIgnore
    public String getPicCacheName() {
        return "Portrait_" + mId + ".jpg";
    }

    @JsonIgnore
    public String getPicUrl() {
        return mPicUrl;
    }

    @JsonIgnore
    public long getRank() {
        return mRank;
    }
}
