/*
 * Shows the user's sent-gift records from roughly the last thirty days as a pull-to-refresh list
 * that loads more pages on scroll. Refresh and load-more both call requestCostRecordList. Its
 * response is merged into mSendGiftRecordResult, the one list the adapter reads, and the merged
 * list is also stored in the object cache under cost_log. onResume shows that cached copy instead
 * of refreshing when it exists. mAllDataLoaded, copied from each result, is what isAllLoaded
 * reports to the layout.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.TextFormatter;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.BaseListAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.ReceiveSendGiftRecordResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.SendGiftEmptyView;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendGiftRecordActivity extends BaseSlideClosableActivity
		implements AllLoadedChecker, LoadListener, RefreshListener {
	/**
	 * Page size for every request; getPage also divides by it.
	 */
	private static final int SIZE = 20;
	/**
	 * Formats each record's timestamp, treated as epoch milliseconds.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private RefreshLoadLayout mRefreshView;
	private CostRecordAdapter mAdapter;
	/**
	 * Combined result of every page loaded so far, or null before the first response or cache hit.
	 * getCount, getPage and getLatestTime all read it.
	 */
	private ReceiveSendGiftRecordResult mSendGiftRecordResult;
	private boolean mAllDataLoaded = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_list);
		initViews();
	}

	private void initViews() {
		mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
		// This activity is the AllLoadedChecker, LoadListener and RefreshListener, so the layout's
		// callbacks come back to isAllLoaded, onLoadStarted and onRefreshStarted.
		mRefreshView.enableLoadMore(this);
		mRefreshView.setLoadListener(this);
		mRefreshView.showLoadingFooter();
		mRefreshView.setLoadingText(getResources().getString(R.string.requesting_send_gift_log));
		mRefreshView.setNoDataHint(getResources().getString(R.string.send_gift_log_empty));
		mRefreshView.setFailedHint(getResources().getString(R.string.send_gift_log_fail));
		mRefreshView.setRefreshListener(this);

		mAdapter = new CostRecordAdapter(mRefreshView.getListView());
		mRefreshView.getListView().setAdapter(mAdapter);
		mRefreshView.getListView().setHeaderDividersEnabled(false);
		mRefreshView.getListView().setFooterDividersEnabled(false);
		mRefreshView.setHintView(new SendGiftEmptyView(this));
	}

	/**
	 * Caches the four text views of a row; the coin colour is set once, when the row is created,
	 * not on each bind.
	 */
	private final class CostRecordViewHolder {
		private TextView receiverName;
		private TextView giftInfo;
		private TextView time;
		private TextView coins;

		public CostRecordViewHolder(View itemView) {
			receiverName = (TextView) itemView.findViewById(R.id.txt_cost_log_receiver_name);
			giftInfo = (TextView) itemView.findViewById(R.id.txt_cost_log_gift_info);
			time = (TextView) itemView.findViewById(R.id.txt_cost_log_time);
			coins = (TextView) itemView.findViewById(R.id.txt_cost_log_coins);
			coins.setTextColor(getResources().getColor(R.color.send_gift_coin_text));
		}
	}


	private final class CostRecordAdapter extends BaseListAdapter {

		public CostRecordAdapter(ListView listView) {
			super(listView);
		}

		@Override
		public int getCount() {
			// Zero rows until a result exists, so getView never reads a null result.
			return mSendGiftRecordResult != null ? mSendGiftRecordResult.getDataList().size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cost_record_item, null);
				convertView.setTag(new CostRecordViewHolder(convertView));
			}
			ReceiveSendGiftRecordResult.Data data = (ReceiveSendGiftRecordResult.Data)mSendGiftRecordResult.getDataList().get(position);
			CostRecordViewHolder viewHolder = (CostRecordViewHolder) convertView.getTag();
			int giftCount = data.getSession().getGiftData().getCount();
			viewHolder.receiverName.setText(data.getSession().getGiftData().getStarName());
			viewHolder.giftInfo.setText(data.getSession().getGiftData().getGiftName() + " x " + giftCount);
			viewHolder.time.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
			// Multiplication runs before string joining, so a price of 10 with a count of 3 gives
			// "-30星币".
			viewHolder.coins.setText("-" + data.getSession().getGiftData().getCoinPrice() * giftCount + "星币");
			return convertView;
		}

	}

	/**
	 * Returns the timestamp of the last loaded record, which is sent as the lend parameter; a
	 * refresh or an empty list sends 0.
	 */
	private long getLatestTime(boolean isRefresh) {
		if (isRefresh || mSendGiftRecordResult == null || mSendGiftRecordResult.getDataList().size() == 0) {
			return 0;
		}

		return ((ReceiveSendGiftRecordResult.Data) mSendGiftRecordResult.getDataList()
				.get(mSendGiftRecordResult.getDataList().size() - 1)).getTimeStamp();
	}

	private int getPage() {
		if (mSendGiftRecordResult == null) {
			return 1;
		}

		// Derives the next page from the last stored page and size: after page 1 of size 20,
		// 1*20/20+1 gives 2, and after page 3 it gives 4. Integer division drops any remainder.
		return mSendGiftRecordResult.getPage() * mSendGiftRecordResult.getSize() / SIZE + 1;
	}

	private void checkIfAllDataLoaded(ReceiveSendGiftRecordResult result) {
		mAllDataLoaded = result.isAllDataLoaded();
	}

	private void requestCostRecordList(final int page, final int size, final boolean isRefresh) {
		final String accessToken = UserInfoHelper.getAccessToken();
		// Without a token no request is sent and neither callback runs.
		if (accessToken != null) {
			final long lend = getLatestTime(isRefresh);
			// curTime is one day past now. The window runs from 30 days before curTime up to
			// curTime, both formatted as dates by TextFormatter.
			long curTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
			new RequestBuilder<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, ApiUrls.getApiHost(),
					"user/cost_log")
					.addArgument(accessToken)
					.addParam("page", page)
					.addParam("size", size)
					.addParam("stime", TextFormatter.formatDate((curTime - 1000L * 60 * 60 * 24 * 30), "-"))
					.addParam("etime", TextFormatter.formatDate(curTime, "-"))
					.addParam("type", "send_gift")
					.addParam("lend", lend)
					.addParam("qd", SdkInitializer.Config.getParams().get("f"))
					.execute(new RequestCallback() {
						@Override
						public void onSuccess(BaseResult result) {
							ReceiveSendGiftRecordResult r = ((ReceiveSendGiftRecordResult)result);
							// Page and size are written onto the response so that getPage can read
							// them later.
							r.setPage(page);
							r.setSize(size);
							checkIfAllDataLoaded(r);
							// On refresh the existing list is not passed in, so only the new
							// response goes into the merge.
							mSendGiftRecordResult = (ReceiveSendGiftRecordResult)BaseListHelper.mergeResult(isRefresh ? null : mSendGiftRecordResult, r);
							mAdapter.notifyDataSetChanged();

							// Ends whichever indicator was started: the refresh header for a
							// refresh, or the load-more footer.
							if (isRefresh) {
								mRefreshView.onRefreshComplete(true);
							} else {
								mRefreshView.finishLoading();
							}
							// Caches the merged list so the next onResume can show it without a
							// request.
							CacheUtils.getObjectCache().put("cost_log", mSendGiftRecordResult);
						}

						@Override
						public void onFailure(BaseResult result) {
							if (isRefresh) {
								mRefreshView.onRefreshComplete(false);
							} else {
								mRefreshView.finishLoading();
							}
						}
					});
		}
	}

	@Override
	public boolean isAllLoaded() {
		return mAllDataLoaded;
	}

	@Override
	public void onLoadStarted(View loadMoreView) {
		// Load-more asks for the page after those already loaded, while a refresh always asks for
		// page 1.
		requestCostRecordList(getPage(), SIZE, false);
	}

	@Override
	public void onRefreshStarted(View refreshView) {
		requestCostRecordList(1, SIZE, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // A cached list from an earlier visit is shown as-is and marked refreshed; a refresh
        // starts only when nothing is cached.
        mSendGiftRecordResult = (ReceiveSendGiftRecordResult) CacheUtils.getObjectCache().get("cost_log");
        if (mSendGiftRecordResult != null) {
            checkIfAllDataLoaded(mSendGiftRecordResult);
            mRefreshView.onRefreshComplete(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mRefreshView.startRefreshing();
        }

	}
}
