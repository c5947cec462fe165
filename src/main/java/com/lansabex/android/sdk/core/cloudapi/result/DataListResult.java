/*
 * Generic base for responses whose "data" member is a JSON array of D, with paging metadata under
 * "extra"; subclasses only fix D. Unknown properties are ignored when reading, and null members
 * are left out when writing.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.core.cloudapi.data.PageExtra;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataListResult<D> extends BaseResult {
    protected static final String KEY_EXTRA = "extra";
    protected static final String KEY_DATA = "data";

    /**
     * Starts empty, so getDataList and isDataListEmpty work even when the response has no data
     * key.
     */
    @JsonProperty(KEY_DATA)
    private ArrayList<D> mDataList = new ArrayList<D>();

    @JsonProperty(KEY_EXTRA)
    private PageExtra mPageExtra = new PageExtra();

    @JsonIgnore
    public ArrayList<D> getDataList() {
        return mDataList;
    }

    @JsonIgnore
    public boolean isDataListEmpty() {
        return (mDataList.size() == 0);
    }

    /**
     * A missing "extra" key leaves the default PageExtra instance, so this is false only when the
     * field has been replaced by null.
     */
    @JsonIgnore
    public boolean hasPageExtra(){
        return (mPageExtra != null);
    }

    @JsonIgnore
    public PageExtra getPageExtra() {
        return mPageExtra;
    }
}
