/*
 * Maps one page of family ranking entries through BaseListResult; each entry is a flat record read
 * straight from JSON with no derived values.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveFamilyRankResult extends BaseListResult<LiveFamilyRankResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("family_name")
		private String mFamilyName;
		@JsonProperty("badge_name")
		private String mBadgeName;
		@JsonProperty("total_cost")
		private long mTotalCost;
		/**
		 * Kept as the raw long from the reply; no unit conversion happens in this class.
		 */
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public long getId() {
			return mId;
		}

		public String getFamilyName() {
			return mFamilyName;
		}

		public String getBadgeName() {
			return mBadgeName;
		}

		public long getTotalCost() {
			return mTotalCost;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}
	}
}
