/*
 * Maps a page of reminders, each tied to a topic id and a StatKeys.TopicType, with text, a
 * timestamp and a read flag that can be set locally.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemindListResult extends BaseListResult<RemindListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private String mId;
		@JsonProperty("topic_id")
		private long mTopicId;
		/**
		 * Jackson converts topic_type straight into StatKeys.TopicType, so the JSON values it
		 * accepts are fixed by how that type is declared.
		 */
		@JsonProperty("topic_type")
		private StatKeys.TopicType mTopicType;
		@JsonProperty("content")
		private String mContent;
		@JsonProperty("timestamp")
		private long mTimeStamp;
		@JsonProperty("read")
		private boolean mAlreadyRead;

		public String getId() {
			return mId;
		}

		public long getTopicId() {
			return mTopicId;
		}

		public StatKeys.TopicType getTopicType() {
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

		/**
		 * The same local-only flag change as NoticeListResult.Data.markReaded; nothing is sent to
		 * the server here.
		 */
		public void markRead() {
			mAlreadyRead = true;
		}
	}
}
