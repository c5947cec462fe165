/*
 * Receives a result transaction and hands the decoded Bundle to the subclass's onResult.
 * attachInterface in the constructor lets a lookup in the same process return this stub itself.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ValueCallbackStub extends Binder implements
		IValueCallback {

	public ValueCallbackStub() {
		this.attachInterface(this,
				"com.uc.addon.sdk.remote.protocol.IValueCallback");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		switch (code) {
		default:
			result = super.onTransact(code, data, reply, flags);
			break;

		case 1598968902:
			reply.writeString("com.uc.addon.sdk.remote.protocol.IValueCallback");
			break;

		case 1:
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IValueCallback");
			Bundle bundle = null;

			// A zero int means the sender passed no Bundle, so onResult gets null; otherwise the
			// Bundle follows the flag.
			if (0 != data.readInt()) {
				bundle = Bundle.CREATOR.createFromParcel(data);
			}
			onResult(bundle);
			reply.writeNoException();
			break;
		}
		return result;
	}

}
