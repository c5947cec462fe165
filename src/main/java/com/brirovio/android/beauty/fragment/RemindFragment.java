/*
 * Shows the signed-in user's reminders as a paged list with pull-to-refresh and load-more, and
 * keeps the merged result in the object cache under "remind_list". On resume the cached list is
 * shown, unless it is missing or empty or the hosting intent asks for a forced refresh; in that
 * case a refresh starts. A refresh or load-more calls requestRemindList, which merges each
 * response into mResult, rewrites the cache and redraws the adapter. Tapping a row opens its topic
 * and marks it read on the server. A long press offers deleting the reminder or turning it off.
 * Every server call needs a non-empty access token and is skipped without one.
 */
package com.brirovio.android.beauty.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.RemindListAdapter;
import com.brirovio.android.beauty.activity.FamilyCommentsActivity;
import com.brirovio.android.beauty.activity.OfficialCommentsActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys.TopicType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.model.RemindListResult;
import com.brirovio.android.beauty.lib.ui.BaseFragment;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.lib.widget.popup.ListDialog;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

/**
 * 提醒回帖列表
 *
 */
public class RemindFragment extends BaseFragment implements AllLoadedChecker, 
	LoadListener, RefreshListener{

	public static final String TAG = "RemindFragment";
	
	/**
	 * Sent as the "size" parameter and given to BaseListHelper.getPageCount with the current
	 * result to work out which page to ask for next.
	 */
	private static final int SIZE = 50;
	
	private RefreshLoadLayout mRefreshView;
	private RemindListAdapter mAdapter;
	
	/**
	 * All pages loaded so far, merged. The same object is written to the "remind_list" cache. It
	 * is null until the cache or a first response fills it.
	 */
	private RemindListResult mResult;
	
	/**
	 * Returned through isAllLoaded to the refresh layout, which was given this fragment as its
	 * checker in enableLoadMore. Each successful response overwrites it.
	 */
	private boolean mIsAllLoaded = false;
	
	@Override
	public boolean isAllLoaded() {
		return mIsAllLoaded;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.refresh_load_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here rather than in onCreateView, because getView() only returns the
		// inflated layout once onCreateView has returned.
		mRefreshView = (RefreshLoadLayout) getView().findViewById(R.id.refresh_load_layout);
		mRefreshView.setLoadingText(getResources().getString(R.string.loading_remind_list));
		mRefreshView.setFailedHint(getResources().getString(R.string.load_remind_list_failed));
		mRefreshView.setNoDataHint(R.string.remind_empty_hint);
		mRefreshView.setRefreshListener(this);
		mRefreshView.enableLoadMore(this);
		mRefreshView.setLoadListener(this);
		
		ListView listView = mRefreshView.getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		mAdapter = new RemindListAdapter(listView);
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mResult != null){
					// Drops taps whose position has no data entry. For example, with 50 loaded
					// items position 50 is ignored.
					if(mResult.getDataList().size() > position){
						// The topic opens at once. markRead runs asynchronously and only changes
						// the row when the server answers.
						enterTopic(mResult.getDataList().get(position));
						markRead(mResult, position);
					}
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mResult != null){
					if(mResult.getDataList().size() > position){
						showOptionDialog(mResult.getDataList().get(position));
					}
				}
				// consume the long click so the item click does not open the topic as well
				return true;
			}
			
		});
	}
	
	@Override
	public void onLoadStarted(View view) {
		// Load-more keeps the pages already loaded and asks for the next one.
		requestRemindList(false);
	}

	@Override
	public void onRefreshStarted(View view) {
		// A refresh ignores mResult when picking the page, and its response replaces the list
		// instead of being appended.
		requestRemindList(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag comes from the hosting activity's intent. When it is true, the network is used
		// even if a cached list exists.
		boolean forceRefresh = getActivity().getIntent().getBooleanExtra("force_refresh", false);
		mResult = (RemindListResult) CacheUtils.getObjectCache().get(
				"remind_list");
		if (mResult != null && mResult.getDataList().size() > 0
				&& !forceRefresh) {
			mAdapter.setReminds(mResult);
			mAdapter.notifyDataSetChanged();
		}else{
			// The refresh is handed to the layout, whose RefreshListener is this fragment.
			mRefreshView.startRefreshing();
		}
	}
	
	private void checkIfAllDataLoaded(RemindListResult data){
		// Only the latest response decides the flag. An earlier page's value is never kept.
		mIsAllLoaded = data.isAllDataLoaded();
	}
	
	private void showOptionDialog(final RemindListResult.Data data){
		ListDialog<Object> listDialog = new ListDialog<Object>(getActivity(), new SelectionListener<Object>(){

			@Override
			public void onValueSelected(Dialog dlg, PopupWindow parent, int pos,
					String text, String value, long id, Object extra) {
				// Positions 0 and 1 match the first two entries of R.array.remind_option. Any
				// other position does nothing.
				if(pos == 0){
					deleteRemind(data);
				}else if(pos == 1){
					noLongerRemind(data);
				}
			}
		});
		listDialog.hideTitle();
		listDialog.getItems().setTextColor(
				getResources().getColor(R.color.sub_title_text));
		listDialog.getItems().setTexts(
				getResources().getStringArray(R.array.remind_option));
		listDialog.show();
	}
	
	private void deleteRemind(final RemindListResult.Data data){
		String accessToken = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(accessToken)) {
			String remindId = data.getId();
			// The token and the reminder id are added as call arguments. "qd" carries the SDK
			// config's "f" value, as in every request in this class.
			new RequestBuilder<BaseResult>(BaseResult.class,
					ApiUrls.getBaseUrl(), "remind/del")
					.addArgument(accessToken)
					.addArgument(remindId)
					.addParam("qd",
							SdkInitializer.Config.getParams().get("f"))
					.execute(new RequestCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult result) {
							// The entry is removed from the shared result and the cache is
							// rewritten, so the next onResume does not bring it back.
							mResult.getDataList().remove(data);
							CacheUtils
									.getObjectCache().put(
											"remind_list",
											mResult);
							mAdapter.setReminds(mResult);
							mAdapter.notifyDataSetChanged();
							ToastUtil.show(R.string.delete_success, Toast.LENGTH_SHORT);
						}

						@Override
						public void onFailure(BaseResult result) {
							ToastUtil.show(R.string.delete_fail, Toast.LENGTH_SHORT);
						}

					});
		}
	}
	
	private void noLongerRemind(final RemindListResult.Data data){
		String accessToken = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(accessToken)) {
			String remindId = data.getId();
			// Sends the id to "remind/set". Neither callback touches the list or the cache.
			new RequestBuilder<BaseResult>(BaseResult.class,
					ApiUrls.getBaseUrl(), "remind/set")
					.addArgument(accessToken)
					.addArgument(remindId)
					.addParam("qd",
							SdkInitializer.Config.getParams().get("f"))
					.execute(new RequestCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult result) {
							
						}

						@Override
						public void onFailure(BaseResult result) {
							
						}

					});
		}
	}
	
	private void requestRemindList(final boolean forceRefresh){
		String accessToken = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(accessToken)) {
			// A refresh passes null, so the existing pages do not count toward the page number. A
			// load-more derives it from mResult and SIZE.
			final int page = BaseListHelper.getPageCount(forceRefresh ? null
					: this.mResult, SIZE);
			new RequestBuilder<RemindListResult>(RemindListResult.class,
					ApiUrls.getBaseUrl(), "remind/list")
					.addArgument(accessToken)
					.addParam("page", page)
					.addParam("size", SIZE)
					.addParam("qd",
							SdkInitializer.Config.getParams().get("f"))
					.execute((new RequestCallback<RemindListResult>() {

						@Override
						public void onSuccess(RemindListResult data) {
							// The requested page and size are stamped onto the response, so the
							// merged result carries the values this request used.
							data.setPage(page);
							data.setSize(SIZE);
							// Runs on the raw response, before merging, so the flag describes the
							// page just received.
							checkIfAllDataLoaded(data);
							// With forceRefresh the merge starts from null, and the response alone
							// becomes the new list. Otherwise it is added to the existing pages.
							mResult = (RemindListResult) BaseListHelper.mergeResult(
									forceRefresh ? null : mResult, data);
							CacheUtils
									.getObjectCache().put(
											"remind_list",
											mResult);
							mAdapter.setReminds(mResult);
							mAdapter.notifyDataSetChanged();
							// The completion call must match how the request began:
							// onRefreshComplete for a refresh, with true on success, and
							// finishLoading for a load-more.
							if (forceRefresh) {
								mRefreshView.onRefreshComplete(true);
							} else {
								mRefreshView.finishLoading();
							}
						}

						@Override
						public void onFailure(RemindListResult data) {
							if (forceRefresh) {
								mRefreshView.onRefreshComplete(false);
							} else {
								mRefreshView.finishLoading();
							}
						}

					}));
		}
	}
	
	
	private void enterTopic(RemindListResult.Data remind){
		Intent intent = null;
		// Only OFFICIAL_TOPIC goes to the official comments screen. Every other topic type opens
		// the family comments screen.
		if(remind.getTopicType() == TopicType.OFFICIAL_TOPIC){
			intent = new Intent(getActivity(),
					OfficialCommentsActivity.class);
		}else{
			intent = new Intent(getActivity(),
					FamilyCommentsActivity.class);
		}
		// The numeric topic id is sent as a string, and the reminder's content is used as the
		// topic title.
		intent.putExtra("topic_id",
				String.valueOf(remind.getTopicId()));
		intent.putExtra("topic_title",
				remind.getContent());
		startActivity(intent);
	}
	
	/**
	 * The result and position are captured, so the callback updates and caches that same result
	 * object even if mResult has been replaced by then.
	 */
	private void markRead(final RemindListResult res, final int pos){
		String accessToken = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(accessToken)) {
			final RemindListResult.Data data = res.getDataList().get(pos);
			String remindId = data.getId();
			new RequestBuilder<BaseResult>(BaseResult.class,
					ApiUrls.getBaseUrl(), "remind/mark_read")
					.addArgument(accessToken)
					.addArgument(remindId)
					.addParam("qd",
							SdkInitializer.Config.getParams().get("f"))
					.execute(new RequestCallback<BaseResult>() {

						@Override
						public void onSuccess(BaseResult result) {
							// The entry is marked read only after the server confirms it. Caching
							// the result keeps the read state when onResume reloads from the
							// cache.
							data.markRead();
							CacheUtils
									.getObjectCache().put(
											"remind_list",
											res);
							mAdapter.setReminds(res);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(BaseResult result) {
							// On failure the entry stays unread, and the list is only redrawn.
							mAdapter.notifyDataSetChanged();
						}

					});
		}
	}

}
