/*
 * Paging data with total pages, current page and items per page, parsed from a JSON string by the
 * shared Jackson mapper from JsonUtils. fromJsonString is the entry point. equals and hashCode
 * both use the same three ints, so equal objects share a hash.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.util.JsonUtils;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageExtra {
    @JsonProperty(KEY_ALL_PAGE)
    private int mAllPage;
    @JsonProperty(KEY_CURR_PAGE)
    private int mCurrPage;
    @JsonProperty(KEY_ITEMS_PER_PAGE)
    private int mItemsPerPage;

    private static final String KEY_ALL_PAGE = "all_page";
    private static final String KEY_CURR_PAGE = "curr_page";
    private static final String KEY_ITEMS_PER_PAGE = "size";

    /**
     * Returns null when Jackson throws an IOException, such as on malformed JSON. The exception is
     * only printed, so callers must check for null.
     */
    public static PageExtra fromJsonString(String extra) {
        try {
            return JsonUtils.getObjectMapper().readValue(extra, PageExtra.class);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Uses getClass rather than instanceof, so a PageAndVersionExtra never equals a plain
        // PageExtra, even when their pages match.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        PageExtra pageExtra = (PageExtra) object;
        return mAllPage == pageExtra.mAllPage &&
                mCurrPage == pageExtra.mCurrPage &&
                mItemsPerPage == pageExtra.mItemsPerPage;
    }

    @JsonIgnore
    public int getAllPage() {
        return mAllPage;
    }

    @JsonIgnore
    public int getCurrPage() {
        return mCurrPage;
    }

    @JsonIgnore
    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    @Override
    public int hashCode() {
        // Example: all_page 3, curr_page 1, size 20 gives (3*31+1)*31+20 = 94*31+20 = 2934.
        int result = mAllPage;
        result = 31 * result + mCurrPage;
        result = 31 * result + mItemsPerPage;
        return result;
    }
}
