/*
 * Single callback run when a button is clicked, possibly across processes.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public interface IButtonClickListener extends IInterface {
	void onClick() throws RemoteException;
}
