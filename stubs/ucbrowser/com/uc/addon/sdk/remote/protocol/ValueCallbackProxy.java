/*
 * Stand-in for the UC browser add-on SDK's IValueCallback proxy
 * (com.uc.addon.sdk.remote.protocol.ValueCallbackProxy), missing from the copied protocol folder:
 * sends onResult over the binder as code 1, the counterpart of ValueCallbackStub.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ValueCallbackProxy implements IValueCallback {
	private IBinder remote;

	ValueCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final void onResult(Bundle result) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IValueCallback");
			if (result != null) {
				data.writeInt(1);
				result.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(1, data, reply, 0);
			reply.readException();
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
