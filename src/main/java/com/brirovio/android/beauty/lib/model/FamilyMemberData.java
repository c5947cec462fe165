/*
 * Jackson model of one family member, used both in member lists and as leader records.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyMemberData implements Serializable {
	@JsonProperty("_id")
	private long mId;
	@JsonProperty("nick_name")
	private String mNickName;
	@JsonProperty("pic")
	private String mPic;
	@JsonProperty("finance")
	private Finance mFinance;
	@JsonProperty("leader_tag")
	private int mLeaderTag;

	public long getId() {
		return mId;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getPic() {
		return mPic;
	}

	public Finance getFinance() {
		return mFinance;
	}

	public int getLeaderTag() {
		return mLeaderTag;
	}

	public void setLeaderTag(int value) {
		mLeaderTag = value;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the id. Two records for one member with different names or leader
		// tags are equal, so list and set lookups match by id.
		return o instanceof FamilyMemberData && ((FamilyMemberData) o).mId == mId;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, the value Long.hashCode gives, so equal ids
		// hash alike.
		return (int) (mId ^ (mId >>> 32));
	}
}
