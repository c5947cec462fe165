package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemindListResult extends BaseListResult<RemindListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("topic_id")
		private long mTopicId;
		@JsonProperty("topic_type")
		private int mTopicType;
		@JsonProperty("content")
		private String mContent;
		@JsonProperty("timestamp")
		private long mTimeStamp;
		@JsonProperty("read")
		private boolean mAlreadyRead;

		public long getId() {
			return mId;
		}

		public long getTopicId() {
			return mTopicId;
		}

		public int getTopicType() {
			return mTopicType;
		}

		public String getContent() {
			return mContent;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public boolean isAlreadyRead() {
			return mAlreadyRead;
		}

		public void markRead() {
			mAlreadyRead = true;
		}
	}
}
