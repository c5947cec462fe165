package com.lansabex.android.sdk.lib.db.tracker;

import com.lansabex.android.sdk.lib.database.DatabaseHelper;

/**
 * Told the version of the tracker database found on open when it is older than the current one.
 */
public interface OnDbUpgradeListener extends DatabaseHelper.Callback {
}
