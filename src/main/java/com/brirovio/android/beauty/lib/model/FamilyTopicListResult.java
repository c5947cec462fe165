/*
 * Paged list of family topics. Each has a string id, a title, the author's nickname and finance,
 * the last reply time and a reply count.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyTopicListResult extends BaseListResult<FamilyTopicListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Topic ids are strings, unlike the numeric family and member ids.
		 */
		@JsonProperty("_id")
		private String mId;
		@JsonProperty("title")
		private String mTitle;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("finance")
		private Finance mFinance;
		/**
		 * A long read from "reply_time"; this class does not fix its unit.
		 */
		@JsonProperty("reply_time")
		private long mReplyTime;
		@JsonProperty("reply_count")
		private int mReplyCount;

		public String getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getNickName() {
			return mNickName;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public long getReplyTime() {
			return mReplyTime;
		}

		public int getReplyCount() {
			return mReplyCount;
		}
	}
}
