/*
 * Models a list of notices, each with text, a time and a read flag, typed into BaseListResult so
 * the shared list type holds Data items.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeListResult extends BaseListResult<NoticeListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private String mNoticeId;
		@JsonProperty("title")
		private String mTitle;
		@JsonProperty("content")
		private String mContent;
		/**
		 * Held as a long; a missing key leaves 0.
		 */
		@JsonProperty("timestamp")
		private long mTimeStamp;
		@JsonProperty("read")
		private boolean mAlreadyRead;

		public String getNoticeId() {
			return mNoticeId;
		}

		public String getTitle() {
			return mTitle;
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
		 * Sets only the local read flag; nothing here sends the read state back to the server, and
		 * no method clears it again.
		 */
		public void markReaded() {
			mAlreadyRead = true;
		}
	}
}
