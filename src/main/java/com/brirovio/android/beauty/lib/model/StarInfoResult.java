/*
 * Holds the profile of a star from the data object of a reply. It is split into a Room, with live
 * state, message, greeting and song price fields, and a User, with profile fields, Finance, a vip
 * code and a nested Star. The nested Star repeats a room id alongside a gift_week array. The room
 * id can therefore be read from Room.getId() or from User.getStar().getRoomId(). Room's live flag
 * and User's nick name are the only fields with setters.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StarInfoResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("room")
		private Room mRoom;
		@JsonProperty("user")
		private User mUser;

		public Room getRoom() {
			return mRoom;
		}

		public User getUser() {
			return mUser;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Room implements Serializable {
		@JsonProperty("_id")
		private long mId;
		/**
		 * Can be changed later through setIsLive, so read it through isLive() rather than assuming
		 * it matches the reply.
		 */
		@JsonProperty("live")
		private boolean mIsLive;
		@JsonProperty("live_id")
		private String mLiveId;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("song_price")
		private long mSongPrice;
		/**
		 * Kept as the raw nick_format string; no formatting is applied here.
		 */
		@JsonProperty("nick_format")
		private String mNickFormat;
		@JsonProperty("message")
		private String mMessage;
		/**
		 * Read as a long and kept as is; 0 when absent.
		 */
		@JsonProperty("leave_message_time")
		private long mLeaveMessageTime;
		@JsonProperty("greetings")
		private String mGreetings;

		public long getId() {
			return mId;
		}

		public boolean isLive() {
			return mIsLive;
		}

		public void setIsLive(boolean value) {
			mIsLive = value;
		}

		public String getLiveId() {
			return mLiveId;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public long getSongPrice() {
			return mSongPrice;
		}

		public String getNickFormat() {
			return mNickFormat;
		}

		public String getMessage() {
			return mMessage;
		}

		public long getLeaveMessageTime() {
			return mLeaveMessageTime;
		}

		public String getGreetings() {
			return mGreetings;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPicUrl;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("vip")
		private int mVip;
		@JsonProperty("star")
		private Star mStar;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public Finance getFinance() {
			return mFinance;
		}

		/**
		 * Null when the user object has no star key; unlike RoomListResult.Data.getStar, no empty
		 * object is returned.
		 */
		public Star getStar() {
			return mStar;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type resets the code to 0.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Star implements Serializable {
		@JsonProperty("room_id")
		private long mRoomId;
		/**
		 * Returned without a copy, so callers share the array with this object; null when absent.
		 */
		@JsonProperty("gift_week")
		private long[] mGiftWeek;

		public long getRoomId() {
			return mRoomId;
		}

		public long[] getGiftWeek() {
			return mGiftWeek;
		}
	}
}
