/*
 * Told to load the next page when a list reaches its end.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when the list reaches its end and the next page should be loaded.
 */
public interface LoadListener {
    void onLoadStarted(View view);
}
