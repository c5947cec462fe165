/*
 * Paged list of family application records.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyApplyRecordResult extends BaseListResult<FamilyApplyRecordResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		/**
		 * Here "_id" is a string, unlike the numeric ids in the other family models.
		 */
		@JsonProperty("_id")
		private String mRecordId;
		/**
		 * Status stays the raw integer from the server.
		 */
		@JsonProperty("status")
		private int mStatus;

		public String getRecordId() {
			return mRecordId;
		}

		public int getStatus() {
			return mStatus;
		}
	}
}
