/*
 * Shows a pull-to-refresh list of stars for a clock, marks the one whose id came in the launching
 * intent, and hands a chosen result back to its caller. The list is first restored from the object
 * cache under "clock_star_list"; if nothing is cached, a refresh fetches page 1 with 30 items, and
 * each load-more fetches the next page of 10, merged onto what the adapter holds. After every
 * successful fetch the result is stamped with a page and size and written back to the cache, and
 * those two numbers drive both the all-loaded flag and the next page to request.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.adapter.BelleClockStarAdapter;
import com.brirovio.android.beauty.lib.model.BelleClockStarListResult;
import com.brirovio.android.beauty.lib.request.StarListRequester;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

public class BelleClockStarListActivity extends BaseSlideClosableActivity implements AllLoadedChecker, LoadListener, RefreshListener
{
    /**
     * Intent extra holding the currently selected star id as a long; when it is missing, 0 is
     * passed to the adapter.
     */
    public static final String SELECT_STAR_ID = "select_star_id";

    private RefreshLoadLayout mRefreshLoadLayout;
    private BelleClockStarAdapter mAdapter;

    /**
     * Read by the layout through isAllLoaded to stop offering load-more; set after each fetch when
     * it returned less than a full page.
     */
    private boolean mAllDataLoaded = false;

    @Override
    public boolean isAllLoaded()
    {
        return mAllDataLoaded;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
        // A result code of 1 carrying data is passed straight back to this activity's caller and
        // the list closes; any other result leaves the list open.
        if (result == 1 && null != data)
        {
            setResult(1, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belle_clock_star_list);

        mRefreshLoadLayout = (RefreshLoadLayout) findViewById(R.id.star_list);
        ListView starListView = mRefreshLoadLayout.getListView();
        mAdapter = new BelleClockStarAdapter(starListView, this);
        mAdapter.setSelectedStarId(getIntent().getLongExtra(SELECT_STAR_ID, 0));
        starListView.setAdapter(mAdapter);
        mRefreshLoadLayout.enableLoadMore(this);
        mRefreshLoadLayout.setRefreshListener(this);
        mRefreshLoadLayout.setLoadListener(this);

        BelleClockStarListResult cacheResult = (BelleClockStarListResult) CacheUtils.getObjectCache().get("clock_star_list");
        if (null != cacheResult)
        {
            // Uses the stamped page and size as the number of items expected so far: a cached
            // refresh of page 1, size 30 holding only 22 items counts as complete, while one
            // holding 30 may have more.
            mAllDataLoaded = (cacheResult.getDataList().size() < (cacheResult.getPage() * cacheResult.getSize()));
            mAdapter.setStarList(cacheResult);
            mAdapter.notifyDataSetChanged();
            
        } else
        {
            // nothing cached yet, load the list from the server
            mRefreshLoadLayout.startRefreshing();
        }
    }

    /**
     * Turns the adapter's stamped page and size into a page index in steps of 10, then asks for
     * the following one. After a refresh (page 1, size 30) the count is 30, giving page 3 and a
     * request for page 4, items 31 to 40; after that load the stamp is page 4, size 10, so the
     * next request is page 5.
     */
    @Override
    public void onLoadStarted(View loadView)
    {
        int page = 1;
        BelleClockStarListResult lastListResult = mAdapter.getStarList();
        if (null != lastListResult)
        {
            // convert the number of loaded items into pages of 10
            int dataCount = lastListResult.getPage() * lastListResult.getSize();
            // A count not divisible by 10 rounds up, so 25 becomes page 3.
            if (dataCount % 10 == 0)
            {
                page = dataCount / 10;
            } else
            {
                page = dataCount / 10 + 1;
            }
        }

        // With no list in the adapter yet, the request starts at page 2.
        page++;
        if (null != UserInfoHelper.getAccessToken())
        {
            // Copied into a final local because page is reassigned and so cannot be captured by
            // the callback.
            final int requestedPage = page;
            StarListRequester.requestStarList(UserInfoHelper.getAccessToken(), page, 10).execute(new RequestCallback() {

                @Override
                public void onSuccess(BaseResult result)
                {
                    BelleClockStarListResult updateResult = (BelleClockStarListResult) result;
                    mRefreshLoadLayout.setLoadSucceeded(true);
                    BelleClockStarListResult starListResult = (BelleClockStarListResult) BaseListHelper.mergeResult(
                            mAdapter.getStarList(), updateResult);
                    // Stamping the merged list with the requested page and size 10 makes the next
                    // load-more compute the page after this one.
                    starListResult.setPage(requestedPage);
                    starListResult.setSize(10);
                    // Judged by the new page alone: fewer than 10 rows means the server has no
                    // more.
                    mAllDataLoaded = updateResult.getDataList().size() < 10;
                    mAdapter.setStarList(starListResult);
                    mAdapter.notifyDataSetChanged();
                    CacheUtils.getObjectCache().put("clock_star_list", starListResult);
                    
                }

                @Override
                public void onFailure(BaseResult result)
                {
                    mRefreshLoadLayout.setLoadSucceeded(false);                    
                }
            });
        } else
        {
            // Without an access token no request is made; the load indicator closes as failed and
            // the user is asked to log in.
            mRefreshLoadLayout.setLoadSucceeded(false);
            ToastUtil.show( R.string.please_login, Toast.LENGTH_SHORT);            
        }
    }

    /**
     * Replaces the whole list with the first 30 items, dropping anything loaded earlier, and
     * stores it as page 1, size 30 so load-more continues at page 4.
     */
    @Override
    public void onRefreshStarted(View refreshView)
    {
        if (null != UserInfoHelper.getAccessToken())
        {
            StarListRequester.requestStarList(UserInfoHelper.getAccessToken(), 1, 30).execute(new RequestCallback() {

                @Override
                public void onSuccess(BaseResult result)
                {
                    BelleClockStarListResult updateResult = (BelleClockStarListResult) result;
                    mAllDataLoaded = updateResult.getDataList().size() < 30;
                    mRefreshLoadLayout.onRefreshComplete(true);
                    mAdapter.setStarList(updateResult);
                    mAdapter.notifyDataSetChanged();
                                     
                    // Stamped before caching so the cached copy carries the counts that onCreate
                    // uses to decide whether everything is loaded.
                    updateResult.setPage(1);
                    updateResult.setSize(30);
                    CacheUtils.getObjectCache().put("clock_star_list", updateResult);
                }

                @Override
                public void onFailure(BaseResult result)
                {
                    // Unlike a failed load-more, a failed refresh also tells the user with a
                    // toast.
                    mRefreshLoadLayout.onRefreshComplete(false);
                    ToastUtil.show( R.string.request_fail, Toast.LENGTH_SHORT);            
                }
            });            
        } else
        {
            mRefreshLoadLayout.onRefreshComplete(false);
            ToastUtil.show( R.string.please_login, Toast.LENGTH_SHORT);            
        }
    }

}
