/*
 * Reacts to phone broadcasts: any action other than an outgoing call registers a call-state
 * listener with the telephony service, and each call-state change is forwarded to every
 * LiveActivity the application tracks.
 */
package com.brirovio.android.beauty.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.ui.LiveActivity;

public class PhoneMonitor extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){}
		
		else{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(stateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	PhoneStateListener stateListener = new PhoneStateListener(){
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			for(Activity activity:TTShowApplication.getInstance().getActivities())
				if(activity instanceof LiveActivity){
					((LiveActivity)activity).onVideoVisibilityChanged(state == TelephonyManager.CALL_STATE_IDLE);
				}
		}
	};
}
