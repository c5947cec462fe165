/*
 * Editable user profile that Jackson maps to the pic, birthday, nick_name, cover_url, sex, tuid
 * and user_name keys, with setters for changing values locally. The field annotations use literal
 * strings rather than the public KEY_ constants, so changing a constant does not change the
 * mapping. Both getters and setters are @JsonIgnore, so Jackson reads and writes the fields
 * directly.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetail {
    @JsonProperty("pic")
    private String mAvatarUrl = "";
    @JsonProperty("birthday")
    private long mBirthdayInSecond = 0;
    @JsonProperty("nick_name")
    private String mNickName = "";
    @JsonProperty("cover_url")
    private String mProfileCoverUrl = "";
    @JsonProperty("sex")
    private int mSex = 0;
    @JsonProperty("tuid")
    private long mUserId;
    @JsonProperty("user_name")
    private String mUserName = "";

    public static final String KEY_AVATAR = "pic";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_PROFILE_COVER = "cover_url";
    public static final String KEY_SEX = "sex";
    /**
     * Holds "user_name", the same key as mUserName, even though the constant is named
     * KEY_USER_EMAIL.
     */
    public static final String KEY_USER_EMAIL = "user_name";
    public static final String KEY_USER_ID = "tuid";

    @JsonIgnore
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    @JsonIgnore
    public long getBirthdayInSecond() {
        return this.mBirthdayInSecond;
    }

    @JsonIgnore
    public String getNickName() {
        return mNickName;
    }

    @JsonIgnore
    public String getProfileCoverUrl() {
        return mProfileCoverUrl;
    }

    @JsonIgnore
    public int getSex() {
        return mSex;
    }

    @JsonIgnore
    public long getUserId() {
        return this.mUserId;
    }

    @JsonIgnore
    public String getUserName() {
        return mUserName;
    }

    @JsonIgnore
    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    @JsonIgnore
    public void setBirthday(long birthdayInSecond) {
        this.mBirthdayInSecond = birthdayInSecond;
    }

    @JsonIgnore
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    @JsonIgnore
    public void setProfileCoverUrl(String profileCoverUrl) {
        this.mProfileCoverUrl = profileCoverUrl;
    }

    @JsonIgnore
    public void setSex(int sex) {
        // Clamps to 0 or 1: -3 becomes 0, 5 becomes 1, and 1 stays 1. Jackson fills mSex directly,
        // so values parsed from JSON skip this clamp and may fall outside 0..1.
        this.mSex = Math.min(Math.max(0, sex), 1);
    }

    @JsonIgnore
    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    @JsonIgnore
    public void setUserName(String userName) {
        this.mUserName = userName;
    }
}
