/*
 * Writes tabId under key_tab_id; its -1 default fails isValid until a non-negative id is set.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class TabIdParam implements BundleParam {
	public int tabId = -1;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putInt("key_tab_id", tabId);
	}

	@Override
	public final boolean isValid() {
		return tabId >= 0;
	}
}
