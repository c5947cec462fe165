/*
 * Jackson-mapped reply whose "data" object holds a numeric id and an untyped "bag" map, with both
 * classes Serializable.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.Map;

public class BagGiftResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("bag")
		private Map<Object, Object> mBagMap;

		public Map<Object, Object> getBagMap() {
			return mBagMap;
		}

		public long getId() {
			return mId;
		}
	}
}
