/*
 * Parses a payment status response along the path data, then callback, then card_status. Each
 * level is null when its key is missing, so a caller must check getData and getCallback before
 * reading the status string. Callback sits beside Data, not inside it.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YeepayStatusResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("callback")
		private Callback mCallback;

		public Callback getCallback() {
			return mCallback;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Callback implements Serializable {
		@JsonProperty("card_status")
		private String mCardStatus;

		public String getCardStatus() {
			return mCardStatus;
		}
	}
}
