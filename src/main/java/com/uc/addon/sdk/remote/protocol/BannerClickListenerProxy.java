/*
 * Forwards banner click events to a listener in another process by writing the interface token,
 * sending a transaction and rethrowing any remote exception.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BannerClickListenerProxy implements IBannerClickListener {
	private IBinder remote;

	BannerClickListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public void onClick() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
			// onClick sends code 2 and onClickIndex sends code 1, matching the cases in the stub's
			// switch.
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			// Recycles both Parcels whether or not the call throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onClickIndex(int index) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
			data.writeInt(index);
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
