/*
 * Maps a spending ranking reply. Each row holds an id, nick name and picture, a coin spend figure,
 * and a nested finance object with a coin spend total. The row repeats the "_id", "nick_name" and
 * "pic" keys of RankBaseData without extending it, and it has no rank field. The list and finance
 * getters fall back to empty or default objects, so those reads never return null.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankSpendResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Finance {
            @JsonProperty("coin_spend_total") private long mCoinSpendTotal;

            @JsonIgnore
            public long getCoinSpendTotal() {
                return mCoinSpendTotal;
            }
        }


        /**
         * Top-level "coin_spend" and the nested "coin_spend_total" are separate keys, and either
         * one reads as 0 when absent.
         */
        @JsonProperty("coin_spend") private long mCoinSpend;
        @JsonProperty("finance") private Finance mFinance;
        @JsonProperty("_id") private long mId;
        @JsonProperty("nick_name") private String mNickName;
        @JsonProperty("pic") private String mPicUrl;

        @JsonIgnore
        public long getCoinSpend() {
            return mCoinSpend;
        }

        @JsonIgnore
        public Finance getFinance() {
            // A missing "finance" yields a new Finance on each call, with a total of 0.
            return mFinance == null ? new Finance() : mFinance;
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
            // Uses the same naming as RankBaseData, so a given id maps to the same file name in
            // both: id 7 gives "Portrait_7.jpg".
            return "Portrait_" + mId + ".jpg";
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }
    }
    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
