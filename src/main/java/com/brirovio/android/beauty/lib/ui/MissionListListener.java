/*
 * Argument-free callback invoked when the mission list has changed.
 */
package com.brirovio.android.beauty.lib.ui;

public interface MissionListListener {
    void onMissionListChanged();
}
