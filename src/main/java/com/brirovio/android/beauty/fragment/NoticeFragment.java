/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more, 50 items per
 * request. Each page fetched from "msg/list" is merged into mResult, stored in the object cache
 * under "notice_list" and pushed to the adapter. On resume the cached list is shown without a
 * request unless it is missing or empty, or the host intent carries force_refresh. Tapping a row
 * opens its details and reports it read; a long press offers deletion. Every successful change
 * writes the list back to the cache. Every request needs an access token, and none is sent when
 * the token is empty.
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

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.NoticeListAdapter;
import com.brirovio.android.beauty.activity.NoticeInfoActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.NoticeListResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseFragment;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.lib.widget.popup.ListDialog;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

public class NoticeFragment extends BaseFragment
        implements AllLoadedChecker, LoadListener, RefreshListener {

    /**
     * Page size sent as "size" and stored on each fetched result.
     */
    private static final int SIZE = 50;

    public static final String TAG = "NoticeFragment";

    private RefreshLoadLayout mRefreshView;

    private NoticeListAdapter mAdapter;

    private NoticeListResult  mResult;

    /**
     * Taken from the most recently fetched page, not from the merged list, and returned to the
     * layout through isAllLoaded to stop further load-more.
     */
    private boolean           mIsAllLoaded = false;

    private void checkIfAllDataLoaded(NoticeListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    private void deleteNotice(final NoticeListResult.Data data) {
        String token = UserInfoHelper.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            String msgId = data.getNoticeId();

            // The token and notice id are passed as path arguments, and "qd" is copied from the
            // SDK config parameter "f", as in the other requests here.
            new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "msg/del")
                    .addArgument(token)
                    .addArgument(msgId)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult result) {
                            // The item is removed from the current mResult by object, then the
                            // list is recached so the next onResume shows it gone.
                            mResult.getDataList().remove(data);
                            CacheUtils.getObjectCache().put("notice_list", mResult);
                            mAdapter.setNotices(mResult);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(R.string.delete_success, 0);
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            ToastUtil.show(R.string.delete_fail, 0);
                        }
                    });

        }

    }

    private void enterNoticeInfo(NoticeListResult.Data data) {
        String title = data.getTitle();
        String content = data.getContent();
        long time = data.getTimeStamp();

        // NoticeInfoActivity receives title, content and timestamp as extras under the keys set
        // here.
        Intent intent = new Intent(getActivity(), NoticeInfoActivity.class);
        intent.putExtra("notice_title", title);
        intent.putExtra("notice_content", content);
        intent.putExtra("notice_time", time);
        startActivity(intent);
    }

    private void markRead(final NoticeListResult result, final int position) {
        String token = UserInfoHelper.getAccessToken();
        if (!StringUtils.isEmpty(token)) {
            // The notice is captured before the request, so the success callback marks that same
            // object even if the list changes meanwhile.
            final NoticeListResult.Data data = result.getDataList().get(position);
            String msgId = data.getNoticeId();
            new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "msg/mark_read")
                    .addArgument(token)
                    .addArgument(msgId)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult response) {
                            // Marking happens only after the server confirms. The cache is then
                            // updated with the same result object, so a later onResume shows the
                            // notice as read.
                            data.markReaded();
                            CacheUtils.getObjectCache().put("notice_list", result);
                            mAdapter.setNotices(result);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(BaseResult response) {
                            // On failure the rows are redrawn unchanged.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    private void requestNoticeList(final boolean refresh) {
        String token = UserInfoHelper.getAccessToken();

        if (!StringUtils.isEmpty(token)) {
            // A refresh passes null so paging restarts and the merge below discards the old list.
            // A load-more passes mResult so the page follows what is already held.
            final int page = BaseListHelper.getPageCount(refresh ? null : mResult, SIZE);
            new RequestBuilder<NoticeListResult>(NoticeListResult.class, ApiUrls.getBaseUrl(),
                    "msg/list").addArgument(token).addParam("page", page).addParam("size", SIZE)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback() {
                        @Override
                        public void onSuccess(BaseResult response) {
                            NoticeListResult result = (NoticeListResult) response;
                            // Page and size are stored on the result because the merged mResult is
                            // what getPageCount receives on the next load-more.
                            result.setPage(page);
                            result.setSize(SIZE);
                            // Must run on the fresh page before merging, since the flag belongs to
                            // the page just returned.
                            checkIfAllDataLoaded(result);
                            mResult = (NoticeListResult) BaseListHelper.mergeResult(refresh ? null : mResult, result);
                            // Caching the merged list lets onResume skip the network on the next
                            // visit.
                            CacheUtils.getObjectCache().put("notice_list", mResult);
                            mAdapter.setNotices(mResult);
                            mAdapter.notifyDataSetChanged();
                            if (refresh) {
                                mRefreshView.onRefreshComplete(true);
                            } else {
                                // The load-more outcome goes through setLoadSucceeded with the
                                // same convention as onRefreshComplete: true on success, false on
                                // failure.
                                mRefreshView.setLoadSucceeded(true);
                            }
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            // The failure is reported on the same channel that started the
                            // request, so a failed load-more does not end a refresh or the other
                            // way round.
                            if (refresh) {
                                mRefreshView.onRefreshComplete(false);
                            } else {
                                mRefreshView.setLoadSucceeded(false);
                            }
                        }

                    });
        }
    }

    private void showOptionDialog(final NoticeListResult.Data data) {
        ListDialog dialog = new ListDialog(getActivity(), new SelectionListener<Object>() {
            @Override
            public void onValueSelected(Dialog dialog, PopupWindow popupwindow, int pos, String label,
                                        String key, long value, Object tag) {
                // Only the first option, which deletes, is acted on. Any other selection does
                // nothing here.
                if (pos == 0) {
                    deleteNotice(data);
                }
            }
        });
        dialog.hideTitle();
        dialog.getItems().setTextColor(getResources().getColor(R.color.sub_title_text));
        dialog.getItems().setTexts(getResources().getStringArray(R.array.notice_option));
        dialog.show();
    }

    @Override
    public boolean isAllLoaded() {
        return mIsAllLoaded;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRefreshView = (RefreshLoadLayout) getView().findViewById(R.id.refresh_load_layout);
        mRefreshView.setLoadingText(getResources().getString(R.string.loading_notice_list));
        mRefreshView.setFailedHint(getResources().getString(R.string.load_notice_list_failed));
        mRefreshView.setNoDataHint(R.string.notice_empty_hint);
        mRefreshView.setRefreshListener(this);
        // Load-more asks this fragment through isAllLoaded whether more pages exist.
        mRefreshView.enableLoadMore(this);
        mRefreshView.setLoadListener(this);
        ListView listView = mRefreshView.getListView();
        listView.setSelector(R.drawable.xml_pressed_bg);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        mAdapter = new NoticeListAdapter(listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards against taps on rows the list does not hold, such as
                // positions past the end of the data.
                if (mResult != null && mResult.getDataList().size() > position) {
                    enterNoticeInfo(mResult.getDataList().get(position));
                    // The details screen opens at once, and the read report is sent afterwards
                    // without waiting for it.
                    markRead(mResult, position);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mResult != null && mResult.getDataList().size() > position) {
                    showOptionDialog(mResult.getDataList().get(position));
                    return true;
                }
                // When no dialog opened, returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.refresh_load_layout, null);
    }

    @Override
    public void onLoadStarted(View v) {
        requestNoticeList(false);
    }

    @Override
    public void onRefreshStarted(View v) {
        requestNoticeList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read from the host activity's intent, so it stays in effect on every resume
        // while that intent is unchanged.
        boolean forceReq = getActivity().getIntent().getBooleanExtra("force_refresh", false);
        mResult = (NoticeListResult) CacheUtils.getObjectCache().get("notice_list");
        // For example, a cached list of 3 notices with no force flag is shown straight away, while
        // an empty cached list leads to a refresh.
        if (mResult != null && mResult.getDataList().size() > 0 && !forceReq) {
            mAdapter.setNotices(mResult);
            mAdapter.notifyDataSetChanged();
        } else {
            // The layout has this fragment as its refresh listener, so the refresh reaches
            // requestNoticeList(true) through onRefreshStarted.
            mRefreshView.startRefreshing();
        }
    }

}
