/*
 * init must run once with a Context before any change is delivered. The listener is a static
 * field, so it lives as long as the process. Each callback walks ActivityStack's current list, so
 * activities opened after init are reached too. Activities that do not implement the interface are
 * skipped.
 */
package com.brirovio.android.beauty.lib.monitor;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.phone.listener.PhoneStateListener;

/**
 * Listens to the call state and passes each change to the open activities that implement
 * lib.phone.listener.PhoneStateListener.
 */
public final class PhoneStateMonitor {

	private static final android.telephony.PhoneStateListener stateListener = new android.telephony.PhoneStateListener() {
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			// Keeps the base class behaviour, then forwards only the state; the incoming number is
			// not passed on.
			super.onCallStateChanged(state, incomingNumber);
			for (Activity activity : ActivityStack.getInstance().getActivities()) {
				if (activity instanceof PhoneStateListener) {
					((PhoneStateListener) activity).onPhoneStateChanged(state);
				}
			}
		}
	};

	private PhoneStateMonitor() {
	}

	public static void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(stateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
	}
}
