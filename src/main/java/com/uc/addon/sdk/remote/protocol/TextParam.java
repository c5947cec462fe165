/*
 * Writes one string under key_text; isValid rejects null and empty text through TextUtils.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.text.TextUtils;

public final class TextParam implements BundleParam {
	public String text;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putString("key_text", text);
	}

	@Override
	public final boolean isValid() {
		return !TextUtils.isEmpty(text);
	}
}
