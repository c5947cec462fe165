/*
 * Models a snapshot response carrying the gift_week list, whose entries reuse RankGiftResult.Data.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatestSnapshotResult extends BaseResult {
    @JsonProperty(value = "gift_week")
    private List<RankGiftResult.Data> mGiftWeekData;

    @JsonIgnore
    public List<RankGiftResult.Data> getRankGiftData() {
        // An absent gift_week key gives a new, unstored empty list on each call.
        return null == mGiftWeekData ? new ArrayList<RankGiftResult.Data>() : mGiftWeekData;
    }
}
