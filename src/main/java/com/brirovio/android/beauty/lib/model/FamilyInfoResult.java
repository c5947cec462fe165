/*
 * Jackson model of one family's details under "data": identity, picture and notice, the leader id
 * plus leader member records, counts, a timestamp and rank figures. Picture, notice and the
 * member, star and topic counts have setters, so they can be changed on a loaded object. All other
 * fields come only from parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyInfoResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("family_name")
		private String mFamilyName;
		@JsonProperty("badge_name")
		private String mBadgeName;
		@JsonProperty("family_pic")
		private String mFamilyPic;
		@JsonProperty("family_notice")
		private String mFamilyNotice;
		@JsonProperty("leader_id")
		private long mLeaderId;
		/**
		 * A single member record read from "big_leader"; it stays null when the key is absent.
		 */
		@JsonProperty("big_leader")
		private FamilyMemberData mBigLeader;
		/**
		 * FamilyMemberData compares by id, so contains or remove on this list matches any record
		 * with the same id.
		 */
		@JsonProperty("leaders")
		private List<FamilyMemberData> mLeaders;
		/**
		 * The member, star and topic counts default to 0 when their keys are missing.
		 */
		@JsonProperty("member_count")
		private int mMemberCount;
		@JsonProperty("star_count")
		private int mStarCount;
		@JsonProperty("topic_count")
		private int mTopicCount;
		/**
		 * Timestamp as a long number; this class does not fix its unit.
		 */
		@JsonProperty("timestamp")
		private long mTimeStamp;
		/**
		 * The rank fields are read as ints from "rank_count", "rank_support" and "rank_cost" and
		 * have only getters.
		 */
		@JsonProperty("rank_count")
		private int mRankCount;
		@JsonProperty("rank_support")
		private int mRankSupport;
		@JsonProperty("rank_cost")
		private int mRankCost;

		public long getId() {
			return mId;
		}

		public String getFamilyName() {
			return mFamilyName;
		}

		public String getBadgeName() {
			return mBadgeName;
		}

		public String getFamilyPic() {
			return mFamilyPic;
		}

		public void setFamilyPic(String value) {
			mFamilyPic = value;
		}

		public String getFamilyNotice() {
			return mFamilyNotice;
		}

		public void setFamilyNotice(String value) {
			mFamilyNotice = value;
		}

		public long getLeaderId() {
			return mLeaderId;
		}

		public FamilyMemberData getBigLeader() {
			return mBigLeader;
		}

		public List<FamilyMemberData> getLeaders() {
			return mLeaders;
		}

		public int getMemberCount() {
			return mMemberCount;
		}

		public void setMemberCount(int value) {
			mMemberCount = value;
		}

		public int getStarCount() {
			return mStarCount;
		}

		public void setStarCount(int value) {
			mStarCount = value;
		}

		public int getTopicCount() {
			return mTopicCount;
		}

		public void setTopicCount(int value) {
			mTopicCount = value;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public int getRankCount() {
			return mRankCount;
		}

		public int getRankSupport() {
			return mRankSupport;
		}

		public int getRankCost() {
			return mRankCost;
		}
	}
}
