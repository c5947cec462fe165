/*
 * Maps a reply whose "data" object carries an order id string and a numeric user id. Unknown keys
 * are ignored, and getData is null when "data" is absent.
 */
package com.brirovio.android.beauty.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderNumberResult extends BaseResult {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("order_id") private String mOrderId;
        @JsonProperty("user_id") private int mUserId;

        @JsonIgnore
        public String getOrderId() {
            return mOrderId;
        }

        /**
         * The int field is widened to long on return.
         */
        @JsonIgnore
        public long getUserId() {
            return mUserId;
        }
    }

    @JsonProperty("data") private Data mData;

    @JsonIgnore
    public Data getData() {
        return mData;
    }
}
