/*
 * Shows fan lists for one room in a swipeable pager with a tab strip, keeping the two in step:
 * swiping selects the matching tab, and choosing a tab moves the pager.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.widget.FansListViewPager;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

/**
 * @category 粉丝列表界面
 */
public class FansListActivity
		extends BaseSlideClosableActivity
		implements ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

	/* 翻页控件 */
	private FansListViewPager mViewPager;
	/* 页面导航器 */
	private ScrollableTabGroup mTabGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fans_rank);
		// A missing "room_id" extra gives 0, which is passed to the pages as it is.
		long roomId = getIntent().getLongExtra("room_id", 0);
		mViewPager = (FansListViewPager) findViewById(R.id.fans_list_pager);
		mViewPager.setupPages(roomId);
		mViewPager.setOnPageChangeListener(this);
		mTabGroup = (ScrollableTabGroup) findViewById(R.id.fans_list_navigation);
		mTabGroup.setOnTabChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The pager position and the tab index are assumed to match one to one, so page 2 selects
		// tab 2.
		mTabGroup.selectTab(position);
	}

	@Override
	public void onTabChanged(ScrollableTabGroup sender, View view, int index) {
		// Skips setCurrentItem when the pager is already on that index, as after a swipe that has
		// already reached the page.
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}
}
