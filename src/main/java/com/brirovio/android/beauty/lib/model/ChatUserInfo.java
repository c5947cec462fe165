/*
 * Serializable chat user profile, filled by Jackson from JSON or built in code through the full
 * constructor and the setters.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatUserInfo implements Serializable {
	@JsonProperty("_id")
	private long mId;
	@JsonProperty("nick_name")
	private String mName;
	@JsonProperty("vip")
	private int mVip;
	/**
	 * The "priv" key is read into mType and exposed as getType and setType.
	 */
	@JsonProperty("priv")
	private int mType;
	@JsonProperty("level")
	private long mLevel;
	/**
	 * Has only a getter; outside JSON, the value comes only from the constructor.
	 */
	@JsonProperty("vip_hiding")
	private boolean mVipHiding;
	@JsonProperty("pic")
	private String mUserPic;
	@JsonProperty("user_type")
	private int mUserType;
	@JsonProperty("family")
	private Family mFamily;

	public long getId() {
		return mId;
	}

	public void setId(long value) {
		mId = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int value) {
		mType = value;
	}

	public long getLevel() {
		return mLevel;
	}

	public void setLevel(long value) {
		mLevel = value;
	}

	public boolean isVipHiding() {
		return mVipHiding;
	}

	public String getUserPic() {
		return mUserPic;
	}

	public void setUserPic(String value) {
		mUserPic = value;
	}

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int value) {
		mUserType = value;
	}

	public Family getFamily() {
		return mFamily;
	}

	public void setFamily(Family value) {
		mFamily = value;
	}

	/**
	 * Jackson needs this constructor: it creates the object first and then sets fields from the
	 * keys it finds.
	 */
	public ChatUserInfo() {
	}

	public ChatUserInfo(long id, String name, StatKeys.VipType vipType, int type, long level, boolean vipHiding) {
		mId = id;
		mName = name;
		// Goes through setVipType, so a null vipType becomes 0 here too.
		setVipType(vipType);
		mType = type;
		mLevel = level;
		// Picture, user type and family are not set here and stay null or 0 until their setters
		// run.
		mVipHiding = vipHiding;
	}

	@JsonIgnore
	public StatKeys.VipType getVipType() {
		// Derived from the "vip" integer on each call. It is JSON-ignored, so only the raw field
		// is serialized.
		return StatKeys.VipType.fromValue(mVip);
	}

	@JsonIgnore
	public void setVipType(StatKeys.VipType vipType) {
		mVip = vipType == null ? 0 : vipType.getValue();
	}
}
