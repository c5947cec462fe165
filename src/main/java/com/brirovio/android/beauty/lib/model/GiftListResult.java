/*
 * Maps the gift catalogue reply, whose "data" holds a list of categories and a separate flat list
 * of gifts. A gift is not nested under its category; the two are linked only by the gift's
 * category id. Unknown JSON keys are skipped at every level, so extra server fields do not break
 * parsing, and a Gift can also be copied field by field through its protected constructor.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftListResult extends BaseResult implements Serializable {
	@JsonProperty("data")
	private Data mData;

	public Data getData() {
		return mData;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("categories")
		private List<Category> mCategoryList;
		@JsonProperty("gifts")
		private List<Gift> mGiftList;

		public List<Category> getCategoryList() {
			return mCategoryList;
		}

		public List<Gift> getGiftList() {
			return mGiftList;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Category implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("name")
		private String mName;

		public long getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Gift implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("name")
		private String mName;
		/**
		 * Refers to a Category by its mId; nothing in this class checks that such a category
		 * exists in the same reply.
		 */
		@JsonProperty("category_id")
		private long mCategoryId;
		@JsonProperty("coin_price")
		private long mCoinPrice;
		@JsonProperty("pic_url")
		private String mPicUrl;
		@JsonProperty("order")
		private int mOrder;
		@JsonProperty("star")
		private boolean mStar;

		public long getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public long getCategoryId() {
			return mCategoryId;
		}

		public long getCoinPrice() {
			return mCoinPrice;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public int getOrder() {
			return mOrder;
		}

		public boolean isStar() {
			return mStar;
		}

		/**
		 * Jackson needs this no-argument constructor to build gifts from JSON, because the only
		 * other constructor takes a Gift.
		 */
		public Gift() {
		}

		/**
		 * A copy of the given gift's fields.
		 */
		protected Gift(Gift gift) {
			// Only these seven declared fields are copied, so state a subclass adds is not carried
			// over, and the two String fields share the source's references.
			mId = gift.mId;
			mName = gift.mName;
			mCategoryId = gift.mCategoryId;
			mCoinPrice = gift.mCoinPrice;
			mPicUrl = gift.mPicUrl;
			mOrder = gift.mOrder;
			mStar = gift.mStar;
		}
	}
}
