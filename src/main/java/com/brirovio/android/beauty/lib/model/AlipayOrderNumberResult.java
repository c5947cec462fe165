/*
 * Jackson-mapped reply whose "data" object carries an order id, an order info string and a user
 * id, all read back only through getters.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

public class AlipayOrderNumberResult extends BaseResult {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data {
		@JsonProperty("order_id")
		private String mOrderId;
		@JsonProperty("order_info")
		private String mOrderInfo;
		@JsonProperty("user_id")
		private int mUserId;

		public String getOrderId() {
			return mOrderId;
		}

		public String getOrderInfo() {
			return mOrderInfo;
		}

		/**
		 * Widens the int field to long, so the value returned still has int range.
		 */
		public long getUserId() {
			return mUserId;
		}
	}
}
