package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;

/**
 * A gift held in the user's bag; num is how many are left.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BagGift implements Serializable {
	@JsonProperty("_id")
	private long mId;
	@JsonProperty("name")
	private String mName;
	@JsonProperty("pic_url")
	private String mPicUrl;
	@JsonProperty("coin_price")
	private long mCoinPrice;
	@JsonProperty("num")
	private long mNum;

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public long getCoinPrice() {
		return mCoinPrice;
	}

	public long getNum() {
		return mNum;
	}

	public void setNum(long value) {
		mNum = value;
	}
}
