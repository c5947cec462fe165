/*
 * Writes a tab id and a TabUpdateProperties under tab_id and tab_properties; valid only with a
 * non-negative id and non-null properties.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class TabUpdateParam implements BundleParam {

	public int tabId;
	public TabUpdateProperties properties;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putInt("tab_id", tabId);
		bundle.putParcelable("tab_properties", properties);
	}

	@Override
	public final boolean isValid() {
		return tabId >= 0 && properties != null;
	}
}
