/*
 * Argument-free callback signalling that the mount mall data changed.
 */
package com.brirovio.android.beauty.lib.ui;

public interface MountMallListener {

    void onMountMallChanged();
}
