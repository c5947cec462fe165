/*
 * Stand-in for the UC browser add-on SDK's protocol parameter type
 * (com.uc.addon.sdk.remote.protocol.BundleParam), missing from the copied protocol folder: a
 * parameter that checks itself and writes itself into the Bundle of a call.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;

public interface BundleParam {
	boolean isValid();

	void writeToBundle(Bundle bundle);
}
