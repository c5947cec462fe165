/*
 * Holds a star ranking as a list under "data" directly on the reply. Each Data holds profile
 * fields, a live flag, Finance and a nested Star that gives the room id.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankStarResult extends BaseResult implements Serializable {
	/**
	 * Null when "data" is missing, since this extends BaseResult and keeps the list itself.
	 */
	@JsonProperty("data")
	private List<Data> mData;

	public List<Data> getData() {
		return mData;
	}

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
		@JsonProperty("live")
		private boolean mLive;
		/**
		 * Null when the star key is absent, so getStar().getRoomId() needs a null check;
		 * RoomListResult.Data.getStar instead returns an empty object.
		 */
		@JsonProperty("star")
		private Star mStar;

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

		public boolean isLive() {
			return mLive;
		}

		public Star getStar() {
			return mStar;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Star implements Serializable {
		@JsonProperty("room_id")
		private long mRoomId;

		public long getRoomId() {
			return mRoomId;
		}
	}
}
