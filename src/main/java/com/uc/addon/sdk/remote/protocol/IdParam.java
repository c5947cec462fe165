/*
 * Writes an int under the key id; isValid rejects ids below zero.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public final class IdParam implements BundleParam {
	public int id;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putInt("id", id);
	}

	@Override
	public final boolean isValid() {
		return id >= 0;
	}
}
