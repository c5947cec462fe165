/*
 * Pull-to-refresh list of the wonder-gift ranking. It fills its adapter from the object cache
 * under "RankWonderGift" when it is built. refresh() and reload() each start a load through the
 * inherited retryLoadDelayed() under their own cache rules. onRefreshStarted(), the
 * RefreshListener this view registers on itself, sends the request. A success is cached for a day
 * and handed to the adapter. Success and failure both end the refresh state and report timing to
 * the stats call. Image events from EventCenter either redraw the rows or blank their gift, star
 * and user images.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.WonderRankAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.HistoryWonderGiftResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

public class WonderGiftListView extends RefreshLoadLayout implements Refreshable, Reloadable, DataListener, RefreshListener {
    /**
     * Holds the cached or fetched HistoryWonderGiftResult; new data shows only after
     * notifyDataSetChanged() is called.
     */
    private WonderRankAdapter adapter;
    private ListView listView;

    public WonderGiftListView(Context context) {
        super(context);
        initViews();
    }

    public WonderGiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so every instance gets the same list styling, listener and
     * event registrations.
     */
    private void initViews() {
        // getListView() comes from RefreshLoadLayout; the list it returns is the one styled and
        // given the adapter below.
        this.listView = getListView();
        // A hint of 0 is transparent, so rows are not painted over with a solid colour while
        // scrolling.
        this.listView.setCacheColorHint(0);
        this.listView.setDivider(new ColorDrawable(419430400));
        this.listView.setDividerHeight(1);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        // The layout reports refresh starts back to this view's onRefreshStarted().
        setRefreshListener(this);
        this.adapter = new WonderRankAdapter(getContext(), this.listView);
        // When the key is absent the cast passes null through, so the adapter is handed null until
        // a request succeeds.
        this.adapter.setWonderResult((HistoryWonderGiftResult) CacheUtils.getObjectCache().get("RankWonderGift"));
        this.listView.setAdapter(this.adapter);
        // Both image events are delivered to onDataChanged().
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {
        // Loads only when nothing is cached, so stale data is left to reload(). The isRefreshing()
        // check keeps requests from overlapping.
        if (CacheUtils.getObjectCache().get("RankWonderGift") == null && !isRefreshing()) {
            retryLoadDelayed();
        }
    }

    @Override
    public final void reload() {
        if (!isRefreshing()) {
            // reload when nothing is cached or the cached data is older than a minute
            if (CacheUtils.getObjectCache().get("RankWonderGift") == null || CacheUtils.getObjectCache().getSaveTime("RankWonderGift") + 60000L < System.currentTimeMillis()) {
                // A save time of 1,000,000 ms makes any reload() after 1,060,000 ms fetch again,
                // even though the cache entry itself was kept for a full day.
                retryLoadDelayed();
            }
        }
    }

    @Override
    public void onDataChanged(EventType event, Object result) {
        // LOAD_IMAGE only redraws the rows so that newly available images get bound.
        if (EventType.LOAD_IMAGE.equals(event)) {
            this.adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(event)) {
            // Walks this layout's direct children and looks for the three image ids in each; the
            // null checks skip children that lack one of them.
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                ImageView photoView = (ImageView) getChildAt(index).findViewById(R.id.rank_gift_icon);
                if (photoView != null) {
                    photoView.setImageDrawable(null);
                }
                photoView = (ImageView) getChildAt(index).findViewById(R.id.star_head);
                if (photoView != null) {
                    photoView.setImageDrawable(null);
                }
                photoView = (ImageView) getChildAt(index).findViewById(R.id.user_head);
                if (photoView != null) {
                    photoView.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Taken before the request so that both callbacks can report the round-trip time.
        final long beginTime = System.currentTimeMillis();
        // Always asks for page 0 with 7 entries; nothing here requests later pages.
        new RequestBuilder<>(HistoryWonderGiftResult.class, ApiUrls.getBaseUrl(), "show/history_special_gift").addParam("page", Integer.valueOf(0)).addParam("size", Integer.valueOf(7)).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                HistoryWonderGiftResult wonderResult = (HistoryWonderGiftResult) result;
                long endTime = System.currentTimeMillis();
                // Kept for 86,400,000 ms (24 hours); while this entry exists refresh() makes no
                // request, but reload() still fetches again once it is a minute old.
                CacheUtils.getObjectCache().put("RankWonderGift", wonderResult, 86400000L);
                // Ends the refresh state with true here and false in onFailure(), before the
                // adapter gets the new data.
                WonderGiftListView.this.onRefreshComplete(true);
                WonderGiftListView.this.adapter.setWonderResult(wonderResult);
                WonderGiftListView.this.adapter.notifyDataSetChanged();
                HashMap<String, String> values = new HashMap<>();
                values.put(StatKeys.RankPageName.WONDER_GIFT.getStatName(), "value_succeed");
                // endTime - beginTime is the request's duration in milliseconds; the map pairs the
                // wonder-gift page's stat name with the outcome.
                a_2.a(WonderGiftListView.this.getContext(), "key_rank_page_click", values, endTime - beginTime);
            }

            @Override
            public final void onFailure(BaseResult result) {
                long endTime = System.currentTimeMillis();
                // The adapter is not touched, so a failed refresh leaves the earlier rows on
                // screen.
                WonderGiftListView.this.onRefreshComplete(false);
                HashMap<String, String> values = new HashMap<>();
                values.put(StatKeys.RankPageName.WONDER_GIFT.getStatName(), "value_fail");
                a_2.a(WonderGiftListView.this.getContext(), "key_rank_page_click", values, endTime - beginTime);
            }
        });
    }
}
