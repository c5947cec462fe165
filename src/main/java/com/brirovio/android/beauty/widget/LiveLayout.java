/*
 * Stacks a variable set of row views from the top and places two fixed rows and a PathMenu at the
 * bottom. Children must be ordered: variable rows first, then the two fixed rows, then the
 * PathMenu last. onLayout fits the variable rows into the height left after the third-to-last
 * child, then places the two fixed rows either just under the stacked rows or flush with the
 * bottom edge. The stable flag and lastShrinkTime, set through stabilize and resetStable, choose
 * between those two placements.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LiveLayout extends ViewGroup {

    /**
     * Height below which the layout counts as reduced; it is compared with the measured height and
     * with the inner layout height.
     */
    private int minHeight;
    /**
     * Time of the last stabilize call made while the height was still below minHeight; onLayout
     * uses it as a 500 ms window.
     */
    private long lastShrinkTime;
    private boolean stable;
    private ChildInfo topRow, bottomRow;
    /**
     * Order in which variable rows are offered space; it is kept across layouts while the row
     * count is unchanged.
     */
    private int[] order;
    private ChildInfo[] rows;

    public LiveLayout(Context context) {
        this(context, null);
    }

    public LiveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While the height is still below minHeight this only stamps the shrink time; otherwise it
     * marks the layout stable and asks for a new layout.
     */
    public final void stabilize() {
        if (!stable) {
            if (getMeasuredHeight() < minHeight) {
                lastShrinkTime = System.currentTimeMillis();
            } else {
                stable = true;
                requestLayout();
            }
        }
    }

    public final void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public final void resetStable() {
        if (stable) {
            stable = false;
            requestLayout();
        }
    }

    public final boolean isStable() {
        return stable;
    }

    public final boolean isHeightReduced() {
        return getMeasuredHeight() < minHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The last three children are the fixed ones, so at least three children are assumed; the
        // rest are variable rows.
        int rowCount = getChildCount() - 3;
        // Rebuilt on every layout, so rows that do not fit this time stay null and are skipped
        // below.
        rows = new ChildInfo[rowCount];
        if (order == null || order.length != rowCount) {
            order = new int[rowCount];
            for (int i = 0; i < order.length; i++) order[i] = i;
        }

        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();

        View row = getChildAt(count - 2);
        topRow = new ChildInfo();
        topRow.view = row;
        topRow.width = Math.min(width, row.getMeasuredWidth());
        topRow.height = row.getMeasuredHeight();

        row = getChildAt(count - 3);
        bottomRow = new ChildInfo();
        bottomRow.view = row;
        bottomRow.width = Math.min(width, row.getMeasuredWidth());
        bottomRow.height = row.getMeasuredHeight();

        count -= 3;
        int preHeight = bottomRow.height;
        // i counts rows that fit and j walks order. Example: inner height 1000, third-to-last
        // child 200, rows of 300 each: preHeight goes 200, 500, 800, then 1000 > 1100 fails, so
        // the third row gets 1000-800 = 200 and the loop stops.
        for (int i = 0, j = 0; i < count; j++) {
            View child = getChildAt(order[j]);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            rows[order[j]] = new ChildInfo();
            rows[order[j]].view = child;
            rows[order[j]].width = Math.min(childWidth, width);

            // The test is strict, so a row that would exactly fill the space takes the else
            // branch, which gives it the same height.
            if (height > preHeight + childHeight) {
                rows[order[j]].height = childHeight;
                preHeight += childHeight;
                i++;
            } else {
                // the first row that does not fit gets the remaining height
                rows[order[j]].height = height - preHeight;
                // Re-measured at the clipped height and the width cap so its content lays out
                // inside the space it really gets.
                child.measure(
                        MeasureSpec.makeMeasureSpec(rows[order[j]].width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rows[order[j]].height, MeasureSpec.EXACTLY)
                );
                break;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Rows are placed in child index order, each directly under the previous one, and top ends
        // at the bottom of the last placed row.
        for (ChildInfo info : rows) {
            if (info != null) {
                info.view.layout(
                        left,
                        top,
                        left + info.width,
                        (top += info.height)
                );
            }
        }

        // The fixed rows follow the stacked rows when the flag is off and 500 ms have passed since
        // the last shrink, or when the height is at or below minHeight. They are pinned to the
        // bottom, with the flag set, when the layout is already stable or a shrink was stamped
        // within the last 500 ms.
        if (!stable && System.currentTimeMillis() - lastShrinkTime >= 500 || height <= minHeight) {
            stable = false;
        } else {
            // keep the two fixed rows pinned to the bottom edge
            top = height - bottomRow.height - topRow.height;
            stable = true;
        }

        // The third-to-last child is placed first, with the second-to-last child directly beneath
        // it.
        bottomRow.view.layout(
                left,
                top,
                left + bottomRow.width,
                (top += bottomRow.height)
        );
        topRow.view.layout(
                left,
                top,
                left + topRow.width,
                top + topRow.height
        );

        // The last child must be a PathMenu for this cast. It gets the whole inner area, and its
        // bottom padding ends its content at the top edge of the second-to-last child.
        PathMenu pathMenu = (PathMenu) getChildAt(getChildCount() - 1);
        pathMenu.setPadding(0, 0, 0, height - top);
        int menuTop = getPaddingTop();
        pathMenu.layout(
                left,
                menuTop,
                left + width,
                menuTop + height
        );
        // Marks the menu as needing layout so its offsets are recomputed against the new bottom
        // padding.
        pathMenu.forceLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given whatever their mode, and measures the children with the
        // same specs.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    private final class ChildInfo {

        private View view;
        private int width, height;
    }
}
