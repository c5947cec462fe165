/*
 * Maps a list of comment entries, each holding the commenter's id, nick name, picture and Finance,
 * the comment text, a timestamp and the nick name it replies to. Jackson binds every field by key
 * and skips unknown keys.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfficialCommentResult extends BaseListResult<OfficialCommentResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("user_id")
		private long mUserId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;
		@JsonProperty("finance")
		private Finance mFinance;
		/**
		 * official_ids arrives as one string and is kept unparsed; nothing here splits it into
		 * separate ids.
		 */
		@JsonProperty("official_ids")
		private String mOfficialIds;
		@JsonProperty("timestamp")
		private long mTimeStamp;
		/**
		 * Null when reply_nick_name is absent, as for every object field here, so callers check it
		 * before display.
		 */
		@JsonProperty("reply_nick_name")
		private String mReplyNickName;
		@JsonProperty("content")
		private String mContent;

		public long getId() {
			return mId;
		}

		public long getUserId() {
			return mUserId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPic() {
			return mPic;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public String getOfficialIds() {
			return mOfficialIds;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public String getReplyNickName() {
			return mReplyNickName;
		}

		public String getContent() {
			return mContent;
		}
	}
}
