/*
 * Parses a user profile response. data holds the id, name, picture, sex, location, rank, Finance
 * and Family records, a raw cars map and the VIP value. The VIP int is kept as parsed and reached
 * only as a StatKeys.VipType. Its getter and setter are JsonIgnore, so Jackson keeps reading and
 * writing the vip field itself.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserArchiveResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPicUrl;
		@JsonProperty("sex")
		private int mSex;
		@JsonProperty("location")
		private String mLocation;
		@JsonProperty("rank")
		private String mRank;
		@JsonProperty("vip")
		private int mVip;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("family")
		private Family mFamily;
		/**
		 * A raw HashMap, so Jackson fills it with whatever JSON object arrives under cars, using
		 * string keys and default Java types for the values.
		 */
		@JsonProperty("cars")
		private HashMap mCars;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public int getSex() {
			return mSex;
		}

		public String getLocation() {
			return mLocation;
		}

		public String getmRank() {
			return mRank;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public Family getFamily() {
			return mFamily;
		}

		public HashMap getCars() {
			return mCars;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type is stored as 0, the same value the field has when vip is missing.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}
}
