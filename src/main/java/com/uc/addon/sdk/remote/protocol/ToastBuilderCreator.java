/*
 * Rebuilds ToastBuilder objects from a Parcel and allocates typed ToastBuilder arrays.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class ToastBuilderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new ToastBuilder(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ToastBuilder[size];
	}
}
