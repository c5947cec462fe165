/*
 * Shows a stream of items as child views that move through the visible area at a steady speed:
 * vertically each new view starts just below the bottom edge and the layout scrolls until it has
 * passed out of the top, while horizontally views enter from the right edge, or the left when
 * reverse is set. addItem either places a view at once or queues the item while the last view has
 * not yet entered the view. computeScroll drives the Scroller, releases queued items one at a time
 * as the last view comes into view, and signals when scrolling ends. Views that have left the view
 * are removed and kept for reuse by the BuildChildViewListener, which must be set before the first
 * item is added.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.brirovio.android.beauty.lib.util.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class SmoothBubbingLayout extends ViewGroup {

    /**
     * Scroll speed in dp per second, kept in pixels as unitSize, so every scroll takes 1000 ms per
     * unitSize pixels.
     */
    private static final int UNIT_SIZE_DP = 60;
    private final float density;
    private Scroller scroller;

    private int unitSize;
    private boolean reverse;
    private boolean horizontal;
    /**
     * FIFO queue of items waiting for the last child to enter the visible area; computeScroll
     * drains it.
     */
    private List<PendingItem> pendingItems;
    /**
     * Once the queue grows past this, the oldest queued item is dropped.
     */
    private int maxPendingSize;
    /**
     * True while the scroller is running, so the finished listener fires once per run rather than
     * on every idle computeScroll.
     */
    private boolean scrolling;
    /**
     * Views removed by recycleHiddenViews, handed back to createView for reuse.
     */
    private List<View> recycledViews = new LinkedList<View>();
    private BuildChildViewListener buildChildViewListener;
    private ScrollFinishedListener scrollFinishedListener;

    public SmoothBubbingLayout(Context context) {
        this(context, null);
    }

    public SmoothBubbingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel; for example density 2 gives 120 px, so a 600 px scroll
        // lasts 5000 ms.
        unitSize = (int) (UNIT_SIZE_DP * density + 0.5f);
        pendingItems = new LinkedList<PendingItem>();
        maxPendingSize = Integer.MAX_VALUE;
    }

    public final void setHorizontal() {
        this.horizontal = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes the specs carry whatever their mode; children are measured separately in
        // addChildView.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public final void setBuildChildViewListener(BuildChildViewListener listener) {
        buildChildViewListener = listener;
    }

    public final void setScrollFinishedListener(ScrollFinishedListener listener) {
        scrollFinishedListener = listener;
    }

    public final void addItem(Object item) {
        boolean pending = false;
        // With fewer than two children the item is always shown at once.
        if (getChildCount() > 1) {
            if (horizontal) {
                pending = reverse ? (getChildAt(getChildCount() - 1).getRight()
                        < getScrollX())
                        : (getChildAt(getChildCount() - 1).getLeft()
                        > getScrollX() + getLayoutWidth());
            } else {
                // The last child's top still lies below the visible bottom, so it has not started
                // to enter; the item is queued rather than stacked behind it.
                pending = (getChildAt(getChildCount() - 1).getTop()
                        > getScrollY() + getLayoutHeight());
            }
        }

        if (pending) {
            pendingItems.add(new PendingItem(item));
            if (pendingItems.size() > maxPendingSize) {
                pendingItems.remove(0);
            }
        }

        if (!pending) {
            // Hidden views are recycled first so addChildView can reuse one of them.
            recycleHiddenViews();
            addChildView(item);
            scrollToEnd();
        }
    }

    private int getLayoutWidth() {
        int width = getMeasuredWidth();
        // Before the first measure pass the measured width is 0, so an explicit positive layout
        // width is used, then the screen width.
        if (width == 0) {
            LayoutParams params = getLayoutParams();
            if (params != null && params.width > 0) {
                width = params.width;
            } else {
                width = DisplayUtils.getScreenWidth();
            }
        }

        return width;
    }

    private int getLayoutHeight() {
        int height = getMeasuredHeight();
        // Same fallback as getLayoutWidth, ending at 40 dp instead of a screen size.
        if (height == 0) {
            LayoutParams params = getLayoutParams();
            if (params != null && params.height > 0) {
                height = params.height;
            } else {
                height = DisplayUtils.dpToPx(40);
            }
        }

        return height;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs and updates getCurrX and
        // getCurrY.
        if (scroller.computeScrollOffset()) {
            scrolling = true;

            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            // Items are queued only when at least two children exist, so a last child is present
            // here.
            if (pendingItems.size() > 0) {
                boolean listTop = false;
                if (horizontal) {
                    listTop = reverse ? (getChildAt(getChildCount() - 1).getRight()
                            > getScrollX())
                            : (getChildAt(getChildCount() - 1).getLeft()
                            < getScrollX() + getLayoutWidth());
                } else {
                    // Once the last child's top has moved above the visible bottom, one queued
                    // item is released; at most one per frame.
                    listTop = (getChildAt(getChildCount() - 1).getTop()
                            < getScrollY() + getLayoutHeight());
                }
                if (listTop) {
                    recycleHiddenViews();
                    addChildView(pendingItems.remove(0).data);
                    scrollToEnd();
                }
            }
            // Requests another frame so computeScroll keeps being called until the scroller
            // finishes.
            postInvalidate();
        } else if (scrolling) {
            // First idle call after a run: clear the flag and notify once.
            scrolling = false;

            if (scrollFinishedListener != null) {
                scrollFinishedListener.onScrollFinished();
            }
        }
        super.computeScroll();
    }

    private void addChildView(Object item) {
        if (buildChildViewListener == null) {
            throw new IllegalArgumentException("need a listener of BuildChildViewListener");
        }
        View recycledView = null;
        if (recycledViews.size() > 0) {
            // The oldest recycled view is reused; createView receives null when the pool is empty.
            recycledView = recycledViews.remove(0);
        }
        View view = buildChildViewListener.createView(item, recycledView);
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            if (horizontal) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }

        // addViewInLayout adds the view without requesting a layout pass; it is measured and
        // placed by hand below.
        addViewInLayout(view, getChildCount(), params);

        int width = getLayoutWidth();
        int widthMode = MeasureSpec.EXACTLY;
        LayoutParams layoutParams = view.getLayoutParams();
        // An explicit positive width wins; otherwise the full layout width exactly, or
        // unconstrained when horizontal so the view takes its natural width.
        if (layoutParams != null && layoutParams.width > 0) {
            width = layoutParams.width;
        } else if (horizontal) {
            widthMode = MeasureSpec.UNSPECIFIED;
        }
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);

        int height = getLayoutHeight();
        int heightMode = MeasureSpec.EXACTLY;
        layoutParams = view.getLayoutParams();
        // An explicit positive height wins; otherwise vertical views may be up to the layout
        // height, and horizontal ones fill it exactly.
        if (layoutParams != null && layoutParams.height > 0) {
            height = layoutParams.height;
        } else if (!horizontal) {
            heightMode = MeasureSpec.AT_MOST;
        }
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

        view.measure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        if (horizontal) {
            int top = 0;
            if (reverse) {
                int right = getScrollX();
                // Index getChildCount() - 2 is the previous last child, because the new view has
                // already been added at the end.
                if (getChildCount() > 1) {
                    right = Math.min(right,
                            getChildAt(getChildCount() - 2).getLeft());
                }
                view.layout(right - viewWidth, top, right, top + viewHeight);
            } else {
                int left = getScrollX() + getLayoutWidth();
                if (getChildCount() > 1) {
                    left = Math.max(left,
                            getChildAt(getChildCount() - 2).getRight());
                }
                view.layout(left, top, left + viewWidth, top + viewHeight);
            }
        } else {
            int left = 0;
            // Start at the visible bottom edge, or directly below the previous view if that lies
            // lower; for example height 400, scrollY 0 and previous bottom 520 give top 520, so
            // views never overlap.
            int top = getScrollY() + getLayoutHeight();
            if (getChildCount() > 1) {
                top = Math.max(top, getChildAt(getChildCount() - 2).getBottom());
            }
            view.layout(left, top, left + viewWidth, top + viewHeight);
        }
    }

    private void recycleHiddenViews() {
        // Counts children from the front that lie wholly outside the visible area on the side they
        // exit, stopping at the first visible one, then removes that many from index 0 into
        // recycledViews.
        int hides = 0;
        int count = getChildCount();
        for (int i = hides; i < count; i++) {
            boolean hidden = false;
            if (horizontal) {
                hidden = reverse ? (getChildAt(i).getLeft()
                        > getScrollX() + getLayoutWidth())
                        : (getChildAt(i).getRight() < getScrollX());
            } else {
                hidden = getChildAt(i).getBottom() < getScrollY();
            }
            if (hidden) {
                hides++;
            } else {
                break;
            }
        }
        for (int i = hides; i > 0; i--) {
            View toRecycle = getChildAt(0);
            removeViewInLayout(toRecycle);
            recycledViews.add(toRecycle);
        }
    }

    private void scrollToEnd() {
        if (horizontal) {
            if (reverse) {
                scrollToX(getChildAt(getChildCount() - 1).getLeft()
                        - getLayoutWidth());
            } else {
                scrollToX(getChildAt(getChildCount() - 1).getRight());
            }
        } else {
            // The target is the new view's bottom, reached as scrollY when the view has left past
            // the top.
            int finalY = getChildAt(getChildCount() - 1).getBottom();
            // When idle, a new run starts where the last one ended, moving unitSize pixels per
            // second.
            if (scroller.isFinished()) {
                int dy = finalY - scroller.getFinalY();
                int duration = 1000 * dy / unitSize;
                scroller.startScroll(0, scroller.getFinalY(), 0, dy, duration);
            } else {
                // When running, the target moves and the run is lengthened so that, counted from
                // its start, the whole distance keeps the same speed; extendDuration adds to the
                // time already passed, hence timePassed is subtracted.
                scroller.setFinalY(finalY);
                int duration = 1000 * (finalY - scroller.getStartY())
                        / unitSize;
                scroller.extendDuration(duration
                        - scroller.timePassed());
            }
        }
        invalidate();
    }

    private void scrollToX(int finalX) {
        if (scroller.isFinished()) {
            int dx = finalX - scroller.getFinalX();
            // Math.abs because reverse scrolling moves left and gives a negative distance.
            int duration = Math.abs(1000 * dx / unitSize);
            scroller.startScroll(scroller.getFinalX(), 0, dx, 0, duration);
        } else {
            scroller.setFinalX(finalX);

            int duration = Math.abs(1000
                    * (finalX - scroller.getStartX()) / unitSize);

            scroller.extendDuration(duration - scroller.timePassed());
        }
    }

    /**
     * Holds one queued item until computeScroll adds its view.
     */
    private final class PendingItem {
        private Object data;

        private PendingItem(Object data) {
            this.data = data;
        }
    }

    /**
     * Called for every shown item; recycledView is either null or a previously removed child to
     * refill.
     */
    public static interface BuildChildViewListener {
        public View createView(Object itemData, View recycledView);
    }

    /**
     * Called once each time a scroll run ends.
     */
    public static interface ScrollFinishedListener {
        public void onScrollFinished();
    }
}
