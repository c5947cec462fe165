/*
 * Receives banner click transactions and calls onClickIndex or onClick on the subclass.
 * asInterface turns a received binder into a listener: null gives null, a local
 * IBannerClickListener is returned as is, and any other binder is wrapped in
 * BannerClickListenerProxy.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BannerClickListenerStub extends Binder implements IBannerClickListener {

	public static IBannerClickListener asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface in = binder.queryLocalInterface("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
		if (in != null && in instanceof IBannerClickListener) {
			return (IBannerClickListener) in;
		}
		return new BannerClickListenerProxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// result starts true, so each handled case only breaks; only the default case can make it
		// false.
		boolean result = true;
		switch (code) {
		default:
			result = super.onTransact(code, data, reply, flags);
			break;

		case 1598968902:
			reply.writeString("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
			break;

		case 1:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
			this.onClickIndex(data.readInt());
			reply.writeNoException();
			break;

		case 2:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IBannerClickListener");
			this.onClick();
			reply.writeNoException();
			break;
		}
		return result;
	}
}
