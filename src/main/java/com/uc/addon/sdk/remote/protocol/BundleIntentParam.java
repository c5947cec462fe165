/*
 * Stores one Intent in a Bundle under key_intent and reads it back; the parameter is valid only
 * when an Intent is set.
 */
package com.uc.addon.sdk.remote.protocol;

import android.content.Intent;
import android.os.Bundle;

public final class BundleIntentParam implements BundleParam {
	private static String keyIntent = "key_intent";

	public Intent intent;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putParcelable(keyIntent, intent);
	}

	@Override
	public final boolean isValid() {
		return intent != null;
	}

	public final void readFromBundle(Bundle bundle) {
		this.intent = (Intent) bundle.get(keyIntent);
	}
}
