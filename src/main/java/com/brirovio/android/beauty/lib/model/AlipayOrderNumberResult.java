package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

public class AlipayOrderNumberResult extends BaseResult {
	@b(a = "data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	public static class Data {
		@b(a = "order_id")
		private String mOrderId;
		@b(a = "order_info")
		private String mOrderInfo;
		@b(a = "user_id")
		private int mUserId;

		public String getOrderId() {
			return mOrderId;
		}

		public String getOrderInfo() {
			return mOrderInfo;
		}

		/**
		 * Stored as int and widened on return, so the range is still that of int.
		 */
		public long getUserId() {
			return mUserId;
		}
	}
}
