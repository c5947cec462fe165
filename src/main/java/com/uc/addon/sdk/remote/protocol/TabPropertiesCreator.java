/*
 * Rebuilds TabProperties from a Parcel as the CREATOR that TabProperties exposes.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class TabPropertiesCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new TabProperties(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return null;
	}
}
