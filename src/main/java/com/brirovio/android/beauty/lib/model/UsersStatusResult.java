/*
 * Parses a page of star statuses. Each Data has the star id, visitor count, follower count and
 * live flag. These use the same keys StarRoomInfo reads, except that the id comes from _id here,
 * not star_id.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersStatusResult extends BaseListResult<UsersStatusResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mStarId;
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		@JsonProperty("followers")
		private int mFollowers;
		@JsonProperty("live")
		private boolean mIsLive;

		public long getmStarId() {
			return mStarId;
		}

		public int getmVisitorCount() {
			return mVisitorCount;
		}

		public int getmFollowers() {
			return mFollowers;
		}

		public boolean ismIsLive() {
			return mIsLive;
		}
	}
}
