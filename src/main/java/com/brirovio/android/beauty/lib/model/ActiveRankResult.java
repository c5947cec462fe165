/*
 * Jackson model for a response whose "data" is a list of ranked users; unknown JSON keys are
 * skipped at every level.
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
public class ActiveRankResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private List<Data> mData;

	public List<Data> getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("pic")
		private String mPic;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("nick_name")
		private String mNickname;
		@JsonProperty("value")
		private long mValue;
		@JsonProperty("vip")
		private int mVip;
		@JsonProperty("priv")
		private int mPriv;

		public long getId() {
			return mId;
		}

		public String getPic() {
			return mPic;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public String getNickname() {
			return mNickname;
		}

		public long getValue() {
			return mValue;
		}

		public int getPriv() {
			return mPriv;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			// Converted from the stored "vip" integer on each call. With @JsonIgnore on both
			// accessors, only the raw "vip" field takes part in JSON.
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type is stored as 0.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}
}
