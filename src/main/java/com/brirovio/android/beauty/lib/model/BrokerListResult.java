/*
 * Paged list reply whose items carry a broker id and a display name.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brirovio.android.beauty.lib.util.AppHelper;

import java.io.Serializable;

public class BrokerListResult extends BaseListResult<BrokerListResult.Data> {
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mBrokerId;

		@JsonProperty("nick_name")
		private String mBrokerName;

		public long getBrokerId() {
			return mBrokerId;
		}

		public String getBrokerName() {
			// Strips HTML from the raw nickname each time it is read.
			return AppHelper.stripHtml(mBrokerName);
		}
	}
}
