/*
 * Tabbed page with two swipeable lists, MyFavStarListView at index 0 and MyRecentlyStarListView at
 * index 1, held in a ViewPager and kept in step with a ScrollableTabGroup. currentPage tracks the
 * visible list, so refresh and reload from the host reach only that list. Swiping updates
 * currentPage, refreshes it and moves the tab highlight. Tapping a tab moves the pager, which then
 * reports back through onPageSelected. Both lists are built in onFinishInflate, with the first one
 * as the starting currentPage.
 */
package com.brirovio.android.beauty.widget.main.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;
import com.brirovio.android.beauty.widget.main.MyFavStarListView;
import com.brirovio.android.beauty.widget.main.MyRecentlyStarListView;

import java.util.ArrayList;
import java.util.List;

public class MyStarPage extends LinearLayout implements ViewPager.OnPageChangeListener,
        Refreshable, Reloadable, ScrollableTabGroup.OnTabChangeListener {

    private ViewPager viewPager;

    private MyFavStarListView favStarList;
    private MyRecentlyStarListView recentlyStarList;

    /**
     * Visible list; it starts as the favourites list and only onPageSelected changes it.
     */
    private View currentPage;

    private ScrollableTabGroup tabGroup;

    public MyStarPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void refresh() {
        if (currentPage instanceof Refreshable) {
            ((Refreshable) currentPage).refresh();
        }
    }

    /**
     * Reload is forwarded only when the current list implements Reloadable; otherwise nothing
     * happens.
     */
    @Override
    public final void reload() {
        if (currentPage instanceof Reloadable) {
            ((Reloadable) currentPage).reload();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        favStarList = new MyFavStarListView(getContext());
        currentPage = favStarList;
        recentlyStarList = new MyRecentlyStarListView(getContext());

        List<View> pageViews = new ArrayList<View>();
        pageViews.add(favStarList);
        pageViews.add(recentlyStarList);

        // view for pager
        viewPager = (ViewPager) findViewById(R.id.my_star_page_container);
        viewPager.setAdapter(new PagerListAdapter<View>(pageViews));
        viewPager.setOnPageChangeListener(this);

        // tab view
        tabGroup = (ScrollableTabGroup) findViewById(R.id.my_star_navigation);
        tabGroup.setOnTabChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter holds two views, so only indices 0 and 1 map to a list; any other index
        // keeps the previous currentPage.
        if (position == 0) {
            currentPage = favStarList;
        } else if (position == 1) {
            currentPage = recentlyStarList;
        }

        if (currentPage instanceof Refreshable) {
            ((Refreshable) currentPage).refresh();
        }

        // Keeps the tab highlight in step with a swipe.
        tabGroup.selectTab(position);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View view, int index) {
        // The pager is set only when the tapped index differs from its current item.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }
}
