/*
 * Pull-to-refresh list of star rankings for one rank type and period, both set through setRank,
 * which shows any cached result at once. refresh() loads only when nothing is cached, while
 * reload() also reloads when the cache entry is more than a minute old; both skip while a refresh
 * is running. onRefreshStarted requests the ranking, stores it in the object cache under the key
 * built from type and period, and hands it to the adapter. Image events either redraw rows or
 * clear the rank head images.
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
import com.brirovio.android.beauty.adapter.StarRankAdapter;
import com.brirovio.android.beauty.lib.config.StatKeys.RankPageName;
import com.brirovio.android.beauty.lib.config.StatKeys.RankType2;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RankStarResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.RankStarHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

public class StarRankListView extends RefreshLoadLayout implements Refreshable,
        Reloadable, DataListener, RefreshListener {

    /**
     * rankType and period are both null until setRank; together they select the cache key and the
     * request.
     */
    private RankType2 rankType;
    private String period;

    private StarRankAdapter adapter;

    public StarRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarRankListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        final ListView listView = getListView();
        listView.setCacheColorHint(0);
        // A 1-pixel divider of translucent black (alpha 0x19 out of 0xFF).
        listView.setDivider(new ColorDrawable(0x19000000));
        listView.setDividerHeight(1);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setRefreshListener(this);

        adapter = new StarRankAdapter(getContext(), listView);
        listView.setAdapter(adapter);

        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {

        // No request is made when this type and period are already cached or a refresh is in
        // progress.
        if (RankStarHelper.getCachedRankStar(rankType, period) == null
                && !isRefreshing()) {
            retryLoadDelayed();
        }
    }

    public final void setRank(RankType2 type, String period) {
        this.rankType = type;
        this.period = period;
        // The cached result may be null; the adapter gets it together with the rank type.
        final RankStarResult cachedResult = RankStarHelper.getCachedRankStar(
                type, period);
        adapter.setData(cachedResult, rankType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void reload() {

        if (!isRefreshing()) {
            boolean isCacheValid = false;
            final RankStarResult cachedResult = RankStarHelper
                    .getCachedRankStar(rankType, period);

            if (cachedResult != null) {
                // The entry is valid when saved within the last 60 000 ms. If it was saved at t, a
                // reload at t+59 s keeps it and one at t+61 s refreshes.
                isCacheValid = (CacheUtils.getObjectCache().getSaveTime(
                        RankStarHelper.buildRankCacheKey(rankType, period)) + 60000) >= System
                        .currentTimeMillis();
            }

            if (cachedResult == null || !isCacheValid) {
                // Unlike refresh(), which goes through retryLoadDelayed, this starts the refresh
                // at once.
                startRefreshing();
            }
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            // Find star rank head images and clear them
            final int childCount = getChildCount();
            // Walks this layout's direct children. findViewById searches each child's subtree, and
            // every star_rank_head found loses its drawable.
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final ImageView rankHead = (ImageView) child
                        .findViewById(R.id.star_rank_head);
                if (rankHead != null) {
                    rankHead.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        final long startTime = System.currentTimeMillis();
        // rankType and period are read again in the callback to build the cache key, so the key
        // follows the fields as they are when the response arrives.
        RankStarHelper.getRankStarRequest(rankType, period).execute(
                new RequestCallback() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        final RankStarResult lastResult = (RankStarResult) result;
                        final long endTime = System.currentTimeMillis();
                        // Stored under the same key that refresh, reload and setRank read through
                        // RankStarHelper.
                        CacheUtils.getObjectCache().put(
                                RankStarHelper.buildRankCacheKey(rankType, period),
                                lastResult, 86400000L);
                        // The refresh state ends before the adapter shows the new result.
                        onRefreshComplete(true);
                        adapter.setData(lastResult, rankType);
                        adapter.notifyDataSetChanged();

                        HashMap<String, String> map = new HashMap<String, String>();
                        // Success and failure both use RANK_STAR's stat name as the key and differ
                        // only in the value.
                        map.put(RankPageName.RANK_STAR.getStatName(),
                                "value_succeed");
                        a_2.a(getContext(),
                                "key_rank_page_click", map, endTime - startTime);
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        final long endTime = System.currentTimeMillis();
                        // On failure the adapter keeps its previous data and no toast is shown.
                        onRefreshComplete(false);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(RankPageName.RANK_STAR.getStatName(),
                                "value_fail");
                        a_2.a(getContext(),
                                "key_rank_page_click", map, endTime - startTime);
                    }
                });
    }

}
