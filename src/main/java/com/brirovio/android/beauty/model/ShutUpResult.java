/*
 * Maps a reply whose "data" array lists entries that pair a user id with a ttl value. It also
 * carries a local timestamp that callers set after parsing and that is kept out of JSON mapping.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.List;

public class ShutUpResult extends BaseResult {
    public static class Data {
        @JsonProperty("ttl") private long mTtl;
        @JsonProperty("xy_user_id") private long mXyUserId;

        @JsonIgnore
        public long getTtl() {
            return mTtl;
        }

        @JsonIgnore
        public long getXyUserId() {
            return mXyUserId;
        }
    }

    @JsonProperty("data") private List<Data> mData;

    /**
     * Jackson does not fill this field, so it stays 0 until setTimeStamp is called.
     */
    @JsonIgnore
    private long mTimeStamp;

    /**
     * Unlike the rank results, this returns null when "data" is absent.
     */
    public List<Data> getData() {
        return mData;
    }

    @JsonIgnore
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @JsonIgnore
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }
}
