/*
 * Forwards a button click to a listener in another process as transaction code 1 carrying only the
 * interface token, and rethrows any exception written in the reply.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ButtonClickListenerProxy implements IButtonClickListener {
	private IBinder remote;

	ButtonClickListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public void onClick() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IButtonClickListener");
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Recycles both Parcels whether or not the call throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
