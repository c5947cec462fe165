/*
 * Holds a user's balances and running totals as read from JSON, each field bound to the snake_case
 * key on its annotation, and lets them be overwritten locally. Only the two-argument spend setter
 * does more than store a value: it compares the old and new spend totals so that a level crossed
 * between them can be reported.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Finance implements Serializable {
	@JsonProperty("bean_count")
	private long mBeanCount;
	@JsonProperty("coin_count")
	private long mCoinCount;
	@JsonProperty("coin_spend_total")
	private long mCoinSpendTotal;
	@JsonProperty("bean_count_total")
	private long mBeanCountTotal;
	@JsonProperty("feather_count")
	private int mFeatherCount;
	@JsonProperty("feather_receive_total")
	private long mFeatherReceiveTotal;

	public long getBeanCount() {
		return mBeanCount;
	}

	public void setBeanCount(long value) {
		mBeanCount = value;
	}

	public long getCoinCount() {
		return mCoinCount;
	}

	public void setCoinCount(long value) {
		mCoinCount = value;
	}

	public long getCoinSpendTotal() {
		return mCoinSpendTotal;
	}

	public void setCoinSpendTotal(long value) {
		mCoinSpendTotal = value;
	}

	public long getBeanCountTotal() {
		return mBeanCountTotal;
	}

	public int getFeatherCount() {
		return mFeatherCount;
	}

	public void setFeatherCount(int value) {
		mFeatherCount = value;
	}

	public long getFeatherReceiveTotal() {
		return mFeatherReceiveTotal;
	}

	/**
	 * Sets the total spend; with checkUpgrade, a level passed on the way posts the upgrade event.
	 */
	public void setCoinSpendTotal(long value, boolean checkUpgrade) {
		// The old total has to be read before the overwrite; read afterwards, prev and value would
		// be equal and no crossing could be seen.
		long prev = mCoinSpendTotal;
		mCoinSpendTotal = value;
		if (checkUpgrade) {
			// Runs after the field is updated, so anything that reads this object from inside the
			// check already sees the new total; with checkUpgrade false this behaves exactly like
			// setCoinSpendTotal(long).
			UserInfoHelper.checkUpgrade(prev, value);
		}
	}
}
