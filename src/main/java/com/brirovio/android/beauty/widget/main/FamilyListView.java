/*
 * Shows a pull-to-refresh, load-more list of family rankings under a header view, one rank type at
 * a time. A refresh fetches the first 30 entries and caches them. Load-more fetches further pages
 * of 10, merges them into the cached list without duplicate ids, and saves the result back. reload
 * serves the cached list while it is under a minute old or a refresh is running, and otherwise
 * starts a refresh. Events from the event center switch the rank type and update images and the
 * header; the view registers for them on construction and unregisters when detached from the
 * window.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.BaseListAdapter;
import com.brirovio.android.beauty.adapter.FamilyListAdapter;
import com.brirovio.android.beauty.lib.config.StatKeys.RankType;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.FamilyListResult;
import com.brirovio.android.beauty.lib.request.FamilyRequests;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.FamilyRankUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.widget.family.TabBarScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own refresh, load and all-loaded listener, so the paging state in the fields
 * below is kept in one place.
 */
public class FamilyListView extends RefreshLoadLayout implements Refreshable, Reloadable, DataListener,
        AllLoadedChecker, LoadListener, RefreshListener {

    private TabBarScrollListener tabListener;
    private FamilyListAdapter adapter;
    private FamilyPageHeadView headView;
    /**
     * Set after each refresh or load from the size of the page just received, and returned by
     * isAllLoaded.
     */
    private boolean allLoaded = false;
    /**
     * Used as both the cache key and the request parameter for every fetch; only selectFamilyType
     * changes it.
     */
    private RankType familyType = RankType.ALL_FAMILY;
    private ListView listView3;

    /**
     * Sets up the list and installs this view as refresh and load listener. It adds the header
     * before setting the adapter and registers for the four events that onDataChanged handles.
     * Both constructors call it.
     */
    private void initViews() {
        listView3 = getListView();
        listView3.setCacheColorHint(0);
        ColorDrawable colorDrawable = new ColorDrawable(419430400);
        listView3.setDivider(colorDrawable);
        listView3.setDividerHeight(1);
        listView3.setFadingEdgeLength(0);
        listView3.setVerticalScrollBarEnabled(false);
        listView3.setSelector(R.drawable.transparent);
        disableEmptyView();
        showLoadingFooter();
        enableLoadMore(this);
        setRefreshListener(this);
        setLoadListener(this);
        setFooterText(getResources().getString(R.string.loading));
        // The header is inflated without a parent so it can be added as a list header.
        this.headView = (FamilyPageHeadView) View.inflate(getContext(), R.layout.family_page_header_view, null);
        listView3.addHeaderView(this.headView);
        this.adapter = new FamilyListAdapter(getContext(), listView3);
        listView3.setAdapter(this.adapter);
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.FAMILY_TYPE_CHANGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.MY_FAMILY_DATA_CHANGED, this, EventData.getDefault());
    }

    public FamilyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FamilyListView(Context context) {
        super(context);
        initViews();
    }


    @Override
    public boolean isAllLoaded() {
        return this.allLoaded;
    }

    /**
     * Maps a tab index to a rank type: 1 is support, 2 is star, 3 is wealth, and any other value,
     * including 0 or a negative one, is all families. It only updates the header and the field, so
     * callers must reload to fetch data.
     */
    public final void selectFamilyType(int i) {
        this.headView.updateTitle();
        this.headView.setSelectedTab(i);
        switch (i) {
            case 1:
                this.familyType = RankType.SUPPORT_RANK_FAMILY;
                break;
            case 2:
                this.familyType = RankType.STAR_RANK_FAMILY;
                break;
            case 3:
                this.familyType = RankType.WEALTH_RANK_FAMILY;
                break;
            default:
                this.familyType = RankType.ALL_FAMILY;
                break;
        }
    }

    public final BaseListAdapter getAdapter() {
        return this.adapter;
    }

    public final View getHeadView() {
        return this.headView;
    }

    @Override
    public final void refresh() {
        // Shows the cached list for the current type whenever one exists, whatever its age. With
        // no cache it schedules a retry, unless a refresh is already running.
        if (FamilyRankUtils.loadFamilyList(this.familyType) != null) {
            FamilyListResult familyListResult = FamilyRankUtils.loadFamilyList(this.familyType);
            this.adapter.setListResult(familyListResult);
            this.adapter.notifyDataSetChanged();
        } else if (!isRefreshing()) {
            retryLoadDelayed();
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.LOAD_IMAGE.equals(eventType)) {
            this.adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(eventType)) {
            // Clears the icon of each direct child of this layout that has one; children without
            // an R.id.icon view are skipped.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) getChildAt(i).findViewById(R.id.icon);
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
        } else if (EventType.FAMILY_TYPE_CHANGE.equals(eventType)) {
            // The event payload is the new tab index as an Integer. The tab bar is scrolled first,
            // then the type is switched and reloaded.
            int intValue = (Integer)data;
            if (this.tabListener != null) {
                this.tabListener.scrollTabBarUpdate(intValue);
            }
            selectFamilyType(intValue);
            reload();
        } else if (EventType.MY_FAMILY_DATA_CHANGED.equals(eventType)) {
            this.headView.reload();
        }
    }

    public final void setTabListener(TabBarScrollListener tabBarScrollListener) {
        this.tabListener = tabBarScrollListener;
    }

    @Override
    public final void reload() {
        // Example: a list cached 45 seconds ago is shown from the cache, while at 61 seconds a
        // refresh starts. While a refresh is running, the cache is shown even if it is missing or
        // stale.
        if ((FamilyRankUtils.loadFamilyList(this.familyType) != null && FamilyRankUtils.getFamilyCacheTime(this.familyType) + 60000L >= System.currentTimeMillis()) || isRefreshing()) {
            this.headView.reload();
            this.adapter.setListResult(FamilyRankUtils.loadFamilyList(this.familyType));
            this.adapter.notifyDataSetChanged();
            return;
        }
        startRefreshing();
    }

    @Override
    public void onRefreshStarted(View view) {
        this.headView.reload();
        // Requests the first page of 30 entries. The last argument is 1 for the wealth rank and -1
        // otherwise, the same rule load-more uses.
        FamilyRequests.getFamilyList(30, 1, FamilyRankUtils.getFamilyRankType(this.familyType), this.familyType == RankType.WEALTH_RANK_FAMILY ? 1 : -1).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult baseResult) {
                FamilyListResult result = (FamilyListResult) baseResult;
                FamilyRankUtils.saveFamilyList(FamilyListView.this.familyType, result);
                PrefsHelper.getPreferences().edit().putInt("family_list_size", result.getCount()).apply();
                FamilyListView.this.headView.setFamilyCount(result.getCount());
                // Page 1 with size 30 lets onLoadStarted work out that three pages of 10 are
                // already loaded.
                result.setPage(1);
                result.setSize(30);
                FamilyListView.this.onRefreshComplete(true);
                FamilyListView.this.getAdapter().setListResult(result);
                // A first page shorter than 30 means there is nothing more to load.
                FamilyListView.this.allLoaded = result.getDataList().size() < 30;
                FamilyListView.this.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                // Ends the refresh as failed; the toast shows only if the view is visible.
                FamilyListView.this.onRefreshComplete(false);
                if (FamilyListView.this.isShown()) {
                    ToastUtil.show(R.string.internet_error, 0);
                }
            }
        });
    }

    @Override
    public void onLoadStarted(View view) {
        int loadedPages;
        int sortOrder = 1;
        if (this.adapter.getListResult() != null) {
            // Counts the entries loaded so far as page times size, then rounds up to pages of 10.
            // Example: after a refresh, 1 x 30 = 30 gives 3, so the next request is page 4. After
            // that load, 4 x 10 = 40 gives 4, so the next page is 5. A count of 35 would round up
            // to 4.
            int page = this.adapter.getListResult().getPage() * this.adapter.getListResult().getSize();
            loadedPages = page % 10 == 0 ? page / 10 : (page / 10) + 1;
        } else {
            loadedPages = 1;
        }
        final int nextPage = loadedPages + 1;
        // If the cached list already reaches the wanted page, it is shown without a request.
        if (CacheUtils.getObjectCache().contains(FamilyRankUtils.getFamilyCacheKey(this.familyType))) {
            FamilyListResult familyListResult = (FamilyListResult) CacheUtils.getObjectCache().get(FamilyRankUtils.getFamilyCacheKey(this.familyType));
            if (familyListResult.getPage() >= nextPage) {
                this.adapter.setListResult(familyListResult);
                setLoadSucceeded(true);
                return;
            }
        }
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                FamilyListResult familyListResult = (FamilyListResult) result;
                FamilyListResult mergedResult = familyListResult;
                // Fetched entries are appended to the cached list in place, skipping any whose id
                // is already there. With no cache, the fetched page is used alone.
                if (CacheUtils.getObjectCache().contains(FamilyRankUtils.getFamilyCacheKey(FamilyListView.this.familyType))) {
                    mergedResult = (FamilyListResult) CacheUtils.getObjectCache().get(FamilyRankUtils.getFamilyCacheKey(FamilyListView.this.familyType));
                    List<FamilyListResult.Data> dataList = mergedResult.getDataList();
                    List arrayList = new ArrayList();
                    for (FamilyListResult.Data data : dataList) {
                        arrayList.add(Long.valueOf(data.getId()));
                    }
                    for (FamilyListResult.Data data2 : familyListResult.getDataList()) {
                        if (!arrayList.contains(data2.getId())) {
                            dataList.add(data2);
                        }
                    }
                }
                // Stores the latest page number with a page size of 10, so the next onLoadStarted
                // continues from here.
                mergedResult.setPage(nextPage);
                mergedResult.setSize(10);
                // Judged on the fetched page, not the merged list: fewer than 10 new entries ends
                // loading.
                FamilyListView.this.allLoaded = familyListResult.getDataList().size() < 10;
                FamilyRankUtils.saveFamilyList(FamilyListView.this.familyType, mergedResult);
                FamilyListView.this.setLoadSucceeded(true);
                FamilyListView.this.getAdapter().setListResult(mergedResult);
                FamilyListView.this.getAdapter().notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                // Marks the load as failed; the toast shows only while the view is visible.
                FamilyListView.this.setLoadSucceeded(false);
                if (FamilyListView.this.isShown()) {
                    ToastUtil.show(R.string.internet_error, 0);
                }
            }
        };
        int familyRankType = FamilyRankUtils.getFamilyRankType(this.familyType);
        // Sort order is 1 for the wealth rank and -1 for the other types, as in onRefreshStarted.
        if (this.familyType != RankType.WEALTH_RANK_FAMILY) {
            sortOrder = -1;
        }
        FamilyRequests.getFamilyList(10, nextPage, familyRankType, sortOrder).execute(requestCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering from all event types stops events from reaching a detached view.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
