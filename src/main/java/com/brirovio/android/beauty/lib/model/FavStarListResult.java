/*
 * Jackson model of followed stars. "data" has separate room and user lists, which getStarInfoList
 * joins into one StarInfo per user and sort then orders. The join runs on the first call and is
 * cached in Data, so later changes to the parsed lists are not seen. Every StarInfo gets a Room, a
 * blank one when none matches, so callers and the comparator can read room fields without null
 * checks.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import java.util.Collections;
import java.util.Comparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavStarListResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public void setData(Data value) {
		mData = value;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("rooms")
		private List<Room> mRoomList;
		@JsonProperty("users")
		private List<User> mUserList;

		public List<Room> getRoomList() {
			return mRoomList;
		}

		public List<User> getUserList() {
			return mUserList;
		}

		/**
		 * Not a JSON property. getStarInfoList fills it on first use and then reuses it, and sort
		 * reorders this same list.
		 */
		private List<StarInfo> mStarInfoList;

		/**
		 * Each followed star with its room: users and rooms are paired by the room's xy_star_id.
		 */
		@JsonIgnore
		public List<StarInfo> getStarInfoList() {
			if (mStarInfoList == null) {
				mStarInfoList = new ArrayList<StarInfo>();
				if (mUserList != null) {
					// Output follows the order of mUserList. A null user list gives an empty
					// result, and a null room list gives every user a blank room.
					for (User user : mUserList) {
						StarInfo info = new StarInfo();
						info.setUser(user);
						if (mRoomList != null) {
							for (Room room : mRoomList) {
								// Pairs room.xy_star_id with user._id. The loop does not stop at a
								// match, so when several rooms match, the last one in the list
								// wins.
								if (room.getXyStarId() == user.getId()) {
									info.setRoom(room);
								}
							}
						}
						// A blank Room has live false and 0 visitors, so unmatched users sort with
						// the offline rooms.
						if (info.getRoom() == null) {
							info.setRoom(new Room());
						}
						mStarInfoList.add(info);
					}
				}
			}
			return mStarInfoList;
		}

		/**
		 * Live rooms first, then by visitor count.
		 */
		public void sort() {
			Collections.sort(getStarInfoList(), new Comparator<StarInfo>() {
				@Override
				public int compare(StarInfo lhs, StarInfo rhs) {
					// Example: a live room with 5 visitors comes before an offline one with 900.
					// Between two live rooms, the one with 300 visitors comes before the one with
					// 120.
					if (lhs.getRoom().isLive() != rhs.getRoom().isLive()) {
						return lhs.getRoom().isLive() ? -1 : 1;
					}
					// Subtracting lhs from rhs puts higher visitor counts first.
					return rhs.getRoom().getVisitorCount() - lhs.getRoom().getVisitorCount();
				}
			});
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Room implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("live")
		private boolean mIsLive;
		@JsonProperty("xy_star_id")
		private long mXyStarId;
		@JsonProperty("pic_url")
		private String mPicUrl;
		/**
		 * Mapped from "visiter_count"; sort uses it as its second key.
		 */
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		@JsonProperty("followers")
		private int mFollowers;
		@JsonProperty("found_time")
		private long mFoundTime;
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public long getId() {
			return mId;
		}

		public void setId(long value) {
			mId = value;
		}

		public boolean isLive() {
			return mIsLive;
		}

		public void setIsLive(boolean value) {
			mIsLive = value;
		}

		public long getXyStarId() {
			return mXyStarId;
		}

		public void setXyStarId(long value) {
			mXyStarId = value;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public void setPicUrl(String value) {
			mPicUrl = value;
		}

		public int getVisitorCount() {
			return mVisitorCount;
		}

		public void setVisitorCount(int value) {
			mVisitorCount = value;
		}

		public int getFollowers() {
			return mFollowers;
		}

		public long getFoundTime() {
			return mFoundTime;
		}

		public long getTimeStamp() {
			return mTimeStamp;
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
		@JsonProperty("star")
		private Star mStar = new Star();

		public long getId() {
			return mId;
		}

		public void setId(long value) {
			mId = value;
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

		public void setPicUrl(String value) {
			mPicUrl = value;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public Star getStar() {
			return mStar;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Star implements Serializable {
		@JsonProperty("gift_week")
		private long[] mGiftWeek;

		public long[] getGiftWeek() {
			return mGiftWeek;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class StarInfo implements Serializable {
		/**
		 * The StarInfo fields are JSON-ignored: getStarInfoList fills them in code, and JSON never
		 * sets them.
		 */
		@JsonIgnore
		private User mUser;
		@JsonIgnore
		private Room mRoom;

		public User getUser() {
			return mUser;
		}

		public void setUser(User value) {
			mUser = value;
		}

		public Room getRoom() {
			return mRoom;
		}

		public void setRoom(Room value) {
			mRoom = value;
		}
	}
}
