/*
 * Holds the data field as a raw string. PublicInformRequest.getTimeStamp parses into it, so a
 * caller gets the server time as hex text and must convert it itself.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeStampResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private String mData;

	public String getData() {
		return mData;
	}
}
