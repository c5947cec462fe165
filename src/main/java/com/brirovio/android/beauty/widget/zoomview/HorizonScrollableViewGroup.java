/*
 * Cycles through its children one at a time: refreshChildren shows the child at current, hides the
 * rest and posts switcher, which after SWITCH_DELAY advances current with wrap-around and calls
 * refreshChildren again. The cycle starts only when a caller calls refreshChildren, and stops when
 * fewer than two children remain or the view leaves the window.
 */
package com.brirovio.android.beauty.widget.zoomview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one child at a time, full width, and moves to the next child every few seconds while it
 * holds more than one.
 */
public class HorizonScrollableViewGroup extends FrameLayout {

    /**
     * Milliseconds between switches.
     */
    private static final long SWITCH_DELAY = 5000;

    private int current;

    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                // With 3 children current goes 0, 1, 2, 0.
                current = (current + 1) % getChildCount();
                refreshChildren();
            }
        }
    };

    public HorizonScrollableViewGroup(Context context) {
        super(context);
    }

    /**
     * Shows the current child, hides the others and schedules the next switch.
     */
    public final void refreshChildren() {
        // Children may have been removed since the last switch; an out-of-range index restarts at
        // the first child.
        if (current >= getChildCount()) {
            current = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
        }
        // Dropping a pending switch first keeps one switcher queued, so repeated calls do not
        // speed up the cycle.
        removeCallbacks(switcher);
        if (getChildCount() > 1) {
            postDelayed(switcher, SWITCH_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(switcher);
    }
}
