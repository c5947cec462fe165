/*
 * Parses a user's profile response into Data. Unlike the read-only profile classes, Data has
 * setters for nick name, picture, sex, constellation, location and Finance, so a caller can update
 * the parsed copy in place. VIP is stored as an int and reached through StatKeys.VipType.
 * getPicCacheName and getMaxMessageLength derive values from the id, Finance and VIP type, and are
 * JsonIgnore so Jackson does not treat them as properties.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoResult extends BaseResult implements Serializable {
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
		/**
		 * These defaults hold when the JSON lacks the key: sex starts at 1, and constellation and
		 * stature at -1. So -1 is what a caller sees when the server sent no value for those two.
		 */
		@JsonProperty("sex")
		private int mSex = 1;
		@JsonProperty("constellation")
		private int mConstellation = -1;
		@JsonProperty("stature")
		private int mStature = -1;
		@JsonProperty("location")
		private String mLocation;
		@JsonProperty("priv")
		private int mPriv;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("vip")
		private int mVip;
		@JsonProperty("vip_expires")
		private long mVipExpires;
		@JsonProperty("vip_hiding")
		private boolean mVipHiding;
		@JsonProperty("email")
		private String mEmailAddress;
		@JsonProperty("rank")
		private String mRank;
		@JsonProperty("family")
		private Family mFamily;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public void setPicUrl(String value) {
			mPicUrl = value;
		}

		public int getSex() {
			return mSex;
		}

		public void setSex(int value) {
			mSex = value;
		}

		public int getConstellation() {
			return mConstellation;
		}

		public void setConstellation(int value) {
			mConstellation = value;
		}

		public int getStature() {
			return mStature;
		}

		public String getLocation() {
			return mLocation;
		}

		public void setLocation(String value) {
			mLocation = value;
		}

		public int getPriv() {
			return mPriv;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public void setFinance(Finance value) {
			mFinance = value;
		}

		public long getVipExpires() {
			return mVipExpires;
		}

		public boolean isVipHiding() {
			return mVipHiding;
		}

		public String getEmailAddress() {
			return mEmailAddress;
		}

		public String getmRank() {
			return mRank;
		}

		public Family getFamily() {
			return mFamily;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type is stored as 0, which matches the value mVip has when the vip key is
			// absent.
			mVip = vipType == null ? 0 : vipType.getValue();
		}

		@JsonIgnore
		public String getPicCacheName() {
			// Example: id 1024 gives Portrait_1024.jpg. An id still at 0 gives Portrait_0.jpg, so
			// every such user shares one file name.
			return "Portrait_" + mId + ".jpg";
		}

		/**
		 * The longest chat message this user may send, by VIP type and level.
		 */
		@JsonIgnore
		public int getMaxMessageLength() {
			// Takes the total coin spend from Finance, or 0 when there is no Finance record.
			// VipLevelUtil combines it with the VIP type to pick a level, and the result is that
			// level's daily limit.
			return VipLevelUtil.getVipLevelForType(getFinance() == null ? 0 : getFinance().getCoinSpendTotal(), getVipType()).getDailyLimit();
		}
	}
}
