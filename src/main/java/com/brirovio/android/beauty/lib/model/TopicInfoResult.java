/*
 * Parses one topic's details: BaseResult gives the status, and data holds the id, title, author
 * nick name and picture, the author's Finance record, a timestamp and the content. Fields missing
 * from the JSON stay 0 or null, since unknown keys are skipped and no defaults are set.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicInfoResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("title")
		private String mTitle;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("timestamp")
		private long mTimeStamp;
		@JsonProperty("content")
		private String mContent;

		public long getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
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

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public String getContent() {
			return mContent;
		}
	}
}
