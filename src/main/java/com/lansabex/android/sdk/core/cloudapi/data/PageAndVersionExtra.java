/*
 * Paging data from PageExtra plus a long read from the "version" key, which is 0 when the key is
 * absent.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageAndVersionExtra extends PageExtra {
    /**
     * The inherited equals and hashCode compare only the three paging ints, so two objects that
     * differ only in version are equal.
     */
    @JsonProperty(KEY_VERSION)
    private long mVersion;

    private static final String KEY_VERSION = "version";

    @JsonIgnore
    public long getVersion() {
        return mVersion;
    }
}
