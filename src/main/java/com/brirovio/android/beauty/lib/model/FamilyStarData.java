/*
 * Jackson model of a family star entry: its own "_id" plus a nested Star read from the "star"
 * object, with profile, live state and room figures.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyStarData implements Serializable {
	/**
	 * Id of this entry, separate from the nested Star's own "_id".
	 */
	@JsonProperty("_id")
	private long mId;
	@JsonProperty("star")
	private Star mStar;

	public long getId() {
		return mId;
	}

	public Star getStar() {
		return mStar;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Star implements Serializable {
		@JsonProperty("_id")
		private long mId;
		/**
		 * Kept as its own long, separate from mId.
		 */
		@JsonProperty("xy_star_id")
		private long mXyStarId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("cover_url")
		private String mCoverUrl;
		@JsonProperty("live")
		private boolean mLive;
		/**
		 * The JSON key is spelled "visiter_count"; the field and accessors use Visitor.
		 */
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		/**
		 * Read from the "L" key and returned by getL.
		 */
		@JsonProperty("L")
		private int mL;
		@JsonProperty("followers")
		private int mFollowers;
		@JsonProperty("found_time")
		private long mFoundTime;

		public long getId() {
			return mId;
		}

		public long getXyStarId() {
			return mXyStarId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public String getCoverUrl() {
			return mCoverUrl;
		}

		public boolean isLive() {
			return mLive;
		}

		public int getVisitorCount() {
			return mVisitorCount;
		}

		/**
		 * The only setter in Star, so the visitor count can change after parsing.
		 */
		public void setVisitorCount(int value) {
			mVisitorCount = value;
		}

		public int getL() {
			return mL;
		}

		public int getFollowers() {
			return mFollowers;
		}

		public long getFoundTime() {
			return mFoundTime;
		}
	}
}
