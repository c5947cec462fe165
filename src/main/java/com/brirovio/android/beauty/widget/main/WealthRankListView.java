/*
 * Pull-to-refresh list of wealth rankings for one period, cached under "RankWealth_" plus that
 * period. setPeriod shows the cached result at once. refresh() requests only when nothing is
 * cached, and reload() also when the entry is older than a minute; both skip while a refresh is
 * running. onRefreshStarted fetches the ranking, caches it and passes it to the adapter, while
 * image events redraw rows or clear the head images.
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
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.WealthRankAdapter;
import com.brirovio.android.beauty.lib.config.StatKeys.RankPageName;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RankWealthResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.RankRequests;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

public class WealthRankListView extends RefreshLoadLayout implements
        Refreshable, Reloadable, DataListener, RefreshListener {

    /**
     * Null until setPeriod is called; string concatenation would then build the key
     * "RankWealth_null".
     */
    private String period;
    private WealthRankAdapter adapter;

    public WealthRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WealthRankListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        final ListView listView = getListView();
        listView.setCacheColorHint(0);
        // A 1-pixel translucent black divider, the same as in the star ranking list.
        listView.setDivider(new ColorDrawable(0x19000000));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        setRefreshListener(this);

        adapter = new WealthRankAdapter(getContext(), listView);
        listView.setAdapter(adapter);

        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {
        String cacheKey = "RankWealth_" + period;
        // refresh, reload, setPeriod and the success callback all build the same key format, so
        // each reads what the others write.
        if (CacheUtils.getObjectCache().get(cacheKey) == null && !isRefreshing()) {
            retryLoadDelayed();
        }
    }

    @Override
    public final void reload() {
        if (isRefreshing()) {
            return;
        }
        boolean isCacheValid = false;
        final String cacheKey = "RankWealth_" + period;
        //  先检查是否已经有缓存，如果没有或已过期则重新加载
        final Object cachedResult = CacheUtils
                .getObjectCache().get(cacheKey);

        if (cachedResult != null) {
            // The entry is valid when saved within the last 60 000 ms. If it was saved at t, a
            // reload at t+90 s starts a refresh.
            isCacheValid = (CacheUtils.getObjectCache().getSaveTime(cacheKey) + 60000) >= System
                    .currentTimeMillis();
        }

        if (cachedResult == null || !isCacheValid) {
            startRefreshing();
        }

    }

    public final void setPeriod(String period) {
        this.period = period;
        String cacheKey = "RankWealth_" + period;
        // The cached object is cast to RankWealthResult; a null entry passes the cast and reaches
        // the adapter as null.
        final RankWealthResult cachedResult = (RankWealthResult) CacheUtils
                .getObjectCache().get(cacheKey);
        adapter.setWealthResult(cachedResult);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            // Find user rank head images and clear them
            final int childCount = getChildCount();
            // Iterates this layout's direct children and clears any user_rank_head image found
            // under each one.
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final ImageView rankHead = (ImageView) child
                        .findViewById(R.id.user_rank_head);
                if (rankHead != null) {
                    rankHead.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // period is copied into a final local, so the callback caches under the period that was
        // requested even if setPeriod changes the field before the response.
        final String period = this.period;
        final long startTime = System.currentTimeMillis();
        RankRequests.getRankWealthRequest(period).execute(new RequestCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                final RankWealthResult lastResult = (RankWealthResult) result;
                final long endTime = System.currentTimeMillis();

                final String cacheKey = "RankWealth_" + period;
                CacheUtils.getObjectCache().put(cacheKey, lastResult,
                        86400 * 1000L);

                // The refresh state ends before the adapter shows the result.
                onRefreshComplete(true);
                adapter.setWealthResult(lastResult);
                adapter.notifyDataSetChanged();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(RankPageName.WEALTH_RANK.getStatName(),
                        "value_succeed");
                a_2.a(getContext(), "key_rank_page_click",
                        map, endTime - startTime);
            }

            @Override
            public void onFailure(BaseResult result) {
                final long endTime = System.currentTimeMillis();
                // On failure the list keeps its previous data and no toast is shown.
                onRefreshComplete(false);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(RankPageName.WEALTH_RANK.getStatName(), "value_fail");
                a_2.a(getContext(), "key_rank_page_click",
                        map, endTime - startTime);
            }
        });
    }

}
