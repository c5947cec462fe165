/*
 * Places one view between two blank pages so that the pager shows it as the middle page. Whenever
 * a swipe selects either blank page, the listener set in the constructor moves the pager straight
 * back to it. The pager has no pages until setCenterView is called.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * View pager that keeps the given view in the middle page and snaps back to it.
 */
public final class CenterViewPager extends ViewPager {

    public CenterViewPager(Context context) {
        super(context);
        setOnPageChangeListener(new CenterPageListener());
    }

    public final void setCenterView(View view) {
        View left = new View(getContext());
        View right = new View(getContext());
        List<View> views = new ArrayList<View>(3);
        views.add(left);
        views.add(view);
        views.add(right);
        setAdapter(new PagerListAdapter<View>(views));
        // Index 1 is the given view, with the blank left page at 0 and the blank right page at 2.
        setCurrentItem(1);
    }

    private final class CenterPageListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting page 0 or 2 jumps back to 1, so a swipe in either direction snaps back to
            // the center view.
            if (position != 1) {
                setCurrentItem(1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
