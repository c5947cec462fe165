/*
 * Shows one official topic's info as a list header above a paged, pull-to-refresh list of its
 * comments, and sends the user on to add a comment or reply to one. A refresh, started on every
 * onResume, loads page 1 with 30 items and replaces the adapter's data. Load-more fetches pages of
 * 10 and merges them into what the adapter already holds. mAllDataLoaded is updated after each
 * successful fetch and is reported through isAllLoaded, since this activity is the checker passed
 * to enableLoadMore. Adding or replying requires login; otherwise the user is sent to
 * LoginActivity.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.OfficialCommentAdapter;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.model.OfficialCommentResult;
import com.brirovio.android.beauty.lib.request.TopicApi;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.widget.OfficialTopicInfoView;

/**
 * 迷言互动-评论列表
 */
public class OfficialCommentsActivity extends BaseSlideClosableActivity implements
        AdapterView.OnItemClickListener, AllLoadedChecker, LoadListener, RefreshListener {

    private RefreshLoadLayout mRefreshLayout;
    private OfficialCommentAdapter mAdapter;
    private String mTopicId;
    private String mTopicTitle;
    /**
     * Becomes true when the last fetched page came back short, which tells the layout to stop
     * offering load-more.
     */
    private boolean mAllDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_comment_list);
        // The topic id drives the header and every comment request. The title is only passed on to
        // the add-comment screen.
        mTopicId = getIntent().getStringExtra("topic_id");
        mTopicTitle = getIntent().getStringExtra("topic_title");
        mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.official_comment_list);
        OfficialTopicInfoView topicInfoView = (OfficialTopicInfoView) View.inflate(this, R.layout.official_topic_info, null);
        topicInfoView.loadTopicInfo(mTopicId);
        ListView listView = mRefreshLayout.getListView();
        // The topic info header occupies list positions before the comments, so onItemClick must
        // subtract the header count.
        listView.addHeaderView(topicInfoView);
        mRefreshLayout.disableEmptyView();
        mAdapter = new OfficialCommentAdapter(listView);
        listView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshListener(this);
        mRefreshLayout.enableLoadMore(this);
        mRefreshLayout.setLoadListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.right_title_button_action, menu);
        menu.findItem(R.id.action_confirm).setTitle(R.string.reply);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_confirm:
            addComment();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the add-comment screen for this topic. A logged-out user gets a toast and the login
     * screen instead.
     */
    private void addComment() {
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent addCommentIntent = new Intent(this, FamilyAddCommentActivity.class);
        addCommentIntent.putExtra("topic_id", mTopicId);
        addCommentIntent.putExtra("topic_title", mTopicTitle);
        startActivity(addCommentIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the refresh runs on every resume, returning from the add-comment or reply screen
        // reloads the first page with any new comments.
        mRefreshLayout.startRefreshing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Login is checked before the header test, so even a tap on the topic header sends a
        // logged-out user to login.
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (AppHelper.isHeaderOrFooter(mRefreshLayout.getListView(), position)) {
            return;
        }
        // Converts a list position to a data index. With one header, position 3 maps to comment
        // index 2.
        position -= mRefreshLayout.getListView().getHeaderViewsCount();
        OfficialCommentResult.Data comment = mAdapter.getComments().getDataList().get(position);
        Intent replyIntent = new Intent(this, FamilyReplyCommentActivity.class);
        replyIntent.putExtra("comment_id", String.valueOf(comment.getId()));
        replyIntent.putExtra("reply_user", comment.getNickName());
        startActivity(replyIntent);
    }

    @Override
    public void onRefreshStarted(View view) {
        // The first page is fetched as page 1 with 30 items, larger than the 10-item pages used by
        // load-more.
        TopicApi.requestComments(mTopicId, 30, 1).execute(new RequestCallback() {

            @Override
            public final void onSuccess(BaseResult result) {
                OfficialCommentResult commentResult = (OfficialCommentResult) result;
                // For example, 30 returned comments leave load-more enabled, while 12 mark the
                // list as fully loaded.
                checkIfAllDataLoaded(commentResult, 30);
                mRefreshLayout.onRefreshComplete(true);
                mAdapter.setComments(commentResult);
                mAdapter.notifyDataSetChanged();
                // Page and size are stamped on the same object the adapter now holds, and
                // onLoadStarted reads that object to pick the next page.
                commentResult.setPage(1);
                commentResult.setSize(30);
            }

            @Override
            public final void onFailure(BaseResult result) {
                mRefreshLayout.onRefreshComplete(false);
                if (ActivityStack.getInstance().isCurrentActivity(OfficialCommentsActivity.this)) {
                    ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public boolean isAllLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onLoadStarted(View view) {
        // With no data yet, the request is for page 2. Otherwise it is the page after those
        // loaded so far, counted in pages of 10 (BaseListHelper gives that next page).
        int curPage = 1;
        OfficialCommentResult oldResult = mAdapter.getComments();
        if (oldResult != null) {
            // The subtraction here and the increment below cancel out, so with existing data
            // pageToLoad equals getPageCount(oldResult, 10).
            curPage = BaseListHelper.getPageCount(oldResult, 10) - 1;
        }
        curPage++;

        // A final copy is needed so the anonymous callback can stamp the page number on the merged
        // result.
        final int pageToLoad = curPage;

        TopicApi.requestComments(mTopicId, 10, pageToLoad).execute(new RequestCallback() {

            @Override
            public final void onSuccess(BaseResult result) {
                OfficialCommentResult commentResult = (OfficialCommentResult) result;

                // The merged result replaces the adapter's data, and the latest page number and
                // the size 10 are recorded on it.
                OfficialCommentResult newResult = (OfficialCommentResult) BaseListHelper.mergeResult(mAdapter.getComments(),
                        commentResult);
                newResult.setPage(pageToLoad);
                newResult.setSize(10);
                // Only the newly fetched page is tested here, so a page with fewer than 10 items
                // ends load-more.
                checkIfAllDataLoaded(commentResult, 10);

                mRefreshLayout.setLoadSucceeded(true);
                mAdapter.setComments(newResult);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                // A failed load leaves the existing comments untouched and only reports the
                // failure to the layout.
                mRefreshLayout.setLoadSucceeded(false);
            }
        });
    }

    /**
     * A full page never sets the flag, even if the server has no further comments, so one more
     * fetch happens before load-more stops.
     */
    private void checkIfAllDataLoaded(OfficialCommentResult commentResult, int pageSize) {
        mAllDataLoaded = commentResult.getDataList().size() < pageSize;
    }
}
