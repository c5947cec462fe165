/*
 * Writes a URL and an active flag under key_url and key_is_active; only a null URL fails isValid.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class UrlParam implements BundleParam {
	public String url;
	public boolean active;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putString("key_url", url);
		bundle.putBoolean("key_is_active", active);
	}

	@Override
	public final boolean isValid() {
		return url != null;
	}
}
