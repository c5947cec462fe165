/*
 * Shows the signed-in user's favourite stars in a pull-to-refresh list. The adapter rereads its
 * own data through reload. This view only decides when to ask for new data and when to end the
 * refresh, and it does so in response to EventCenter events. For a signed-out user a pull still
 * finishes after a short delay, but no request is sent.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.FavStarListAdapter;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * Favourite stars list. Loading goes through GiftSender.loadFavStars, and the outcome arrives
 * as REQUEST_FAV_STAR_SUCCESS or REQUEST_FAV_STAR_FAILED events, not as a callback.
 */
public class MyFavStarListView extends RefreshLoadLayout implements
        Refreshable, Reloadable, DataListener, RefreshListener {
    
    private ListView listView;
    
    private FavStarListAdapter adapter;
    
    public MyFavStarListView(Context context) {
        super(context);
        initView();
    }
    
    public MyFavStarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        listView = getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        markReachedEnd();
        setRefreshListener(this);
        
        setAccessRestrictHint(getResources().getString(R.string.no_login_hint));
        setNoDataHint(R.string.no_fav);
        adapter = new FavStarListAdapter(getContext(), listView);
        listView.setAdapter(adapter);
        
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
        // Following or removing a favourite elsewhere changes this list, so those events get the
        // same handling as a successful fetch.
        EventCenter.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.DEL_FAVORITE_STAR, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.REQUEST_FAV_STAR_FAILED, this, EventData.getDefault());
    }
    
    @Override
    public final void refresh() {
        // refresh loads only while the adapter is empty and no refresh is running. reload, by
        // contrast, schedules a retry every time, even during a refresh.
        if (adapter.getCount() == 0 && !isRefreshing()) {
            retryLoadDelayed();
        }
    }
    
    @Override
    public final void reload() {
        retryLoadDelayed();
    }

    @Override
    public void onDataChanged(EventType event, Object data) {
        if (EventType.LOAD_IMAGE.equals(event)) {
            adapter.notifyDataSetChanged();
            
        } else if (EventType.CLEAR_IMAGE.equals(event)) {
            LiveViewUtils.recycleListImages(listView);
            
        } else if (EventType.DEL_FAVORITE_STAR.equals(event)
                || EventType.ADD_FOLLOWING_SUCCESS.equals(event)) {
            // Favourites changed elsewhere: any pending refresh is ended as successful, and the
            // adapter rereads its data.
            onRefreshComplete(true);
            adapter.reload();
            adapter.notifyDataSetChanged();
            
        } else if (EventType.REQUEST_FAV_STAR_SUCCESS.equals(event)) {
            onRefreshComplete(true);
            adapter.reload();
            adapter.notifyDataSetChanged();
            
        } else if (EventType.REQUEST_FAV_STAR_FAILED.equals(event)) {
            // A failed fetch leaves the adapter's current rows in place.
            onRefreshComplete(false);
        }
    }
    
    @Override
    public void onRefreshStarted(View view) {
        // Only a signed-in user triggers a fetch, and its result comes back as an event handled in
        // onDataChanged.
        if (LoginHelper.isLoggedIn()) {
            GiftSender.loadFavStars(getContext());
        } else {
            // When signed out, the pull still has to end. After 1100 ms it is completed as
            // successful with nothing loaded, so the layout leaves its refreshing state.
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    onRefreshComplete(true);
                }
            }, 1100);
        }
    }
    
}
