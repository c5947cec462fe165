/*
 * One post from a cloud response: a creation time, an id under "_id", and nested "song" and "user"
 * objects that Jackson builds as BaseOnlineMediaItem and User. Unknown keys are ignored, null
 * fields are not written, and the getters are hidden from Jackson.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Post {
    private static final String KEY_CREATE_TIME = "create_at";
    @JsonProperty(KEY_CREATE_TIME)
    private long mCreateTimeInSecond;
    private static final String KEY_MEDIA = "song";
    @JsonProperty(KEY_MEDIA)
    private BaseOnlineMediaItem mMediaItem;
    private static final String KEY_POST_ID = "_id";
    @JsonProperty(KEY_POST_ID)
    private long mPostId;
    private static final String KEY_USER = "user";
    @JsonProperty(KEY_USER)
    private User mUser;

    @JsonIgnore
    public long getCreateTimeInSecond() {
        return mCreateTimeInSecond;
    }

    @JsonIgnore
    public BaseOnlineMediaItem getMediaItem() {
        return mMediaItem;
    }

    @JsonIgnore
    public long getPostId() {
        return mPostId;
    }

    @JsonIgnore
    public User getUser() {
        return mUser;
    }
}
