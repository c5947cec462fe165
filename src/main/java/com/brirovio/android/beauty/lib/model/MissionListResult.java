/*
 * Maps the mission list reply: "data" holds every mission, a map under "complete_mission" with
 * String keys and Integer values, and three counters. The map and the three counters have setters
 * and can be changed after parsing, while the mission list and each Mission are read-only once
 * parsed.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MissionListResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("all_mission")
		private List<Mission> mMissions;
		/**
		 * Values are boxed Integers, so a lookup for a missing key returns null, and unboxing that
		 * into an int throws a NullPointerException.
		 */
		@JsonProperty("complete_mission")
		private Map<String, Integer> mCompletedMission;
		@JsonProperty("uncompleted_count")
		private int mUncompletedCount;
		@JsonProperty("available_count")
		private int mAvailableCount;
		@JsonProperty("finish_count")
		private int mFinishCount;

		public List<Mission> getMissions() {
			return mMissions;
		}

		public Map<String, Integer> getCompletedMission() {
			return mCompletedMission;
		}

		public void setCompletedMission(Map<String, Integer> value) {
			mCompletedMission = value;
		}

		public int getUncompletedCount() {
			return mUncompletedCount;
		}

		public void setUncompletedCount(int value) {
			mUncompletedCount = value;
		}

		public int getAvailableCount() {
			return mAvailableCount;
		}

		public void setAvailableCount(int value) {
			mAvailableCount = value;
		}

		public int getFinishCount() {
			return mFinishCount;
		}

		public void setFinishCount(int value) {
			mFinishCount = value;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Mission implements Serializable {
			/**
			 * Mission ids are Strings, the same type as the completed-mission map's keys, but
			 * nothing here checks that the two match.
			 */
			@JsonProperty("_id")
			private String mId;
			@JsonProperty("title")
			private String mTitle;
			/**
			 * Read from "coin_count", the same key Finance uses for a balance, but here it lands
			 * in mCoin.
			 */
			@JsonProperty("coin_count")
			private long mCoin;
			@JsonProperty("pic_url")
			private String mPicUrl;
			@JsonProperty("icon_url")
			private String mIconUrl;

			public String getId() {
				return mId;
			}

			public String getTitle() {
				return mTitle;
			}

			public long getCoin() {
				return mCoin;
			}

			public String getPicUrl() {
				return mPicUrl;
			}

			public String getIconUrl() {
				return mIconUrl;
			}
		}
	}
}
