/*
 * Puts an Intent into a Bundle under intent; it is valid only when the Intent's action is
 * ACTION_VIEW.
 */
package com.uc.addon.sdk.remote.protocol;

import android.content.Intent;
import android.os.Bundle;

public final class IntentParam implements BundleParam {
	public Intent intent;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putParcelable("intent", intent);
	}

	@Override
	public final boolean isValid() {
		return intent != null
				&& Intent.ACTION_VIEW.equals(intent.getAction());
	}
}
