/*
 * Puts a TabProperties under tab_properties in a Bundle; the parameter is valid once properties is
 * non-null.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class TabPropertiesParam implements BundleParam {
	public TabProperties properties;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putParcelable("tab_properties", properties);
	}

	@Override
	public final boolean isValid() {
		return properties != null;
	}
}
