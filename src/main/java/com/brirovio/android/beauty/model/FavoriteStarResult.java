/*
 * Models the JSON response listing favorited stars: Jackson reads a data object holding a room
 * list and a user list on top of the shared result fields. Unknown JSON keys are skipped at every
 * level. The getters replace missing lists or finance blocks with empty defaults, so callers can
 * iterate without null checks.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteStarResult extends BaseResult {
    @JsonProperty("data")
    private Data mData;

    @JsonIgnore
    public Data getData() {
        return mData;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("rooms")
        private List<Room> mRooms;
        @JsonProperty("users")
        private List<User> mUsers;

        @JsonIgnore
        public List<Room> getRooms() {
            // A missing rooms array yields a new empty list on each call, and that list is not
            // stored, so items added to it are lost; getUsers behaves the same.
            return null == mRooms ? new ArrayList<Room>() : mRooms;
        }

        @JsonIgnore
        public List<User> getUsers() {
            return null == mUsers ? new ArrayList<User>() : mUsers;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Room {
        /**
         * Fields missing from a room entry keep Java defaults: 0 for the numbers and false for
         * live.
         */
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("live")
        private boolean mIsLive;
        @JsonProperty("timestamp")
        private long mTimeStamp;
        @JsonProperty("xy_star_id")
        private long mXyStarId;

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public boolean getIsLive() {
            return mIsLive;
        }

        @JsonIgnore
        public long getTimeStamp() {
            return mTimeStamp;
        }

        @JsonIgnore
        public long getXyStarId() {
            return mXyStarId;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {
        @JsonProperty("finance")
        private Finance mFinance;
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("nick_name")
        private String mNickName;
        @JsonProperty("pic")
        private String mPicUrl;

        @JsonIgnore
        public Finance getFinance() {
            // Without a finance block a fresh Finance is returned whose bean total reads 0.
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
            // Built only from the user id: id 1024 gives Portrait_1024.jpg, and a user with no _id
            // maps to Portrait_0.jpg.
            return "Portrait_" + mId + ".jpg";
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Finance {
            @JsonProperty("bean_count_total")
            private long mBeanCountTotal;

            @JsonIgnore
            public long getBeanCountTotal() {
                return mBeanCountTotal;
            }
        }
    }
}
