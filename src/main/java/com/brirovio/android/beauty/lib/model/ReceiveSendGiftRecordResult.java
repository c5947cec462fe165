/*
 * Maps a list of gift records three levels deep. Each Data has a timestamp and a Session, and each
 * Session has a nick name plus, under its own "data" key, a GiftData with count, gift name, coin
 * price and star name.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveSendGiftRecordResult extends BaseListResult<ReceiveSendGiftRecordResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Null when session is missing, so callers reach gift fields only after checking both
		 * getSession() and getGiftData().
		 */
		@JsonProperty("session")
		private Session mSession;
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public Session getSession() {
			return mSession;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Session implements Serializable {
		@JsonProperty("nick_name")
		private String mNickName;
		/**
		 * This inner "data" key is separate from the outer reply's list; Jackson resolves each key
		 * against its own class.
		 */
		@JsonProperty("data")
		private GiftData mGiftData;

		public String getNickName() {
			return mNickName;
		}

		public GiftData getGiftData() {
			return mGiftData;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GiftData implements Serializable {
		/**
		 * count is an int while coin_price is a long, so callers multiplying them should work in
		 * long.
		 */
		@JsonProperty("count")
		private int mCount;
		@JsonProperty("name")
		private String mGiftName;
		@JsonProperty("coin_price")
		private long mCoinPrice;
		@JsonProperty("star_name")
		private String mStarName;

		public int getCount() {
			return mCount;
		}

		public String getGiftName() {
			return mGiftName;
		}

		public long getCoinPrice() {
			return mCoinPrice;
		}

		public String getStarName() {
			return mStarName;
		}
	}
}
