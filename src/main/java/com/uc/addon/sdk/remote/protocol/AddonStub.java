/*
 * Turns incoming Binder transactions into calls on the abstract IAddon methods that a subclass
 * implements. Each numbered call first checks the interface token, then reads its arguments in the
 * order the caller wrote them. It then calls register, shutdown or dispatch, and writes an empty
 * exception header so the caller's readException returns normally.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AddonStub extends Binder implements IAddon {

	public AddonStub() {
		// With the descriptor attached, queryLocalInterface on this binder returns the stub
		// itself, letting code in this process call it directly.
		this.attachInterface(this, "com.uc.addon.sdk.remote.protocol.IAddon");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result;
		switch (code) {
		default:
			result = super.onTransact(code, data, reply, flags);
			break;

		case 1598968902:
			reply.writeString("com.uc.addon.sdk.remote.protocol.IAddon");
			result = true;
			break;

		case 1:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IAddon");
			IBinder appBinder;
			IApp app = null;

			// A null binder passes null to register; a local IApp is used directly, and any other
			// binder is wrapped in AppProxy.
			appBinder = data.readStrongBinder();
			if (appBinder != null) {
				IInterface appInterface = appBinder
						.queryLocalInterface("com.uc.addon.sdk.remote.protocol.IApp");
				if ((appInterface != null)
						&& (appInterface instanceof IApp)) {
					app = (IApp) appInterface;
				} else {
					app = new AppProxy(appBinder);
				}
			}
			register(app);
			reply.writeNoException();
			result = true;
			break;

		case 2:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IAddon");
			shutdown();
			reply.writeNoException();
			result = true;
			break;

		case 3:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IAddon");
			String str = data.readString();
			Bundle params = null;

			// A nonzero int flag means a Bundle follows; zero leaves params null.
			if (0 != data.readInt()) {
				params = Bundle.CREATOR.createFromParcel(data);
			}
			IBinder callbackBinder;
			IValueCallback callback = null;

			callbackBinder = data.readStrongBinder();
			if (callbackBinder != null) {
				IInterface callbackInterface = callbackBinder
						.queryLocalInterface("com.uc.addon.sdk.remote.protocol.IValueCallback");
				if ((callbackInterface != null)
						&& (callbackInterface instanceof IValueCallback)) {
					callback = (IValueCallback) callbackInterface;
				} else {
					callback = new ValueCallbackProxy(callbackBinder);
				}
			}
			dispatch(str, params, callback);
			reply.writeNoException();
			result = true;
		}
		return result;
	}
}
