/*
 * Shows a two-page screen for a room's special gift event: page 0 holds today's event and page 1
 * holds yesterday's result, with a tab group kept in step with the pager. Once the options menu
 * has created the refresh icon, both pages are requested. The icon spins and ignores taps while a
 * request is pending, and tapping it reloads only the visible page. Today's response chooses a
 * countdown-to-start view, an ongoing ranking with time left, or a finished view by its state;
 * yesterday's response always uses the finished view and is also cached. Each render replaces the
 * page's whole content with a freshly inflated layout.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.TextFormatter;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.model.HistoryWonderGiftResult;
import com.brirovio.android.beauty.lib.model.WonderGiftResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.WonderGiftRequests;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

import java.util.ArrayList;
import java.util.List;

public class WonderGiftActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ScrollableTabGroup.OnTabChangeListener {

	/**
	 * Action view of the refresh menu item; it is null until onCreateOptionsMenu runs, yet both
	 * request methods and their callbacks use it.
	 */
	private ImageView mRefreshIcon;
	/**
	 * Room id from the intent, where 0 is rejected in onCreate; it is sent with today's request
	 * and shown as the current star's ID.
	 */
	private long mRoomId;
	/**
	 * Star level from the intent, defaulting to 0; it picks the current star's level image on the
	 * ongoing page.
	 */
	private int mStarLevel;

	private ViewPager mViewPager;
	private ScrollableTabGroup mTabGroup;

	/**
	 * Page containers given to the adapter; the setPager methods clear and refill them, so the
	 * pager's own two views never change.
	 */
	private FrameLayout mTodayPagerContent, mYesterdayPagerContent;

	private final static int HOUR_FORMAT_OFFSET = 6;
	/**
	 * Combined as 3,600,000 ms per hour and 60,000 ms per minute when a remaining time is split.
	 */
	private final static int MILLIS_IN_ONE_SEC = 1000;
	private final static int SECS_IN_ONE_HOUR = 3600;
	private final static int SECS_IN_ONE_MINUTE = 60;
	private final static int TEN = 10;

	/**
	 * Values of getState() that choose how today's page is drawn.
	 */
	private static final int ONGOING = 1;
	private static final int BEFORE = 0;
	private static final int AFTER = 2;
	/**
	 * Pager positions, matching the order in which views are added in onCreate.
	 */
	private static final int TODAY_PAGE = 0;
	private static final int YESTERDAY_PAGE = 1;

	private String mNickName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoomId = getIntent().getLongExtra("room_id", 0L);
		mNickName = getIntent().getStringExtra("star_nick_name");
		mStarLevel = getIntent().getIntExtra("star_level", 0);
		// Fails before any layout is set, since the room id and nickname are needed by the request
		// and the ongoing page.
		if (mRoomId == 0L || mNickName == null) {
			throw new IllegalArgumentException("mRoomId or NickName must not be null!");
		}

		setContentView(R.layout.layout_wonder_gift);

		// 为viewpager设置数据
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
		// 设置tab切换事件
		mTabGroup = ((ScrollableTabGroup) findViewById(R.id.id_wonder_gift));
		mTabGroup.setOnTabChangeListener(this);

		List<View> viewList = new ArrayList<View>();
		mTodayPagerContent = (FrameLayout) View.inflate(this, R.layout.layout_wonder_gift_subview, null);
		mYesterdayPagerContent = (FrameLayout) View.inflate(this, R.layout.layout_wonder_gift_subview, null);
		viewList.add(mTodayPagerContent);
		viewList.add(mYesterdayPagerContent);
		// Both pages start as empty subview frames and get content only after the requests started
		// in onCreateOptionsMenu return.
		mViewPager.setAdapter(new PagerListAdapter<View>(viewList));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(TODAY_PAGE);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_action, menu);
		final MenuItem item = menu.findItem(R.id.action_refresh);
		// Taps on this action view reach the listener set below, not the menu item.
		MenuItemCompat.setActionView(item, R.layout.refresh_icon);
		mRefreshIcon = (ImageView) MenuItemCompat.getActionView(item);
		mRefreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mViewPager.getCurrentItem() == TODAY_PAGE) {
					requestTodayWonderGift();
				} else {
					requestYesterdayWonderGift();
				}
			}
		});

		// The first load starts here rather than in onCreate because both request methods need
		// mRefreshIcon. The icon is shared, so whichever request finishes first stops the spin and
		// makes it clickable again.
		requestTodayWonderGift();
		requestYesterdayWonderGift();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 获取今日的全城膜拜信息
	 */
	private void requestTodayWonderGift() {
		// The room id is sent as an argument; the yesterday request takes none.
		new RequestBuilder<>(WonderGiftResult.class, ApiUrls.getBaseUrl(), "show/today_special_gift")
				.addArgument(Long.valueOf(mRoomId)).execute(new RequestCallback() {
			@Override
			public void onSuccess(BaseResult baseResult) {
				WonderGiftResult result = (WonderGiftResult) baseResult;
				// Views are filled only when ActivityStack reports this activity as current;
				// otherwise the result is dropped, but the icon is still reset.
				if (ActivityStack.getInstance().isCurrentActivity(WonderGiftActivity.this)) {
					// A state outside the three constants matches no case and leaves the page as
					// it was.
					switch (result.getState()) {
						case BEFORE:
							setPagerBefore(mTodayPagerContent, result);
							break;
						case ONGOING:
							setPagerOngoing(mTodayPagerContent, result);
							break;
						case AFTER:
							setPagerAfter(mTodayPagerContent, result);
							break;
					}
				}
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				// Failure only resets the icon; the page keeps what it showed before.
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}
		});
		// Runs right after execute is called, so the icon spins and ignores taps until a callback
		// clears the animation.
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	/**
	 * 获取昨日的全城膜拜信息
	 */
	private void requestYesterdayWonderGift() {
		WonderGiftRequests.getYesterdayGift().execute(new RequestCallback() {
			@Override
			public void onSuccess(BaseResult baseResult) {
				WonderGiftResult result = (WonderGiftResult) baseResult;
				if (ActivityStack.getInstance().isCurrentActivity(WonderGiftActivity.this)) {
					setPagerAfter(mYesterdayPagerContent, result);
				}
				// Cached whether or not the page was drawn, under a fixed key that each success
				// overwrites.
				CacheUtils.getObjectCache().put("yesterday_wonder_gift_object", result);
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}
		});
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	/**
	 * 给定pager，将内容都填充进去
	 */
	private void setPagerOngoing(FrameLayout pager, WonderGiftResult result) {
		// Returns without touching the page when data is missing or the end time is 0, so the
		// previous content stays.
		if (result.getData() == null) {
			return;
		}
		WonderGiftResult.Data data = result.getData();
		if (data.getEndTime() != 0L) {
			long target = data.getEndTime();
			int hour = 0;
			int min = 0;
			long leftTime = processLeftTime(result.getServerTime(), target);
			hour = (int) (leftTime / (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC));
			// The cast applies to the remainder before dividing, so this gives whole minutes past
			// the full hours; e.g. 19,795,000 ms gives 5 hours with 1,795,000 ms left, which is 29
			// minutes.
			min = (int) (leftTime % (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC)) / (SECS_IN_ONE_MINUTE * MILLIS_IN_ONE_SEC);
			pager.removeAllViews();
			View contentView = View.inflate(this, R.layout.layout_wonder_gift_ongoing, null);
			pager.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// 获取时间并显示出来
			setTimerContent(contentView.findViewById(R.id.id_ongoing_timer), hour, min);
			// 设置礼物图片
			if (data.getGift() != null) {
				GiftListResult.Gift gift = data.getGift();
				if (gift.getName() != null) {
					((TextView) contentView.findViewById(R.id.id_wonder_gift_ongoing_gift_name)).setText(gift.getName());
				}
				if (gift.getPicUrl() != null) {
					ImageView iv = (ImageView) contentView.findViewById(R.id.id_wonder_gift_ongoing_gift_pic);
					ImageHelper.loadImage(iv, gift.getPicUrl(), iv.getWidth(), iv.getHeight(),R.drawable.default_user_bg);
				}
			}

			// 设置顶部排名
			if (data.getTopList() != null) {
				List<WonderGiftResult.Data.Top> topList = data.getTopList();
				// The first and second entries fill the two rank slots; when the list is shorter,
				// the missing slots keep the layout's defaults.
				if (topList.size() > 0) {
					WonderGiftResult.Data.Top topRank = topList.get(0);
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_first_star_nick)).setText(topRank.getNickName() != null ?
							topRank.getNickName() : "");
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_first_star_id)).setText(topRank.getId() != 0L ?
							"ID:" + topRank.getId() : "");
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_first_gain)).setText(topRank.getCount() != 0 ?
							getString(R.string.already_gain) + topRank.getCount() : "");
					// Level 0 is used when the entry has no finance data; otherwise it comes from
					// the total bean count.
					int level = 0;
					if (topRank.getFinance() != null) {
						level = (int) VipLevelUtil.getSpendLevelInfo(topRank.getFinance().getBeanCountTotal()).getLevel();
					}
					((ImageView) contentView.findViewById(R.id.id_wg_ongoing_first_level)).setImageResource(
							VipLevelUtil.getLevelThreshold(level));
				}

				if (topList.size() > 1) {
					WonderGiftResult.Data.Top topRank = topList.get(1);
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_sec_star_nick)).setText(topRank.getNickName() != null ?
							topRank.getNickName() : "");
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_sec_star_id)).setText(topRank.getId() != 0L ?
							"ID:" + topRank.getId() : "");
					((TextView) contentView.findViewById(R.id.id_wg_ongoing_sec_gain)).setText(topRank.getCount() != 0 ?
							getString(R.string.already_gain) + topRank.getCount() : "");
					int level = 0;
					if (topRank.getFinance() != null) {
						level = (int) VipLevelUtil.getSpendLevelInfo(topRank.getFinance().getBeanCountTotal()).getLevel();
					}
					((ImageView) contentView.findViewById(R.id.id_wg_ongoing_sec_level)).setImageResource(
							VipLevelUtil.getLevelThreshold(level));
				}
			}

			// 设置当前房间主播的信息
			((TextView) contentView.findViewById(R.id.id_wg_ongoing_cur_star_nick)).setText(mNickName);
			((TextView) contentView.findViewById(R.id.id_wg_ongoing_cur_star_id)).setText("ID:" + mRoomId);
			((TextView) contentView.findViewById(R.id.id_wg_ongoing_cur_star_gifts_gain)).setText(getString(R.string.already_gain) +
					result.getThisRoomGiftCount());

			((ImageView) contentView.findViewById(R.id.id_wg_ongoing_cur_star_level)).setImageResource(
			 		VipLevelUtil.getLevelThreshold(mStarLevel));

			((TextView) contentView.findViewById(R.id.id_wg_ongoing_intro)).setMovementMethod(ScrollingMovementMethod.getInstance());

		}
	}

	/**
	 * Returns target minus the server's time of day in ms, read from the last six characters of
	 * the formatted time. E.g. a string ending in 143005 gives (5 + 30*60 + 14*3600)*1000 =
	 * 52,205,000 ms, and a target of 72,000,000 yields 19,795,000. Integer.parseInt throws
	 * NumberFormatException if those characters are not digits, and a target below the time of day
	 * gives a negative result.
	 */
	private long processLeftTime(long serverTime, long target) {
		// 格式化后的时间串末六位依次为时、分、秒
		String sys_time = TextFormatter.formatTime(serverTime);
		int leftLen = sys_time.length();
		int sec = Integer.parseInt(sys_time.substring(leftLen - 2, leftLen));// 取到秒
		int min = Integer.parseInt(sys_time.substring(leftLen - 4, leftLen - 2));
		int hour = Integer.parseInt(sys_time.substring(leftLen - 6, leftLen - 4));
		// At most 86,399 s times 1000, so the int product fits before widening to long.
		long countDownMS = (sec + min * SECS_IN_ONE_MINUTE + hour * SECS_IN_ONE_HOUR)
				* MILLIS_IN_ONE_SEC;
		return target - countDownMS;
	}

	private void setPagerBefore(FrameLayout pager, WonderGiftResult result) {
		if (result.getData() == null) {
			return;
		}
		WonderGiftResult.Data data = result.getData();
		// A server time of 0 is treated as missing, and nothing is drawn.
		if (result.getServerTime() == 0L) {
			return;
		}
		// Counts down to the start time, whereas the ongoing page counts down to the end time.
		long target = data.getStartTime();

		int hour = 0;
		int min = 0;
		long leftTime = processLeftTime(result.getServerTime(), target);
		hour = (int) (leftTime / (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC));

		min = (int) (leftTime % (SECS_IN_ONE_HOUR * MILLIS_IN_ONE_SEC)) / (SECS_IN_ONE_MINUTE * MILLIS_IN_ONE_SEC);

		pager.removeAllViews();
		View contentView = View.inflate(this, R.layout.layout_wonder_gift_before, null);
		pager.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 获取时间并显示出来
		setTimerContent(contentView.findViewById(R.id.id_before_timer), hour, min);
	}

	/**
	 * Writes tens and units digits for hours and minutes into views found under the given timer
	 * container. E.g. hour 5 shows 0 and 5, and hour 17 shows 1 and 7; an hour of 100 or more puts
	 * more than one digit in the tens view.
	 */
	private void setTimerContent(View contentView, int hour, int min) {
		((TextView) contentView.findViewById(R.id.id_wonder_gift_hour_decade)).setText(hour < 10 ?
				"0" : "" + hour / TEN);
		((TextView) contentView.findViewById(R.id.id_wonder_gift_hour_unit)).setText(hour % 10 + "");
		((TextView) contentView.findViewById(R.id.id_wonder_gift_min_decade)).setText(min < 10 ?
				"0" : "" + min / TEN);
		((TextView) contentView.findViewById(R.id.id_wonder_gift_min_unit)).setText(min % 10 + "");
	}

	/**
	 * Draws a finished event with its gift, winning star and top fan. Only missing data stops it;
	 * a missing gift, star or fan is skipped, and that part keeps the layout's defaults.
	 */
	private void setPagerAfter(FrameLayout pager, WonderGiftResult result) {
		if (result.getData() == null) {
			return;
		}
		pager.removeAllViews();
		View contentView = View.inflate(this, R.layout.layout_wonder_gift_after, null);
		pager.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WonderGiftResult.Data data = result.getData();
		// 设置礼物图片
		if (data.getGift() != null) {
			GiftListResult.Gift gift = data.getGift();
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_gift_name)).setText(gift.getName()
					 != null ? gift.getName() : "");
			if (gift.getPicUrl() != null) {
				ImageView iv = (ImageView) contentView.findViewById(R.id.id_wonder_gift_after_pic);
				ImageHelper.loadImage(iv, gift.getPicUrl(), iv.getWidth(), iv.getHeight(),R.drawable.default_user_bg);
			}
		}
		// 设置主播信息
		if (data.getStar() != null) {
			HistoryWonderGiftResult.WonderStar star = data.getStar();
			if (star.getPic() != null) {
				ImageView iv = (ImageView) contentView.findViewById(R.id.id_wonder_gift_after_star_pic);
				ImageHelper.loadImage(iv, star.getPic(), iv.getWidth(), iv.getHeight(),R.drawable.default_user_bg);
			}
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_star_nick)).setText(star.getNickName());
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_star_count)).setText(String.format(
					getString(R.string.get_gift), star.getCount()));
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_star_bonus)).setText(String.format(
					getString(R.string.official_bonus), star.getBonus()));
			// Star level comes from the bean total through getSpendLevelInfo and
			// getLevelThreshold, the same mapping used by the ongoing ranking.
			int level = 0;
			if (star.getFinance() != null) {
				level = (int) VipLevelUtil.getSpendLevelInfo(star.getFinance().getBeanCountTotal()).getLevel();
			}
			((ImageView) contentView.findViewById(R.id.id_wonder_gift_after_star_level_gif)).setImageResource(
							VipLevelUtil.getLevelThreshold(level));
		}
		// 设置粉丝信息
		if (data.getFan() != null) {
			HistoryWonderGiftResult.WonderFan fan = data.getFan();
			if (fan.getPic() != null) {
				ImageView iv = (ImageView) contentView.findViewById(R.id.id_wonder_gift_after_fan_pic);
				ImageHelper.loadImage(iv, fan.getPic(), iv.getWidth(), iv.getHeight(),R.drawable.default_user_bg);
			}
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_fan_nick)).setText(fan.getNickName());
			((TextView) contentView.findViewById(R.id.id_wonder_gift_after_gift_contribution)).setText(String.format(
					getString(R.string.contribution_gift_format), fan.getCount()));
			// Fan level uses a different mapping: coin spend total through getVipLevel, then
			// getLevelByRank for the image, with 0 when finance is missing.
			int level = 0;
			if (fan.getFinance() != null) {
				level = (int) VipLevelUtil.getVipLevel(fan.getFinance().getCoinSpendTotal()).getLevel();
			}
			((ImageView) contentView.findViewById(R.id.id_wonder_gift_after_user_level_gif)).setImageResource(VipLevelUtil.getLevelByRank(
					level));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mTabGroup.selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onTabChanged(ScrollableTabGroup parent, View previousSelected, int selectIndex) {
		// The check skips setting a page that is already shown, so a tab selection made by
		// onPageSelected does not set the pager again.
		if (mViewPager.getCurrentItem() != selectIndex) {
			mViewPager.setCurrentItem(selectIndex);
		}
	}

}
