/*
 * Holds sofa seats and their holders as two separate lists under the data object. Each Sofa has
 * its own id, a user_id and a base coin spend, and each User has profile fields, Finance and a vip
 * code. The lists are not nested, so a caller pairs a seat with its holder by matching
 * Sofa.getUserId() against User.getId(). User is also the parent of SlotWinResult.Data.User, so
 * changes to it reach that model too.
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
public class SofaListResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("sofas")
		private List<Sofa> mSofaList;
		/**
		 * Null when the users key is missing, even if sofas is present, so pairing code must check
		 * both lists.
		 */
		@JsonProperty("users")
		private List<User> mUserList;

		public List<Sofa> getSofaList() {
			return mSofaList;
		}

		public List<User> getUserList() {
			return mUserList;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Sofa implements Serializable {
			/**
			 * An int, while user ids here are long.
			 */
			@JsonProperty("_id")
			private int mId;
			@JsonProperty("user_id")
			private long mUserId;
			@JsonProperty("base_coin_spend")
			private long mBaseCoinSpend;

			public int getId() {
				return mId;
			}

			public long getUserId() {
				return mUserId;
			}

			public long getBaseCoinSpend() {
				return mBaseCoinSpend;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class User implements Serializable {
			@JsonProperty("_id")
			private long mId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("pic")
			private String mPic;
			@JsonProperty("finance")
			private Finance mFinance;
			@JsonProperty("vip")
			private int mVip;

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

			@JsonIgnore
			public StatKeys.VipType getVipType() {
				return StatKeys.VipType.fromValue(mVip);
			}

			@JsonIgnore
			public void setVipType(StatKeys.VipType vipType) {
				// Null becomes 0; any other type stores its getValue().
				mVip = vipType == null ? 0 : vipType.getValue();
			}
		}
	}
}
