/*
 * Stand-in for the UC browser add-on SDK's BannerBuilderRemote creator
 * (com.uc.addon.sdk.remote.protocol.BannerBuilderRemoteCreator), missing from the copied protocol
 * folder: reads a BannerBuilderRemote from a Parcel.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerBuilderRemoteCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new BannerBuilderRemote(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BannerBuilderRemote[size];
	}
}
