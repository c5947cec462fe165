/*
 * Paged list of family summaries. Each holds an id, names, a picture, the leader name and member,
 * star and topic counts, all read-only after parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyListResult extends BaseListResult<FamilyListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * A numeric family id, the same type as Family.getFamilyId and the FamilyInfoResult id.
		 */
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("family_name")
		private String mFamilyName;
		@JsonProperty("badge_name")
		private String mBadgeName;
		@JsonProperty("family_pic")
		private String mFamilyPic;
		/**
		 * The leader appears only as a name string here, whereas FamilyInfoResult carries full
		 * member records.
		 */
		@JsonProperty("leader_name")
		private String mLeaderName;
		/**
		 * The counts stay 0 when their keys are missing from the JSON.
		 */
		@JsonProperty("member_count")
		private int mMemberCount;
		@JsonProperty("star_count")
		private int mStarCount;
		@JsonProperty("topic_count")
		private int mTopicCount;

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

		public String getLeaderName() {
			return mLeaderName;
		}

		public int getMemberCount() {
			return mMemberCount;
		}

		public int getStarCount() {
			return mStarCount;
		}

		public int getTopicCount() {
			return mTopicCount;
		}
	}
}
