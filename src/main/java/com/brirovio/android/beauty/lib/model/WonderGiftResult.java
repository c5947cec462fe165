/*
 * Parses the state of a gift event. Top-level fields next to BaseResult give a state, the server
 * time and this room's gift count. data holds the start and end times, the gift, a ranked Top
 * list, and star and fan records reused from HistoryWonderGiftResult.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WonderGiftResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;
	@JsonProperty("state")
	private int mState;
	/**
	 * The server time arrives in the same response as start_time and end_time, so the three can be
	 * compared without the device clock.
	 */
	@JsonProperty("server_time")
	private long mServerTime;
	@JsonProperty("this_room_gift_count")
	private long mThisRoomGiftCount;

	public Data getData() {
		return mData;
	}

	public int getState() {
		return mState;
	}

	public long getServerTime() {
		return mServerTime;
	}

	public long getThisRoomGiftCount() {
		return mThisRoomGiftCount;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("start_time")
		private long mStartTime;
		@JsonProperty("end_time")
		private long mEndTime;
		@JsonProperty("gift")
		private GiftListResult.Gift mGift;
		/**
		 * Entries are Top, which adds nothing to WonderFan, so each list element has exactly the
		 * fan fields. The list is null if top_list is missing.
		 */
		@JsonProperty("top_list")
		private List<Top> mTopList;
		@JsonProperty("star")
		private HistoryWonderGiftResult.WonderStar mStar;
		@JsonProperty("fan")
		private HistoryWonderGiftResult.WonderFan mFan;

		public long getStartTime() {
			return mStartTime;
		}

		public long getEndTime() {
			return mEndTime;
		}

		public GiftListResult.Gift getGift() {
			return mGift;
		}

		public List<Top> getTopList() {
			return mTopList;
		}

		public HistoryWonderGiftResult.WonderStar getStar() {
			return mStar;
		}

		/**
		 * The only setter: the star record can be replaced after parsing, while the fan record
		 * stays as parsed.
		 */
		public void setStar(HistoryWonderGiftResult.WonderStar value) {
			mStar = value;
		}

		public HistoryWonderGiftResult.WonderFan getFan() {
			return mFan;
		}

		/** One of the leading stars, with the fields a wonder fan has. */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Top extends HistoryWonderGiftResult.WonderFan {
		}
	}
}
