/*
 * Public user profile as nested in a Post: avatar URL, follower count, an int under "frank",
 * nickname, and an id read from "_id". Unknown keys are ignored, and null fields are left out when
 * the object is written.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class User {
    private static final String KEY_AVATAR_URL = "pic";
    @JsonProperty(KEY_AVATAR_URL)
    private String mAvatarUrl = "";
    private static final String KEY_FOLLOWER_COUNT = "fcnt";
    @JsonProperty(KEY_FOLLOWER_COUNT)
    private int mFollowerCount;
    private static final String KEY_FOLLOWER_FRANK = "frank";
    @JsonProperty(KEY_FOLLOWER_FRANK)
    private int mFollowerFrank;
    private static final String KEY_NICK_NAME = "nick_name";
    @JsonProperty(KEY_NICK_NAME)
    private String mNickName = "";
    private static final String KEY_USER_ID = "_id";
    @JsonProperty(KEY_USER_ID)
    private long mUserId;

    @JsonIgnore
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    @JsonIgnore
    public int getFollowerCount() {
        return mFollowerCount;
    }

    @JsonIgnore
    public int getFollowerFrank() {
        return mFollowerFrank;
    }

    @JsonIgnore
    public String getNickName() {
        return mNickName;
    }

    @JsonIgnore
    public long getUserId() {
        return mUserId;
    }
}
