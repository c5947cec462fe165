/*
 * Holds a gift-based ranking in two lists of the same Data type: the current one from "data" and
 * the previous one from "last_week". Each Data describes one gift by picture, name and star_limit,
 * and carries its own nested list of Rank entries. Each Rank is a user with a live flag, Finance
 * and a count, so reading a ranking means walking gift first, then its ranks.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankGiftStarResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private List<Data> mData;
	/**
	 * Null, not empty, when last_week is missing, regardless of whether "data" was present.
	 */
	@JsonProperty("last_week")
	private List<Data> mLastWeekData;

	public List<Data> getData() {
		return mData;
	}

	public List<Data> getLastWeekData() {
		return mLastWeekData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("gift_pic_url")
		private String mGiftPicUrl;
		@JsonProperty("name")
		private String mName;
		/**
		 * star_limit is read as a long and kept as is; nothing here compares counts against it.
		 */
		@JsonProperty("star_limit")
		private long mStarLimit;
		@JsonProperty("rank")
		private List<Rank> mRankList;

		public String getGiftPicUrl() {
			return mGiftPicUrl;
		}

		public String getName() {
			return mName;
		}

		public long getStarLimit() {
			return mStarLimit;
		}

		public List<Rank> getRankList() {
			return mRankList;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Rank implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("user_id")
		private long mUserId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic_url")
		private String mStarPicUrl;
		@JsonProperty("live")
		private boolean mLive;
		@JsonProperty("finance")
		private Finance mFinance;
		/**
		 * The per-user number inside the enclosing gift's rank list; counts are not combined
		 * across gifts here.
		 */
		@JsonProperty("count")
		private long mCount;

		public long getId() {
			return mId;
		}

		public long getUserId() {
			return mUserId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getStarPicUrl() {
			return mStarPicUrl;
		}

		public boolean isLive() {
			return mLive;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public long getCount() {
			return mCount;
		}
	}
}
