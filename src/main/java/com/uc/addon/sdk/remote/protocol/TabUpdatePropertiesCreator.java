/*
 * Rebuilds TabUpdateProperties from a Parcel for the class's CREATOR field.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class TabUpdatePropertiesCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new TabUpdateProperties(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return null;
	}
}
