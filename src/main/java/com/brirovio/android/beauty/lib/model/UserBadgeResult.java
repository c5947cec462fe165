/*
 * Parses one page of badges. BaseListResult is typed with Data, so each entry becomes one Data.
 * Each badge holds an id, an award flag, three picture URLs, a name and description, a medal type,
 * two expiry values and cost and coin totals. All of them are read-only after parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBadgeResult extends BaseListResult<UserBadgeResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("award")
		private boolean mAward;
		@JsonProperty("small_pic")
		private String mSmallPic;
		@JsonProperty("grey_pic")
		private String mGreyPic;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("name")
		private String mName;
		@JsonProperty("desc")
		private String mDesc;
		@JsonProperty("medal_type")
		private String mMedalType;
		/**
		 * expire and expiry_day are separate keys, a long and an int. Both are kept exactly as the
		 * server sends them, with no conversion between them.
		 */
		@JsonProperty("expire")
		private long mExpire;
		@JsonProperty("expiry_day")
		private int mExpiryDay;
		@JsonProperty("sum_cost")
		private long mSumCost;
		@JsonProperty("coins")
		private long mCoins;

		public long getId() {
			return mId;
		}

		public boolean ismAward() {
			return mAward;
		}

		public String getmSmallPic() {
			return mSmallPic;
		}

		public String getmGreyPic() {
			return mGreyPic;
		}

		public String getmPicUrl() {
			return mPicUrl;
		}

		public String getmName() {
			return mName;
		}

		public String getmDesc() {
			return mDesc;
		}

		public String getmMedalType() {
			return mMedalType;
		}

		public long getmExpire() {
			return mExpire;
		}

		public int getmExpiryDay() {
			return mExpiryDay;
		}

		public long getmSumCost() {
			return mSumCost;
		}

		public long getmCoins() {
			return mCoins;
		}
	}
}
