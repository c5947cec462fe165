package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiveSendGiftRecordResult extends BaseListResult<ReceiveSendGiftRecordResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("session")
		private Map<String, Object> mSession;
		@JsonProperty("timestamp")
		private long mTimeStamp;

		public Map<String, Object> getSession() {
			return mSession;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}
	}
}
