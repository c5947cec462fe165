/*
 * Maps a page of topic summaries, each with id, title, label, poster, reply count and last reply
 * time, as Data items in BaseListResult.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfficialTopicListResult extends BaseListResult<OfficialTopicListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("title")
		private String mTitle;
		@JsonProperty("label")
		private String mLabel;
		@JsonProperty("user_id")
		private long mUserId;
		/**
		 * Bound from the official_ids key but exposed as getOfficialUserIds; the string is
		 * returned exactly as received.
		 */
		@JsonProperty("official_ids")
		private String mOfficialUserIds;
		@JsonProperty("nick_name")
		private String mNickName;
		/**
		 * reply_time and reply_count both default to 0 when the server sends a topic without them.
		 */
		@JsonProperty("reply_time")
		private long mReplyTime;
		@JsonProperty("reply_count")
		private int mReplyCount;

		public long getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getLabel() {
			return mLabel;
		}

		public long getUserId() {
			return mUserId;
		}

		public String getOfficialUserIds() {
			return mOfficialUserIds;
		}

		public String getNickName() {
			return mNickName;
		}

		public long getReplyTime() {
			return mReplyTime;
		}

		public int getReplyCount() {
			return mReplyCount;
		}
	}
}
