/*
 * Maps a wealth ranking page where each item has only an id, nick name, picture and Finance, the
 * narrowest of the ranking item types here.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankWealthResult extends BaseListResult<RankWealthResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		/**
		 * Taken from the "pic" key, unlike the pic_url key used by MountListResult and
		 * RoomListResult.
		 */
		@JsonProperty("pic")
		private String mPicUrl;
		@JsonProperty("finance")
		private Finance mFinance;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public Finance getFinance() {
			return mFinance;
		}
	}
}
