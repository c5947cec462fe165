/*
 * Checks a condition and, when it fails, either throws an AssertionError or logs the message under
 * the tag ASSERT, depending on throwOnFailure.
 */
package com.uc.addon.sdk.remote.protocol;

import android.util.Log;

public final class AssertUtil {
	public static boolean throwOnFailure = false;
	public static boolean debugLogging = false;
	public static boolean enabled = true;
	
	public static void assertTrue(boolean cond, String msg){
		if(cond == false){
			if(throwOnFailure){
				throw new AssertionError(msg);
			}else{
				Log.e("ASSERT", msg);
			}
		}
	}
}
