/*
 * Jackson model for an audience response. "data" holds a user list and two counts, and each user
 * carries profile, finance, family and spending fields. Unknown keys are ignored at every level,
 * and missing numeric keys leave their fields at 0.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudienceResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("users")
		private List<User> mUsers;
		@JsonProperty("count")
		private long mCount;
		@JsonProperty("faked_count")
		private int mFakedCount;

		public List<User> getUsers() {
			return mUsers;
		}

		public long getCount() {
			return mCount;
		}

		public int getFakedCount() {
			return mFakedCount;
		}

		/**
		 * The only setter in Data, so faked_count is the one Data field that can change after
		 * parsing.
		 */
		public void setFakedCount(int value) {
			mFakedCount = value;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPicUrl;
		@JsonProperty("vip")
		private int mVip;
		/**
		 * Read from the "priv" key and exposed as getType.
		 */
		@JsonProperty("priv")
		private int mType;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("family")
		private Family mFamily;
		@JsonProperty("coin_spend")
		private long mCoinSpend;
		@JsonProperty("device_type")
		private String mDeviceType;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public int getType() {
			return mType;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public Family getFamily() {
			return mFamily;
		}

		public long getCoinSpend() {
			return mCoinSpend;
		}

		public String getDeviceType() {
			return mDeviceType;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			// Converted from the stored "vip" integer on each call. The JSON-ignored accessor pair
			// keeps the raw field as the only serialized form.
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type stores 0.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}
}
