/*
 * Holds a server reply that carries a mission total and an uncompleted count. Jackson binds the
 * "data" object into the nested Data, and skips any JSON keys it has no field for instead of
 * failing the parse.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MissionNumResult extends BaseResult implements Serializable {
	/**
	 * Stays null when the reply has no "data" key, so callers must check getData() before reading
	 * either count.
	 */
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("mission_count")
		private int mMissionCount;
		@JsonProperty("uncompleted_count")
		private int mUncompletedCount;

		public int getMissionCount() {
			return mMissionCount;
		}

		public int getUncompletedCount() {
			return mUncompletedCount;
		}
	}
}
