/*
 * Maps a page of rooms, each with room and star ids, picture and cover links, a live flag, counts,
 * a found time, Finance and a Star holding a gift_week array. Room identity rests on mId alone,
 * because equals and hashCode both use only that field. Rooms with the same id are therefore
 * treated as one in sets and list lookups. Most fields have setters, so callers can patch a room
 * after parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomListResult extends BaseListResult<RoomListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("xy_star_id")
		private long mXyStarId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("cover_url")
		private String mCoverUrl;
		@JsonProperty("live")
		private boolean mIsLive;
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		@JsonProperty("followers")
		private int mFollowers;
		/**
		 * Bound from the single-letter L key and passed through unchanged by getL and setL.
		 */
		@JsonProperty("L")
		private int mL;
		@JsonProperty("found_time")
		private long mFoundTime;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("star")
		private Star mStar;

		public long getId() {
			return mId;
		}

		/**
		 * Same effect as setRoomId; changing mId on a Data already held in a HashSet or used as a
		 * HashMap key breaks lookups, because its hash changes.
		 */
		public void setId(long value) {
			mId = value;
		}

		public long getXyStarId() {
			return mXyStarId;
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

		public String getCoverUrl() {
			return mCoverUrl;
		}

		public void setCoverUrl(String value) {
			mCoverUrl = value;
		}

		public boolean getIsLive() {
			return mIsLive;
		}

		public void setIsLive(boolean value) {
			mIsLive = value;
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

		public void setFollowers(int value) {
			mFollowers = value;
		}

		public int getL() {
			return mL;
		}

		public void setL(int value) {
			mL = value;
		}

		public long getFoundTime() {
			return mFoundTime;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public void setFinance(Finance value) {
			mFinance = value;
		}

		/**
		 * Also writes mId, exactly like setId.
		 */
		public void setRoomId(long roomId) {
			mId = roomId;
		}

		/**
		 * The only setter for mXyStarId.
		 */
		public void setStarId(long starId) {
			mXyStarId = starId;
		}

		/**
		 * When the star key was absent, returns a new empty Star without storing it, so each call
		 * makes a fresh object whose getGiftWeek() is null.
		 */
		public Star getStar() {
			return mStar == null ? new Star() : mStar;
		}

		@Override
		public boolean equals(Object o) {
			// Ignores every other field, so two entries with the same id but different live flags
			// compare equal; instanceof also rejects null and accepts subclasses.
			return o instanceof Data && ((Data) o).mId == mId;
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int the way Long.hashCode does; for id 4294967298 the
			// high word 1 xor the low word 2 gives 3.
			return (int) (mId ^ (mId >>> 32));
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Star implements Serializable {
		/**
		 * Null when gift_week is absent; the array is returned without copying.
		 */
		@JsonProperty("gift_week")
		private long[] mGiftWeek;

		public long[] getGiftWeek() {
			return mGiftWeek;
		}
	}
}
