/*
 * Maps a song order ranking reply. Its rows extend RankBaseData with a "finance" object holding a
 * bean total and a "star" object holding a room id. The list getter and both nested getters
 * replace null with fresh default objects, so a chain like
 * getData().get(0).getFinance().getBeanCountTotal() needs no null checks beyond the index.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankSongOrderResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Finance {
        @JsonProperty("bean_count_total") private long mBeanCountTotal;

        @JsonIgnore
        public long getBeanCountTotal() {
            return mBeanCountTotal;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data extends RankBaseData {
        @JsonProperty("finance") private Finance mFinance;
        @JsonProperty("star") private Star mStar;

        @JsonIgnore
        public Finance getFinance() {
            // An absent "finance" reads as a bean total of 0.
            return mFinance == null ? new Finance() : mFinance;
        }

        @JsonIgnore
        public Star getStar() {
            return mStar == null ? new Star() : mStar;
        }
    }

    /**
     * This class is package-private, so callers outside the package can call getStar but cannot
     * declare a variable of this type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Star {
        @JsonProperty("room_id") private long mRoomId;

        @JsonIgnore
        public long getRoomId() {
            return mRoomId;
        }
    }

    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
