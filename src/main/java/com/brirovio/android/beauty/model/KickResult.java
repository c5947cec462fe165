/*
 * Models a response whose data is a list of entries, each pairing a user id with a ttl value, on
 * top of the code, message and ttl fields inherited from BaseResult.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.List;

public class KickResult extends BaseResult {
    @JsonProperty("data")
    private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        // Returns null when data is absent.
        return mData;
    }

    public static class Data {
        @JsonProperty("ttl")
        private int mTtl;
        @JsonProperty("xy_user_id")
        private long mXyUserId;

        @JsonIgnore
        public int getTtl() {
            return mTtl;
        }

        @JsonIgnore
        public long getXyUserId() {
            return mXyUserId;
        }
    }
}
