/*
 * Client side of IApp: each call packs its arguments into a Parcel, sends it through the remote
 * binder with a fixed transaction code, and rethrows any exception the other side wrote into the
 * reply.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AppProxy implements IApp {
	private IBinder remote;

	AppProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final void execute(String schemes, Bundle params,
			IValueCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IApp");
			data.writeString(schemes);
			// Writes 1 and then the Bundle, or 0 alone for null, which is the layout the receiving
			// side reads back.
			if (params != null) {
				data.writeInt(1);
				params.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Both Parcels go back to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String[] getNames() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IApp");
			remote.transact(2, data, reply, 0);
			reply.readException();
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}
}
