/*
 * Extends ListView with a pull-up footer that starts loading more rows, and with manual control
 * over an empty view. The list registers itself as its own platform scroll listener. onScroll
 * caches the total item count. onScrollStateChanged moves the footer to LOADING and calls the
 * LoadListener when the last row is visible. onTouchEvent stretches the footer's bottom margin
 * while the user drags up at the end of the list. On release it animates the margin back to zero
 * through the Scroller, which computeScroll applies frame by frame. The footer is added on the
 * first setAdapter call, and each adapter gets an observer that recomputes the parent
 * RefreshLoadLayout's hint 250 ms after a data change.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;

public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Optional target for forwarded onScroll calls, since the list takes the platform scroll
     * listener slot for itself.
     */
    private ListViewScrollListener scrollListener;

    /**
     * Last totalItemCount reported to onScroll; it stays 0 until the first onScroll. The
     * end-of-list tests compare getLastVisiblePosition() against totalItemCount - 1.
     */
    private int totalItemCount;
    private LoadListener loadListener;
    private AllLoadedChecker allLoadedChecker;

    private LoadViewFooter footer;
    private Scroller scroller;
    /**
     * -1 means no touch baseline; onTouchEvent seeds it from the first event it sees and resets it
     * on any action other than down and move.
     */
    private float lastTouchY = -1f;

    /**
     * Set only by enableLoadMore; it gates the pull-up stretch, the load trigger and the filtering
     * of footer clicks.
     */
    private boolean canLoadMore = false;
    /**
     * Keeps the footer from being added more than once across repeated setAdapter calls.
     */
    private boolean footerAdded = false;

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Any non-Activity context, such as an application context, fails construction here.
        if (!(getContext() instanceof Activity)) {
            throw new IllegalArgumentException("LoadListView context must be instanceof Activity!");
        }

        scroller = new Scroller(context, new DecelerateInterpolator());
        // Makes the list itself the platform scroll listener so that onScroll and
        // onScrollStateChanged run; other code receives scroll events through setScrollListener.
        super.setOnScrollListener(this);
        // Created here but only attached to the list in setAdapter.
        footer = new LoadViewFooter(context);
    }

    /**
     * Set to 1 when a release starts the footer spring-back, which tells computeScroll to copy the
     * Scroller's value into the footer margin.
     */
    private int footerScrolling;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public final void resetFooter() {
        footer.reset();
    }

    /**
     * checker may be null, in which case isAllDataLoaded stays false and loading never stops by
     * itself; also makes the footer content visible.
     */
    public final void enableLoadMore(AllLoadedChecker checker) {
        canLoadMore = true;
        footer.show();
        allLoadedChecker = checker;
    }

    public final void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public final void setScrollListener(ListViewScrollListener listener) {
        scrollListener = listener;
    }

    private boolean isFooterLoading() {
        return footer.getState() == LoadState.LOADING;
    }

    public final void setFooterText(String text) {
        footer.setText(text);
    }

    /**
     * Outcome of the last load as reported by callers; RefreshLoadLayout.updateHintView reads it
     * to choose between NO_DATA and FAILED.
     */
    private boolean loadSucceeded = false;

    /**
     * Unlike setLoadSucceeded, this also drops a LOADING footer back to NORMAL, which lets
     * onScrollStateChanged start another load.
     */
    public final void updateLoadSucceeded(boolean succeeded) {
        loadSucceeded = succeeded;
        if (isFooterLoading()) {
            footer.setState(LoadState.NORMAL);
        }
    }

    /**
     * Shows the spinner footer only when load-more is on and the checker does not report
     * everything loaded.
     */
    public final void showLoadingFooter() {
        if (canLoadMore && !isAllDataLoaded()) {
            footer.showLoading();
        }
    }

    public final void setLoadSucceeded(boolean succeeded) {
        loadSucceeded = succeeded;
    }

    public final void hideFooter() {
        footer.hide();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the spring-back runs; each frame copies the current
        // Y into the footer margin and posts another draw until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (footerScrolling == 1) {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    public final void showEndOfAppFooter() {
        String text = getContext().getString(R.string.end_app_date);
        footer.setDefaultText(text);
    }

    public final boolean isLoadSucceeded() {
        return loadSucceeded;
    }

    /**
     * One-way flag set by markReachedEnd and never cleared here; updateHintView reads it to show
     * ACCESS_RESTRICT to logged-out users.
     */
    private boolean reachedEnd = false;

    public final boolean isReachedEnd() {
        return reachedEnd;
    }

    public final void markReachedEnd() {
        reachedEnd = true;
    }

    /**
     * Once set, the list stays visible, the empty view stays hidden and later setEmptyView calls
     * are ignored.
     */
    private boolean emptyViewDisabled = false;

    public final void disableEmptyView() {
        emptyViewDisabled = true;
        showListHideEmpty();
    }

    /**
     * Returns true only when it made the empty view visible. Content rows are getCount() minus
     * header and footer views, so 5 items plus the footer give 6 - 1 - 0 = 5 and the list is
     * shown. Without an empty view nothing changes and it returns false.
     */
    public final boolean updateEmptyView() {
        View empty = getEmptyView();
        boolean shown = false;
        boolean listAvailable;
        if (empty != null) {

            if (emptyViewDisabled) {
                listAvailable = true;

            } else if (getAdapter() == null) {
                listAvailable = false;

            } else {
                int total = getCount() - getFooterViewsCount() - getHeaderViewsCount();
                listAvailable = total > 0;
            }

            shown = !listAvailable;
            // Exactly one of the empty view and the list is visible; each is GONE when the other
            // is VISIBLE.
            empty.setVisibility(listAvailable ? GONE : VISIBLE);
            setVisibility(listAvailable ? VISIBLE : GONE);
        }
        return shown;
    }

    /**
     * Makes the same decision as updateEmptyView without touching visibility; false whenever there
     * is no empty view or it is disabled.
     */
    public final boolean isEmptyState() {

        View empty = getEmptyView();
        if (empty == null) {
            return false;
        }

        if (emptyViewDisabled) {
            return false;
        }

        if (getAdapter() == null) {
            return true;
        }

        int total = getCount() - getFooterViewsCount() - getHeaderViewsCount();
        return total <= 0;
    }

    private void showListHideEmpty() {
        setVisibility(VISIBLE);
        View empty = getEmptyView();
        if (empty != null) {
            empty.setVisibility(GONE);
        }
    }

    /**
     * A null checker counts as not all loaded.
     */
    private boolean isAllDataLoaded() {
        return allLoadedChecker != null && allLoadedChecker.isAllLoaded();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached for the end-of-list tests in onScrollStateChanged and onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Runs on every scroll-state change, including going idle, while the last row is visible
        // and no load is in progress; the footer is the list's last row.
        if (getLastVisiblePosition() == totalItemCount - 1 && footer.getState() != LoadState.LOADING) {

            // Forces the list visible and the empty view hidden before a load may start.
            showListHideEmpty();

            if (!isFooterLoading()
                    && canLoadMore
                    && !isAllDataLoaded()) {

                // LOADING is set before the listener runs so that later state changes skip this
                // branch until something sets NORMAL again, such as updateLoadSucceeded,
                // resetFooter or showLoadingFooter.
                footer.setState(LoadState.LOADING);
                if (loadListener != null) {
                    loadListener.onLoadStarted(this);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Seeds the baseline when a gesture reaches this method without an ACTION_DOWN first, so
        // that first MOVE yields a delta of 0.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down the screen.
                float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();

                // Stretches only at the end of the list with load-more on, and only when pulling
                // up (deltaY < 0) or when the footer is already stretched, so moving down can
                // shrink it.
                if (getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)
                        && canLoadMore) {

                    // The margin follows the finger one to one: an upward move of 30 px (deltaY =
                    // -30) on a margin of 10 gives 40.
                    int currentMargin = (int) (-deltaY / 1) + footer.getBottomMargin();
                    if (canLoadMore && !isFooterLoading()) {
                        if (currentMargin > 0) {
                            // READY while stretched, NORMAL at zero or below; a LOADING footer
                            // keeps its state.
                            footer.setState(LoadState.READY);
                        } else {
                            footer.setState(LoadState.NORMAL);
                        }
                    }

                    // setBottomMargin ignores negative values, so a downward overshoot leaves the
                    // margin at its last non-negative value.
                    footer.setBottomMargin(currentMargin);
                }
                break;
            // Up, cancel and every other action end the gesture and clear the touch baseline.
            default:
                lastTouchY = -1;
                if (getLastVisiblePosition() == totalItemCount - 1) {

                    int bottomMargin = footer.getBottomMargin();

                    if (bottomMargin > 0) {
                        footerScrolling = 1;
                        // Animates the margin from its current value to 0 at three ms per pixel,
                        // so a 40 px margin springs back in 120 ms; computeScroll applies each
                        // step.
                        scroller.startScroll(0, bottomMargin, 0, -bottomMargin, Math.abs(bottomMargin) * 3);
                        invalidate();
                    }
                }
                break;
        }

        // Defaults to true so that when the platform handler throws IndexOutOfBoundsException, the
        // exception is printed and the event still counts as consumed.
        boolean result = true;
        try {
            result = super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter so the list includes it with the adapter; it
        // starts hidden until enableLoadMore or showLoadingFooter shows it.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
            footer.hide();
        }

        super.setAdapter(adapter);
        if (adapter == null) {
            return;
        }

        // Every non-null adapter passed in gets its own observer, and none is
        // ever removed.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The 250 ms delay lets the list update before the parent recomputes its hint; if
                // the checker then reports all loaded, the footer is reset to NORMAL and hidden.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewParent parent = getParent();
                        if (parent instanceof RefreshLoadLayout) {
                            ((RefreshLoadLayout) parent).updateHintView();
                        }

                        if (isAllDataLoaded()) {
                            resetFooter();
                        }
                    }
                }, 250);
            }
        });
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Ignored after disableEmptyView, so no empty view can replace the list.
        if (!emptyViewDisabled) {
            super.setEmptyView(emptyView);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Wraps the caller's listener; with load-more on, taps on the last adapter position, the
        // footer row, are not forwarded.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (canLoadMore) {
                    if (position >= parent.getAdapter().getCount() - 1) {
                        // the footer will response
                    } else {
                        listener.onItemClick(parent, view, position, id);
                    }
                } else {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * NORMAL is idle and READY is stretched past zero by a pull; LOADING blocks new load triggers
     * until it is set back. The footer stores the value, and the list reads and writes it.
     */
    public enum LoadState {
        NORMAL, READY, LOADING
    }
}
