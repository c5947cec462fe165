/*
 * Combines the pull-to-refresh layout with a LoadListView and a request hint view. The result is
 * one widget for pull-down refresh, pull-up loading and status hints. init inflates the list,
 * makes the hint view the list's empty view unless told not to, and registers pull checkers for
 * the Activity. onRefreshComplete, startRefreshing and finishLoading each end by calling
 * updateHintView, as does the list's adapter observer. updateHintView picks a hint state from the
 * firstLoad flag, the refresh state, network, login and the list's flags.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.actionbarcompat.AbcPullToRefreshLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.base.TouchConfigBuilder;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.checker.ChildScrollChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.AbsHintView;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.HintDisplay;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.RequestHintView;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

/**
 * 主要用于实现下拉刷新，上拉加载使用 {@link LoadListView} 实现
 */
public class RefreshLoadLayout extends AbcPullToRefreshLayout implements RequestHintView.RetryListener,
        HintDisplay {

    /**
     * Package-private, and filled by casting the inflated layout, so the root of load_list_view
     * must be a LoadListView or init throws ClassCastException.
     */
    LoadListView listView;

    private HintDisplay hintView;

    /**
     * True until the first onRefreshComplete, startRefreshing or finishLoading; while it is true,
     * an empty list shows the LOADING hint instead of a result.
     */
    private boolean firstLoad = true;

    public RefreshLoadLayout(Context context) {
        super(context);
        init(context, false);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, false);
    }

    /**
     * Passing true keeps the hint view out of the layout and off the list, though the hint setters
     * still write to it.
     */
    public RefreshLoadLayout(Context context, boolean noHintView) {
        super(context);
        init(context, noHintView);
    }

    private void init(Context context, boolean noHintView) {

        ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        listView = (LoadListView) View.inflate(context, R.layout.load_list_view, null);
        addView(listView, contentLp);

        // The hint view is created and wired to onRetry in every case, so the HintDisplay methods
        // always have a target.
        RequestHintView hintView = new RequestHintView(getContext());
        hintView.setRetryListener(this);
        if (!noHintView) {
            addView(hintView, contentLp);
            // As the list's empty view, the hint is swapped with the list by
            // LoadListView.updateEmptyView and counted by isEmptyState.
            listView.setEmptyView(hintView);
        }
        this.hintView = hintView;

        // TouchConfigBuilder.from takes an Activity, so a non-Activity context is rejected before
        // the cast.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("RefreshLoadLayout context must be activity!");
        }

        // 注册特殊子view
        TouchConfigBuilder.from((Activity) context).options()
                .useChecker(FrameLayout.class, new ChildScrollChecker() {
                    @Override
                    public boolean canPull(View childView, float mTouchY) {
                        return true;
                    }
                }).useChecker(LinearLayout.class, new ChildScrollChecker() {
            @Override
            public boolean canPull(View childView, float mTouchY) {
                return true;
            }
        }).useChecker(ImageView.class, new ChildScrollChecker() {
            @Override
            public boolean canPull(View childView, float mTouchY) {
                return true;
            }
        }).useChecker(TextView.class, new ChildScrollChecker() {
            @Override
            public boolean canPull(View childView, float mTouchY) {
                return true;
            }
        }).useChecker(Button.class, new ChildScrollChecker() {
            @Override
            public boolean canPull(View childView, float mTouchY) {
                return true;
            }
        }).attachTo(this);
    }

    @Override
    public final void setNoDataHint(int id) {
        hintView.setNoDataHint(id);
    }

    @Override
    public final void setHintState(StatKeys.HintState hintState) {
        hintView.setHintState(hintState);
    }

    public final void enableLoadMore(AllLoadedChecker allLoadedChecker) {
        listView.enableLoadMore(allLoadedChecker);
    }

    /**
     * Load-more without a checker: the list never counts as fully loaded.
     */
    public final void enableLoadMore() {
        listView.enableLoadMore(null);
    }

    /**
     * Clears the success flag and resets the footer to NORMAL and hidden.
     */
    public final void resetLoadState() {
        listView.setLoadSucceeded(false);
        listView.resetFooter();
    }

    public final void setLoadListener(LoadListener loadListener) {
        listView.setLoadListener(loadListener);
    }

    public final void setRefreshListener(RefreshListener listener) {
        getRefreshHelper().setRefreshListener(listener);
    }

    public final void setScrollListener(ListViewScrollListener listener) {
        listView.setScrollListener(listener);
    }

    @Override
    public final void setHintView(AbsHintView absHintView) {
        hintView.setHintView(absHintView);
    }

    @Override
    public final void setNoDataHint(String text) {
        hintView.setNoDataHint(text);
    }

    /**
     * succeeded is stored as the list's load-succeeded flag, which updateHintView reads. super is
     * called only while refreshing.
     */
    @Override
    public final void onRefreshComplete(boolean succeeded) {
        if (firstLoad) {
            firstLoad = false;
        }
        listView.setLoadSucceeded(succeeded);
        if (isRefreshing()) {
            super.onRefreshComplete(succeeded);
        }
        // After a refresh the spinner footer is shown in NORMAL state unless the checker reports
        // everything loaded, so the next scroll at the end can start a load.
        listView.showLoadingFooter();
        updateHintView();
    }

    public final void setLoadingText(int id) {
        setLoadingText(getContext().getString(id));
    }

    /**
     * The cast holds because init always assigns a RequestHintView.
     */
    public final void setLoadingText(String text) {
        ((RequestHintView) hintView).setLoadingHint(text);
    }

    @Override
    public final void setFailedHint(int id) {
        hintView.setFailedHint(id);
    }

    @Override
    public final void setFailedHint(String text) {
        hintView.setFailedHint(text);
    }

    /**
     * Goes through updateLoadSucceeded, which also returns a LOADING footer to NORMAL; the hint is
     * not recomputed here.
     */
    public final void setLoadSucceeded(boolean succeeded) {
        listView.updateLoadSucceeded(succeeded);
    }

    @Override
    public final void startRefreshing() {
        // updateHintView runs before firstLoad is cleared, so on the first call an empty list
        // shows LOADING.
        listView.hideFooter();
        super.startRefreshing();
        updateHintView();
        firstLoad = false;
    }

    @Override
    public final void setWifiOffHint(int id) {
        hintView.setWifiOffHint(id);
    }

    @Override
    public final void setWifiOffHint(String text) {
        hintView.setWifiOffHint(text);
    }

    public final ListView getListView() {
        return listView;
    }

    @Override
    public final void setAccessRestrictHint(int id) {
        hintView.setAccessRestrictHint(id);
    }

    @Override
    public final void setAccessRestrictHint(String text) {
        hintView.setAccessRestrictHint(text);
    }

    /**
     * Waits 250 ms, then calls startRefreshing.
     */
    public final void retryLoadDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, 250);
    }

    public final void setFooterText(String text) {
        listView.setFooterText(text);
    }

    /**
     * After 250 ms, syncs empty-view visibility with the list contents, hides the footer and stops
     * refreshing, without recomputing the hint state.
     */
    public final void updateEmptyDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.updateEmptyView();
                hideFooter();
                setRefreshing(false);
            }
        }, 250);
    }

    /**
     * Ends loading without reporting a result: the success flag keeps its earlier value, so
     * updateHintView reports from the previous outcome.
     */
    public final void finishLoading() {
        listView.hideFooter();
        setRefreshing(false);
        updateHintView();
        firstLoad = false;
    }

    public final void showLoadingFooter() {
        listView.showLoadingFooter();
    }

    public final void hideFooter() {
        listView.hideFooter();
    }

    public final void showEndOfAppFooter() {
        listView.showEndOfAppFooter();
    }

    public final void markReachedEnd() {
        listView.markReachedEnd();
    }

    public final void disableEmptyView() {
        listView.disableEmptyView();
    }

    /**
     * Only acts when the list is empty; otherwise the hint state is left as it is. Before the
     * first load, or while a refresh runs, it shows LOADING. Otherwise the checks run in order: no
     * network, then end reached while logged out, then the load-succeeded flag.
     */
    public final void updateHintView() {

        if (listView.isEmptyState()) {
            // For example, after a finished refresh with the network up and a logged-in user, a
            // successful load with zero rows gives NO_DATA, and a failed one gives FAILED.
            if (!firstLoad && (!isRefreshing() || isRefreshStopped())) {
                if (!SdkInitializer.Network.isAvailable()) {
                    hintView.setHintState(StatKeys.HintState.WIFI_OFF);
                } else {
                    if (listView.isReachedEnd() && !LoginHelper.isLoggedIn()) {
                        hintView.setHintState(StatKeys.HintState.ACCESS_RESTRICT);
                    } else if (listView.isLoadSucceeded()) {
                        hintView.setHintState(StatKeys.HintState.NO_DATA);
                    } else {
                        hintView.setHintState(StatKeys.HintState.FAILED);
                    }
                }
            } else {
                hintView.setHintState(StatKeys.HintState.LOADING);
            }
        }
    }

    @Override
    public final void onRetry() {
        // A retry from the hint view starts a refresh when refreshing is enabled; otherwise it
        // only ends loading and recomputes the hint.
        if (isRefreshEnabled()) {
            startRefreshing();
        } else {
            finishLoading();
        }
    }
}
