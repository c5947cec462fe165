/*
 * Has one method and no default. Implementers get the raw int state and decide for themselves how
 * to react.
 */
package com.brirovio.android.beauty.lib.phone.listener;

/**
 * A screen that reacts to the call state. PhoneStateMonitor passes each change of the call state
 * (a TelephonyManager.CALL_STATE_* value) to every open activity that implements it.
 */
public interface PhoneStateListener {

	void onPhoneStateChanged(int state);
}
