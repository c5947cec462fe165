/*
 * Callback that LoadListView uses to pass on each of its scroll events.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh;

import android.widget.AbsListView;

public interface ListViewScrollListener {
    void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
