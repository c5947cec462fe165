/*
 * List response of SplashScreenItem entries whose "extra" member is also read as a VersionExtra
 * carrying a version number.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.core.cloudapi.data.SplashScreenItem;
import com.lansabex.android.sdk.core.cloudapi.data.VersionExtra;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashScreenItemsResult extends DataListResult<SplashScreenItem> {

    @JsonProperty("extra")
    private VersionExtra mVersionExtra;

    /**
     * Returns 0 when no VersionExtra was deserialized, otherwise the version it carries.
     */
    @JsonIgnore
    public long getVersion() {
        return mVersionExtra != null ? mVersionExtra.getVersion() : 0;
    }
}
