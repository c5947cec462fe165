package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Binder interface the host calls on an addon; its descriptor string must match the one AddonStub
 * attaches and enforces.
 */
public interface IAddon extends IInterface {
	/**
	 * registers the host application's interface with the Addon.
	 * 
	 * @param app
	 *            the host application's interface
	 */
	public void register(IApp app);

	/**
	 * when the Addon's life end, this method will be called.
	 */
	public void shutdown();

	/**
	 * 派发消息 dispatch message
	 * 
	 * @param name
	 *            消息名称 the name of the message
	 * @param datas
	 *            参数 parameters
	 * @param callback
	 *            回调 callback to invoker
	 */
	public void dispatch(String name, Bundle datas, IValueCallback callback);

}
