/*
 * Jackson data holder for one song in a cloud response. Four JSON keys map onto private fields,
 * and the getters are marked @JsonIgnore, so only the field mappings take part in reading and
 * writing JSON. Unknown keys are skipped, and null fields are left out when the object is written.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BaseOnlineMediaItem {
    @JsonProperty(KEY_ARTIST)
    private String mArtist = "";
    @JsonProperty(KEY_ARTIST_ID)
    private long mArtistId;
    @JsonProperty(KEY_ID)
    private long mSongId;
    @JsonProperty(KEY_TITLE)
    private String mTitle = "";
    private static final String KEY_ARTIST = "singer_name";
    private static final String KEY_ARTIST_ID = "singer_id";
    private static final String KEY_ID = "song_id";
    private static final String KEY_TITLE = "song_name";

    @JsonIgnore
    public String getArtist() {
        return this.mArtist;
    }

    @JsonIgnore
    public long getArtistId() {
        return this.mArtistId;
    }

    @JsonIgnore
    public long getSongId() {
        return this.mSongId;
    }

    @JsonIgnore
    public String getTitle() {
        return this.mTitle;
    }
}
