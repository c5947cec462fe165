/*
 * Maps one page of past wonder gift records through BaseListResult, each record pairing a gift
 * with a star entry and a fan entry. The gift reuses GiftListResult.Gift, and both people nest a
 * Finance, so their balances parse with the same keys used elsewhere. Only WonderStar has setters,
 * which lets its name, picture, finance, live state and counts be changed after parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryWonderGiftResult extends BaseListResult<HistoryWonderGiftResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * The record id is a String, while the gift, star and fan ids are all longs.
		 */
		@JsonProperty("_id")
		private String mId;
		@JsonProperty("gift")
		private GiftListResult.Gift mGift;
		@JsonProperty("star")
		private WonderStar mStar;
		@JsonProperty("fan")
		private WonderFan mFan;

		public String getId() {
			return mId;
		}

		public GiftListResult.Gift getGift() {
			return mGift;
		}

		public WonderStar getStar() {
			return mStar;
		}

		public WonderFan getFan() {
			return mFan;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class WonderFan implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;
		@JsonProperty("finance")
		private Finance mFinance;
		/**
		 * Read from a "count" key on the fan object, separate from the "count" on WonderStar.
		 */
		@JsonProperty("count")
		private long mCount;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPic() {
			return mPic;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public long getCount() {
			return mCount;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class WonderStar implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;
		/**
		 * WonderStar reads both "pic" and "pic_url" as separate strings; only mPicUrl can be
		 * changed afterwards.
		 */
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("live")
		private boolean mLive;
		/**
		 * The key must stay exactly "visiter_count" to match the reply; only the Java field name
		 * can be changed freely.
		 */
		@JsonProperty("visiter_count")
		private int mVisiterCount;
		@JsonProperty("followers")
		private int mFollowers;
		@JsonProperty("count")
		private long mCount;
		@JsonProperty("bonus")
		private long mBonus;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public String getPic() {
			return mPic;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public void setPicUrl(String value) {
			mPicUrl = value;
		}

		public Finance getFinance() {
			return mFinance;
		}

		/**
		 * Replaces the whole Finance object, so callers still holding the previous one will not
		 * see values set on the new one.
		 */
		public void setFinance(Finance value) {
			mFinance = value;
		}

		public boolean isLive() {
			return mLive;
		}

		public void setLive(boolean value) {
			mLive = value;
		}

		public int getVisiterCount() {
			return mVisiterCount;
		}

		public void setVisiterCount(int value) {
			mVisiterCount = value;
		}

		public int getFollowers() {
			return mFollowers;
		}

		public void setFollowers(int value) {
			mFollowers = value;
		}

		public long getCount() {
			return mCount;
		}

		public long getBonus() {
			return mBonus;
		}
	}
}
