package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds DialogBuilder objects from a Parcel and sizes typed arrays for Parcel array reads.
 */
final class DialogBuilderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new DialogBuilder(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int i) {
		return new DialogBuilder[i];
	}
}
