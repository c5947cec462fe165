/*
 * Writes an id, a key and a manager flag into a Bundle, storing the flag as 1 or 0. The parameter
 * is valid only when id and key are both non-null and non-empty.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Bundle;
import android.text.TextUtils;

public final class ManagerKeyParam implements BundleParam {
	private static String keyId = "key_id";
	private static String keyKey = "key_key";
	private static String keyMgr = "key_mgr";
	public String id;
	public String key;
	public boolean manager;

	@Override
	public final void writeToBundle(Bundle bundle) {
		bundle.putString(keyId, id);
		bundle.putString(keyKey, key);
		bundle.putInt(keyMgr, manager ? 1 : 0);
	}

	@Override
	public final boolean isValid() {
		return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
	}
}
