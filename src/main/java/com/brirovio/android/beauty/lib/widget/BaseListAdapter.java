/*
 * Gives list adapters a default where getItem returns null and each row's id is its position,
 * leaving the row count and views to subclasses.
 */
package com.brirovio.android.beauty.lib.widget;

import android.widget.BaseAdapter;

/**
 * @Description Common adapter for list view.
 */

public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
