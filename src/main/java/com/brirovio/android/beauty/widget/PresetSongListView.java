/*
 * Shows a pull-to-refresh list of the songs in one preset song list, fetched from show/song_list
 * by the id given to setSongListId. Each successful refresh replaces the adapter's list with the
 * response. refresh() only starts a refresh when the adapter holds no list or an empty one.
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
import com.brirovio.android.beauty.adapter.PresetSongAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.PresetSongsResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * <p>
 * Pre-set song list view
 * </p>
 */
public class PresetSongListView extends RefreshLoadLayout implements Refreshable,
        RefreshListener {
    /**
     * Read once at the start of each request; it is 0 until setSongListId is called.
     */
    private long songListId;
    private PresetSongAdapter adapter;

    public PresetSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PresetSongListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        ListView listView = getListView();
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.img_2pix_line));
        listView.setDividerHeight(2);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setNoDataHint(R.string.preset_song_list_null_hint);
        setRefreshListener(this);
        adapter = new PresetSongAdapter(getContext(), listView);
        listView.setAdapter(adapter);
    }

    @Override
    public final void refresh() {
        // Treats both a missing result and an empty data list as nothing loaded.
        if (adapter.getListResult() == null || adapter.getListResult().getDataList().size() == 0) {
            startRefreshing();
        }
    }

    public final void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    @Override
    public void onRefreshStarted(View toBeRefreshHead) {
        // Copied at request time so that a later setSongListId does not change the request in
        // flight.
        final long listId = this.songListId;
        new RequestBuilder<PresetSongsResult>(PresetSongsResult.class
                , ApiUrls.getBaseUrl(), "show/song_list").addArgument(listId).execute(new RequestCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                PresetSongsResult songsResult = (PresetSongsResult) result;
                // The refresh indicator is closed before the adapter receives the new list.
                onRefreshComplete(true);
                adapter.setListResult(songsResult);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
                // On failure the adapter keeps its earlier list.
                onRefreshComplete(false);
            }

        });
    }
}
