/*
 * Jackson-bound response whose "data" object holds a single "count" number, read with
 * getData().getOnlineVisitorCount(); getData returns null when the response had no "data" key.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

public class OnlineVisitorCountResult extends BaseResult implements Serializable {

    @JsonProperty("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {

        /**
         * Held as a long so counts beyond int range still parse, and a missing "count" leaves it
         * at 0.
         */
        @JsonProperty("count")
        private long mOnlineVisitorCount;

        public long getOnlineVisitorCount() {
            return mOnlineVisitorCount;
        }

        public void setOnlineVisitorCount(long count) {
            this.mOnlineVisitorCount = count;
        }
    }
}
