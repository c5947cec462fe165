/*
 * Maps a user-info response body onto Java objects through Jackson. The root carries one "data"
 * object, which nests a Star, a Finance and a list of Gift entries, each read from snake_case JSON
 * keys into private fields. Unknown keys are ignored at every level, so extra fields in the
 * response do not break parsing. Getters are marked @JsonIgnore, so the annotated fields alone
 * drive the mapping. The Data getters for nested objects return empty instances instead of null.
 * mTimeStamp on the root is never read from JSON and is only set by callers.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoResult extends BaseResult {

    @JsonProperty("data")
    private Data mData;
    /**
     * Excluded from JSON in both directions; it stays 0 until a caller supplies a value through
     * setTimeStamp.
     */
    @JsonIgnore
    private long mTimeStamp;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Finance {
        @JsonProperty("bean_count")
        private long mBeanCount;
        @JsonProperty("coin_count")
        private long mCoinCount;
        @JsonProperty("coin_spend_total")
        private long mCoinSpendTotal;
        @JsonProperty("bean_count_total")
        private long mBeanCountTotal;
        @JsonProperty("spend_star_level")
        private long mSpendStarLevel;

        @JsonIgnore
        public long getBeanCount() {
            return mBeanCount;
        }

        @JsonIgnore
        public long getCoinCount() {
            return mCoinCount;
        }

        @JsonIgnore
        public long getCoinSpendTotal() {
            return mCoinSpendTotal;
        }

        @JsonIgnore
        public long getBeanCountTotal() {
            return mBeanCountTotal;
        }

        @JsonIgnore
        public long getSpendStarLevel() {
            return mSpendStarLevel;
        }

        /**
         * Overwrites the parsed coin balance in place. When Finance was parsed, getFinance hands
         * out this same instance, so every holder sees the new value.
         */
        public void setCoinCount(final long coinCount) {
            this.mCoinCount = coinCount;
        }

        /**
         * Like setCoinCount, this changes only the local object, not anything on the server side.
         */
        @JsonIgnore
        public void setCoinSpendTotal(final long coinSpendTotal) {
            this.mCoinSpendTotal = coinSpendTotal;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Gift {
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("name")
        private String mName;
        @JsonProperty("category_id")
        private long mCategoryId;
        @JsonProperty("pic_url")
        private String mPicUrl;
        @JsonProperty("coin_price")
        private long mCoinPrice;
        @JsonProperty("count")
        private long mCount;

        @JsonIgnore
        public long getCategoryId() {
            return mCategoryId;
        }

        @JsonIgnore
        public long getCoinPrice() {
            return mCoinPrice;
        }

        @JsonIgnore
        public long getCount() {
            return mCount;
        }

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
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Star {
        @JsonProperty("timestamp")
        private long mTimeStamp;
        @JsonProperty("room_id")
        private long mRoomId;

        @JsonIgnore
        public long getRoomId() {
            return mRoomId;
        }

        @JsonIgnore
        public long getTimeStamp() {
            return mTimeStamp;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("nick_name")
        private String mNickName;
        @JsonProperty("pic")
        private String mPicUrl;
        @JsonProperty("star")
        private Star mStar;
        @JsonProperty("gift_list")
        private List<Gift> mGifts;
        @JsonProperty("finance")
        private Finance mFinance;
        @JsonProperty("priv")
        private int mPriv;
        /**
         * Jackson only writes fields whose keys appear in the JSON. When "constellation",
         * "stature" or "sex" is absent, these keep their initial values of -1, -1 and 1.
         */
        @JsonProperty("constellation")
        private int mConstellation = -1;
        @JsonProperty("stature")
        private int mStature = -1;
        @JsonProperty("sex")
        private int mSex = 1;

        /**
         * Local flag with no JSON key. It starts false, and only setNeedSave changes it; parsing
         * never does.
         */
        private boolean mNeedSave = false;

        @JsonProperty("location")
        private String mLocation;

        @JsonIgnore
        public int getConstellation() {
            return mConstellation;
        }

        @JsonIgnore
        public Finance getFinance() {
            // When the response had no "finance" object, this returns a fresh Finance with every
            // count 0. A new one is built on each call, so values set on it are lost unless it is
            // stored back through setFinance.
            return null == mFinance ? new Finance() : mFinance;
        }

        @JsonIgnore
        public List<Gift> getGifts() {
            // A missing "gift_list" gives a new empty list on each call. Adding to that list does
            // not change mGifts.
            return null == mGifts ? new ArrayList<Gift>() : mGifts;
        }

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public String getLocation() {
            return mLocation;
        }

        @JsonIgnore
        public String getNickName() {
            return mNickName;
        }

        /**
         * The name depends only on the id, so a user keeps the same cache name when the picture
         * URL changes. For example, id 42 gives "Portrait_42.jpg".
         */
        @JsonIgnore
        public String getPicCacheName() {
            return "Portrait_" + mId + ".jpg";
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }

        @JsonIgnore
        public int getPriv() {
            return mPriv;
        }

        @JsonIgnore
        public int getSex() {
            return mSex;
        }

        @JsonIgnore
        public Star getStar() {
            // A missing "star" gives a new Star whose room id and timestamp are both 0.
            return null == mStar ? new Star() : mStar;
        }

        @JsonIgnore
        public int getStature() {
            return mStature;
        }

        @JsonIgnore
        public boolean isNeedSave() {
            return mNeedSave;
        }

        public void setConstellation(final int constellation) {
            this.mConstellation = constellation;
        }

        @JsonIgnore
        public void setFinance(final Finance finance) {
            this.mFinance = finance;
        }

        public void setLocation(final String location) {
            this.mLocation = location;
        }

        public void setNeedSave(final boolean needSave) {
            this.mNeedSave = needSave;
        }

        @JsonIgnore
        public void setNickName(final String nickName) {
            this.mNickName = nickName;
        }

        @JsonIgnore
        public void setPicUrl(final String picUrl) {
            this.mPicUrl = picUrl;
        }

        public void setSex(final int sex) {
            this.mSex = sex;
        }

        @JsonIgnore
        public void setStature(final int stature) {
            this.mStature = stature;
        }
    }

    /**
     * Returns null when the response carried no "data" key. Callers must check before using the
     * nested getters.
     */
    @JsonIgnore
    public Data getData() {
        return mData;
    }

    @JsonIgnore
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @JsonIgnore
    public void setTimeStamp(final long timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
