/*
 * Paged list result of banners, each with an image URL, a target URL and a title.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerResult extends BaseListResult<BannerResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("pic_url")
		private String mPicUrl;
		/**
		 * The JSON key "url" maps to mClickUrl and is read through getClickUrl.
		 */
		@JsonProperty("url")
		private String mClickUrl;
		@JsonProperty("title")
		private String mTitle;

		public String getPicUrl() {
			return mPicUrl;
		}

		public String getClickUrl() {
			return mClickUrl;
		}

		public String getTitle() {
			return mTitle;
		}
	}
}
