/*
 * Maps a user-list response through Jackson. "data" holds a count and a "list" of User entries.
 * Each entry has an id, a nick name, a picture URL, a coin_spend figure and a nested Finance with
 * coin balance and total spend. As in the other result models, unknown keys are ignored, getters
 * are kept out of the mapping, and missing lists or nested objects are replaced by empty ones.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResult extends BaseResult {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        /**
         * Taken as sent. Nothing here checks it against the length of the list.
         */
        @JsonProperty("count")
        private long mCount;
        @JsonProperty("list")
        private List<User> mUsers;

        @JsonIgnore
        public long getCount() {
            return mCount;
        }

        @JsonIgnore
        public List<User> getUsers() {
            // A missing "list" gives a new empty list on each call, so edits to it are not kept.
            return null == mUsers ? new ArrayList<User>() : mUsers;
        }
    }

    /**
     * A smaller Finance than the one in UserInfoResult. Only the two coin keys are read, and other
     * finance keys are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Finance {
        @JsonProperty("coin_count")
        private long mCoinCount;
        @JsonProperty("coin_spend_total")
        private long mCoinSpendTotal;

        @JsonIgnore
        public long getCoinCount() {
            return mCoinCount;
        }

        @JsonIgnore
        public long getCoinSpendTotal() {
            return mCoinSpendTotal;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("nick_name")
        private String mNickName;
        @JsonProperty("pic")
        private String mPicUrl;
        @JsonProperty("coin_spend")
        private long mCoinSpend;
        @JsonProperty("finance")
        private Finance mFinance;

        @JsonIgnore
        public long getCoinSpend() {
            return mCoinSpend;
        }

        @JsonIgnore
        public Finance getFinance() {
            // A missing "finance" gives a new Finance whose two values are 0.
            return null == mFinance ? new Finance() : mFinance;
        }

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public String getNickName() {
            return mNickName;
        }

        @JsonIgnore
        public String getPicCacheName() {
            // Built from the id alone, so id 7 gives "Portrait_7.jpg" whatever the picture URL is.
            return "Portrait_" + mId + ".jpg";
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }
    }

    @JsonProperty("data")
    private Data mData;

    /**
     * Null when the response had no "data" key.
     */
    @JsonIgnore
    public Data getData() {
        return mData;
    }
}
