/*
 * Models the JSON gift catalogue response: a data object with a category list and a gift list,
 * each entry read by Jackson from its JSON keys while unknown keys are skipped. Missing lists come
 * back as empty lists, while missing scalar fields keep Java defaults.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftResult extends BaseResult {
    @JsonProperty("data")
    private Data mData;

    /**
     * Unlike the other getters here, it is marked as a JSON property instead of being ignored, and
     * it returns null when the response had no data object.
     */
    @JsonProperty
    public Data getData() {
        return mData;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Category {
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("name")
        private String mName;

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public String getName() {
            return mName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("categories")
        private List<Category> mCategoryList;
        @JsonProperty("gifts")
        private List<Gift> mGiftList;

        @JsonIgnore
        public List<Category> getCategoryList() {
            // A fresh empty list is built on every call when the key was absent, so adding
            // categories to it has no lasting effect; getGiftList behaves the same.
            return null == mCategoryList ? new ArrayList<Category>() : mCategoryList;
        }

        @JsonIgnore
        public List<Gift> getGiftList() {
            return null == mGiftList ? new ArrayList<Gift>() : mGiftList;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Gift {
        @JsonProperty("category_id")
        private long mCategoryId;
        @JsonProperty("coin_price")
        private long mCoinPrice;
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("name")
        private String mName;
        /**
         * Read from the order key as an int; a gift without it gets 0.
         */
        @JsonProperty("order")
        private int mOrder;
        @JsonProperty("pic_url")
        private String mPicUrl;

        @JsonIgnore
        public long getCategoryId() {
            return mCategoryId;
        }

        @JsonIgnore
        public long getCoinPrice() {
            return mCoinPrice;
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
        public int getOrder() {
            return mOrder;
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }
    }
}
