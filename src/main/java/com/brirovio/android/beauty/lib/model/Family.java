/*
 * Read-only Jackson model of the family data attached to users: an id, family and badge names and
 * a "timestamp" value. Unknown keys are ignored, and with no setters the values change only
 * through parsing.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Family implements Serializable {
	@JsonProperty("family_id")
	private long mFamilyId;
	@JsonProperty("family_name")
	private String mFamilyName;
	@JsonProperty("badge_name")
	private String mBadgeName;
	@JsonProperty("timestamp")
	private long mTimeStamp;

	public long getFamilyId() {
		return mFamilyId;
	}

	public String getFamilyName() {
		return mFamilyName;
	}

	public String getBadgeName() {
		return mBadgeName;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}
}
