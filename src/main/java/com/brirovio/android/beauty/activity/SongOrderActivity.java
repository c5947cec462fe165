/*
 * Song-ordering screen for a star: it reads the star's id, level, live id, live flag and song
 * price from the launching intent and fills in a price from the level when none is given. It
 * builds two pager pages, the request view at index 0 and the ordered-song list at index 1 on a
 * white frame. The ViewPager and the tab group keep each other on the same index, and the page
 * that becomes selected is refreshed.
 */
package com.brirovio.android.beauty.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.widget.OrderedSongListView;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;
import com.brirovio.android.beauty.widget.SongOrderRequestView;

import java.util.ArrayList;
import java.util.List;

public class SongOrderActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

    private static final int STAR_LEVEL_4 = 4;
    private static final int STAR_LEVEL_10 = 10;

    private static final long COST_PER_SONG_500 = 500;
    private static final long COST_PER_SONG_1000 = 1000;
    private static final long COST_PER_SONG_1500 = 1500;

    private OrderedSongListView mOrderedSongListView;
    private SongOrderRequestView mSongOrderRequestView;

    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer group is created before the layout is inflated.
        mObserverGroup = EventData.createObserverGroup();

        setContentView(R.layout.layout_music_query);

        long starId = getIntent().getLongExtra("star_id", 0L);

        int starLevel = getIntent().getIntExtra("star_level", 0);

        String liveSNO = getIntent().getStringExtra("live_id_key");

        boolean isLive = getIntent().getBooleanExtra("is_live", false);

        // A missing extra and an explicit 0 both read as 0, and both count as "no price given".
        long songPrice = getIntent().getLongExtra("star_song_price", 0l);

        // no price given: derive it from the star level
        if (songPrice == 0) {
            // For example, level 3 gives 500, level 5 gives 1000, and level 10 or above gives
            // 1500.
            if (starLevel < STAR_LEVEL_4) {
                songPrice = COST_PER_SONG_500;
            } else if (starLevel < STAR_LEVEL_10) {
                songPrice = COST_PER_SONG_1000;
            } else {
                songPrice = COST_PER_SONG_1500;
            }
        }

        mSongOrderRequestView = (SongOrderRequestView) View.inflate(this, R.layout.song_order_request, null);
        mSongOrderRequestView.setOrderInfo(starId, songPrice, liveSNO, isLive);
        mSongOrderRequestView.refresh();

        mOrderedSongListView = new OrderedSongListView(this);
        mOrderedSongListView.setOrderKey(liveSNO);

        List<View> pages = new ArrayList<View>();
        // Insertion order sets the page indices that onPageSelected and onTabChanged rely on: 0
        // for the request view, 1 for the ordered list.
        pages.add(mSongOrderRequestView);

        FrameLayout mSongRequestList = new FrameLayout(mOrderedSongListView.getContext());
        mSongRequestList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSongRequestList.addView(mOrderedSongListView);
        mSongRequestList.setBackgroundColor(Color.WHITE);
        pages.add(mSongRequestList);

        mViewPager = (ViewPager) findViewById(R.id.song_request_pager);
        PagerListAdapter<View> pagerListAdapter = new PagerListAdapter<View>(pages);
        mViewPager.setAdapter(pagerListAdapter);
        mViewPager.setOnPageChangeListener(this);

        mTabGroup = (ScrollableTabGroup) findViewById(R.id.song_request_navigation);
        mTabGroup.setOnTabChangeListener(this);

        StatisticsHelper.recordEvent("live", "show", "KTV", 0L);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any page other than 0, which here can only be 1, refreshes the ordered list.
        mTabGroup.selectTab(position);
        if (position == 0) {
            mSongOrderRequestView.refresh();
        } else {
            mOrderedSongListView.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View view, int index) {
        // Skips setCurrentItem when the pager already shows that page, so a tab change that came
        // from a swipe does not set the same page again.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }
}
