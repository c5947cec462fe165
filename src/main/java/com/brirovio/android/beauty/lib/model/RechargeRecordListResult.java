/*
 * Maps a page of recharge records, each with a timestamp, a via string and a coin amount.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RechargeRecordListResult extends BaseListResult<RechargeRecordListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Kept as a String, unlike the long timestamps in the other models, so it is neither
		 * parsed nor compared numerically here.
		 */
		@JsonProperty("timestamp")
		private String mTimestamp;
		@JsonProperty("via")
		private String mVia;
		@JsonProperty("coin")
		private long mCoin;

		public String getTimestamp() {
			return mTimestamp;
		}

		public void setTimestamp(String value) {
			mTimestamp = value;
		}

		public String getVia() {
			return mVia;
		}

		public void setVia(String value) {
			mVia = value;
		}

		public long getCoin() {
			return mCoin;
		}
	}
}
