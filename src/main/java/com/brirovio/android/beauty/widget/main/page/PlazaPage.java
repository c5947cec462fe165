/*
 * Main browsing page with five lists in a ViewPager: all rooms with the banner, recommended rooms,
 * all-rank stars, favourite stars and recent stars. They are switched by swiping or through a
 * ScrollableTabGroup. currentPage follows the selected pager index through pageViews. refresh and
 * reload go to that list and then load the shared BannerView again. Every page change syncs the
 * tab, swaps currentPage and calls refresh, so each switch also reloads the banner.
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
import com.brirovio.android.beauty.lib.config.StatKeys.RoomType;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;
import com.brirovio.android.beauty.widget.main.BannerView;
import com.brirovio.android.beauty.widget.main.MyFavStarListView;
import com.brirovio.android.beauty.widget.main.MyRecentlyStarListView;
import com.brirovio.android.beauty.widget.main.RoomListView;

import java.util.ArrayList;
import java.util.List;

public class PlazaPage extends LinearLayout implements ViewPager.OnPageChangeListener,
        Refreshable, Reloadable, ScrollableTabGroup.OnTabChangeListener {

    private ViewPager viewPager;

    private List<View> pageViews;
    private View currentPage;

    private ScrollableTabGroup tabGroup;

    /**
     * Created in a field initializer, which runs after the LinearLayout constructor, so
     * getContext() is already set here. Only the all-rooms list receives it; the host can reach it
     * through getBannerView.
     */
    private BannerView bannerView = new BannerView(getContext());

    public PlazaPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refresh goes to the current list if it supports it, and the banner is loaded again whichever
     * tab is shown.
     */
    @Override
    public final void refresh() {
        if (currentPage instanceof Refreshable) {
            ((Refreshable) currentPage).refresh();
        }

        if (bannerView != null) {
            bannerView.loadBanner();
        }
    }

    @Override
    public final void reload() {
        if (currentPage instanceof Reloadable) {
            ((Reloadable) currentPage).reload();
        }

        if (bannerView != null) {
            bannerView.loadBanner();
        }
    }

    public final BannerView getBannerView() {
        return bannerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The order of pageViews sets the pager indices: 0 all rooms, 1 recommended, 2 all-rank
        // stars, 3 favourites, 4 recent.
        RoomListView allRoomList = new RoomListView(getContext(), bannerView);
        allRoomList.setListType(RoomType.ALL);
        currentPage = allRoomList;
        RoomListView recommendRoomList = new RoomListView(getContext());
        recommendRoomList.setListType(RoomType.RECOMMEND);
        RoomListView allRankStarList = new RoomListView(getContext());
        allRankStarList.setListType(RoomType.ALL_RANK_STAR);
        MyFavStarListView favStarList = new MyFavStarListView(getContext());
        MyRecentlyStarListView recentlyStarList = new MyRecentlyStarListView(getContext());

        pageViews = new ArrayList<View>();
        pageViews.add(allRoomList);
        pageViews.add(recommendRoomList);
        pageViews.add(allRankStarList);
        pageViews.add(favStarList);
        pageViews.add(recentlyStarList);

        // view for pager
        viewPager = (ViewPager) findViewById(R.id.id_main_page_pager);
        viewPager.setAdapter(new PagerListAdapter<View>(pageViews));
        viewPager.setOnPageChangeListener(this);

        // tab view
        tabGroup = (ScrollableTabGroup) findViewById(R.id.star_navigation);
        tabGroup.setOnTabChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * Example: swiping to index 2 selects tab 2 if it is not already selected, sets currentPage to
     * the all-rank list, and refreshes that list and the banner.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabGroup.getSelectedIndex() != position) {
            tabGroup.selectTab(position);
        }
        currentPage = pageViews.get(position);
        refresh();
    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View view, int index) {
        // The pager is moved only when the tapped index differs from its current item.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }
}
