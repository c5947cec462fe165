/*
 * Maps a cloud API reply whose "data" object holds a mission list under "all_mission" and a
 * free-form map under "complete_mission". BaseResult supplies the shared reply fields. Unknown
 * keys are skipped at every level, and the list and map getters never return null, so callers can
 * iterate without checks.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class MissionResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Mission {
            /**
             * Jackson leaves absent fields untouched, so a missing "coin_count" reads as 0.
             */
            @JsonProperty("coin_count") private long mCoin;
            @JsonProperty("icon_url") private String mIconUrl;
            @JsonProperty("_id") private String mId;
            @JsonProperty("pic_url") private String mPicUrl;
            @JsonProperty("title") private String mTitle;

            @JsonIgnore
            @SuppressWarnings("unused")
            public long getCoin() {
                return mCoin;
            }

            @JsonIgnore
            @SuppressWarnings("unused")
            public String getIconUrl() {
                return mIconUrl;
            }

            @JsonIgnore
            @SuppressWarnings("unused")
            public String getId() {
                return mId;
            }

            @JsonIgnore
            @SuppressWarnings("unused")
            public String getPicUrl() {
                return mPicUrl;
            }

            @JsonIgnore
            public String getTitle() {
                return mTitle;
            }
        }

        /**
         * No element type is given, so values stay as Jackson's generic maps, lists, strings and
         * numbers.
         */
        @JsonProperty("complete_mission") private Map<String, Object> mCompetedMission;
        @JsonProperty("all_mission") private List<Mission> mMissions;

        @JsonIgnore
        public Map<String, Object> getCompetedMission() {
            // A null map yields a new empty HashMap on each call, and entries put into it are not
            // kept.
            return mCompetedMission == null ? new HashMap<String, Object>() : mCompetedMission;
        }

        @JsonIgnore
        public List<Mission> getMissions() {
            return mMissions == null ? new ArrayList<Mission>() : mMissions;
        }
    }

    @JsonProperty("data") private Data mData;

    /**
     * Unlike the inner getters, this returns null when the reply has no "data" key.
     */
    @JsonIgnore
    public Data getData() {
        return mData;
    }
}
