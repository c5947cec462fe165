package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.Map;

public class BagGiftResult extends BaseResult implements Serializable {
	@b(a = "data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data implements Serializable {
		@b(a = "_id")
		private long mId;
		/**
		 * Keys and values are left untyped; callers must check types when reading entries.
		 */
		@b(a = "bag")
		private Map<Object, Object> mBagMap;

		public Map<Object, Object> getBagMap() {
			return mBagMap;
		}

		public long getId() {
			return mId;
		}
	}
}
