/*
 * Shows a pull-to-refresh, load-more list of live rooms for one RoomType, with an optional
 * closable banner as the list header. setListType fills the adapter from the room-list cache.
 * refresh() and reload() start a network load only when that cache is empty, or, for reload(),
 * older than a minute. A refresh fetches the first block and replaces the cache, while each
 * load-more computes the next 10-item page, merges it into the cached result and caches the merge.
 * Both paths update allLoaded, which the layout reads through isAllLoaded, and EventCenter events
 * either redraw the adapter or recycle row images.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.RoomListAdapter;
import com.brirovio.android.beauty.adapter.RoomListAdapter2;
import com.brirovio.android.beauty.lib.config.StatKeys.RoomPageName;
import com.brirovio.android.beauty.lib.config.StatKeys.RoomType;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

public class RoomListView extends RefreshLoadLayout implements Refreshable,
        Reloadable, DataListener, AllLoadedChecker, LoadListener,
        RefreshListener, BannerView.OnBannerCloseListener {

    /**
     * Lets only the first REQUEST_FAV_STAR_SUCCESS redraw the list. ADD_FOLLOWING_SUCCESS and
     * DEL_FAVORITE_STAR also clear it, after which REQUEST_FAV_STAR_SUCCESS no longer triggers a
     * redraw.
     */
    private boolean favStarPending = true;
    /**
     * Set from each successful refresh or load-more result and returned by isAllLoaded(), which
     * the layout can call because enableLoadMore was given this view.
     */
    private boolean allLoaded = false;

    private ListView listView;
    private RoomListAdapter adapter;
    /**
     * Null until setListType is called; the cache lookups, the cache key and both requests all
     * depend on it.
     */
    private RoomType listType;

    public RoomListView(Context context) {
        super(context);
        initView(null);
    }

    public RoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(null);
    }

    /**
     * Used when a banner is wanted; the banner becomes the list's first header.
     */
    public RoomListView(Context context, BannerView banner) {
        super(context);
        initView(banner);
    }

    // Page name reported to the statistics for the given list type
    private static RoomPageName getRoomPageName(boolean loadMore, RoomType type) {
        // loadMore picks the _MORE variant. ALL_RANK_STAR and RECOMMEND have their own names, and
        // every other type falls back to the ALL_STAR names.
        RoomPageName pageName;
        switch (type) {
            case ALL_RANK_STAR:
                pageName = loadMore ? RoomPageName.ALL_RANK_STAR_PAGE_MORE
                        : RoomPageName.ALL_RANK_STAR_PAGE;
                break;
            case RECOMMEND:
                pageName = loadMore ? RoomPageName.RECOMMED_STAR_PAGE_MORE
                        : RoomPageName.RECOMMEND_STAR_PAGE;
                break;
            default:
                pageName = loadMore ? RoomPageName.ALL_STAR_PAGE_MORE
                        : RoomPageName.ALL_STAR_PAGE;
                break;
        }
        return pageName;
    }

    /**
     * Shared by all constructors; banner is null unless the banner constructor was used.
     */
    private void initView(final BannerView banner) {
        listView = getListView();
        // A zero (transparent) cache hint keeps ListView from painting a solid background behind
        // rows while scrolling.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        // This view is passed as the checker, so whether more can be loaded follows the allLoaded
        // flag.
        enableLoadMore(this);
        setRefreshListener(this);
        setLoadListener(this);

        adapter = new RoomListAdapter2(getContext(), listView);
        // The header is added before setAdapter, because on older platform versions ListView
        // throws if a header is added after an adapter is set.
        if (banner != null) {
            listView.addHeaderView(banner);
            // Closing the banner calls back onClose, which removes it from the list.
            banner.setListener(this);
        }
        listView.setAdapter(adapter);

        // All five registrations go to the shared EventCenter with this view as listener;
        // onDataChanged tells them apart by event type.
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.DEL_FAVORITE_STAR, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {
        // Loads only when nothing is cached for this type and no refresh is running, so switching
        // back to an already filled list sends no request.
        if (RoomListHelper.getCachedRoomList(listType) == null && !isRefreshing()) {
            retryLoadDelayed();
        }
    }

    public final void setListType(RoomType type) {
        listType = type;
        // The filter is set first, then the cached list (possibly null), then the rows are
        // redrawn, so the new type shows its cached rooms without a request.
        adapter.setFilter(listType);
        adapter.setRoomList(RoomListHelper.getCachedRoomList(listType));
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClose(BannerView banner) {
        // Removes the banner only while a header is still attached, so a second close does
        // nothing.
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(banner);
        }
    }

    @Override
    public final void reload() {
        if (!isRefreshing()) {
            final RoomListResult cachedResult = RoomListHelper.getCachedRoomList(listType);
            // Reloads when nothing is cached or the entry was saved more than 60 000 ms ago. If it
            // was saved at t, a reload at t+30 s does nothing and one at t+61 s loads again.
            if (cachedResult == null
                    || ((CacheUtils.getObjectCache().getSaveTime(listType.getKey()) + 60000) < System.currentTimeMillis())) {
                retryLoadDelayed();
            }
        }
    }

    @Override
    public boolean isAllLoaded() {
        return allLoaded;
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        // LOAD_IMAGE just redraws rows so newly loaded images appear; CLEAR_IMAGE hands the list
        // to LiveViewUtils to recycle its row images.
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            LiveViewUtils.recycleListImages(listView);
        } else if ((EventType.REQUEST_FAV_STAR_SUCCESS.equals(type)
                && favStarPending)
                || EventType.ADD_FOLLOWING_SUCCESS.equals(type)
                || EventType.DEL_FAVORITE_STAR.equals(type)) {
            favStarPending = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadStarted(View view) {
        // Page 1 is assumed when the adapter has no data yet, so the first load-more asks for page
        // 2.
        int currentPage = 1;
        if (adapter.getRoomList() != null) {
            //  计算应该加载的页数, 默认每页大小10
            int num = adapter.getRoomList().getPage()
                    * adapter.getRoomList().getSize();
            // Rounds up to whole 10-item pages. After a refresh (page 1, size 50) num is 50,
            // giving page 5 and nextPage 6. After loading page 6 (size 10) num is 60, so nextPage
            // is 7. Page 1 of size 15 gives num 15 and page 2.
            currentPage = num % 10 == 0 ? num / 10 : (num / 10) + 1;
        }

        final int nextPage = currentPage + 1;

        // If the cache already reaches nextPage, the cached list is shown instead of sending a
        // request, and the load is marked as succeeded.
        if (CacheUtils.getObjectCache().contains(listType.getKey())) {
            final RoomListResult cachedResult = (RoomListResult) CacheUtils
                    .getObjectCache().get(listType.getKey());

            if (cachedResult.getPage() >= nextPage) {
                //  下一页已缓存，直接使用缓存数据
                setLoadSucceeded(true);
                adapter.setRoomList(cachedResult);
                adapter.notifyDataSetChanged();
                return;
            }
        }

        // startTime and endTime bracket the request, and their difference is passed with the
        // outcome map below.
        final long startTime = System.currentTimeMillis();
        AppHelper
            .getRoomListRequest(listType, nextPage, 10)
            .execute(new RequestCallback() {
                // 处理载入新页面成功
                @Override
                public void onSuccess(BaseResult result) {
                    final RoomListResult lastResult = (RoomListResult) result;
                    // Size is forced to 10 so the next page calculation stays in 10-item units.
                    lastResult.setSize(10);
                    // Only this page's isAllDataLoaded decides whether more can be loaded; the
                    // merged list is not consulted.
                    allLoaded = lastResult.isAllDataLoaded();
                    final long endTime = System.currentTimeMillis();

                    RoomListHelper.randomizeVisitors(lastResult);

                    RoomListResult roomListResult;
                    // The new page is merged onto whatever is cached for this type, or stands
                    // alone without a cache. The result then gets page nextPage and size 10 before
                    // it is cached and shown.
                    if (CacheUtils.getObjectCache().contains(
                            listType.getKey())) {
                        final RoomListResult cachedResult = (RoomListResult) CacheUtils
                                .getObjectCache().get(listType.getKey());
                        roomListResult = (RoomListResult) BaseListHelper
                                .mergeResult(cachedResult, lastResult);
                    } else {
                        roomListResult = lastResult;
                    }
                    roomListResult.setPage(nextPage);
                    roomListResult.setSize(10);

                    //  缓存新载入的数据
                    RoomListHelper.cacheRoomList(listType, roomListResult);

                    // The load state is ended before the adapter switches to the merged list.
                    setLoadSucceeded(true);
                    adapter.setRoomList(roomListResult);
                    adapter.notifyDataSetChanged();

                    // Only the new page, not the merged list, goes to the recently-viewed and
                    // room-status updates.
                    AppHelper.updateRecentlyViewed(lastResult);
                    LiveStateUtils.syncRoomStatus(lastResult);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // The map's key is this type's load-more page name and its value the outcome,
                    // passed to a_2.a with the elapsed time.
                    map.put(getRoomPageName(true, listType).getStatName(), "value_succeed");
                    a_2.a(getContext(),
                            "key_live_plaza_status", map, endTime - startTime);
                }

                @Override
                public void onFailure(BaseResult result) {
                    final long endTime = System.currentTimeMillis();

                    setLoadSucceeded(false);
                    // The error toast appears only while this view is shown, so a failure on a
                    // hidden tab stays silent.
                    if (isShown()) {
                        ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(getRoomPageName(true, listType).getStatName(), "value_fail");
                    a_2.a(getContext(),
                            "key_live_plaza_status", map, endTime - startTime);
                }
            });
    }

    @Override
    public void onRefreshStarted(View view) {

        // Only the ALL list calls GiftSender.loadWonderGift, once per refresh and before the
        // request is sent.
        if (listType == RoomType.ALL) {
            GiftSender.loadWonderGift();
        }

        final long startTime = System.currentTimeMillis();
        AppHelper
            .getRoomList(listType)
            .execute(new RequestCallback() {
                @Override
                public void onSuccess(BaseResult result) {
                    final RoomListResult lastResult = (RoomListResult) result;
                    final long endTime = System.currentTimeMillis();
                    // The fresh first block is cached as is (no merge). It is then marked page 1
                    // of size 50, so the next load-more computes nextPage 6.
                    RoomListHelper.randomizeVisitors(lastResult);
                    RoomListHelper.cacheRoomList(listType, lastResult);
                    lastResult.setPage(1);
                    lastResult.setSize(50);
                    allLoaded = lastResult.isAllDataLoaded();

                    // The refresh state ends before the adapter receives the new list.
                    onRefreshComplete(true);
                    adapter.setRoomList(lastResult);
                    adapter.notifyDataSetChanged();

                    AppHelper.updateRecentlyViewed(lastResult);
                    LiveStateUtils.syncRoomStatus(lastResult);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // The stat key here uses the non-_MORE page name, which sets refresh results
                    // apart from load-more ones.
                    map.put(getRoomPageName(false, listType).getStatName(), "value_succeed");
                    a_2.a(getContext(),
                            "key_live_plaza_status", map, endTime - startTime);
                }

                @Override
                public void onFailure(BaseResult result) {
                    final long endTime = System.currentTimeMillis();
                    onRefreshComplete(false);
                    if (isShown()) {
                        ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(getRoomPageName(false, listType).getStatName(), "value_fail");
                    a_2.a(getContext(),
                            "key_live_plaza_status", map, endTime - startTime);
                }
            });
    }

}
