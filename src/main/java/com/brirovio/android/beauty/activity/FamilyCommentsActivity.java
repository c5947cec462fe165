package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.TopicCommentAdapter;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.TopicCommentResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.brirovio.android.beauty.widget.TopicInfoView;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;

/**
 * 家族话题-评论列表
 */
public class FamilyCommentsActivity extends BaseSlideClosableActivity implements
        AdapterView.OnItemClickListener, AllLoadedChecker, LoadListener, RefreshListener {

    private RefreshLoadLayout mRefreshLayout;
    private TopicCommentAdapter mAdapter;
    private String mTopicId;
    private String mTopicTitle;
    private boolean mAllDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_comment_list);
        mTopicId = getIntent().getStringExtra("topic_id");
        mTopicTitle = getIntent().getStringExtra("topic_title");
        mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.official_comment_list);
        // The topic header goes in before setAdapter; positions in onItemClick count it.
        TopicInfoView topicInfoView = (TopicInfoView) View.inflate(this, R.layout.topic_info, null);
        topicInfoView.loadTopic(mTopicId, mTopicTitle);
        ListView listView = mRefreshLayout.getListView();
        listView.addHeaderView(topicInfoView);
        mRefreshLayout.disableEmptyView();
        mAdapter = new TopicCommentAdapter(listView);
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
        if (item.getItemId() == R.id.action_confirm) {
            if (checkLogin()) {
                Intent addCommentIntent = new Intent(this, FamilyAddCommentActivity.class);
                addCommentIntent.putExtra("topic_id", mTopicId);
                addCommentIntent.putExtra("topic_title", mTopicTitle);
                startActivity(addCommentIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean checkLogin() {
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Comments added in the screens opened from here show when the user comes back.
        mRefreshLayout.startRefreshing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppHelper.isHeaderOrFooter(mRefreshLayout.getListView(), position) || !checkLogin()) {
            return;
        }
        position -= mRefreshLayout.getListView().getHeaderViewsCount();
        TopicCommentResult.Data comment = mAdapter.getComments().getDataList().get(position);
        Intent replyIntent = new Intent(this, FamilyReplyCommentActivity.class);
        replyIntent.putExtra("comment_id", String.valueOf(comment.getId()));
        replyIntent.putExtra("reply_user", comment.getNickName());
        startActivity(replyIntent);
    }

    private Request<TopicCommentResult> requestComments(int size, int page) {
        return new RequestBuilder<TopicCommentResult>(TopicCommentResult.class, ApiUrls.getBaseUrl(), "comments/list")
                .addArgument(mTopicId)
                .addParam("size", size)
                .addParam("page", page);
    }

    @Override
    public void onRefreshStarted(View view) {
        // A refresh reloads page 1 with 30 comments; load-more goes on in pages of 10.
        requestComments(30, 1).execute(new RequestCallback<TopicCommentResult>() {

            @Override
            public void onSuccess(TopicCommentResult result) {
                mAllDataLoaded = result.getDataList().size() < 30;
                mRefreshLayout.onRefreshComplete(true);
                result.setPage(1);
                result.setSize(30);
                mAdapter.setComments(result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(TopicCommentResult result) {
                mRefreshLayout.onRefreshComplete(false);
                if (ActivityStack.getInstance().isCurrentActivity(FamilyCommentsActivity.this)) {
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
        // Page 2 with no data yet; else the page after those loaded, in pages of 10.
        final int pageToLoad = mAdapter.getComments() == null ? 2
                : BaseListHelper.getPageCount(mAdapter.getComments(), 10);
        requestComments(10, pageToLoad).execute(new RequestCallback<TopicCommentResult>() {

            @Override
            public void onSuccess(TopicCommentResult result) {
                TopicCommentResult merged = (TopicCommentResult) BaseListHelper.mergeResult(mAdapter.getComments(), result);
                merged.setPage(pageToLoad);
                merged.setSize(10);
                mAllDataLoaded = result.getDataList().size() < 10;
                mRefreshLayout.setLoadSucceeded(true);
                mAdapter.setComments(merged);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(TopicCommentResult result) {
                mRefreshLayout.setLoadSucceeded(false);
            }
        });
    }
}
