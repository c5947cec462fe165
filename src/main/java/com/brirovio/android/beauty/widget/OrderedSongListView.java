/*
 * Shows a pull-to-refresh list of songs fetched from the show/order_list endpoint for the key set
 * with setOrderKey. Each successful refresh replaces the adapter's songs with the response. There
 * is no load-more, so refresh is the only path that fills the list.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.SongQueryAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.OrderedSongsResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * <p>
 * The music list by order
 * </p>
 */
public class OrderedSongListView extends RefreshLoadLayout implements Refreshable,
        RefreshListener {
    /**
     * Must be set before the first refresh; it is read once at the start of each request.
     */
    private String orderKey;
    private SongQueryAdapter adapter;

    public OrderedSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OrderedSongListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        ListView listView = getListView();
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.transparent);
        listView.setDivider(getResources().getDrawable(R.drawable.img_2pix_line));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Empty text is shown when refresh finds no songs.
        setNoDataHint(R.string.not_has_song_requested);
        setRefreshListener(this);
        adapter = new SongQueryAdapter(getContext(), listView);
        listView.setAdapter(adapter);
    }

    @Override
    public final void refresh() {
        // Loads only when nothing is loaded yet.
        if (adapter.getCount() == 0) {
            // Starts the refresh, which leads the layout to call onRefreshStarted.
            startRefreshing();
        }
    }

    public final void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    @Override
    public void onRefreshStarted(View toBeRefreshHead) {
        // Copying the key at request time keeps an in-flight request tied to the key it started
        // with, even if setOrderKey is called meanwhile.
        final String key = this.orderKey;
        new RequestBuilder<OrderedSongsResult>(OrderedSongsResult.class, ApiUrls.getBaseUrl()
                , "show/order_list").addArgument(key).execute(new RequestCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                OrderedSongsResult orderedSongsResult = (OrderedSongsResult) result;
                // The refresh indicator is closed before the adapter receives the new songs.
                onRefreshComplete(true);
                adapter.setSongs(orderedSongsResult);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On failure the previous songs stay in the adapter.
                onRefreshComplete(false);
            }

        });
    }
}
