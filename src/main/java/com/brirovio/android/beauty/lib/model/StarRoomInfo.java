/*
 * Jackson fills the private fields through their @JsonProperty keys and skips any other key. Code
 * can also build an instance directly with the full constructor. Only getters are public, so after
 * construction the object does not change.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What a room screen needs to open a star's room or zone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StarRoomInfo implements Serializable {
	@JsonProperty("live")
	private boolean mIsLive;
	@JsonProperty("room_id")
	private long mRoomId;
	@JsonProperty("star_id")
	private long mStarId;
	@JsonProperty("pic_url")
	private String mPicUrl;
	@JsonProperty("cover_url")
	private String mCoverUrl;
	@JsonProperty("nick_name")
	private String mNickName;
	@JsonProperty("sex")
	private int mSex;
	@JsonProperty("constellation")
	private int mConstellation;
	@JsonProperty("location")
	private String mLocation;
	/**
	 * The key must match the server's spelling exactly. Unknown keys are ignored, so a changed key
	 * is not an error; the count just stays at 0.
	 */
	@JsonProperty("visiter_count")
	private int mVisiterCount;
	@JsonProperty("star_level")
	private int mStarLevel;
	@JsonProperty("followers")
	private int mFollowers;

	public boolean getIsLive() {
		return mIsLive;
	}

	public long getRoomId() {
		return mRoomId;
	}

	public long getStarId() {
		return mStarId;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	public String getNickName() {
		return mNickName;
	}

	public int getSex() {
		return mSex;
	}

	public int getConstellation() {
		return mConstellation;
	}

	public String getLocation() {
		return mLocation;
	}

	public int getVisiterCount() {
		return mVisiterCount;
	}

	public int getStarLevel() {
		return mStarLevel;
	}

	public int getmFollowers() {
		return mFollowers;
	}

	/**
	 * Jackson needs a no-argument constructor to create the object before it sets the annotated
	 * fields. With it, every field starts at false, 0 or null.
	 */
	public StarRoomInfo() {
	}

	/**
	 * Copies each argument into its field with no checks, so null strings pass straight through to
	 * the getters.
	 */
	public StarRoomInfo(boolean isLive, long roomId, long starId, String picUrl, String coverUrl, String nickName, int sex,
			int constellation, String location, int visiterCount, int starLevel, int followers) {
		mIsLive = isLive;
		mRoomId = roomId;
		mStarId = starId;
		mPicUrl = picUrl;
		mCoverUrl = coverUrl;
		mNickName = nickName;
		mSex = sex;
		mConstellation = constellation;
		mLocation = location;
		mVisiterCount = visiterCount;
		mStarLevel = starLevel;
		mFollowers = followers;
	}
}
