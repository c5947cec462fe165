package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;
import com.brirovio.android.beauty.lib.util.AppHelper;

import java.io.Serializable;

public class BrokerListResult extends BaseListResult<BrokerListResult.Data> {
	public static class Data implements Serializable {
		@b(a = "_id")
		private long mBrokerId;

		@b(a = "nick_name")
		private String mBrokerName;

		public long getBrokerId() {
			return mBrokerId;
		}

		public String getBrokerName() {
			// Every read strips HTML from the stored name, which stays raw.
			return AppHelper.stripHtml(mBrokerName);
		}
	}
}
