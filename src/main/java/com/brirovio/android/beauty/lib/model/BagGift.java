/*
 * Gift model with an added "num" count. The copy constructor passes an existing gift to the
 * GiftListResult.Gift constructor and leaves num at 0 until setNum runs.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


/**
 * A gift held in the user's bag; num is how many are left.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BagGift extends GiftListResult.Gift {
	@JsonProperty("num")
	private long mNum;

	public long getNum() {
		return mNum;
	}

	public void setNum(long value) {
		mNum = value;
	}

	public BagGift() {
	}

	public BagGift(GiftListResult.Gift gift) {
		super(gift);
	}
}
