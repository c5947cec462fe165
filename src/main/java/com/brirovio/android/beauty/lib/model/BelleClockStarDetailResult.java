/*
 * Jackson-mapped detail reply for one star. Its "data" object holds the star's id, nickname,
 * picture and cover URL, visitor count, two string lists, live and status flags, a Finance object
 * and a timestamp. The getters tidy the raw fields on read: the nickname comes back with its HTML
 * stripped, and a missing list comes back as an empty one.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.lib.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class BelleClockStarDetailResult extends BaseResult {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;
		/**
		 * The JSON key "pic_url" fills the cover URL, which is a different field from "pic".
		 */
		@JsonProperty("pic_url")
		private String mCoverUrl;
		@JsonProperty("visiter_count")
		private int mVisitorCount;
		@JsonProperty("clocks")
		private List<String> mRings;
		@JsonProperty("pics")
		private List<String> mRingPics;
		@JsonProperty("live")
		private boolean mIsLive;
		@JsonProperty("status")
		private boolean mStatus;
		@JsonProperty("finance")
		private Finance mFinance;
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public String getCoverUrl() {
			return mCoverUrl;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public long getId() {
			return mId;
		}

		public String getNickName() {
			// Strips HTML on every call, so the raw string stays in the field.
			return AppHelper.stripHtml(mNickName);
		}

		public String getPic() {
			return mPic;
		}

		public List<String> getRingList() {
			// When the key was absent, each call returns a new empty list, so anything added to it
			// is not kept. A present list is returned itself.
			return mRings == null ? new ArrayList<String>() : mRings;
		}

		public List<String> getRingPicList() {
			return mRingPics == null ? new ArrayList<String>() : mRingPics;
		}

		public boolean getStatus() {
			return mStatus;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public int getVisitorCount() {
			return mVisitorCount;
		}

		public boolean isLive() {
			return mIsLive;
		}
	}
}
