/*
 * Lists recently viewed stars held in the object cache under "RecentlyViewStarList", updates their
 * live status and reorders them so live stars come first. A pull calls reload, which joins the
 * cached room ids, asks public/room_by_ids for their status, rewrites the cached list and posts
 * SORT_RECENTLY_STAR. This view handles that event by ending the refresh and having the adapter
 * reread its data. When nothing is cached, the refresh ends at once. Favourite and follow events
 * only redraw the rows.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.adapter.RecentlyViewStarAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.UsersStatusResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyRecentlyStarListView extends RefreshLoadLayout implements
        Refreshable, Reloadable, DataListener, RefreshListener {
    
    private ListView listView;
    
    private RecentlyViewStarAdapter adapter;
    private Handler handler;
    /**
     * Stays true until the first favourite or follow event. Only the first
     * REQUEST_FAV_STAR_SUCCESS redraws the rows, while follow and unfavourite events redraw every
     * time.
     */
    private boolean firstLoad = true;
    
    public MyRecentlyStarListView(Context context) {
        super(context);
        initView();
    }
    
    public MyRecentlyStarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        listView = getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
        setRefreshListener(this);
        
        setNoDataHint(R.string.no_recently);
        adapter = new RecentlyViewStarAdapter(getContext(), listView);
        listView.setAdapter(adapter);
        
        handler = new Handler();
        
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, EventData.getDefault());
        // reload's own callbacks post SORT_RECENTLY_STAR, so a pull completes through this
        // registration.
        EventCenter.getInstance().register(EventType.SORT_RECENTLY_STAR, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.REQUEST_FAV_STAR_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.ADD_FOLLOWING_SUCCESS, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.DEL_FAVORITE_STAR, this, EventData.getDefault());
    }
    
    @Override
    public final void refresh() {
        // Schedules a load every time, with no cache or in-progress check.
        retryLoadDelayed();
    }
    
    @Override
    public final void reload() {
        RecentlyViewStarListResult result = (RecentlyViewStarListResult) CacheUtils
                .getObjectCache().get("RecentlyViewStarList");
        if (result != null) {
            // Joins the room ids with underscores in cached order, so rooms 12, 7 and 30 give
            // "12_7_30". An empty user list gives "".
            String roomIds = "";
            for (int i = 0; i < result.getUsers().size(); i++) {
                if (i == 0) {
                    roomIds += result.getUsers().get(i).getRoomId();
                } else {
                    roomIds = roomIds + "_"
                            + result.getUsers().get(i).getRoomId();
                }
            }
            new RequestBuilder<UsersStatusResult>(
                    UsersStatusResult.class, ApiUrls.getApiHost(),
                    "public/room_by_ids").addParam("ids", roomIds).execute(
                    new RequestCallback() {
                        @Override
                        public final void onSuccess(BaseResult result) {
                            UsersStatusResult userStatusResult = (UsersStatusResult) result;
                            List<RecentlyViewStarListResult.User> users = new ArrayList<RecentlyViewStarListResult.User>();
                            List<RecentlyViewStarListResult.User> tempOfflineUsers = new ArrayList<RecentlyViewStarListResult.User>();
                            // The cache is read again here, so the callback works on whatever list
                            // is cached when the response arrives.
                            RecentlyViewStarListResult recentlyViewStarListResult = (RecentlyViewStarListResult) CacheUtils
                                    .getObjectCache().get(
                                            "RecentlyViewStarList");
                            // Users are matched by star id, not room id. A cached user that
                            // matches a returned entry gets updated visitor and follower counts
                            // and goes to the live or the offline list. A user with no match lands
                            // in neither list, so it drops out of the cached list.
                            for (RecentlyViewStarListResult.User u : recentlyViewStarListResult
                                    .getUsers()) {
                                for (UsersStatusResult.Data d : userStatusResult.getDataList()) {
                                    if (d.getmStarId() == u.getStarId()) {
                                        // The returned visitor count goes through
                                        // randomizeVisitorCount before it is stored.
                                        u.setVisitorCount(RoomListHelper.randomizeVisitorCount(d.getmVisitorCount()));
                                        u.setFollowers(d.getmFollowers());
                                        if (d.ismIsLive()) {
                                            u.setIsLive(true);
                                            users.add(u);
                                        } else {
                                            u.setIsLive(false);
                                            tempOfflineUsers.add(u);
                                        }
                                    }
                                }
                            }
                            // Live users come first, then offline ones, each group in cached
                            // order: [A offline, B live, C offline] becomes [B, A, C].
                            users.addAll(tempOfflineUsers);
                            recentlyViewStarListResult.setUsers(users);
                            // Stores the reordered list back under the same key, with no lifetime
                            // argument.
                            CacheUtils.getObjectCache().remove("RecentlyViewStarList");
                            CacheUtils
                                    .getObjectCache()
                                    .put("RecentlyViewStarList",
                                            recentlyViewStarListResult);
                            // onDataChanged receives this event, ends the refresh and reloads the
                            // adapter.
                            EventCenter.getInstance().post(EventType.SORT_RECENTLY_STAR);
                        }
                        
                        @Override
                        public final void onFailure(BaseResult result) {
                            // Without new status, the list is reordered by the live flags already
                            // stored, and every cached user is kept.
                            List<RecentlyViewStarListResult.User> users = new ArrayList<RecentlyViewStarListResult.User>();
                            List<RecentlyViewStarListResult.User> tempOfflineUsers = new ArrayList<RecentlyViewStarListResult.User>();
                            RecentlyViewStarListResult recentlyViewStarListResult = (RecentlyViewStarListResult) CacheUtils
                                    .getObjectCache().get(
                                            "RecentlyViewStarList");
                            for (RecentlyViewStarListResult.User u : recentlyViewStarListResult
                                    .getUsers()) {
                                if (u.getIsLive()) {
                                    users.add(u);
                                } else {
                                    tempOfflineUsers.add(u);
                                }
                            }
                            users.addAll(tempOfflineUsers);
                            recentlyViewStarListResult.setUsers(users);
                            CacheUtils.getObjectCache().remove("RecentlyViewStarList");
                            CacheUtils
                                    .getObjectCache()
                                    .put("RecentlyViewStarList",
                                            recentlyViewStarListResult);
                            EventCenter.getInstance().post(EventType.SORT_RECENTLY_STAR);
                        }
                    });
            
        } else {
            // Nothing is cached, so the pull ends at once and no request is sent.
            onRefreshComplete(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged(EventType event, Object data) {
        if (EventType.LOAD_IMAGE.equals(event)) {
            adapter.notifyDataSetChanged();
            
        } else if (EventType.CLEAR_IMAGE.equals(event)) {
            LiveViewUtils.recycleListImages(listView);
            
        } else if (EventType.SORT_RECENTLY_STAR.equals(event)) {
            onRefreshComplete(true);
            adapter.reload();
            adapter.notifyDataSetChanged();
            
        } else if (EventType.REQUEST_FAV_STAR_SUCCESS.equals(event)) {
            // Favourite fetches after the first one do not redraw this list.
            if (firstLoad) {
                firstLoad = false;
                adapter.notifyDataSetChanged();
            }
            
        } else if (EventType.ADD_FOLLOWING_SUCCESS.equals(event)
                || EventType.DEL_FAVORITE_STAR.equals(event)) {
            firstLoad = false;
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onRefreshStarted(View view) {
        // A pull follows the same path as reload, whose callbacks finish the refresh through
        // SORT_RECENTLY_STAR.
        reload();
    }
    
}
