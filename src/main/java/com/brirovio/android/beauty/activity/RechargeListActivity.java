/*
 * Shows the signed-in user's recharge history in a pull-to-refresh list. Once the main service is
 * connected a refresh starts, and the refresh listener requests the first page using the cached
 * access token. The success callback rewrites each record into a four-string row and stores it in
 * mRechargeRecordList. RecordAdapter reads that same list to draw rows, so the list has to be
 * rebuilt before notifyDataSetChanged is called.
 */
package com.brirovio.android.beauty.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.BaseListAdapter;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.model.RechargeRecordListResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.GoRechargeEmptyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description 充值记录列表
 */
public class RechargeListActivity extends BaseSlideClosableActivity implements RefreshListener {

    private RefreshLoadLayout mRefreshView;

    /**
     * Each entry is one row: index 0 is the time text, indexes 1 and 3 both hold the via value,
     * and index 2 is the coin count as text. The adapter reads indexes 0, 2 and 3.
     */
    private List<String[]> mRechargeRecordList = new ArrayList<String[]>();
    private RecordAdapter mAdapter;
    /**
     * Only page 0 is ever requested, so at most this many records are shown.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_list);
        initViews();
    }

    @Override
    protected void onMainServiceConnected() {
        super.onMainServiceConnected();

        // Starting the refresh here rather than in onCreate ties the first load to the service
        // connection. startRefreshing leads to onRefreshStarted, which sends the request.
        mRefreshView.startRefreshing();
    }

    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
        mRefreshView.setLoadingText(getResources().getString(R.string.loading_recharge_list_info));
        mRefreshView.setNoDataHint(getResources().getString(R.string.recharge_empty));
        mRefreshView.setFailedHint(getResources().getString(R.string.request_my_recharge_info_fail));
        mRefreshView.setRefreshListener(this);

        // The adapter is attached to the layout's inner ListView. The three hint texts set above
        // are what the layout shows while loading, when there is no data, and on failure.
        mAdapter = new RecordAdapter(mRefreshView.getListView());
        mRefreshView.getListView().setAdapter(mAdapter);
        mRefreshView.getListView().setHeaderDividersEnabled(false);
        mRefreshView.getListView().setFooterDividersEnabled(false);
        mRefreshView.setHintView(new GoRechargeEmptyView(this));
    }

    @Override
    public void onRefreshStarted(View view) {
     // 获取充值记录
        requestRechargeRecordList(0, PAGE_SIZE);
    }

    /**
     * 获取充值记录
     *
     * @param page     索引
     * @param pageSize 每页数据大小
     */
    @SuppressLint("SimpleDateFormat")
    private void requestRechargeRecordList(int page, int pageSize) {
        com.brirovio.android.beauty.lib.cache.ObjectCache confer = CacheUtils.getObjectCache();

        // Without a cached "AccessToken" no request goes out and the list keeps its current rows.
        if (confer.contains("AccessToken")) {
            String accessToken = (String) confer.get("AccessToken");
            UserRequests.getRechargeRecords(accessToken, page, pageSize).execute(new RequestCallback() {

                @Override
                public void onSuccess(BaseResult result) {
                    RechargeRecordListResult res = (RechargeRecordListResult) result;
                    if (res.isSuccess()) {
                        List<RechargeRecordListResult.Data> list = res.getDataList();
                        // The list is cleared only on a successful response, so an unsuccessful
                        // result keeps the previous rows on screen.
                        mRechargeRecordList.clear();

                        for (RechargeRecordListResult.Data data : list) {
                            // The timestamp arrives as milliseconds in a string. For example, "0"
                            // becomes 1970-01-01 00:00 shifted to the device time zone.
                            // Non-numeric text would make Long.parseLong throw.
                            if (data.getTimestamp() != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String time = sdf.format(new Date(Long.parseLong(data.getTimestamp())));
                                // The formatted text overwrites the raw value on the record
                                // itself, so the null check below now sees the display string.
                                data.setTimestamp(time);
                            }
                            data.setVia(data.getVia());
                            // Null fields become empty strings so the adapter can set text without
                            // its own checks. The coin count goes through String.valueOf.
                            String[] dataStrArray = new String[]{data.getTimestamp() == null ? "" : data.getTimestamp(),
                                    data.getVia() == null ? "" : data.getVia(), String.valueOf(data.getCoin()),
                                    data.getVia() == null ? "" : data.getVia()};
                            mRechargeRecordList.add(dataStrArray);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // The layout is told the refresh completed with true whenever a response
                    // arrives, including when isSuccess was false.
                    mRefreshView.onRefreshComplete(true);
                }

                @Override
                public void onFailure(BaseResult result) {
                    // Passing false lets the layout show the failed hint set in initViews.
                    mRefreshView.onRefreshComplete(false);
                }
            });
        }
    }

    private final class RecordAdapter extends BaseListAdapter {

        public RecordAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public final int getCount() {
            return null != mRechargeRecordList ? mRechargeRecordList.size() : 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Every call inflates a fresh row, so nothing carries over from convertView.
            View view = getLayoutInflater().inflate(R.layout.layout_recharge_list_item, null);

            TextView recharge_time = (TextView) view.findViewById(R.id.recharge_time);
            recharge_time.setText(mRechargeRecordList.get(position)[0]);

            TextView recharge_star_coin = (TextView) view.findViewById(R.id.recharge_star_coin);
            // The coin text comes from the star_coin_count string filled with the count, prefixed
            // with "+".
            recharge_star_coin.setText("+" + getString(R.string.star_coin_count, mRechargeRecordList.get(position)[2]));

            TextView recharge_type = (TextView) view.findViewById(R.id.recharge_type);
            recharge_type.setText(mRechargeRecordList.get(position)[3]);

            // Only even positions (0, 2, 4 and so on) are painted white. For position 3, 3 & 1 is
            // 1, so the row keeps the layout's own background.
            if ((position & 1) != 1) {// Even rows
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
    }
}
