/*
 * Writes a tab id and its active flag under tab_id and tab_active; negative ids fail isValid.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class TabStateParam implements BundleParam {
	public int tabId;
	public boolean active;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putInt("tab_id", tabId);
		bundle.putBoolean("tab_active", active);
	}

	@Override
	public final boolean isValid() {
		return tabId >= 0;
	}
}
