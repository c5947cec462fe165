/*
 * Pull-to-refresh list of a fan spending ranking for one user and one rank type. Both constructors
 * style the ListView, attach a RankSpendAdapter, and register the view as refresh listener and
 * item-click handler. setQuery should set the rank type and user before a refresh starts, because
 * onRefreshStarted builds its RankRequests.fansRank request from those fields with a size of 10.
 * Success swaps the response into the adapter, and failure keeps the old rows; both end the
 * refresh state. Tapping a row opens a user card for that entry.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.RankSpendAdapter;
import com.brirovio.android.beauty.lib.config.StatKeys.FansRankType;
import com.brirovio.android.beauty.lib.model.RankSpendResult;
import com.brirovio.android.beauty.lib.request.RankRequests;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * 粉丝排行列表页.
 */
public class FansRankListView extends RefreshLoadLayout implements
        AdapterView.OnItemClickListener, Refreshable, RefreshListener {
    /** 排行适配器. */
    private RankSpendAdapter rankAdapter;
    /** 主播id（房间用户id）. */
    private long userId;
    /** 排行类型. */
    private FansRankType rankType;

    /**
     * 构造.
     * 
     * @param context
     *            Context 对象
     */
    public FansRankListView(final Context context) {
        super(context);
        initView();
    }

    /**
     * 构造.
     * 
     * @param context
     *            Context 对象
     * @param attrs
     *            AttributeSet 对象
     */
    public FansRankListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化列表样式与适配器.
     */
    private void initView() {
        ListView list = getListView();
        // A cache color hint of 0 (transparent), no fading edge, no scrollbar and no footer
        // dividers give the list its flat style.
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
        rankAdapter = new RankSpendAdapter(getContext(), list);
        list.setAdapter(rankAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public final void refresh() {
        // Loads the page when it is shown while the adapter has no rows.
        if (rankAdapter.getCount() == 0) {
            retryLoadDelayed();
        }
    }

    /**
     * 设置排行类型与用户.
     * 
     * @param type
     *            排行类型
     * @param targetUserId
     *            long
     */
    public final void setQuery(final FansRankType type,
            final long targetUserId) {
        // Both values are stored as given, with no check; a null type or a zero id reaches the
        // next request unchanged.
        rankType = type;
        userId = targetUserId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions past the adapter's rows, such as a footer view, are ignored, so get(position)
        // stays inside the data list.
        if (position < rankAdapter.getCount()) {
            new UserCardDialog(getContext())
                    .showFromRankSpend(rankAdapter.getRankResult().getDataList()
                            .get(position));
        }
    }

    @Override
    public void onRefreshStarted(final View view) {
        // If setQuery was never called, rankType is null and userId is 0 when this request is
        // built.
        RankRequests.fansRank(rankType, userId, 10)
                .execute(new RequestCallback() {
                    @Override
                    public void onSuccess(final BaseResult result) {
                        RankSpendResult data = (RankSpendResult) result;
                        // setRankResult swaps in the whole response, and notifyDataSetChanged
                        // redraws the rows.
                        rankAdapter.setRankResult(data);
                        rankAdapter.notifyDataSetChanged();
                        // onRefreshComplete is called on both paths, so the refresh state always
                        // ends.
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
