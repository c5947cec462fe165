/*
 * Shows a pull-to-refresh list of official topics that also supports load-more. A refresh replaces
 * the adapter's data with a first batch of 30 topics, while each load-more request fetches 10
 * topics and merges them into what is already loaded. Both paths record a page and size on the
 * result, and the next page number is derived from those two values. allLoaded is set whenever a
 * response returns fewer items than were requested, and tapping a row opens the comments screen
 * for that topic.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.OfficialCommentsActivity;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.OfficialTopicAdapter;
import com.brirovio.android.beauty.lib.model.OfficialTopicListResult;
import com.brirovio.android.beauty.lib.request.TopicApi;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * <p>
 * 官方话题列表view
 * </p>
 */
public class OfficialTopicListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, Refreshable, AllLoadedChecker, LoadListener, RefreshListener {
    private OfficialTopicAdapter adapter;
    /**
     * Filter passed with every topic request; it comes from the first styled attribute when the
     * view is inflated from XML, or from setFilter.
     */
    private String filter;
    private boolean allLoaded = false;
    public OfficialTopicListView(Context context) {
        super(context);
        initView();
    }

    public OfficialTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.p);
        this.filter = typedArray.getString(0);
    }

    private void initView() {
        ListView listView = getListView();
        listView.setCacheColorHint(0);
        // The divider is a mostly transparent black line one pixel high.
        listView.setDivider(new ColorDrawable(0x19000000));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.transparent);
        this.setRefreshListener(this);
        this.setLoadListener(this);
        listView.setOnItemClickListener(this);
        // Registers this view as the checker that tells the layout when no further pages remain.
        this.enableLoadMore(this);
        adapter = new OfficialTopicAdapter(listView);
        listView.setAdapter(adapter);
    }

    @Override
    public final void refresh() {
        // Loads only when nothing is loaded yet.
        if (adapter.getCount() == 0) {
            retryLoadDelayed();
        }
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public boolean isAllLoaded() {
        return allLoaded;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the merged data list, which matches the adapter's rows.
        OfficialTopicListResult.Data data = (OfficialTopicListResult.Data) adapter.getTopics().getDataList().get(position);
        Intent intent = new Intent(getContext(), OfficialCommentsActivity.class);
        intent.putExtra("topic_id", String.valueOf(data.getId()));
        intent.putExtra("topic_title", data.getTitle());
        getContext().startActivity(intent);
    }

    @Override
    public void onLoadStarted(View loadView) {
        OfficialTopicListResult listResult = adapter.getTopics();
        // With nothing loaded yet, the current page is taken as 1, so the first load-more asks for
        // page 2.
        int currentPage = 1;
        if (listResult != null) {
            // Converts the items already loaded into a count of 10-item pages, rounding up. After
            // a refresh, page 1 and size 30 give 30 items, so the current page is 3 and the
            // request is for page 4, items 31 to 40; after that load, page 4 and size 10 give 40
            // items, so page 5 comes next.
            int itemCount = listResult.getPage() * listResult.getSize();
            currentPage = itemCount % 10 == 0 ? itemCount / 10 : itemCount / 10 + 1;
        }
        final int nextPage = currentPage + 1;
        TopicApi.getTopicList(10, nextPage, filter).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OfficialTopicListResult topics = (OfficialTopicListResult) result;
                OfficialTopicListResult merged = (OfficialTopicListResult) BaseListHelper.mergeResult(adapter.getTopics(), topics);
                // Storing the page and size on the merged result is what lets the next
                // onLoadStarted compute the following page.
                merged.setPage(nextPage);
                merged.setSize(10);
                // a page shorter than the page size means nothing is left to load
                allLoaded = topics.getDataList().size() < 10;
                adapter.setTopics(merged);
                adapter.notifyDataSetChanged();

                OfficialTopicListView.this.setLoadSucceeded(true);
            }

            @Override
            public void onFailure(BaseResult result) {
                OfficialTopicListView.this.setLoadSucceeded(false);
            }
        });
    }

    @Override
    public void onRefreshStarted(View toBeRefreshHead) {
        // A refresh asks for 30 topics with page argument 0 and replaces the current list rather
        // than merging into it.
        TopicApi.getTopicList(30, 0, filter).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OfficialTopicListResult topics = (OfficialTopicListResult) result;
                OfficialTopicListView.this.onRefreshComplete(true);
                topics.setPage(1);
                topics.setSize(30);
                // Fewer than 30 rows means the first batch already holds everything.
                allLoaded = topics.getDataList().size() < 30;
                adapter.setTopics(topics);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
                OfficialTopicListView.this.onRefreshComplete(false);
                ToastUtil.show(R.string.request_data_fail, Toast.LENGTH_SHORT);
            }
        });
    }
}
