/*
 * Hosts two pages, a notice view and a remind view, in a ViewPager with a tab group above it, and
 * keeps the two in step. Swiping the pager selects the matching tab, and tapping a tab moves the
 * pager, so tab index i must match page i in the order the views are added.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.List;

public class NoticeRemindActivity extends BaseSlideClosableActivity implements ScrollableTabGroup.OnTabChangeListener {
    public static final String FORCE_REFRESH = "force_refresh";

    private ScrollableTabGroup mTabGroup;
    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Each side moves the other only when its index differs, so the sync stops after one
            // step even if selectTab or setCurrentItem calls back into the other listener.
            if (mTabGroup.getSelectedIndex() != index) {
                mTabGroup.selectTab(index);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_remind);

        mTabGroup = (ScrollableTabGroup) findViewById(R.id.notice_remind_tab);
        mTabGroup.setOnTabChangeListener(this);

        mViewPager = (ViewPager) findViewById(R.id.notice_remind_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        List<View> pagerViewList = new ArrayList<View>();
        // Index 0 is the notice page and index 1 is the remind page.
        pagerViewList.add(View.inflate(this, R.layout.fragment_notice, null));
        pagerViewList.add(View.inflate(this, R.layout.fragment_remind, null));
        mViewPager.setAdapter(new PagerListAdapter<View>(pagerViewList));
    }

    @Override
    public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View view, int index) {
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

}
