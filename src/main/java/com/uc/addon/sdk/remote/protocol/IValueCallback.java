package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Called over binder as code 1; a null result stays null.
 */
public interface IValueCallback extends IInterface {
	/**
	 * 通过这个方法返回一个Bundle类型的结果
	 * 
	 * delivers a result as a Bundle.
	 * 
	 * @param result
	 *            the result
	 */
	public void onResult(Bundle result) throws RemoteException;
}
