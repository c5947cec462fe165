/*
 * Lists gifts the signed-in user has received, a page at a time, inside a pull-to-refresh layout
 * with load-more. A refresh fetches page 1 and replaces the stored result, while load-more asks
 * for the next page and merges it into the stored result. The adapter reads that one stored
 * result. Each successful reply is also put in the object cache, so reopening the screen shows the
 * cached list without a request.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.BaseListAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.ReceiveSendGiftRecordResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiveGiftRecordActivity extends BaseSlideClosableActivity implements AllLoadedChecker, LoadListener, RefreshListener {
    /**
     * Page size used for every request and for working out the next page number.
     */
    private final static int SIZE = 20;
    private GiftRecordAdapter mAdapter;
    private ReceiveSendGiftRecordResult mReceiveGiftRecordResult;
    private RefreshLoadLayout mRefreshView;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Read by the refresh layout through isAllLoaded, because this activity was passed to
     * enableLoadMore.
     */
    private boolean mIsAllLoaded = false;

    @Override
    public boolean isAllLoaded() {
        return mIsAllLoaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_list);
        initViews();
    }

    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
        mRefreshView.enableLoadMore(this);
        mRefreshView.setLoadListener(this);
        mRefreshView.showLoadingFooter();
        mRefreshView.setLoadingText(getResources().getString(R.string.requesting_receive_gift_log));
        mRefreshView.setNoDataHint(getResources().getString(R.string.receive_gift_log_empty));
        mRefreshView.setFailedHint(getResources().getString(R.string.receive_gift_log_fail));
        mRefreshView.setRefreshListener(this);
        mAdapter = new GiftRecordAdapter(mRefreshView.getListView());
        mRefreshView.getListView().setAdapter(mAdapter);
        mRefreshView.getListView().setHeaderDividersEnabled(false);
        mRefreshView.getListView().setFooterDividersEnabled(false);
    }

    @Override
    public void onLoadStarted(View v) {
        requestReceiveGiftRecordList(getPage(), SIZE, false);
    }

    private int getPage() {
        // The next page is found from how many items the stored pages cover. For example, page 2
        // of size 20 gives 2*20/20+1 = 3. A stored size of 10 on page 3 gives 30/20+1 = 2 by
        // integer division. With nothing stored, it starts at 1.
        return mReceiveGiftRecordResult != null ? mReceiveGiftRecordResult.getPage() * mReceiveGiftRecordResult.getSize() / SIZE + 1 : 1;
    }

    @Override
    public void onRefreshStarted(View v) {
        requestReceiveGiftRecordList(1, SIZE, true);
    }

    private void requestReceiveGiftRecordList(final int page, final int size, final boolean refresh) {
        String accessToken = UserInfoHelper.getAccessToken();
        // Without an access token nothing is sent, and neither callback runs.
        if (accessToken != null) {
            new RequestBuilder<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, ApiUrls.getUserHost(), "user/gift_rec").
                    addArgument(accessToken).
                    addParam("page", page).
                    addParam("size", size).
                    addParam("qd", SdkInitializer.Config.getParams().get("f")).
                    execute(new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            ReceiveSendGiftRecordResult baseResult = (ReceiveSendGiftRecordResult) result;
                            // Stamps the reply with the page and size it answered, because getPage
                            // later reads these back from the stored result.
                            baseResult.setPage(page);
                            baseResult.setSize(size);
                            checkIfAllDataLoad(baseResult);
                            // A refresh merges against null, which drops the old pages. A
                            // load-more merges the new page into what is already stored.
                            mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) BaseListHelper.mergeResult(refresh ? null : mReceiveGiftRecordResult, baseResult);
                            mAdapter.notifyDataSetChanged();
                            // The refresh and load-more indicators are closed separately; calling
                            // the wrong one would leave the other spinning.
                            if (refresh) {
                                mRefreshView.onRefreshComplete(true);
                            } else {
                                mRefreshView.setLoadSucceeded(true);
                            }
                            // Caches the merged list under the same key that onResume reads.
                            CacheUtils.getObjectCache().put("receive_gift_log", mReceiveGiftRecordResult);
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            if (refresh) {
                                mRefreshView.onRefreshComplete(false);
                            } else {
                                mRefreshView.setLoadSucceeded(false);
                            }
                        }
                    });
        }
    }

    private void checkIfAllDataLoad(ReceiveSendGiftRecordResult baseResult) {
        mIsAllLoaded = baseResult.isAllDataLoaded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached data is shown as a completed refresh without a network request. Only an empty
        // cache starts a refresh.
        mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) (CacheUtils.getObjectCache().get("receive_gift_log"));
        if (mReceiveGiftRecordResult != null) {
            checkIfAllDataLoad(mReceiveGiftRecordResult);
            mRefreshView.onRefreshComplete(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mRefreshView.startRefreshing();
        }
    }

    private final class GiftRecordAdapter extends BaseListAdapter {

        public GiftRecordAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public int getCount() {
            // With nothing loaded yet the list is empty, so getView is never asked for a row.
            return mReceiveGiftRecordResult != null ? mReceiveGiftRecordResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New row views get a holder in their tag, and reused views keep theirs, so
                // findViewById runs only once per row view.
                convertView = getLayoutInflater().inflate(R.layout.cost_record_item, null);
                convertView.setTag(new GiftRecordHolder(convertView));
            }
            ReceiveSendGiftRecordResult.Data data = (ReceiveSendGiftRecordResult.Data) mReceiveGiftRecordResult.getDataList().get(position);
            final GiftRecordHolder holder = (GiftRecordHolder) convertView.getTag();
            final int count = data.getSession().getGiftData().getCount();
            holder.receiverNameView.setText(data.getSession().getNickName());
            holder.giftInfoView.setText(data.getSession().getGiftData().getGiftName() + " x " + count);
            // The timestamp is passed to Date, which takes it as milliseconds since the epoch.
            holder.timeView.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
            // The coin total is unit price times count, so a price of 10 with count 3 shows +30
            // followed by the unit text.
            String total = "+" + data.getSession().getGiftData().getCoinPrice() * count + "星币";
            holder.coinsView.setText(total);
            return convertView;
        }
    }

    /**
     * Holds the four text views of one row so getView can fill them without looking them up again.
     */
    private final class GiftRecordHolder {
        private TextView receiverNameView;
        private TextView giftInfoView;
        private TextView timeView;
        private TextView coinsView;

        public GiftRecordHolder(View convertView) {
            receiverNameView = (TextView) convertView.findViewById(R.id.txt_cost_log_receiver_name);
            giftInfoView = (TextView) convertView.findViewById(R.id.txt_cost_log_gift_info);
            timeView = (TextView) convertView.findViewById(R.id.txt_cost_log_time);
            coinsView = (TextView) convertView.findViewById(R.id.txt_cost_log_coins);
        }
    }
}
