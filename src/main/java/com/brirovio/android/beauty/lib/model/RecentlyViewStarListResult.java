/*
 * Holds recently viewed stars as a mutable list of User records, each with star and room ids, nick
 * name, live flag, level, visitor and follower counts, and picture and cover links. Unlike most
 * models here, every User field has a setter, so callers can edit or build entries after parsing.
 * It extends BaseResult and keeps the list directly instead of using BaseListResult.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentlyViewStarListResult extends BaseResult implements Serializable {
	/**
	 * Starts as an empty ArrayList, so getUsers() is non-null when the data key is absent; an
	 * explicit JSON null or setUsers(null) still leaves it null.
	 */
	@JsonProperty("data")
	private List<User> mUsers = new ArrayList<User>();

	public List<User> getUsers() {
		return mUsers;
	}

	/**
	 * Stores the given reference as is, so later changes to the passed list show through
	 * getUsers().
	 */
	public void setUsers(List<User> value) {
		mUsers = value;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User implements Serializable {
		@JsonProperty("star_id")
		private long mStarId;
		@JsonProperty("room_id")
		private long mRoomId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("live")
		private boolean mIsLive;
		@JsonProperty("level")
		private int mLevel;
		/**
		 * The JSON key is spelled visiter_count; changing the spelling here would stop the count
		 * from binding.
		 */
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("cover_url")
		private String mCoverUrl;
		/**
		 * An int; a missing key leaves 0.
		 */
		@JsonProperty("followers")
		private int mFollowers;

		public long getStarId() {
			return mStarId;
		}

		public void setStarId(long value) {
			mStarId = value;
		}

		public long getRoomId() {
			return mRoomId;
		}

		public void setRoomId(long value) {
			mRoomId = value;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public boolean getIsLive() {
			return mIsLive;
		}

		public void setIsLive(boolean value) {
			mIsLive = value;
		}

		public int getLevel() {
			return mLevel;
		}

		public void setLevel(int value) {
			mLevel = value;
		}

		public int getVisitorCount() {
			return mVisitorCount;
		}

		public void setVisitorCount(int value) {
			mVisitorCount = value;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public void setPicUrl(String value) {
			mPicUrl = value;
		}

		public String getCoverUrl() {
			return mCoverUrl;
		}

		public void setCoverUrl(String value) {
			mCoverUrl = value;
		}

		public int getFollowers() {
			return mFollowers;
		}

		public void setFollowers(int value) {
			mFollowers = value;
		}
	}
}
