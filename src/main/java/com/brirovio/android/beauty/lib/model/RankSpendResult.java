/*
 * Maps a spending ranking page in which each item is a user with a coin spend total, Finance, a
 * vip code and a priv code. The vip code is read through getVipType and written through
 * setVipType, which convert it via StatKeys.VipType.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankSpendResult extends BaseListResult<RankSpendResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPicUrl;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("coin_spend")
		private long mCoinSpend;
		/**
		 * Raw vip integer from the server; use getVipType to read it as a StatKeys.VipType.
		 */
		@JsonProperty("vip")
		private int mVip;
		/**
		 * Bound from the priv key but exposed as getType, returned as the raw int.
		 */
		@JsonProperty("priv")
		private int mType;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public long getCoinSpend() {
			return mCoinSpend;
		}

		public int getType() {
			return mType;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type stores 0; any other type stores its getValue().
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}
}
