/*
 * Maps a popularity ranking reply in which each row adds a nested "star" object with a room id to
 * the shared RankBaseData fields. The row and star classes are package-private, so code outside
 * this package can read the list but cannot name its element type.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankPopResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Star {
        @JsonProperty("room_id") private long mRoomId;

        @JsonIgnore
        public long getRoomId() {
            return mRoomId;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Data extends RankBaseData {
        @JsonProperty("star") private Star mStar;

        @JsonIgnore
        public Star getStar() {
            // A missing "star" object gives a fresh Star whose room id is 0.
            return mStar == null ? new Star() : mStar;
        }
    }

    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
