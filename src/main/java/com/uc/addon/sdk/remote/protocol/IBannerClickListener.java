/*
 * Callbacks for a banner click, either with the clicked index or without one.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBannerClickListener extends IInterface {
	void onClickIndex(int index)  throws RemoteException;
	void onClick()  throws RemoteException;
}
