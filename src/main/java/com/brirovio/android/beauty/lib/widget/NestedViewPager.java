/*
 * A ViewPager for use inside a parent that also scrolls. On touch down it stops the parent from
 * intercepting the gesture. It hands the gesture back only when the user drags outward from the
 * first or last page, or when the gesture ends.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedViewPager extends ViewPager {

    private float lastX;
    private boolean nestedScrollable = true;

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                nestedScrollable = true;
                lastX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                if (nestedScrollable) {
                    // Dragging more than 5 px right on the first page, or more than 5 px left on
                    // the last, releases the parent once per gesture. lastX keeps the touch-down
                    // position, so the distance is measured from where the touch began.
                    if ((x - lastX) > 5 && getCurrentItem() == 0) {
                        nestedScrollable = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if ((x - lastX < -5) && getCurrentItem() == (getAdapter().getCount() - 1)) {
                        nestedScrollable = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;

            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
