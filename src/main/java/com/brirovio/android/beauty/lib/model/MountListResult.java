/*
 * Describes one page of mount items, with the list type inherited from BaseListResult and typed to
 * MountItem. Jackson fills each item from its JSON keys by the @JsonProperty names and ignores
 * keys it does not map.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MountListResult extends BaseListResult<MountListResult.MountItem> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MountItem implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("name")
		private String mName;
		/**
		 * Read from the coin_price key as a long; a missing key leaves 0, which cannot be told
		 * apart from a free mount.
		 */
		@JsonProperty("coin_price")
		private long mPrice;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("vip")
		private boolean mVipMount;
		@JsonProperty("effective_time")
		private long mEffectiveTime;

		public long getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public long getPrice() {
			return mPrice;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public boolean isVipMount() {
			return mVipMount;
		}

		public long getEffectiveTime() {
			return mEffectiveTime;
		}

		/**
		 * The only setter on an item, so effective time is the one field callers can change after
		 * parsing; it only assigns the field and reports nothing back.
		 */
		public void setEffectiveTime(long value) {
			mEffectiveTime = value;
		}
	}
}
