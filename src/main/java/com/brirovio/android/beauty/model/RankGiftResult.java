/*
 * Maps a reply whose "data" is an array of gift ranking rows. Each row names a gift and its count
 * along with a user's nick name, picture url and id. Unknown keys are ignored, and getData returns
 * an empty list rather than null.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankGiftResult extends BaseResult {
    @SuppressWarnings("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        /**
         * The count arrives as a string and is kept as text, so callers must parse it if they need
         * a number.
         */
        @JsonProperty("count") private String mCount;
        /**
         * Inside each row the gift id is read from a key named "data", the same name the outer
         * reply uses for the array.
         */
        @JsonProperty("data") private long mGiftId;
        @JsonProperty("name") private String mName;
        @JsonProperty("nick_name") private String mNickName;
        @JsonProperty("pic_url") private String mPicUrl;
        @JsonProperty("user_id") private long mUserId;

        @JsonIgnore
        public String getCount() {
            return mCount;
        }

        @JsonIgnore
        public long getGiftId() {
            return mGiftId;
        }

        @JsonIgnore
        public String getName() {
            return mName;
        }

        @JsonIgnore
        public String getNickName() {
            return mNickName;
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }

        @JsonIgnore
        public long getUserId() {
            return mUserId;
        }
    }

    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        // A null list yields a new empty ArrayList on each call, so adding to it changes nothing
        // stored.
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
