/*
 * Told that a refresh has started; setRefreshing does not call it.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when a pull (or a call to startRefreshing) starts a refresh.
 */
public interface RefreshListener {
    void onRefreshStarted(View view);
}
