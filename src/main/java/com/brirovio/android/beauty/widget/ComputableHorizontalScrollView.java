/*
 * Lets one registered listener hear the new horizontal offset each time the platform's
 * onScrollChanged hook reports that the view has scrolled.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scroll position whenever it changes.
 */
public class ComputableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrollChanged(int scrollX);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private ScrollListener scrollListener;

    public ComputableHorizontalScrollView(Context context) {
        super(context);
    }

    public ComputableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the horizontal offset l is passed on; the vertical and old values are dropped.
            scrollListener.onScrollChanged(l);
        }
    }
}
