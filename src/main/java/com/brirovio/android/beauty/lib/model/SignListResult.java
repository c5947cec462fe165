/*
 * Maps a sign-in history page whose items are id and timestamp records. It also carries a separate
 * award list at the top level, alongside the inherited item list.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignListResult extends BaseListResult<SignListResult.Data> {
	/**
	 * Null when the award key is missing, independent of the item list.
	 */
	@JsonProperty("award")
	private List<Award> mAward;

	public List<Award> getAward() {
		return mAward;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private String mId;
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public String getId() {
			return mId;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Award implements Serializable {
		/**
		 * type, day and count come through as raw numbers; nothing here ties an Award to a
		 * particular Data entry.
		 */
		@JsonProperty("type")
		private int mType;
		@JsonProperty("day")
		private int mDay;
		@JsonProperty("count")
		private long mCount;

		public int getType() {
			return mType;
		}

		public int getDay() {
			return mDay;
		}

		public long getCount() {
			return mCount;
		}
	}
}
