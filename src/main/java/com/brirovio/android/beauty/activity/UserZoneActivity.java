/*
 * Shows the signed-in user's profile page (portrait, nickname, id, wealth rank, gender,
 * constellation, location, family badge, VIP state, coin and bean balances, two level bars, badges
 * and mounts) and lets the user edit several of these fields. On every resume, updateData reloads
 * the cached user object, fills the views from it, and starts async requests for the owned mounts
 * and badges. An edit to gender, constellation, location or the portrait changes mUserInfoResult
 * and the view at once, keeps the old value in a field, and calls GiftSender.uploadUserInfo with a
 * MODIFY_ code. The outcome arrives through EventCenter in onDataChanged, which either re-caches
 * the object or puts the saved value back. The portrait upload runs on its own thread and returns
 * to the main thread through mMessageHandler.
 */
package com.brirovio.android.beauty.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.http.HttpClient;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.PortraitPicker;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.request.MountRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.MyMountResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.widget.CustomProgressBar;
import com.brirovio.android.beauty.lib.widget.dialog.LocationPickerDialog;
import com.brirovio.android.beauty.lib.widget.popup.ListDialog;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserZoneActivity extends BaseSlideClosableActivity implements OnClickListener, PortraitPicker.PortraitCallback, DataListener, SelectionListener<Object> {
	/**
	 * Intent extra key under which the displayed bean-count text is handed to ExchangeActivity.
	 */
	private static final String USER_BEAN_COUNT = "bean_count";

	/**
	 * These codes go to GiftSender.uploadUserInfo and come back as the Integer payload of the
	 * upload events in onDataChanged, so they must stay distinct.
	 */
	private static final int MODIFY_GENDER = 5;
	private static final int MODIFY_LOCATION = 6;
	private static final int MODIFY_CONSTELLATION = 7;
	private static final int MODIFY_HEAD_PORTRAIT = 4;

	/**
	 * Message codes that the avatar upload thread posts to mMessageHandler; the success message
	 * carries the new picture URL in obj.
	 */
	private static final int MSG_UPLOAD_AVATAR_SUCCESS = 1;
	private static final int MSG_UPLOAD_AVATAR_FAILURE = 2;

	/**
	 * IMAGE_WIDTH and MARGIN_LEFT are in dp and go through DisplayUtils.dpToPx before use;
	 * SHOW_MAX_COUNT caps how many badges are drawn.
	 */
	private static final int IMAGE_WIDTH = 20;
	private static final int SHOW_MAX_COUNT = 9;
	private static final int MARGIN_LEFT = 10;
	/**
	 * Name passed to PortraitPicker for the picked photo.
	 */
	private static final String PHOTO_DISPLAY_NAME = "user_head_portrait_beauty";

	/**
	 * Labels from resources; a user's sex value is used as the index into this array, and a label
	 * picked in the dialog is mapped back to its index.
	 */
	private String[] mGenders;

	/**
	 * Values from before an edit (old sex, old constellation, old picture URL, old location), kept
	 * so onDataChanged can restore them when the upload fails.
	 */
	private int mGenderIndex;
	private int mConstellationIndex;
	private String mHeadUrl;
	private String mCity;

	private ImageView mPhotoImageView;
	private UserInfoResult mUserInfoResult;
	private PortraitPicker mTakePhotoAttacher;
	private ListDialog<Object> mGenderDialog;
	private ListDialog<Object> mConstellationDialog;
	private String[] mConstellations;
	/**
	 * Picture URLs of the mounts the user owns, cleared and rebuilt on each successful mount
	 * request.
	 */
	private List<String> mMountList = new ArrayList<String>();
	public UserZoneActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);
		// Created first because onResume calls deliverResult on it and onActivityResult forwards
		// results to it.
		mTakePhotoAttacher = new PortraitPicker(this, this, PHOTO_DISPLAY_NAME);
		initViews();
		GiftSender.loadMountMall();
		// Both arrays must be loaded before onResume runs updateData, since setGenderText and
		// setConstellationText index into them.
		mGenders = getResources().getStringArray(R.array.array_gender);
		mConstellations = getResources().getStringArray(R.array.array_constellation);
		// Both upload outcomes come to onDataChanged; onDestroy removes the registration.
		EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
		EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
		// Runs after updateData, so mUserInfoResult has already been reloaded when the picker is
		// called.
		mTakePhotoAttacher.deliverResult();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stores the object with any local edits under "UserInfo"; if updateData found no user
		// info, the value stored is null.
		CacheUtils.getObjectCache().put("UserInfo", mUserInfoResult);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.getInstance().unregister(this);
	}

	private void initViews() {
		mActionBar.setTitle("个人信息");

		mPhotoImageView = (ImageView) findViewById(R.id.id_userinfo_portrait);

		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_family).setOnClickListener(this);
		findViewById(R.id.id_recharge_textview).setOnClickListener(this);
		findViewById(R.id.id_exchange_textview).setOnClickListener(this);
		findViewById(R.id.id_renew_textview).setOnClickListener(this);
		findViewById(R.id.layout_portrait).setOnClickListener(this);
		findViewById(R.id.id_coin_count_textview).setOnClickListener(this);
		findViewById(R.id.id_bean_count_textview).setOnClickListener(this);
		findViewById(R.id.layout_gender_view).setOnClickListener(this);
		findViewById(R.id.layout_location_view).setOnClickListener(this);
		findViewById(R.id.layout_constellation_view).setOnClickListener(this);

	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity and handleMessage
	 * runs there. Messages are dropped when ActivityStack does not report this activity as
	 * current.
	 */
	private final Handler mMessageHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			if (ActivityStack.getInstance().isCurrentActivity(UserZoneActivity.this)) {

				if (message.what == MSG_UPLOAD_AVATAR_SUCCESS) {
					ToastUtil.show(R.string.upload_portrait_success_tip, Toast.LENGTH_SHORT);
					// The old URL is saved before it is replaced so that an UPLOAD_USER_INFO_FAIL
					// event with MODIFY_HEAD_PORTRAIT can restore it.
					mHeadUrl = mUserInfoResult.getData().getPicUrl();
					mUserInfoResult.getData().setPicUrl((String) message.obj);
					ImageHelper.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(),
							DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
					// Sends the whole object with the new URL; the result comes back in
					// onDataChanged as MODIFY_HEAD_PORTRAIT.
					GiftSender.uploadUserInfo(mUserInfoResult, MODIFY_HEAD_PORTRAIT);
				} else if (message.what == MSG_UPLOAD_AVATAR_FAILURE) {
					ToastUtil.show(R.string.upload_portrait_failure_tip, Toast.LENGTH_SHORT);
				}

			}
		}
	};

	private void updateData() {
		// With no user info, only a toast is shown; the fill and request steps below all read
		// mUserInfoResult.getData() and are skipped.
		mUserInfoResult = UserInfoHelper.getUserInfo();
		if (mUserInfoResult != null) {
			setUserBaseInfo();
			showUserFinance();
			requestMyMount();
			requestMyBadge();
		} else {
			ToastUtil.show(R.string.request_user_info_failed, Toast.LENGTH_SHORT);
		}
	}
	private void requestMyMount(){
		// The request uses the access token kept in the object cache under "AccessToken".
		final String token = (String) CacheUtils.getObjectCache().get("AccessToken");
		MountRequest.getMyMount(token).execute(new RequestCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(BaseResult result) {
				MyMountResult userMountList = (MyMountResult) result;
				if (ActivityStack.getInstance().isCurrentActivity(UserZoneActivity.this)) {
					mMountList.clear();
					HashMap<String, String> hm = userMountList.getData().getCars();
					// Mount pictures come from the mall list in the cache under "MountMall"; if
					// that entry or the cars map is missing, the list stays empty and the empty
					// hint is shown.
					if ((hm != null)&&(CacheUtils.getObjectCache().contains("MountMall"))){
						List<MountListResult.MountItem> mMalllist = ((MountListResult)CacheUtils.getObjectCache().get("MountMall")).getDataList();
						for (MountListResult.MountItem item:mMalllist){
							// The cars map is keyed by id as a string, so an item with id 3
							// matches the key "3". Matches keep the mall list's order.
							if (hm.containsKey(""+item.getId())){
								mMountList.add(item.getPicUrl());
							}
						}
					}
					// Called even when nothing matched, so the row is cleared and the empty hint
					// appears.
					showUserMount();
				}
			}
			@Override
			public void onFailure(BaseResult result) {
				if (ActivityStack.getInstance().isCurrentActivity(UserZoneActivity.this)) {
					ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	@SuppressWarnings("unchecked")
	private void requestMyBadge() {
		// Unlike the mount callback, this callback does not check whether the activity is current
		// before drawing.
		UserRequests.getUserBadges(mUserInfoResult.getData().getId()).execute(new RequestCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				UserBadgeResult response = (UserBadgeResult) result;
				if (response != null) {
					showMyBadge(response.getDataList());
				}
			}

			@Override
			public void onFailure(BaseResult result) {
			}
		});
	}

	private void showMyBadge(List<UserBadgeResult.Data> list) {
		int marginLeftPx = DisplayUtils.dpToPx(MARGIN_LEFT);
		int imageWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
		// At most nine badges are drawn; a longer list is cut off.
		int countTemp = Math.min(list.size(), SHOW_MAX_COUNT);
		((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews();
		// One LayoutParams object is shared by every badge, each with a 10 dp left margin and a
		// square size of IMAGE_WIDTH dp.
		TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
		for (int i = 0; i < countTemp; ++i) {
			final ImageView imageView = new ImageView(this);
			// Awarded badges show their small picture; others show the grey picture.
			if (list.get(i).ismAward()) {
				ImageHelper.loadImage(imageView, list.get(i).getmSmallPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			} else {
				ImageHelper.loadImage(imageView, list.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			}

			imageView.invalidate();
			params.setMargins(marginLeftPx, 0, 0, 0);
			((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(imageView, params);
		}

		// The badge area opens the full badge list for this user, flagged as the user's own.
		findViewById(R.id.id_badge_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserZoneActivity.this, UserBadgeActivity.class);
				intent.putExtra("user_id", mUserInfoResult.getData().getId());
				intent.putExtra("is_myself", true);
				startActivity(intent);
			}
		});

	}

	private void showUserFinance() {
		Finance finance = mUserInfoResult.getData().getFinance();
		TextView vipTitleTextView = (TextView) findViewById(R.id.id_vip_title);
		TextView vipMsgTextView = (TextView) findViewById(R.id.id_vip_msg);
		TextView reView = (TextView) findViewById(R.id.id_renew_textview);
		// No VIP shows the upgrade label and an empty message; any VIP type shows the renew label
		// and the days left.
		if (mUserInfoResult.getData().getVipType() == StatKeys.VipType.NONE) {
			vipTitleTextView.setText(R.string.none_vip);
			reView.setText(R.string.upgrade);
			vipMsgTextView.setText("");
		} else {
			if (mUserInfoResult.getData().getVipType() == StatKeys.VipType.SUPER_VIP) {
				vipTitleTextView.setText(getBaseContext().getString(R.string.super_vip));
			} else if (mUserInfoResult.getData().getVipType() == StatKeys.VipType.COMMON_VIP) {
				vipTitleTextView.setText(getBaseContext().getString(R.string.normal_vip));
			} else if (mUserInfoResult.getData().getVipType() == StatKeys.VipType.TRIAL_VIP) {
				vipTitleTextView.setText(getBaseContext().getString(R.string.trial_vip));
			}
			reView.setText(R.string.renewals);
			// Days left is the time to expiry, treated as milliseconds, divided by one day and
			// rounded up by adding one: 36 hours left gives 1 + 1 = 2 days.
			long overtime = mUserInfoResult.getData().getVipExpires() - System.currentTimeMillis();
			long date = overtime / (24 * 60 * 60 * 1000) + 1;
			vipMsgTextView.setText(date + getBaseContext().getString(R.string.vip_deadline));
		}

		if (finance != null) {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(finance.getCoinCount()));
			((TextView) findViewById(R.id.id_bean_count_textview)).setText(String.valueOf(finance.getBeanCount()));

			// Total beans received drive the star-level bar and total coins spent drive the
			// wealth-level bar.
			showFinanceProgress(finance.getBeanCountTotal(), finance.getCoinSpendTotal());
		} else {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(0));
			((TextView) findViewById(R.id.id_bean_count_textview)).setText(String.valueOf(0));
			// Without finance data both balances read 0 and both bars start from zero.
			showFinanceProgress(0, 0);
		}

	}

	/**
	 * Each bar shows how much is still needed inside the current level range. The fill is 100
	 * minus 100 × remaining ÷ total, divided by 100 and capped at 1: a total of 500 with progress
	 * 200 leaves 300, giving 100 − 60 = 40 and a fill of 0.4. Zero progress gives an empty bar.
	 */
	private void showFinanceProgress(long consume, long coin) {
		VipLevelUtil.LevelInfo info = VipLevelUtil.getSpendLevelInfo(consume);
		((TextView) findViewById(R.id.id_user_level_text_view)).setText("距下一级还需获赠" + (info.getRangeTotal() - info.getRangeProgress()) + "星豆");
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setProgressDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.img_user_info_progress_bar));
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setProgress(info.getRangeProgress() > 0 ? Math.min(1.0f, (100 - 100 * (info
				.getRangeTotal() - info.getRangeProgress()) / info.getRangeTotal()) / 100f) : 0.0f);

		// The level icon is only set when the level is below that type's level count; otherwise
		// the view keeps its earlier image.
		if (info.getLevel() < LevelConfig.LevelType.STAR_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_star_level_gif_icon)).setImageResource(VipLevelUtil.getLevelThreshold((int) info.getLevel()));
		}

		info = VipLevelUtil.getVipLevel(coin);
		((TextView) findViewById(R.id.id_wealth_level_text_view)).setText("距下一级只需消费" + (info.getRangeTotal() - info.getRangeProgress()) + "星币");
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setProgressDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.img_user_info_progress_bar));
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setProgress(info.getRangeProgress() > 0 ? Math.min(1.0f, (100 - 100 * (info
				.getRangeTotal() - info.getRangeProgress()) / info.getRangeTotal()) / 100f) : 0f);
		if (info.getLevel() < LevelConfig.LevelType.USER_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_wealth_level_icon)).setImageResource(VipLevelUtil.getLevelByRank((int) info.getLevel()));

		}
	}

	private void setUserBaseInfo() {
		((TextView) findViewById(R.id.id_nickname_textview)).setText(mUserInfoResult.getData().getNickName());
		((TextView) findViewById(R.id.id_user_id_textview)).setText(String.valueOf(mUserInfoResult.getData().getId()));
		// A rank of "-1" shows the out-of-range text, and any other rank is parsed as an int into
		// the formatted string. With a null rank the view's visibility is left as it was.
		if (mUserInfoResult.getData().getmRank() != null && !mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.user_zone_wealth_rank,
					Integer.parseInt(mUserInfoResult.getData().getmRank())));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
		} else if (mUserInfoResult.getData().getmRank() != null && mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.rank_out_of_ten_thousand));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
		}
		int sex = mUserInfoResult.getData().getSex();
		setGenderText(sex);
		setConstellationText(mUserInfoResult.getData().getConstellation());
		setLoacationText(mUserInfoResult.getData().getLocation());
		ImageHelper.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(), DisplayUtils.dpToPx(48),
				DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
		// The family badge is read from the cached "my_family" entry; without it the view shows
		// the no-family text with no background.
		FamilyInfoResult result = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
		if (result != null && result.getData() != null) {
			FamilyInfoResult.Data info = result.getData();
			((TextView) findViewById(R.id.family)).setText(info.getBadgeName());
			((TextView) findViewById(R.id.family)).setTextColor(getResources().getColor(R.color.white));
			((TextView) findViewById(R.id.family)).setBackgroundResource(R.drawable.family_badge_bg);
		} else {
			((TextView) findViewById(R.id.family)).setText(R.string.no_family);
			((TextView) findViewById(R.id.family)).setTextColor(getResources().getColor(R.color.chat_enter_room));
			((TextView) findViewById(R.id.family)).setBackgroundResource(0);
		}
	}

	/**
	 * Handles the rows registered in initViews; ids that have no case here do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_portrait:
			mTakePhotoAttacher.showPicker();
			break;
		case R.id.layout_nickname:
			startActivity(new Intent(UserZoneActivity.this, SetNickNameActivity.class));
			break;
		case R.id.layout_gender_view:
			showModifyGenderDialog();
			break;
		case R.id.layout_location_view:
			showModifyLocationDialog();
			break;
		case R.id.layout_constellation_view:
			showModifyConstellationDialog();
			break;
		case R.id.layout_family:
			enterMyFamily();
			break;
		case R.id.id_renew_textview:
			startActivity(new Intent(UserZoneActivity.this, UpgradeVipActivity.class));
			break;
		case R.id.id_coin_count_textview:
			startActivity(new Intent(UserZoneActivity.this, StarCoinCenterActivity.class));
			break;
		case R.id.id_recharge_textview: {
			AppHelper.startPayActivity(this);
			break;
		}
		// Both the bean count and the exchange button open ExchangeActivity with the bean count as
		// currently displayed, not the number from the finance data.
		case R.id.id_bean_count_textview: {
			Intent intent = new Intent(UserZoneActivity.this, ExchangeActivity.class);
			String beanCount = ((TextView) findViewById(R.id.id_bean_count_textview)).getText().toString();
			intent.putExtra(USER_BEAN_COUNT, beanCount);
			startActivity(intent);
			break;
		}

		case R.id.id_exchange_textview: {
			Intent intent = new Intent(UserZoneActivity.this, ExchangeActivity.class);
			String beanCount = ((TextView) findViewById(R.id.id_bean_count_textview)).getText().toString();
			intent.putExtra(USER_BEAN_COUNT, beanCount);
			startActivity(intent);
			break;
		}
		case R.id.id_user_info_more_mount:
			startActivity(new Intent(UserZoneActivity.this, MyMountActivity.class));
			break;
		default:
			break;
		}

	}

	private void showModifyLocationDialog() {
		new LocationPickerDialog(this, new LocationPickerDialog.LocationSelectListener() {

			@Override
			public void onLocationSelected(String province, String city) {
				// The stored location takes the form "province-city". The upload only happens when
				// this differs from the current value, and the old value goes to mCity first.
				String location = province + "-" + city;
				if (!location.equals(mUserInfoResult.getData().getLocation())) {
					mCity = mUserInfoResult.getData().getLocation();
					mUserInfoResult.getData().setLocation(location);
					((TextView) findViewById(R.id.id_location_textview)).setText(location);
					GiftSender.uploadUserInfo(mUserInfoResult, MODIFY_LOCATION);

				}

			}
		}).show();
	}

	private void showModifyGenderDialog() {
		// A new dialog is built on each open; onValueSelected compares the dialog reference with
		// this field to tell gender picks from constellation picks.
		mGenderDialog = new ListDialog<Object>(this, this);
		mGenderDialog.setTitleText(R.string.gender);
		mGenderDialog.getItems().setTexts(mGenders);
		mGenderDialog.show();
	}

	private void showModifyConstellationDialog() {
		mConstellationDialog = new ListDialog<Object>(this, this);
		mConstellationDialog.setTitleText(R.string.constellation);
		mConstellationDialog.getItems().setTexts(mConstellations);
		mConstellationDialog.show();
	}

	public void onValueSelected(Dialog dlg, PopupWindow window, int position, String value, String id, long groupId, Object extra) {
		if (dlg == mGenderDialog) {
			// The chosen label is mapped back to its index by text match; a label that matches
			// nothing counts as index 0.
			int genderTmp = 0;
			for (int i = 0; i < mGenders.length; i++) {
				if (mGenders[i].equals(value)) {
					genderTmp = i;
					break;
				}
			}
			// Only an actual change is uploaded; the old sex is kept for a rollback if the upload
			// fails.
			if (genderTmp != mUserInfoResult.getData().getSex()) {
				mGenderIndex = mUserInfoResult.getData().getSex();
				mUserInfoResult.getData().setSex(genderTmp);
				((TextView) findViewById(R.id.id_gender_textview)).setText(value);
				GiftSender.uploadUserInfo(mUserInfoResult, MODIFY_GENDER);
			}

		} else if (dlg == mConstellationDialog) {
			int constellationTmp = 0;
			for (int i = 0; i < mConstellations.length; i++) {
				if (mConstellations[i].equals(value)) {
					constellationTmp = i;
					break;
				}
			}
			// Uses the same pattern as gender: keep the old index, apply the new one, update the
			// view, then upload.
			if (constellationTmp != mUserInfoResult.getData().getConstellation()) {
				mConstellationIndex = mUserInfoResult.getData().getConstellation();
				mUserInfoResult.getData().setConstellation(constellationTmp);
				((TextView) findViewById(R.id.id_constellation_textview)).setText(value);
				GiftSender.uploadUserInfo(mUserInfoResult, MODIFY_CONSTELLATION);
			}

		}
	}

	/**
	 * object is the Integer code that was passed to uploadUserInfo, so it is unboxed and switched
	 * on. Any code not listed gets no toast.
	 */
	public void onDataChanged(EventType type, Object object) {
		if (type.equals(EventType.UPLOAD_USER_INFO_SUCCESS)) {
			switch ((Integer) object) {
			case MODIFY_GENDER:
				ToastUtil.show(R.string.modify_gender_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				ToastUtil.show(R.string.modify_location_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				ToastUtil.show(R.string.modify_constellation_success, Toast.LENGTH_SHORT);
				break;

			case MODIFY_HEAD_PORTRAIT:
				ToastUtil.show(R.string.modify_head_potrait_success, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
			// Caches the object after every success, whichever field changed.
			CacheUtils.getObjectCache().put("UserInfo", mUserInfoResult);
		} else if (type.equals(EventType.UPLOAD_USER_INFO_FAIL)) {
			switch ((Integer) object) {
			case MODIFY_GENDER:
				mUserInfoResult.getData().setSex(mGenderIndex);
				setGenderText(mUserInfoResult.getData().getSex());
				ToastUtil.show(R.string.modify_gender_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				// If no old location was saved, the current (new) value is kept and only the text
				// is refreshed.
				mUserInfoResult.getData().setLocation(StringUtils.isEmpty(mCity) ? mUserInfoResult.getData().getLocation() : mCity);
				setLoacationText(mUserInfoResult.getData().getLocation());
				ToastUtil.show(R.string.modify_location_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				mUserInfoResult.getData().setConstellation(mConstellationIndex);
				setConstellationText(mUserInfoResult.getData().getConstellation());
				ToastUtil.show(R.string.modify_constellation_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_HEAD_PORTRAIT:
				// Restores the URL saved in mMessageHandler, or keeps the current one if none was
				// saved, then reloads the portrait view.
				mUserInfoResult.getData().setPicUrl(StringUtils.isEmpty(mHeadUrl) ? mUserInfoResult.getData().getPicUrl() : mHeadUrl);
				ImageHelper.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(),
						DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
				ToastUtil.show(R.string.modify_head_potrait_fail, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Values of zero or less, or past the end of the array, are shown as index 0.
	 */
	private void setGenderText(int sex) {
		if (sex <= 0 || sex >= mGenders.length) {
			sex = 0;
		}
		((TextView) findViewById(R.id.id_gender_textview)).setText(mGenders[sex]);
	}

	/**
	 * Out-of-range indexes fall back to the first constellation label.
	 */
	private void setConstellationText(int constellation) {
		if (constellation < 0 || constellation >= mConstellations.length) {
			constellation = 0;
		}
		((TextView) findViewById(R.id.id_constellation_textview)).setText(mConstellations[constellation]);
	}

	/**
	 * An empty or null location is shown as the default location text.
	 */
	private void setLoacationText(String location) {
		if (StringUtils.isEmpty(location)) {
			location = getResources().getString(R.string.default_location);
		}
		((TextView) findViewById(R.id.id_location_textview)).setText(location);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The picker decides whether this result belongs to it and, for a photo, calls onSuccess.
		mTakePhotoAttacher.handleActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Callback from PortraitPicker with the chosen photo's data.
	 */
	public void onSuccess(InputStream photoStream) {
		requestUploadAvatar(photoStream);
	}

	/**
	 * Network work runs on a new thread; only the handler message touches the views.
	 */
	private void requestUploadAvatar(final InputStream photoStream) {
		new Thread() {
			@Override
			public final void run() {
				// The access token is appended to the upload path and the stream is sent as the
				// body.
				HttpClient.Response response = HttpClient.upload(ApiUrls.getBaseUrl() + "/user/android_pic/" + CacheUtils.getObjectCache().get("AccessToken"), photoStream);
				if (response != null) {
					try {
						String respongString = StringUtils.readString(response.getBody());
						JSONObject jsonObject = new JSONObject(respongString);
						// Success needs code 1 and a non-null data field; pic_url from data
						// becomes the message obj. If data is not a JSON object, the lookup
						// throws, the catch takes it, and the thread falls through to the failure
						// message, as it does on a null response or a parse error.
						if (jsonObject.optInt("code") == 1 && jsonObject.opt("data") != null) {
							mMessageHandler.sendMessage(Message.obtain(mMessageHandler, MSG_UPLOAD_AVATAR_SUCCESS, jsonObject.optJSONObject("data").opt(
									"pic_url")));
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mMessageHandler.sendEmptyMessage(MSG_UPLOAD_AVATAR_FAILURE);
			}
		}.start();
	}

	/**
	 * Opens the family details only when a cached family with data exists; otherwise the click
	 * does nothing.
	 */
	private void enterMyFamily() {
		FamilyInfoResult result = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
		if (result != null && result.getData() != null) {
			FamilyInfoResult.Data info = result.getData();
			Intent intent = new Intent(UserZoneActivity.this, FamilyDetailsActivity.class);
			intent.putExtra("family_id", info.getId());
			intent.putExtra("family_notice", info.getFamilyNotice());
			intent.putExtra("family_name", info.getFamilyName());
			intent.putExtra("family_leader_nick", info.getBigLeader().getNickName());
			intent.putExtra("family_create_date", info.getTimeStamp());
			intent.putExtra("family_rank_support", info.getRankSupport());
			intent.putExtra("family_rank_cost", info.getRankCost());
			intent.putExtra("family_rank_total", info.getRankCount());
			intent.putExtra("family_star_count", info.getStarCount());
			intent.putExtra("family_member_count", info.getMemberCount());
			intent.putExtra("family_badge_name", info.getBadgeName());
			startActivity(intent);
		}
	}

	private void showUserMount() {
		// Four mounts share the screen width minus 200 dp. For example, a 1080 px screen at 3 px
		// per dp leaves 480 px, and shifting right by 2 gives 120 px per image.
		int screenWidth = DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(200);
		int imageWidth = (screenWidth >> 2);
		// At most four mounts are drawn.
		int count = Math.min(mMountList.size(), 4);
		((TableRow) findViewById(R.id.id_user_info_mount_row)).removeAllViews();
		TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(UserZoneActivity.this);
			ImageHelper.loadImage(imageView, mMountList.get(i), imageWidth, imageWidth, R.drawable.default_img);
			imageView.invalidate();
			params.setMargins(0, 0, 10, 0);
			((TableRow) findViewById(R.id.id_user_info_mount_row)).addView(imageView, params);
		}

		// By default the mount area opens MyMountActivity; when the list is empty, this listener
		// is replaced below by one that opens the mount mall.
		findViewById(R.id.id_Motoring_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserZoneActivity.this, MyMountActivity.class));
			}
		});
		if (mMountList.size()==0){
			String myMountString = getBaseContext().getString(R.string.user_mount_empty);
			SpannableString msp = new SpannableString(myMountString);
			// Colours and underlines the part of the empty-state text after the first comma and up
			// to the "!".
			msp.setSpan(new ForegroundColorSpan(0xff660099), myMountString.indexOf(",") + 1, myMountString.indexOf("!"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new UnderlineSpan(), myMountString.indexOf(",") + 1, myMountString.indexOf("!"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int width = DisplayUtils.getScreenWidth();
			width = width - DisplayUtils.dpToPx(170);
			TableRow.LayoutParams params1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			TextView mountmallTextView = new TextView(UserZoneActivity.this);
			mountmallTextView.setText(msp);
			((TableRow) findViewById(R.id.id_user_info_mount_row)).addView(mountmallTextView, params1);
			findViewById(R.id.id_Motoring_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserZoneActivity.this, MountMallActivity.class);
					startActivity(intent);
				}
			});
		}
	}
}
