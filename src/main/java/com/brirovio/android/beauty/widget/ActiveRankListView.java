/*
 * Pull-to-refresh list of an active ranking. The constructor styles the ListView, attaches an
 * ActiveRankAdapter, and registers the view as refresh listener and item-click handler. Each
 * refresh start requests activevalue/active_rank with rankId as argument and size 10, and on
 * success swaps the response into the adapter. Both success and failure end the refresh state.
 * Tapping a row opens a user card built from the matching entry of the adapter's data.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.ActiveRankAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.ActiveRankResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * 活跃度排行列表页.
 */
public class ActiveRankListView extends RefreshLoadLayout implements
        AdapterView.OnItemClickListener, Refreshable, RefreshListener {
    /** 排行适配器. */
    private ActiveRankAdapter rankAdapter;
    /** 用户id. */
    private long rankId;

    /**
     * 初始化.
     * 
     * @param context
     *            Context
     */
    public ActiveRankListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ListView list = getListView();
        // A cache color hint of 0 is transparent; together with the zero fading edge, the hidden
        // scrollbar and no footer dividers, it gives the list a flat look.
        list.setCacheColorHint(0);
        list.setSelector(R.drawable.xml_pressed_bg);
        list.setDivider(getResources().getDrawable(R.drawable.divider_color));
        list.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.divider_height));
        list.setFadingEdgeLength(0);
        list.setVerticalScrollBarEnabled(false);
        list.setFooterDividersEnabled(false);
        // Registering this view as refresh listener routes pulls to onRefreshStarted.
        setRefreshListener(this);
        rankAdapter = new ActiveRankAdapter(getContext(), list);
        list.setAdapter(rankAdapter);
        list.setOnItemClickListener(this);
        resetLoadState();
        enableLoadMore();
    }

    @Override
    public final void refresh() {

        // Only an empty adapter triggers the delayed empty update; once rows are loaded, refresh
        // leaves the list as it is.
        if (rankAdapter.getCount() == 0) {
            updateEmptyDelayed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // ListView positions can run past the adapter's rows when extra views such as a footer are
        // present. The check keeps get(position) inside the data list.
        if (position < rankAdapter.getCount()) {
            new UserCardDialog(getContext()).showFromActiveRank(rankAdapter
                    .getRankResult().getData().get(position));
        }
    }

    @Override
    public void onRefreshStarted(final View view) {
        // rankId is copied into a local before the request is built, and the request sends
        // size=10.
        long starId = rankId;
        new RequestBuilder<ActiveRankResult>(ActiveRankResult.class,
                ApiUrls.getApiHost(), "activevalue/active_rank")
                .addArgument(starId).addParam("size", 10)
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(final BaseResult result) {
                        ActiveRankResult activeRankResult = (ActiveRankResult) result;
                        // setRankResult swaps in the whole response rather than adding to it, and
                        // notifyDataSetChanged then redraws the rows.
                        rankAdapter.setRankResult(activeRankResult);
                        rankAdapter.notifyDataSetChanged();
                        // onRefreshComplete is called on both success and failure, so the refresh
                        // state always ends.
                        onRefreshComplete(true);
                    }

                    @Override
                    public void onFailure(final BaseResult result) {
                        // The adapter is not touched, so rows from an earlier success stay
                        // visible.
                        onRefreshComplete(false);
                    }

                });
    }

}
