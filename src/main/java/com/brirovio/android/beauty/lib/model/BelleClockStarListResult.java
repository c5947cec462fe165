/*
 * Paged list reply whose items carry an id, a nickname and a picture. Items are identified by id
 * alone, so equal ids collapse in sets and maps.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brirovio.android.beauty.lib.util.AppHelper;

import java.io.Serializable;

public class BelleClockStarListResult extends BaseListResult<BelleClockStarListResult.Data> {
	public static class Data implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("pic")
		private String mPic;

		@Override
		public boolean equals(Object obj) {
			// Equality uses only mId, so two items with the same id but different names count as
			// equal.
			return this == obj || obj instanceof Data && mId == ((Data) obj).mId;
		}

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return AppHelper.stripHtml(mNickName);
		}

		public String getPic() {
			return mPic;
		}

		@Override
		public int hashCode() {
			// Folds the high and low 32 bits of the id, the same way Long.hashCode does, which
			// keeps it consistent with equals. For id 5 the result is 5.
			return (int) (mId ^ mId >>> 32);
		}
	}
}
