/*
 * Wraps the "version" number of a JSON object as a long. Jackson ignores every other key, and the
 * value stays 0 when the key is absent.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionExtra {
    @JsonProperty(KEY_VERSION)
    private long mVersion;
    private static final String KEY_VERSION = "version";

    @JsonIgnore
    public long getVersion() {
        return mVersion;
    }
}
