/*
 * Maps a wealth ranking reply whose rows extend RankBaseData with a "finance" object holding a
 * total coin spend. The list getter and each row's finance getter return fresh defaults instead of
 * null, so a missing total reads as 0.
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
public class RankWealthResult extends BaseResult {
    @SuppressWarnings("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Finance {
        /**
         * The explicit 0 matches the Java default and is what a substituted Finance reports.
         */
        @JsonProperty("coin_spend_total") private long mCoinSpendTotal = 0;

        @JsonIgnore
        public long getCoinSpendTotal() {
            return mCoinSpendTotal;
        }
    }

    @SuppressWarnings("unused")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data extends RankBaseData {
        @JsonProperty("finance") private Finance mFinance;

        @JsonIgnore
        public Finance getFinance() {
            // Each call on a missing "finance" builds a new Finance rather than caching one.
            return mFinance == null ? new Finance() : mFinance;
        }


    }

    @JsonProperty("data") private List<Data> mData;

    @JsonIgnore
    public List<Data> getData() {
        return mData == null ? new ArrayList<Data>() : mData;
    }
}
