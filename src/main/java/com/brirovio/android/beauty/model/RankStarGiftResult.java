/*
 * Maps a reply whose "data" array lists ranked entries, each with an id, name, picture url and
 * rank. The row class is package-private. Unlike the other rank rows, it does not use RankBaseData
 * and reads "name" and "pic_url" rather than "nick_name" and "pic".
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankStarGiftResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data {
        @JsonProperty("_id") private long mId;
        @JsonProperty("name") private String mName;
        @JsonProperty("pic_url") private String mPicUrl;
        @JsonProperty("rank") private long mRank;

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public String getName() {
            return mName;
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

    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        // A null list yields a new empty list on each call, so callers can iterate directly.
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
