/*
 * Shows the user's coin balance and a set of entries that open coin-related screens. When the base
 * class calls onPrepared, it fetches user info to fill in the balance and fetches one recharge
 * record to decide whether the double-award badge is shown. It also asks GiftSender to load
 * missions and shows the uncompleted mission count from the cache. Both requests need a cached
 * access token: without one the balance shows the failure text and the recharge check is skipped.
 * A user with recharge records is also tagged on a background thread.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.model.MissionListResult;
import com.brirovio.android.beauty.lib.model.RechargeRecordListResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.umeng.a.a_2;
import com.umeng.message.e;

/**
 * 星币中心页
 */
public class StarCoinCenterActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	// 标识，intent的数据是否来自左侧菜单
	public static final String IS_INTENT_FROM_LEFT_MENU = "is_intent_from_left_menu";
	// 标识，intent的数据是否来自直播间菜单
	public static final String IS_INTENT_FROM_LIVE_MENU = "is_intent_from_live_menu";
	// 标识，intent的数据是否来自用户详情页
	public static final String IS_INTENT_FROM_USER_INFO = "is_intent_from_user_info";
	private static final String STAR_COIN = "star_coin";

	/**
	 * Spinner shown in place of mRemainingSum while the balance loads. The two swap visibility in
	 * loadingAnimation and stopLoadingAnimation.
	 */
	private ImageView mLoadingView;
	private TextView mRemainingSum;

	private void initViews() {
		mLoadingView = (ImageView) findViewById(R.id.id_coin_loding_img);
		mRemainingSum = (TextView) findViewById(R.id.id_coin_remaining_sum);

		// Every entry and the recharge button route to onClick, which dispatches on the view id.
		findViewById(R.id.id_coin_mission_item).setOnClickListener(this);
		findViewById(R.id.id_daily_attendance_item).setOnClickListener(this);
		findViewById(R.id.id_upgradevip_item).setOnClickListener(this);
		findViewById(R.id.id_mount_item).setOnClickListener(this);
		findViewById(R.id.id_recharge_record_item).setOnClickListener(this);
		findViewById(R.id.id_cost_record_item).setOnClickListener(this);
		findViewById(R.id.id_receive_gift_record_item).setOnClickListener(this);
		findViewById(R.id.id_recharge_btn).setOnClickListener(this);
	}

	private void loadingAnimation() {
		mLoadingView.setVisibility(View.VISIBLE);
		mRemainingSum.setVisibility(View.INVISIBLE);
		// The rotation runs until stopLoadingAnimation or onDestroy clears it.
		mLoadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unlimited_anti_rotate));
	}

	/**
	 * 获取充值记录
	 */
	private void requestRechargeRecordList(int currentPage, int pageSize) {
		// 此处用于判断是否为新充值用户，新用户有双倍优惠
		if (CacheUtils.getObjectCache().contains("AccessToken")) {
			// If no token is cached, nothing is requested and the badge keeps whatever visibility
			// the layout gives it.
			String token = (String) CacheUtils.getObjectCache().get("AccessToken");
			UserRequests.getRechargeRecords(token, currentPage, pageSize).execute(
					new RequestCallback() {

						@Override
						public void onSuccess(BaseResult result) {
							RechargeRecordListResult res = (RechargeRecordListResult) result;
							// A successful reply with zero records marks a user who has never
							// recharged, so the double-award badge shows. Any other reply,
							// including a non-success one, hides the badge and tags the user.
							if (res.isSuccess() && res.getCount() == 0) {
								findViewById(R.id.id_award_double)
										.setVisibility(View.VISIBLE);
							} else {
								// 非新充值用户，给其添加消费用户标签
								setUserTagForUmengStatistic();
								findViewById(R.id.id_award_double)
										.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(BaseResult result) {
							findViewById(R.id.id_award_double).setVisibility(
									View.GONE);
						}
					});
		}
	}

	private void requestUpdateUserInfo() {
		// The spinner starts before the token and network checks, so each path below calls
		// stopLoadingAnimation.
		loadingAnimation();
		if (CacheUtils.getObjectCache().contains("AccessToken")
				&& SdkInitializer.Network.isAvailable()) {
			String token = (String) CacheUtils.getObjectCache().get("AccessToken");
			UserRequests.getUserInfo(token).execute(new RequestCallback() {

				@Override
				public void onSuccess(BaseResult result) {
					UserInfoResult userInfoResult = (UserInfoResult) result;
					stopLoadingAnimation();
					// A missing user info, data or finance object counts as a failed load and
					// shows the failure text.
					if (userInfoResult != null && userInfoResult.getData() != null
							&& userInfoResult.getData().getFinance() != null) {
						String strCoinCount = String.valueOf(userInfoResult
								.getData().getFinance().getCoinCount());
						String totalCoin = getString(
								R.string.star_coin_remaining_sum, strCoinCount);
						SpannableStringBuilder builder = new SpannableStringBuilder(
								totalCoin);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								getResources().getColor(
										R.color.coin_remaining_sum_color));
						// Only the digits of the count are colored. The span starts where
						// strCoinCount first appears in the formatted text, so a count of 120
						// found at index 5 spans 5 to 8.
						int start = totalCoin.indexOf(strCoinCount);
						int end = start + strCoinCount.length();
						builder.setSpan(redSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mRemainingSum.setText(builder);
					} else {
						mRemainingSum
								.setText(getString(R.string.request_coin_failed));
					}
				}

				@Override
				public void onFailure(BaseResult result) {
					stopLoadingAnimation();
					mRemainingSum.setText(getString(R.string.request_coin_failed));
				}
			});
		} else {
			// Without a cached token or an available network, no request is made and the failure
			// text is shown at once.
			stopLoadingAnimation();
			mRemainingSum.setText(getString(R.string.request_coin_failed));
		}
	}

	private void setUserTagForUmengStatistic() {
		// The tag update runs off the main thread, and its result is ignored.
		new AsyncTask() {

			private Boolean updateTags() {
				// Any exception here is printed and swallowed, so a failed tag update leaves the
				// screen unaffected.
				try {
					e messageAgent = e.a(StarCoinCenterActivity.this);
					messageAgent.e().b(
							ChatMenuItems.UserTag.UN_EXPENSE_USER.getValue());
					messageAgent.e().a(
							ChatMenuItems.UserTag.EXPENSE_USER.getValue());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return updateTags();
			}
		}.execute(new String[0]);
	}

	private void stopLoadingAnimation() {
		mLoadingView.setVisibility(View.INVISIBLE);
		mRemainingSum.setVisibility(View.VISIBLE);
		mLoadingView.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_coin_mission_item:
			// Both mission entries open CoinMissionActivity and differ only in
			// free_coin_page_index: 1 for the mission entry, 0 for daily attendance.
			Intent intent = new Intent(this, CoinMissionActivity.class);
			intent.putExtra("free_coin_page_index", 1);
			startActivity(intent);
			// Each branch, after starting its screen, passes the same event key and its own
			// CoinCenterItem value to a_2.a.
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.AWARD_MISSION.getValue());
			break;
		case R.id.id_daily_attendance_item:
			// Reuses the intent variable declared in the previous case, which is still in scope
			// because all cases share the switch block.
			intent = new Intent(this, CoinMissionActivity.class);
			intent.putExtra("free_coin_page_index", 0);
			startActivity(intent);
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.DAILY_ATTENDANCE.getValue());
			break;
		case R.id.id_upgradevip_item:
			startActivity(new Intent(this, UpgradeVipActivity.class));
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.UPGRAD_VIP.getValue());
			break;
		case R.id.id_mount_item:
			startActivity(new Intent(this, MountMallActivity.class));
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.MOUNT_MALL.getValue());
			break;
		case R.id.id_recharge_record_item:
			startActivity(new Intent(this, RechargeListActivity.class));
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.RECHARGE_RECORD.getValue());
			break;
		case R.id.id_cost_record_item:
			startActivity(new Intent(this, SendGiftRecordActivity.class));
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.COST_RECORD.getValue());
			break;
		case R.id.id_receive_gift_record_item:
			startActivity(new Intent(this, ReceiveGiftRecordActivity.class));
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.RECEIVE_GIFT_RECORD.getValue());
			break;
		case R.id.id_recharge_btn:
			AppHelper.startPayActivity(this);
			a_2.a(StarCoinCenterActivity.this,
					"key_star_coin_center_item_click",
					ChatMenuItems.CoinCenterItem.RECHARGE.getValue());
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_star_coin_center_view);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a spinner that may still be running if the activity is destroyed before the
		// balance request answers.
		mLoadingView.clearAnimation();
	}

	@Override
	protected void onPrepared() {
		super.onPrepared();
		// All loading starts from this base-class hook and relies on initViews having already set
		// mLoadingView and mRemainingSum.
		requestUpdateUserInfo();
		// Page 0 with size 1 is enough, since only the record count is used.
		requestRechargeRecordList(0, 1);
		GiftSender.loadMissionList(this);
		// The count comes from whatever MissionList the cache holds right now. The load above is
		// not awaited, and an empty cache shows 0.
		MissionListResult result = (MissionListResult) CacheUtils.getObjectCache().get("MissionList");
		if (result != null) {
			((TextView) findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(result.getData().getUncompletedCount()));
		} else {
			((TextView) findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(0));
		}
	}

}
