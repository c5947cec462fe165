/*
 * Receives button click transactions and calls onClick on the subclass. asInterface turns a
 * received binder into a listener: null gives null, a local IButtonClickListener is returned as
 * is, and any other binder is wrapped in ButtonClickListenerProxy.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ButtonClickListenerStub extends Binder implements
		IButtonClickListener {
	public static IButtonClickListener asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface in = binder
				.queryLocalInterface("com.uc.addon.sdk.remote.protocol.IButtonClickListener");
		if (in != null && in instanceof IButtonClickListener) {
			return (IButtonClickListener) in;
		}
		return new ButtonClickListenerProxy(binder);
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
			reply.writeString("com.uc.addon.sdk.remote.protocol.IButtonClickListener");
			break;

		case 1:
			// Code 1 is the only call; it carries just the token, which enforceInterface checks
			// before onClick runs.
			data.enforceInterface("com.uc.addon.sdk.remote.protocol.IButtonClickListener");
			this.onClick();
			reply.writeNoException();
			break;
		}
		return result;
	}
}
