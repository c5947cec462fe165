/*
 * Maps one page of a star's photo list from JSON, the response that
 * PublicInformRequest.getStarPhotoList asks for. BaseListResult is typed with Data, so each list
 * entry parses into one Data. Any key not listed here is skipped rather than failing the parse.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StarPhotoListResult extends BaseListResult<StarPhotoListResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private String mId;
		@JsonProperty("title")
		private String mTitle;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("thumbnail")
		private String mThumbnail;
		@JsonProperty("short_url")
		private String mShortUrl;
		@JsonProperty("praise")
		private int mPraise;
		@JsonProperty("timestamp")
		private long mTimestamp;

		public String getId() {
			return mId;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public String getThumbnail() {
			return mThumbnail;
		}

		public String getShortUrl() {
			return mShortUrl;
		}

		public int getPraise() {
			return mPraise;
		}

		/**
		 * Praise is the only field that can change after parsing. Every other field keeps the
		 * value the JSON gave, or null or 0 when the key was absent.
		 */
		public void setPraise(int value) {
			mPraise = value;
		}

		public long getTimestamp() {
			return mTimestamp;
		}
	}
}
