/*
 * Models the live room list response: a list of room entries plus an extra block holding an online
 * count. Jackson reads it with unknown keys skipped and leaves null fields out when writing it
 * back. A static helper produces a randomized count from a base count, and a room entry's visitor
 * count can be replaced after parsing.
 */
package com.brirovio.android.beauty.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.List;
import java.util.Random;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LiveRoomResult extends BaseResult {
    @JsonProperty("data")
    private List<Data> mData;

    @JsonProperty("extra")
    private Extra mExtra;

    public static int randomCount(int count){
        // The generator is seeded with the current time, so two calls in the same millisecond give
        // the same value. nextInt() % 100 ranges from -99 to 99, hence the shift below.
        int empiricValue = new Random(System.currentTimeMillis()).nextInt() % 100;
        // Example: count 3 and a raw value of -37 give 63 + 150 = 213.
        if(empiricValue < 0){
            empiricValue += 100;
        }
        //0-99 的随机值，每个 count 加 50
        return empiricValue + count * 50;
    }
    @JsonIgnore
    public Extra getExtra() {
        return mExtra;
    }

    @JsonIgnore
    public List<Data> getRoomData() {
        // Returns the parsed list as is, or null when data is absent.
        return mData;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("bean")
        private long mBean;
        @JsonProperty("greetings")
        private String mGreetings;
        @JsonProperty("_id")
        private long mId;
        @JsonProperty("live")
        private boolean mIsLive;
        @JsonProperty("L")
        private int mL;
        @JsonProperty("message")
        private String mMessage;
        @JsonProperty("nick_name")
        private String mNickName;
        @JsonProperty("pic_url")
        private String mPicUrl;
        /**
         * 在线观众人数
         */
        @JsonProperty("visiter_count")
        private int mVisiterCount;
        @JsonProperty("xy_star_id")
        private long mXyStarId;

        @JsonIgnore
        public long getBean() {
            return mBean;
        }

        @JsonIgnore
        public String getGreetings() {
            // Empty greetings pass through unchanged; otherwise Html.fromHtml parses the text as
            // HTML, so tags are dropped and entities are decoded into plain text. getMessage does
            // the same.
            return StringUtils.isEmpty(mGreetings) ? mGreetings : Html.fromHtml(mGreetings).toString();
        }

        @JsonIgnore
        public long getId() {
            return mId;
        }

        @JsonIgnore
        public boolean getIsLive() {
            return mIsLive;
        }

        @JsonIgnore
        public int getL() {
            return mL;
        }

        @JsonIgnore
        public String getMessage() {
            return StringUtils.isEmpty(mMessage) ? mMessage : Html.fromHtml(mMessage).toString();
        }

        @JsonIgnore
        public String getNickName() {
            return mNickName;
        }

        @JsonIgnore
        public String getPicUrl() {
            return mPicUrl;
        }

        @JsonIgnore
        public int getVisiterCount(){
            return mVisiterCount;
        }

        @JsonIgnore
        public long getXyStarId() {
            return mXyStarId;
        }

        @JsonIgnore
        public void setVisiterCount(int visiterCount){
            // Overwrites the parsed visiter_count in place.
            mVisiterCount = visiterCount;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Extra {
        /**
         * Stays 0 when extra lacks online_count.
         */
        @JsonProperty("online_count")
        private long mOnlineCount;

        @JsonIgnore
        public long getOnlineCount() {
            return mOnlineCount;
        }

        public void setOnlineCount(long onlineCount) {
            mOnlineCount = onlineCount;
        }

    }
}
