/*
 * Shows room search results in a pull-to-refresh list and pages through one search, held as a type
 * and a value. startSearch stores the search and starts a refresh. onRefreshStarted asks for page
 * 1, and onLoadStarted works out the next page from the adapter's current list. The callbacks read
 * the shared pageNumber and pageSize when a reply arrives, stamp them onto the result and set
 * allDataLoaded for isAllLoaded. They then either replace the adapter's list or merge the new page
 * into it.
 */
package com.brirovio.android.beauty.widget.search;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.ThreeRoomsAdapter;
import com.brirovio.android.beauty.adapter.RoomListAdapter;
import com.brirovio.android.beauty.adapter.RoomListAdapter2;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

/**
 * 搜索结果页
 *
 */
public class SearchResultView extends RefreshLoadLayout implements AllLoadedChecker, LoadListener, RefreshListener {

	public enum SearchType {
		TAG_TYPE(0), KEY_TYPE(1), ROOM_TYPE(2);
		private int code;

		SearchType(int code) {
			this.code = code;
		}
	}

	/**
	 * Chosen once in initView; the callbacks replace its room list, and onLoadStarted reads its
	 * page from it.
	 */
	private RoomListAdapter adapter;
	private RoomListResult resultData;
	private SearchType searchType;
	private Object searchValue;

	/**
	 * Set from each successful reply; a new search keeps the old value until its refresh reply
	 * arrives.
	 */
	private boolean allDataLoaded = false;

	public SearchResultView(Context context) {
		super(context);
		initView();
	}

	public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setBackgroundColor(getResources().getColor(R.color.main_bg));
		// 初始化
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setVerticalScrollBarEnabled(false);
		setRefreshListener(this);
		setLoadListener(this);
		enableLoadMore(this);
		setLoadingText(R.string.search_process_tips);
		setAccessRestrictHint(R.string.loagin_negative_prompt);
		setNoDataHint(R.string.search_empty_tips);
		setFailedHint(R.string.search_action_wrong_tips);

		if (ApiUrls.isLargeScreen()) {
			adapter = new ThreeRoomsAdapter(getContext(), listView);
		} else {
			adapter = new RoomListAdapter2(getContext(), listView);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Hides the view even when there is no result data to clear.
	 */
	public void clearResults() {
		if (resultData != null) {
			resultData.getDataList().clear();
			resultData = null;
			adapter.notifyDataSetChanged();
		}
		setVisibility(View.INVISIBLE);
	}


	/**
	 * The type and value are stored before finishLoading() so that the refresh started here and
	 * later load-more callbacks use this search. For ROOM_TYPE the value must be a Long.
	 */
	public void startSearch(Object searchValue, SearchType searchType) {
		this.searchType = searchType;
		this.searchValue = searchValue;
		finishLoading();
		startRefreshing();
	}

	/**
	 * Written when a request starts and read by its callback later, so a request started in
	 * between changes what an earlier reply is stamped with.
	 */
	private int pageSize = 0;
	private int pageNumber = 0;

	@Override
	public boolean isAllLoaded() {
		return allDataLoaded;
	}

	@Override
	public void onLoadStarted(View view) {
		// With no search there is nothing to load, so the load is reported as succeeded at once.
		if (searchType == null) {
			setLoadSucceeded(true);
		} else {
			// maxPage is size*page/10 rounded up. The callbacks stamp size 10, so it equals the
			// stored page: size 10 and page 3 give 30, maxPage 3, and the next request is page 4.
			// With no list yet it asks for page 2.
			int maxPage = 1;
			if (adapter.getRoomList() != null) {
				maxPage = (adapter.getRoomList().getSize() * adapter.getRoomList().getPage()) % 10 == 0
				? (adapter.getRoomList().getSize() * adapter.getRoomList().getPage()) / 10
				: (adapter.getRoomList().getSize() * adapter.getRoomList().getPage()) / 10 + 1;
			}
			pageNumber = maxPage + 1;
			pageSize = 10;
			// Only KEY_TYPE and ROOM_TYPE send a request; the keyword is String.valueOf of the
			// value, and the room id must be a Long or the cast throws ClassCastException.
			switch (searchType) {
			case KEY_TYPE:
				PublicInformRequest.searchByKeyword(String.valueOf(searchValue), pageNumber).execute(loadMoreCallback);
				break;
			case ROOM_TYPE:
				PublicInformRequest.searchByRoomId((Long) searchValue, pageNumber).execute(loadMoreCallback);
				break;
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Without a search there is no request to wait for, so after one second it calls
		// setRefreshing(true), the same call refreshCallback makes on success.
		if (searchType == null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setRefreshing(true);
				}
			}, 1000);

		} else {
			// A refresh always restarts at page 1 with 10 rows per page.
			pageNumber = 1;
			pageSize = 10;
			switch (searchType) {
			case KEY_TYPE:
				PublicInformRequest.searchByKeyword(String.valueOf(searchValue), pageNumber).execute(refreshCallback);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("\u641c\u7d22\u7c7b\u578b", ChatMenuItems.SearchStatType.KEY_WORD_TYPE.getValue());
				a_2.a(getContext(), "key_search_statistic", map);
				a_2.b(getContext(), "key_search_statistic", "\u641c\u7d22\u65f6\u957f");
				break;
			case ROOM_TYPE:
				// A non-Long value throws ClassCastException, which the catch prints; no request
				// is then sent and the refresh is not ended here.
				try {
					PublicInformRequest.searchByRoomId((Long) searchValue, pageNumber).execute(refreshCallback);

					HashMap<String, String> m = new HashMap<String, String>();
					m.put("\u641c\u7d22\u7c7b\u578b", ChatMenuItems.SearchStatType.KEY_ID_TYPE.getValue());
					a_2.a(getContext(), "key_search_statistic", m);
					a_2.b(getContext(), "key_search_statistic", "\u641c\u7d22\u65f6\u957f");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Appends a page and stamps the merged list with the requested page and size, which the next
	 * onLoadStarted uses to compute its page.
	 */
	private RequestCallback<RoomListResult> loadMoreCallback = new RequestCallback() {

		@Override
		public void onFailure(BaseResult result) {
			setLoadSucceeded(false);
		}

		@Override
		public void onSuccess(BaseResult result) {
			RoomListResult listResult = (RoomListResult) result;
			listResult.setSize(pageSize);
			allDataLoaded = listResult.isAllDataLoaded();
			RoomListHelper.randomizeVisitors(listResult);

			RoomListResult finalListResult = listResult;
			// With an empty adapter the new page is shown on its own, without merging.
			if (adapter.getCount() > 0) {
				finalListResult = (RoomListResult) BaseListHelper.mergeResult(adapter.getRoomList(), listResult);
			}

			finalListResult.setPage(pageNumber);
			finalListResult.setSize(pageSize);

			setLoadSucceeded(true);
			adapter.setRoomList(finalListResult);
			adapter.notifyDataSetChanged();

			// Only the new page is passed on here, not the merged list.
			AppHelper.updateRecentlyViewed(listResult);
			LiveStateUtils.syncRoomStatus(listResult);
		}
	};

	/**
	 * Replaces the adapter's list with the first page, stamped page 1 and size 10, so that
	 * onLoadStarted next asks for page 2.
	 */
	private RequestCallback<RoomListResult> refreshCallback = new RequestCallback() {

		@Override
		public void onFailure(BaseResult result) {
			setRefreshing(false);

			a_2.c(getContext(), "key_search_statistic", "\u641c\u7d22\u65f6\u957f");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("\u641c\u7d22\u7ed3\u679c", "value_fail");
			a_2.a(getContext(), "key_search_statistic", map);
		}

		@Override
		public void onSuccess(BaseResult result) {
			RoomListResult listResult = (RoomListResult) result;
			RoomListHelper.randomizeVisitors(listResult);
			AppHelper.updateRecentlyViewed(listResult);

			LiveStateUtils.syncRoomStatus(listResult);

			listResult.setPage(1);
			listResult.setSize(pageSize);
			allDataLoaded = listResult.isAllDataLoaded();

			setRefreshing(true);
			adapter.setRoomList(listResult);
			adapter.notifyDataSetChanged();
			a_2.c(getContext(), "key_search_statistic", "\u641c\u7d22\u65f6\u957f");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("\u641c\u7d22\u7ed3\u679c", "value_succeed");
			a_2.a(getContext(), "key_search_statistic", map);
		}
	};

}
