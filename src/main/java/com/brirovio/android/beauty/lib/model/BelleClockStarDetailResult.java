package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.lib.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class BelleClockStarDetailResult extends BaseResult {
	@b(a = "data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data {
		@b(a = "_id")
		private long mId;
		@b(a = "nick_name")
		private String mNickName;
		@b(a = "pic")
		private String mPic;
		@b(a = "pic_url")
		private String mCoverUrl;
		@b(a = "visiter_count")
		private int mVisitorCount;
		@b(a = "clocks")
		private List<String> mRings;
		@b(a = "pics")
		private List<String> mRingPics;
		@b(a = "live")
		private boolean mIsLive;
		@b(a = "status")
		private boolean mStatus;
		@b(a = "finance")
		private Finance mFinance;
		@b(a = "timestamp")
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
			// Every read passes the raw name through AppHelper.stripHtml; the stored value is left
			// unchanged.
			return AppHelper.stripHtml(mNickName);
		}

		public String getPic() {
			return mPic;
		}

		public List<String> getRingList() {
			// A null field yields a fresh empty list each call, so additions to it are not kept; a
			// non-null field is returned itself.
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
