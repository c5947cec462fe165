package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface an addon calls on the host; AppProxy sends execute as code 1 and getNames as code 2.
 */
public interface IApp extends IInterface {
	/**
	 * 使用此方法可以获取全部预定义API名称
	 * 
	 * get All predefined interface method's name.
	 * 
	 * @return 返回所有预定义的API name the predefined interface method's name
	 */
	public String[] getNames() throws RemoteException;

	/**
	 * executes the named API with the given parameters.
	 * 
	 * @param schemes
	 *            the name of the API
	 * @param params
	 *            parameters
	 * @param callback
	 *            callback for the result
	 */
	public void execute(String schemes, Bundle params, IValueCallback callback)
			throws RemoteException;
}
