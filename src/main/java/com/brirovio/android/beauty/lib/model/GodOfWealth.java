/*
 * Models a God of Wealth reply: a "from" user, a list of award entries pairing a winner with the
 * coins obtained, and one extra entry under "other_award". The current user of each entry is
 * excluded from JSON, so it is only filled once setCoinOrigin runs on the parsed Data; until then
 * getCurrentUser returns null.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GodOfWealth extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("from")
		private User mFrom;
		@JsonProperty("award_user")
		private List<AwardUser> mAwardUser;
		@JsonProperty("other_award")
		private AwardUser mOtherAward;

		public User getFrom() {
			return mFrom;
		}

		public List<AwardUser> getAwardUser() {
			return mAwardUser;
		}

		public AwardUser getOtherAward() {
			return mOtherAward;
		}

		/**
		 * Each award line names the user whose gift brought the God of Wealth: his nickname becomes the
		 * current user of every award entry.
		 */
		public void setCoinOrigin() {
			// With no "from" user every entry gets an empty name, while a from user that lacks
			// "nick_name" passes null instead.
			String origin = mFrom == null ? "" : mFrom.getNickName();
			// The list and the other award can each be absent from a reply, so each is
			// null-checked on its own and a missing one does not stop the other from being filled.
			if (mAwardUser != null) {
				for (AwardUser user : mAwardUser) {
					user.setCurrentUser(origin);
				}
			}
			if (mOtherAward != null) {
				mOtherAward.setCurrentUser(origin);
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AwardUser implements Serializable {
		@JsonProperty("user")
		private User mUser;
		@JsonIgnore
		private String mCurrentUser;
		@JsonProperty("obtain_coin")
		private long mObtainCoin;

		public User getUser() {
			return mUser;
		}

		public String getCurrentUser() {
			return mCurrentUser;
		}

		public void setCurrentUser(String value) {
			mCurrentUser = value;
		}

		public long getObtainCoin() {
			return mObtainCoin;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}
	}
}
