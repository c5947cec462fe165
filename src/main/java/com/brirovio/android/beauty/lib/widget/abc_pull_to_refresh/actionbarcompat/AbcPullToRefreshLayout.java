/*
 * Lets the user pull the content down from its top to start a refresh, and shows a thin bar at the
 * top while a refresh runs. The pull is decided on ACTION_DOWN: pulling is allowed only if refresh
 * is enabled, no refresh is running, and the child under the touch cannot scroll further up. That
 * last test uses a registered ChildScrollChecker when one matches the child's class, and
 * canScrollVertically otherwise. Once the finger moves down past the touch slop, the layout takes
 * over the gesture. A release more than a fifth of the layout's height below the down point calls
 * startRefreshing, which informs the RefreshListener held by RefreshHelper. Callers end a refresh
 * with onRefreshComplete or setRefreshing(false).
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.checker.ChildScrollChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.util.Collections;
import java.util.Map;

/**
 * Layout that starts a refresh when its content is pulled down from the top. While refreshing a
 * thin progress bar shows at its top edge.
 */
public class AbcPullToRefreshLayout extends FrameLayout {

    private final RefreshHelper refreshHelper = new RefreshHelper();
    /**
     * Empty by default, so every child falls back to canScrollVertically until checkers are set.
     */
    private Map<Class<? extends View>, ChildScrollChecker> checkers = Collections.emptyMap();
    private ProgressBar header;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    /**
     * True after a refresh has been turned off; only startRefreshing clears it,
     * setRefreshing(true) leaves it as it is.
     */
    private boolean refreshStopped;
    /**
     * The down point's y, whether a pull may start, and whether one is in progress; all are reset
     * on each ACTION_DOWN.
     */
    private float downY;
    private boolean pullAllowed;
    private boolean pulling;
    private int touchSlop;

    public AbcPullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public AbcPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbcPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An indeterminate horizontal bar that stays hidden until a refresh is shown.
        header = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        header.setIndeterminate(true);
        header.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because the view can be attached more than once; the bar is added after the
        // layout's own children, so the FrameLayout draws it over them.
        if (header.getParent() == null) {
            // Four density-independent pixels, e.g. 8 px at density 2.0.
            int height = (int) (4 * getResources().getDisplayMetrics().density);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    public final void setChildScrollCheckers(Map<Class<? extends View>, ChildScrollChecker> checkers) {
        // Stores the map itself, so later changes made to that map show up in canPull.
        this.checkers = checkers;
    }

    public final RefreshHelper getRefreshHelper() {
        return refreshHelper;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final boolean isRefreshStopped() {
        return refreshStopped;
    }

    public final boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public final void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Sets the state without telling the listener.
     */
    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            refreshStopped = true;
        }
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * Shows the refreshing state and tells the listener, unless a refresh already runs.
     */
    public void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshStopped = false;
        header.setVisibility(VISIBLE);
        if (refreshHelper.listener != null) {
            refreshHelper.listener.onRefreshStarted(this);
        }
    }

    public void onRefreshComplete(boolean succeeded) {
        setRefreshing(false);
    }

    /**
     * Children are walked from last to first, the order in which they lie on top, and the first
     * visible non-header child under the point decides. A matching checker gets y relative to that
     * child's top; the first isInstance match in the map's order wins. If no child lies under the
     * point, a pull is allowed.
     */
    private boolean canPull(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == header || child.getVisibility() != VISIBLE
                    || x < child.getLeft() || x >= child.getRight() || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            for (Map.Entry<Class<? extends View>, ChildScrollChecker> entry : checkers.entrySet()) {
                if (entry.getKey().isInstance(child)) {
                    return entry.getValue().canPull(child, y - child.getTop());
                }
            }
            return !child.canScrollVertically(-1);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                // Decided once per gesture; if false, the whole gesture stays with the children.
                pullAllowed = refreshEnabled && !refreshing && canPull(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts, since upward movement makes the difference
                // negative.
                if (pullAllowed && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true once pulling makes the children get ACTION_CANCEL, and the rest of the
        // gesture comes to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached without a pull when no child consumed the down event.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            pulling = false;
            // Integer division: for a layout 1000 px tall the release must be more than 200 px
            // below the down point.
            if (ev.getY() - downY > getHeight() / 5) {
                startRefreshing();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        }
        return true;
    }

    /**
     * Holds the listener told when a refresh starts.
     */
    public static class RefreshHelper {
        /**
         * Read directly by the layout in startRefreshing; it may be null, in which case the
         * refresh is only shown.
         */
        private RefreshListener listener;

        public void setRefreshListener(RefreshListener listener) {
            this.listener = listener;
        }
    }
}
