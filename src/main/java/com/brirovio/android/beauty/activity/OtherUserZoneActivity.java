/*
 * Shows another user's profile screen, keyed by a user id passed in the launching intent. Each
 * call to update sends two independent requests: one for the user archive and one for the badges.
 * When the archive arrives it fills the name, rank, portrait, VIP and level icons, location,
 * family and homepage text. It then sends a second archive request to match the user's cars
 * against a cached mount catalogue. The callbacks write into fields and views shared by the whole
 * activity. Later replies replace what earlier ones drew, because each row is cleared before it is
 * refilled.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.StatKeys.VipType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.model.Family;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.UserArchiveResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherUserZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener{

	/**
	 * Upper bound on how many badge icons are drawn in the badge row; any further badges are not
	 * shown here.
	 */
	private static final int SHOW_MAX_COUNT = 7;
	
	public static final String OTHER_USER_ID = "other_user_id";
	
	private TextView mUserNameView;
	private TextView mUserIdView;
	private TextView mLocationView;
	private TextView mFamilyView;
	private TextView mHomePageView;
	
	/**
	 * Id of the user being viewed; it is 0 when the intent carries no extra.
	 */
	private long mOtherPersonId;
	
	private UserArchiveResult.Data mUserArchiveInfo;
	
	private static final int IMAGE_WIDTH = 20;
	private static final int MARGIN_RIGHT = 10;
	
	/**
	 * Picture URLs of the mounts the user owns, rebuilt on every mount reply and read by
	 * showUserMount.
	 */
	private List<String> mMountList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_other_person_zone);
		mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
		mUserIdView = (TextView) findViewById(R.id.id_userinfo_userid);
		mLocationView = (TextView) findViewById(R.id.id_location_textview);
		mFamilyView = (TextView) findViewById(R.id.id_family_textview);
		mHomePageView = (TextView) findViewById(R.id.id_home_textview);
		// The photo section and its divider are removed from the layout, while the bottom button
		// is only made INVISIBLE, so it still takes up its space.
		findViewById(R.id.id_photo_division_line).setVisibility(View.GONE);
		findViewById(R.id.id_photo_layout).setVisibility(View.GONE);
		findViewById(R.id.id_bottom_btn).setVisibility(View.INVISIBLE);
		getIntentData();
		update();
	}
	
	private void getIntentData(){
		mOtherPersonId = getIntent().getLongExtra(OTHER_USER_ID, 0);
	}
	
	/**
	 * Neither request waits for the other, so the badge row and the profile fields can fill in
	 * either order.
	 */
	private void update(){
		//get userinfo
		UserRequests.getUserArchive(mOtherPersonId).execute(new RequestCallback() {
			@Override
			public void onSuccess(BaseResult baseResult) {
				UserArchiveResult ur = (UserArchiveResult) baseResult;
				mUserArchiveInfo = ur.getData();
				updateUserInfo(mUserArchiveInfo);
				updateUserLocation(mUserArchiveInfo);
				updateUserFamily(mUserArchiveInfo);
				updateUserMotoring(mUserArchiveInfo);
				updateUserHome(mUserArchiveInfo);
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				ToastUtil.show("信息加载失败！", Toast.LENGTH_LONG);
			}
		});
		
		// The passed id is ignored; requestUserBadge reads mOtherPersonId directly.
		updateUserBadge(mOtherPersonId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getIntentData();
		update();
	}
	
	private void updateUserLocation(UserArchiveResult.Data data){
		// An empty or missing location shows the fixed unknown text.
		if(StringUtils.isEmpty(data.getLocation())){
			mLocationView.setText("未知");
		}else{
			mLocationView.setText(data.getLocation());
		}
	}
	
	private void updateUserFamily(UserArchiveResult.Data data){
		Family family = data.getFamily();
		// A family counts only if it has a badge name. In that case the text is drawn on the badge
		// background. Otherwise background resource 0 clears any badge background left from an
		// earlier reply.
		if(family != null && family.getBadgeName() != null){
			mFamilyView.setText(family.getBadgeName());
			mFamilyView.setTextColor(getResources().getColor(R.color.white));
			mFamilyView.setBackgroundResource(R.drawable.family_badge_bg);
		}else{
			mFamilyView.setText("暂无家族");
			mFamilyView.setText(R.string.no_family);
			mFamilyView.setTextColor(getResources().getColor(R.color.chat_enter_room));
			mFamilyView.setBackgroundResource(0);
		}
	}
	
	private void updateUserHome(UserArchiveResult.Data data){
		mHomePageView.setText("www.zone.example/u/" + data.getId());
	}
	
	/**
	 * Fills the header from the archive data and picks the level icons from the finance totals.
	 */
	private void updateUserInfo(UserArchiveResult.Data data) {
		mUserNameView.setText(data.getNickName());
		mActionBar.setTitle(data.getNickName());
		mUserIdView.setText("ID:" + data.getId());
		
		// The rank field is a string: "-1" selects the out-of-range text, and any other value is
		// parsed as a number for the formatted rank. A non-numeric value would make Long.parseLong
		// throw. A null rank leaves the rank row as the layout set it.
		if (data.getmRank() != null) {
			if (!(data.getmRank().equals("-1"))) {
				(this.findViewById(R.id.id_wealth_rank_layout)).setVisibility(View.VISIBLE);
				((TextView) (this.findViewById(R.id.id_wealth_rank))).setText(getResources().getString(R.string.user_zone_wealth_rank,
						Long.parseLong(data.getmRank())));
			} else {
				(this.findViewById(R.id.id_wealth_rank_layout)).setVisibility(View.VISIBLE);
				((TextView) (this.findViewById(R.id.id_wealth_rank))).setText(getResources().getString(R.string.rank_out_of_ten_thousand));
			}
		}
		
		ImageHelper.loadImage((ImageView) (this.findViewById(R.id.id_userinfo_portrait)), data.getPicUrl(), DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
		((ImageView) (this.findViewById(R.id.id_userinfo_sex))).setImageResource((data.getSex() == 0) ? R.drawable.icon_girl : R.drawable.icon_boy);
		// Any VIP type other than NONE, COMMON_VIP or TRIAL_VIP falls through to the extreme VIP
		// image.
		if (data.getVipType() == VipType.NONE) {
			findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
		} else if (data.getVipType() == VipType.COMMON_VIP) {
			((ImageView) (this.findViewById(R.id.id_userinfo_vip))).setImageResource(R.drawable.img_vip_normal);
		} else if (data.getVipType() == VipType.TRIAL_VIP) {
			((ImageView) (this.findViewById(R.id.id_userinfo_vip))).setImageResource(R.drawable.img_trial_vip);
		} else {
			((ImageView) (this.findViewById(R.id.id_userinfo_vip))).setImageResource(R.drawable.img_vip_extreme);
		}
		// Two different totals feed two level icons: the bean total sets the star level and the
		// coin spend total sets the user level. Both stay 0 when finance is missing.
		Finance finance = data.getFinance();
		long spendCoin = 0;
		if (null != finance) {
			spendCoin = finance.getBeanCountTotal();
		}
		
		long totalSpend = 0;
		if (null != finance) {
			totalSpend = finance.getCoinSpendTotal();
		}
		
		
		VipLevelUtil.LevelInfo levelInfo = VipLevelUtil.getSpendLevelInfo(spendCoin);
		// The star icon is changed only while the level is below the star level count. At or above
		// that count, the layout's default image stays.
		if (levelInfo.getLevel() < LevelConfig.LevelType.STAR_LEVEL.getLevelCount()) {
			ImageView starLevelView = (ImageView) findViewById(R.id.id_userinfo_star_level_gif);
			starLevelView.setImageResource(VipLevelUtil.getLevelThreshold((int) levelInfo.getLevel()));
		}
		
		
		VipLevelUtil.LevelInfo newLevelInfo = VipLevelUtil.getVipLevel(totalSpend);
		if (newLevelInfo.getLevel() < LevelConfig.LevelType.USER_LEVEL.getLevelCount()) {
			ImageView levelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
			levelView.setImageResource(VipLevelUtil.getLevelByRank((int) newLevelInfo.getLevel()));
		} else if (newLevelInfo.getLevel() >= LevelConfig.LevelType.USER_LEVEL.getLevelCount()) {
			ImageView levelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
			VipLevelUtil.maxLevel();
			levelView.setImageResource(VipLevelUtil.getLevelByRank(27));
		}
	}
	
	private void updateUserBadge(long userId) {
		requestUserBadge();
	}
	
	private void updateUserMotoring(UserArchiveResult.Data data) {
		requestMyMount(data);
	}
	
	private void requestUserBadge(){
		UserRequests.getUserBadges(mOtherPersonId).execute(new RequestCallback() {
			
			@Override
			public void onFailure(BaseResult baseResult) {
			}
			
			@Override
			public void onSuccess(BaseResult baseResult) {
				UserBadgeResult ubr = (UserBadgeResult) baseResult;
				// A reply with no badge list reaches showUserBadge and its size call.
				if (ubr != null) {
					List<UserBadgeResult.Data> dataList = ubr.getDataList();
					showUserBadge(dataList);
				}
			}
		});
	}
	
	private void showUserBadge(List<UserBadgeResult.Data> list) {
		final int marginRight = DisplayUtils.dpToPx(MARGIN_RIGHT);
		final int imageWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
		// For example, 10 badges give min(10, 7) = 7 icons, and an empty list gives none.
		int displayCount = Math.min(list.size() , SHOW_MAX_COUNT);
		TableRow badgeContainer = (TableRow) findViewById(R.id.id_user_info_badge_row);
		// Old icons are removed first, so a repeated reply redraws the row rather than appending
		// to it.
		badgeContainer.removeAllViews();
		ImageView imageView;
		
		// One params object is shared by every icon in the row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
		
		for (int i = 0; i < displayCount; i++) {
			imageView = new ImageView(this);
			// Awarded badges use the small colour picture and unawarded ones use the grey picture,
			// both with the same placeholder.
			if (list.get(i).ismAward()) {
				ImageHelper.loadImage(imageView, list.get(i).getmSmallPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			} else {
				ImageHelper.loadImage(imageView, list.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
			}
			
			imageView.invalidate();
			
			params.setMargins(0, 0, marginRight, 0);
			badgeContainer.addView(imageView, params);
		}
		
		// The click handler is set again on each badge reply. It opens the badge screen for this
		// user with is_myself set to false.
		findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OtherUserZoneActivity.this, UserBadgeActivity.class);
				intent.putExtra("user_id", mOtherPersonId);
				intent.putExtra("is_myself", false);
				startActivity(intent);
			}
		});
	}

	private void requestMyMount(UserArchiveResult.Data data) {
		// The cars are read from a fresh archive request for the id returned in the first archive
		// reply.
		UserRequests.getUserArchive(data.getId()).execute(new RequestCallback() {
			@Override
			public void onSuccess(BaseResult baseResult) {
				// Replies that arrive after this activity stopped being the current one are
				// dropped, so no views are touched and no toast is shown.
				if (!ActivityStack.getInstance().isCurrentActivity(OtherUserZoneActivity.this)) {
					return;
				}
				UserArchiveResult result = (UserArchiveResult) baseResult;
				// The mount list is cleared before matching, so repeated replies do not pile up
				// duplicates.
				mMountList.clear();
				HashMap<?, ?> cars = result.getData().getCars();
				// The cars map is keyed by the mount id as a string. If the mount catalogue is not
				// in the object cache, no pictures are collected and the empty hint is shown.
				if (cars != null && CacheUtils.getObjectCache().contains("MountMall")) {
					MountListResult mountListResult = (MountListResult) CacheUtils.getObjectCache().get("MountMall");
					for (MountListResult.MountItem item : mountListResult.getDataList()) {
						if (cars.containsKey(item.getId() + "")) {
							mMountList.add(item.getPicUrl());
						}
					}
				}
				showUserMount();
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				if (!ActivityStack.getInstance().isCurrentActivity(OtherUserZoneActivity.this)) {
					return;
				}
				ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
			}
		});
	}
	
	private void showUserMount() {
		final int windowDecorationWidth = DisplayUtils.dpToPx(200);
		// The shift by 2 divides by 4 to fit at most 4 images. For example, a screen width of 1080
		// minus a dpToPx(200) of 600 gives (1080 - 600) >> 2 = 120 pixels per square image.
		final int imageWidth = (DisplayUtils.getScreenWidth() - windowDecorationWidth) >> 2;
		int displayCount = Math.min(mMountList.size() , 4);
		TableRow MOTORING_ROW = (TableRow) findViewById(R.id.id_user_info_Motoring_row);
		MOTORING_ROW.removeAllViews();
		ImageView imageView;
		TableRow.LayoutParams params = new TableRow.LayoutParams(imageWidth, imageWidth);
		
		for (int j = 0; j < displayCount; j++) {
			imageView = new ImageView(this);
			ImageHelper.loadImage(imageView, mMountList.get(j), imageWidth, imageWidth , R.drawable.default_img);
			imageView.invalidate();
			params.setMargins(0, 0, 10, 0);
			MOTORING_ROW.addView(imageView, params);
		}
		TextView textView;
		// With no mounts, a hint text view fills the row in place of images.
		if (mMountList.size() == 0) {
			String text = this.getBaseContext().getString(R.string.other_user_mount_empty);
			textView = new TextView(this);
			textView.setTextColor(this.getResources().getColor(R.color.public_private_chat));
			params = new TableRow.LayoutParams(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170), TableRow.LayoutParams.MATCH_PARENT);
			textView.setText(text);
			MOTORING_ROW.addView(textView, params);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
