/*
 * Generic Jackson base for paged responses. Subclasses fix T to their item type, and the fields
 * here read "data", "page", "size" and "count".
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A result whose "data" is a list; page and size tell which slice of the whole list it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseListResult<T> extends BaseResult implements Serializable {
	@JsonProperty("data")
	private List<T> mDataList = new ArrayList<T>();
	@JsonProperty("page")
	private int mPage;
	@JsonProperty("size")
	private int mSize;
	@JsonProperty("count")
	private int mCount;

	public List<T> getDataList() {
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
		}
		return mDataList;
	}

	public void setDataList(List<T> dataList) {
		mDataList = dataList;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		mSize = size;
	}

	/**
	 * Number of records the server holds in all, not only in this page.
	 */
	public int getCount() {
		return mCount;
	}

	/**
	 * A page that came back shorter than its size means there is nothing left to load.
	 */
	public boolean isAllDataLoaded() {
		// Example: with size 20, a page of 13 items gives true. A page of exactly 20 gives false,
		// so only the next, empty page reports done. A size of 0 never gives true.
		return getDataList().size() < mSize;
	}
}
