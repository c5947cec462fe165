/*
 * Carries the user's mount holdings and a Finance object from the "data" object of a server reply,
 * decoded by Jackson into the nested Data.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyMountResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * A raw HashMap: Jackson reads the "cars" object with string keys and, because of
		 * contentAs, each value as a Long, so callers must cast keys and values themselves.
		 */
		@JsonProperty("cars")
		@JsonDeserialize(contentAs = Long.class)
		private HashMap mCars;
		@JsonProperty("finance")
		private Finance mFinance;

		public HashMap getCars() {
			return mCars;
		}

		public Finance getFinance() {
			return mFinance;
		}
	}
}
