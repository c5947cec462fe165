/*
 * Ranking page with four lists in a ViewPager: StarRankView at index 0 set to RANK_STAR_TOP, then
 * WealthRankView, GiftRankView and WonderGiftListView. The pager is kept in step with a
 * ScrollableTabGroup. currentPage follows the selected index, and refresh, reload and
 * RANK_ID_CHANGED events go only to it, each only when it implements the matching interface. The
 * page registers with EventCenter in onFinishInflate, unregisters in onDetachedFromWindow, and
 * reports page changes to an optional PageSelectListener.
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
import com.brirovio.android.beauty.lib.config.StatKeys.RankType2;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.widget.OnIndexSelectedListener;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;
import com.brirovio.android.beauty.widget.main.GiftRankView;
import com.brirovio.android.beauty.widget.main.StarRankView;
import com.brirovio.android.beauty.widget.main.WealthRankView;
import com.brirovio.android.beauty.widget.main.WonderGiftListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行 界面
 */
public class RankPage extends LinearLayout implements ViewPager.OnPageChangeListener,
        Refreshable, Reloadable, DataListener, ScrollableTabGroup.OnTabChangeListener {

    private ViewPager viewPager;

    private StarRankView starRankView;
    private WealthRankView wealthRankView;
    private GiftRankView giftRankView;
    private WonderGiftListView wonderGiftListView;

    private View currentPage;
    /**
     * Optional host callback; it is null-checked before use.
     */
    private PageSelectListener pageListener;

    /**
     * Receives the newly selected pager index, after the chosen page has been refreshed.
     */
    public interface PageSelectListener {
        void onPageChanged(int index);
    }

    private ScrollableTabGroup tabGroup;

    public RankPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void refresh() {
        if (currentPage instanceof Refreshable) {
            ((Refreshable) currentPage).refresh();
        }
    }

    public final void setPageListener(PageSelectListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public final void reload() {
        if (currentPage instanceof Reloadable) {
            ((Reloadable) currentPage).reload();
        }
    }

    /**
     * For RANK_ID_CHANGED the data is cast to Integer and passed to the current page; other event
     * types are ignored.
     */
    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.RANK_ID_CHANGED.equals(eventType)) {
            if (currentPage instanceof OnIndexSelectedListener) {
                ((OnIndexSelectedListener) currentPage).onIndexSelected((Integer) data);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starRankView = new StarRankView(getContext());
        starRankView.setRankType(RankType2.RANK_STAR_TOP);
        wealthRankView = new WealthRankView(getContext());
        giftRankView = new GiftRankView(getContext());
        wonderGiftListView = new WonderGiftListView(getContext());

        // The star ranking is the starting page, matching pager index 0.
        currentPage = starRankView;

        List<View> pageViews = new ArrayList<View>();
        pageViews.add(starRankView);
        pageViews.add(wealthRankView);
        pageViews.add(giftRankView);
        pageViews.add(wonderGiftListView);

        // view for pager
        viewPager = (ViewPager) findViewById(R.id.id_main_page_pager);
        viewPager.setAdapter(new PagerListAdapter<View>(pageViews));
        viewPager.setOnPageChangeListener(this);

        // tab view
        tabGroup = (ScrollableTabGroup) findViewById(R.id.rank_navigation);
        tabGroup.setOnTabChangeListener(this);
        // Subscribes to RANK_ID_CHANGED only; onDetachedFromWindow removes the registration.
        EventCenter.getInstance().register(EventType.RANK_ID_CHANGED, this, EventData.getDefault());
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
        // Index 0, and any index not listed, selects the star ranking. Example: position 2 sets
        // giftRankView, highlights tab 2, refreshes it and reports 2 to the listener.
        switch (position) {
            case 1: {
                currentPage = wealthRankView;
                break;
            }
            case 2: {
                currentPage = giftRankView;
                break;
            }
            case 3: {
                currentPage = wonderGiftListView;
                break;
            }
            default: {
                currentPage = starRankView;
                break;
            }
        }

        tabGroup.selectTab(position);
        refresh();
        if (pageListener != null) {
            pageListener.onPageChanged(position);
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View view, int index) {
        // The pager is set only when the tapped index differs from its current item.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops this page's EventCenter registration when it leaves the window.
        EventCenter.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
