/*
 * Holds a win from the data object of a reply: a reward key string and the winning user. The user
 * type reuses SofaListResult.Data.User, so it gets the same id, nick name, picture, Finance and
 * vip handling.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SlotWinResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Declared as the local subclass, so Jackson builds it from the annotated fields inherited
		 * from SofaListResult.Data.User.
		 */
		@JsonProperty("user")
		private User mUser;
		@JsonProperty("reward_key")
		private String mRewardKey;

		public User getUser() {
			return mUser;
		}

		public String getRewardKey() {
			return mRewardKey;
		}

		/** The winner, with the fields a sofa holder has. */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class User extends SofaListResult.Data.User {
		}
	}
}
