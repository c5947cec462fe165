/*
 * Paged list of exchange records, each a timestamp string with coin and bean amounts.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeRecordListResult extends BaseListResult<ExchangeRecordListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Kept as the string the server sends; nothing here parses it.
		 */
		@JsonProperty("timestamp")
		private String mTimestamp;
		@JsonProperty("coin")
		private long mCoin;
		@JsonProperty("bean")
		private long mBean;

		public String getTimestamp() {
			return mTimestamp;
		}

		public void setTimestamp(String value) {
			mTimestamp = value;
		}

		/**
		 * Returns the "coin" amount; callers must use the name getmCoin.
		 */
		public long getmCoin() {
			return mCoin;
		}

		public long getBean() {
			return mBean;
		}
	}
}
