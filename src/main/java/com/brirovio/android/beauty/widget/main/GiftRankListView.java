/*
 * Shows one gift rank in a pull-to-refresh list, chosen by rankType and backed by an object cache
 * entry keyed "RankGift_" plus that type. setRankType has to run before refresh, reload or a pull,
 * because those build the cache key from rankType and onRefreshStarted calls rankType.equals. A
 * pull reaches onRefreshStarted, which fetches the rank, caches it for a day, gives it to the
 * adapter and reports the outcome with the elapsed time. refresh loads only when nothing is
 * cached, while reload also loads when the entry is more than a minute old. Image events from
 * EventCenter either redraw rows or clear their drawables.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.GiftStarRankAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RankGiftStarResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.a.a_2;

import java.util.HashMap;

public class GiftRankListView extends RefreshLoadLayout implements
        Refreshable, Reloadable, DataListener, RefreshListener {
    
    private ListView listView;
    
    private GiftStarRankAdapter adapter;
    /**
     * Decides the cache key suffix and, in onRefreshStarted, the request: "week" goes to the rank
     * API and any other value to the showcase file.
     */
    private String rankType;
    
    public GiftRankListView(Context context) {
        super(context);
        initView();
    }
    
    public GiftRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        listView = getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        // 0x19000000 is black at alpha 0x19 (25 of 255, about 10% opacity), which gives a faint
        // one-pixel divider.
        listView.setDivider(new ColorDrawable(0x19000000));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        // A pull on this layout calls back into onRefreshStarted.
        setRefreshListener(this);

        adapter = new GiftStarRankAdapter(getContext(), listView);
        listView.setAdapter(adapter);
        
        // Both image events are handled in onDataChanged.
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
    }

    @Override
    public final void refresh() {
        // Loads only when this rank type has no cache entry and no refresh is running. An entry
        // that is present but stale is left alone, unlike in reload.
        if (CacheUtils.getObjectCache().get("RankGift_" + rankType) == null
                && !isRefreshing()) {
            retryLoadDelayed();
        }
    }
    
    @Override
    public final void reload() {
        if (isRefreshing()) {
            return;
        }
        // Example: an entry saved at 1,000,000 ms counts as fresh through 1,060,000. At 1,060,001
        // the sum is below the current time, so a refresh starts.
        Object result = CacheUtils
                .getObjectCache().get("RankGift_" + rankType);
        // refresh when nothing is cached or the cached rank is older than a minute
        if (result == null
                || CacheUtils.getObjectCache().getSaveTime(
                        "RankGift_" + rankType) + 60000 < System
                        .currentTimeMillis()) {
            startRefreshing();
        }
    }
    
    /**
     * Shows whatever is cached for the new type at once, or null when nothing is cached, and
     * starts no request.
     */
    public final void setRankType(String rankType) {
        this.rankType = rankType;
        adapter.setRankType(rankType);
        adapter.setGiftStarResult((RankGiftStarResult) CacheUtils
                .getObjectCache().get("RankGift_" + rankType));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged(EventType event, Object data) {
        // A finished image load only needs the rows rebound so they pick up the bitmap.
        if (EventType.LOAD_IMAGE.equals(event)) {
            adapter.notifyDataSetChanged();
            
        } else if (EventType.CLEAR_IMAGE.equals(event)) {
            // Searches under each direct child of this layout by id and drops the drawable of the
            // gift icon and of the head image in each of the three rank blocks. The null checks
            // skip children that lack these ids.
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                ImageView imageView = (ImageView) getChildAt(i)
                        .findViewById(R.id.rank_gift_icon);
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                View rankOne = getChildAt(i).findViewById(R.id.id_rank_1);
                if (rankOne != null) {
                    ImageView head = (ImageView) rankOne
                            .findViewById(R.id.star_rank_head);
                    head.setImageDrawable(null);
                }
                View rankTwo = getChildAt(i).findViewById(R.id.id_rank_2);
                if (rankTwo != null) {
                    ImageView head = (ImageView) rankTwo
                            .findViewById(R.id.star_rank_head);
                    head.setImageDrawable(null);
                }
                View rankThree = getChildAt(i).findViewById(R.id.id_rank_3);
                if (rankThree != null) {
                    ImageView head = (ImageView) rankThree
                            .findViewById(R.id.star_rank_head);
                    head.setImageDrawable(null);
                }
            }
        }
    }
    
    @Override
    public void onRefreshStarted(View view) {
        // start is taken before the request so that both callbacks can report the round-trip time
        // in milliseconds.
        final long start = System.currentTimeMillis();
        RequestCallback callback = new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                RankGiftStarResult giftStarResult = (RankGiftStarResult) result;
                
                final long end = System.currentTimeMillis();
                // 86400000 ms is 24 hours. The save time recorded here is what reload later checks
                // against its one-minute window.
                CacheUtils.getObjectCache().put("RankGift_" + rankType,
                        giftStarResult, 86400000L);
                
                // Ends the pull as successful, then swaps in the new data and rebinds the rows.
                onRefreshComplete(true);
                adapter.setGiftStarResult(giftStarResult);
                adapter.notifyDataSetChanged();
                
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put(StatKeys.RankPageName.GIFT_RANK.getStatName(), "value_succeed");
                // Sends the gift-rank stat name, mapped to the outcome, together with end - start
                // in milliseconds.
                a_2.a(getContext(), "key_rank_page_click", map,
                        end - start);
            }
            @Override
            public final void onFailure(BaseResult result) {
                final long end = System.currentTimeMillis();
                // On failure the cache is not touched and the adapter keeps whatever it was
                // showing.
                onRefreshComplete(false);
                
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put(StatKeys.RankPageName.GIFT_RANK.getStatName(), "value_fail");
                a_2.a(getContext(), "key_rank_page_click", map,
                        end - start);
            }
        };
        
        // Only the exact string "week" picks the API rank request with arguments gift_week and 10.
        // Every other type uses the showcase file.
        if (rankType.equals("week")) {
            new RequestBuilder<RankGiftStarResult>(
                    RankGiftStarResult.class, ApiUrls.getApiHost(), "rank")
            .addArgument("gift_week").addArgument(10).execute(callback);
            
        } else { // last week
            new RequestBuilder<RankGiftStarResult>(
                    RankGiftStarResult.class, ApiUrls.getShowcaseUrl(),
                    "gift_rank/latest.js")
            .addParam("v", System.currentTimeMillis()).execute(callback);
        }
    }
    
}
