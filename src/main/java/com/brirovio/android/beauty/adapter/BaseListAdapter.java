/*
 * Base adapter for the rank lists. It holds an optional BaseListResult and the ListView it feeds.
 * After each data change it shows either the list or its empty view. Subclasses that keep their
 * own data override getCount. getItem returns null and getItemId returns 0 for every position.
 */
package com.brirovio.android.beauty.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.LoadListView;

public abstract class BaseListAdapter extends BaseAdapter {

	protected BaseListResult listResult;
	protected ListView listView;

	public BaseListAdapter(ListView listView) {
		super();
		this.listView = listView;
	}

	public void setListResult(BaseListResult listResult) {
		this.listResult = listResult;
	}

	public BaseListResult getListResult() {
		return listResult;
	}

	@Override
	public int getCount() {
		return listResult == null ? 0 : listResult.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// A LoadListView manages its own empty view, so the manual toggling below is skipped for
		// it.
		if (listView instanceof LoadListView) {
			/**
			 * 如果是LoadListView, 使用其方法更新空View<br>
			 */
			((LoadListView) listView).updateEmptyView();
		} else if (null != listView) {
			/**
			 * 更新空View<br>
			 */
			View emptyView = listView.getEmptyView();
			if (null != emptyView) {
				boolean shouldShowEmpty = true;
				// Only data rows count: the adapter count minus headers and footers. With 1
				// header, 1 footer and 3 total, 3 - 1 - 1 = 1 > 0, so the list is shown. With only
				// the header and footer, the result is 0 and the empty view appears.
				if (null != listView.getAdapter() && listView.getAdapter().getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount() > 0) {
					shouldShowEmpty = false;
				}
				// The empty view and the list are set to opposite states, so only one of them is
				// visible.
				emptyView.setVisibility(shouldShowEmpty ? View.VISIBLE : View.GONE);
				listView.setVisibility(shouldShowEmpty ? View.GONE : View.VISIBLE);
			}
		}
	}

}
