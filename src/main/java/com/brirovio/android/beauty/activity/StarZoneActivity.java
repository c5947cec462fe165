/*
 * Builds a profile screen for one star from the ids and extras in the launching intent, filling
 * each section from separate asynchronous requests. update() fetches the archive, which fills the
 * name, level, location, family and home sections and then starts a second archive fetch for
 * mounts; in parallel it requests up to four photos and the badge list. Each request callback
 * writes shared fields (mMountList, mStarPhotoList, mStarPhotoListResult, mStarPhotoCount) and
 * then rebuilds its TableRow from scratch, so repeated loads replace rows rather than append. The
 * follow button state comes from the cached favourites list at creation and is later switched by
 * onFavStarsChanged.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StarRoomIntent;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.model.Family;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.model.UserArchiveResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.FavStarsListener;
import com.brirovio.android.beauty.lib.widget.ConfirmDialog;
import com.brirovio.android.beauty.lib.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click handler for the follow, go-live and photo-area views, and as the
 * FavStarsListener that receives follow or unfollow results.
 */
public class StarZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener, FavStarsListener {

    /**
     * Upper bound on badge icons drawn in the badge row; extra badges are dropped, not wrapped.
     */
    private static final int SHOW_MAX_COUNT = 7;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private TextView mLocationView;
    private TextView mFamilyView;
    private TextView mHomePageView;
    /**
     * Last archive data returned by update(); stays null until the first successful archive
     * response.
     */
    private UserArchiveResult.Data mUserArchiveInfo;
    /**
     * Wrapper over the launching intent; it supplies the star id used by every request and click
     * target, and is rebuilt on each onResume.
     */
    private StarRoomIntent mBuilder;
    /**
     * Picture URLs of the mounts the star owns, in the order of the cached mount mall list,
     * refilled by each mount response.
     */
    private List<String> mMountList = new ArrayList<String>();
    /**
     * True when the shown star is believed to be followed; it picks between the unfollow
     * confirmation and the add-follow request in onClick.
     */
    private boolean mIsFollowed;
    /**
     * Thumbnails for the photo row, at most four, refilled by getStarPhotoList.
     */
    private List<String> mStarPhotoList = new ArrayList<String>();
    /**
     * Full photo response kept so the gallery and album screens can be opened with it; null until
     * the first photo response.
     */
    private StarPhotoListResult mStarPhotoListResult;
    /**
     * Total photo count reported by the server, not the number of thumbnails held; the empty-photo
     * message depends on it being zero.
     */
    private long mStarPhotoCount;
    /**
     * Badge icon edge in dp, converted with dpToPx in showUserBadge.
     */
    private static final int IMAGE_WIDTH = 20;
    /**
     * Right gap after each icon; showUserBadge converts it from dp, while showStarPhoto and
     * showUserMount use it as raw pixels.
     */
    private static final int MARGIN_RIGHT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_person_zone);
        mUserNameView = (TextView) findViewById(R.id.id_userinfo_nickname);
        mUserIdView = ((TextView) findViewById(R.id.id_userinfo_userid));
        mLocationView = (TextView) findViewById(R.id.id_location_textview);
        mFamilyView = (TextView) findViewById(R.id.id_family_textview);
        mHomePageView = (TextView) findViewById(R.id.id_home_textview);
        ((TextView) findViewById(R.id.id_home)).setText("直播地址");
        findViewById(R.id.id_userinfo_fav_star).setOnClickListener(this);
        findViewById(R.id.id_user_info_goto_live_textview).setOnClickListener(this);
        findViewById(R.id.id_photo_layout).setOnClickListener(this);
        getIntentData();
        mIsFollowed = false;
        // The follow state is read only from the cached favourites list; with no cache entry the
        // star is shown as not followed, and the button keeps its layout text.
        if (CacheUtils.getObjectCache().contains("FavStarList")) {
            List<FavStarListResult.StarInfo> starInfos = ((FavStarListResult) CacheUtils
                    .getObjectCache().get("FavStarList")).getData()
                    .getStarInfoList();
            for (FavStarListResult.StarInfo starInfo : starInfos) {
                // Ids are compared with ==, so both sides are primitive long values here; the
                // first match ends the search.
                if (starInfo.getUser().getId() == mBuilder.getStarId()) {
                    ((TextView) findViewById(R.id.id_userinfo_fav_star)).setText(R.string.remove_fav);
                    mIsFollowed = true;
                    break;
                }
            }
        }
        // Button is a subclass of TextView, so the same view takes both the text change above and
        // the Button styling here; the two branches mirror the styling in onFavStarsChanged.
        if (mIsFollowed) {
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setTextColor(0xFF888888);
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setBackgroundResource(R.drawable.xml_concel_focus_btn);
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_concel_focus_img, 0, 0, 0);
        } else {
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setTextColor(0xFFffffff);
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setBackgroundResource(R.drawable.xml_focus_btn);
            ((Button) findViewById(R.id.id_userinfo_fav_star)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_focus_img, 0, 0, 0);
        }

        // The first load starts here, and onResume calls update() again right after, so on first
        // display each request is issued from both places.
        update();
    }

    private void getIntentData() {
        mBuilder = new StarRoomIntent(getIntent());
    }

    /**
     * Copies at most the first four thumbnails; with six entries it keeps four, with two it keeps
     * two, and an empty list leaves the row empty.
     */
    private void getStarPhotoList(StarPhotoListResult starPhotoListResult) {
        mStarPhotoList.clear();
        int count = Math.min(starPhotoListResult.getDataList().size(), 4);
        for (int i = 0; i < count; i++) {
            mStarPhotoList.add(starPhotoListResult.getDataList().get(i).getThumbnail());
        }
    }

    /**
     * Fetches the archive again by id to read its cars map instead of using the map of the passed
     * data.
     */
    private void requestMyMount(UserArchiveResult.Data userArchiveInfo) {
        UserRequests.getUserArchive(userArchiveInfo.getId()).execute(new RequestCallback() {
            @Override
            public void onFailure(final BaseResult errorResult) {
                // Callbacks can arrive after the user has left; the result is dropped unless this
                // activity is on top of the activity stack.
                if (!ActivityStack.getInstance().isCurrentActivity(StarZoneActivity.this)) {
                    return;
                }
                ToastUtil.show(R.string.internet_error,
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(final BaseResult result) {
                final UserArchiveResult userArchiveResult = (UserArchiveResult) result;
                if (!ActivityStack.getInstance().isCurrentActivity(StarZoneActivity.this)) {
                    return;
                }
                mMountList.clear();
                // Cars map keys are id strings, so each mall item id is turned into a string with
                // "" + id before the lookup.
                HashMap<String, Byte> carMap = userArchiveResult.getData().getCars();
                if (carMap != null) {
                    // Mount pictures come only from the cached mount mall list; without that cache
                    // entry, or with a null cars map, the list stays empty and the empty-mount
                    // text is shown.
                    if (CacheUtils.getObjectCache().contains("MountMall")) {
                        MountListResult mountListResult = (MountListResult) CacheUtils.getObjectCache().get("MountMall");
                        for (MountListResult.MountItem item : mountListResult.getDataList()) {
                            if (carMap.containsKey("" + item.getId())) {
                                mMountList.add(item.getPicUrl());
                            }
                        }
                    }
                }
                showUserMount();
            }
        });
    }

    private void requestStarPhoto(long starId) {
        // Requests page 1 with four items, matching the four-slot photo row.
        PublicInformRequest.getStarPhotoList(starId, 1, 4).execute(new RequestCallback() {
            @Override
            public void onFailure(final BaseResult errorResult) {
                if (!ActivityStack.getInstance().isCurrentActivity(StarZoneActivity.this)) {
                    return;
                }
                ToastUtil.show(R.string.internet_error,
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(final BaseResult result) {
                StarPhotoListResult starPhotoListResult = (StarPhotoListResult) result;
                // The response is stored before the current-activity check, so it is kept for the
                // photo clicks even when the row is not redrawn.
                mStarPhotoListResult = starPhotoListResult;
                if (!ActivityStack.getInstance().isCurrentActivity(StarZoneActivity.this)) {
                    return;
                }
                mStarPhotoCount = starPhotoListResult.getCount();
                getStarPhotoList(starPhotoListResult);
                showStarPhoto();
            }
        });
    }

    private void requestUserBadge(long starId) {
        UserRequests.getUserBadges(starId).execute(new RequestCallback() {
            // Badge failures are silent; the badge row keeps whatever it showed before.
            @Override
            public void onFailure(BaseResult errorResult) {
            }

            @Override
            public void onSuccess(BaseResult result) {
                UserBadgeResult userBadgeResult = (UserBadgeResult) result;
                // Only a non-null response is drawn; an empty data list clears the row and draws
                // nothing.
                if (userBadgeResult != null) {
                    showUserBadge(userBadgeResult.getDataList());
                }
            }
        });
    }

    private void showStarPhoto() {
        // Photo size is a quarter of the screen width left after a 200dp reserve, capped at 40dp;
        // for example, if the screen is 1080px and dpToPx(200) gives 600, the quarter is 120, and
        // if dpToPx(40) gives 100 the photos become 100px.
        int screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(200);
        int imageWidth = screenWidth >> 2;
        if (DisplayUtils.dpToPx(40) < imageWidth) {
            imageWidth = DisplayUtils.dpToPx(40);
        }
        ((TableRow) findViewById(R.id.id_user_info_photo_row)).removeAllViews();

        TableRow.LayoutParams mountParams = new TableRow.LayoutParams(imageWidth, imageWidth);
        for (int i = 0; i < mStarPhotoList.size(); ++i) {
            RoundImageView imageView = new RoundImageView(this);
            ImageHelper.loadImage(imageView, mStarPhotoList.get(i), imageWidth, imageWidth,
                    R.drawable.default_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Corner radius is one eighth of the edge, so a 100px photo gets a 12px radius.
            imageView.setCornerRadius(imageWidth >> 3, imageWidth >> 3);
            imageView.invalidate();
            // The loop index is copied into a final local so the click handler opens the gallery
            // at the tapped photo.
            final int index = i;
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StarZoneActivity.this, StarGalleryActivity.class);
                    intent.putExtra("page_index", index);
                    intent.putExtra("star_id", mBuilder.getStarId());
                    intent.putExtra("star_photo_list", mStarPhotoListResult);
                    startActivity(intent);
                }
            });
            // setMargins takes pixels, so this is 10px, unlike the badge row's dpToPx(MARGIN_RIGHT).
            // One LayoutParams instance is shared by every child, so a per-item change here would
            // apply to all of them.
            mountParams.setMargins(0, 0, MARGIN_RIGHT, 0);
            ((TableRow) findViewById(R.id.id_user_info_photo_row)).addView(imageView, mountParams);
        }

        findViewById(R.id.id_more_photo_layout);
        // The empty message depends on the server total, not on the thumbnail list, and is added
        // after any photos.
        if (mStarPhotoCount == 0) {
            TextView tv = new TextView(this);
            // The message gets the screen width minus a 170dp reserve and fills the row height.
            int textWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170);
            TableRow.LayoutParams nameP = new TableRow.LayoutParams(textWidth, TableRow.LayoutParams.MATCH_PARENT);
            tv.setText(R.string.star_photo_empty);
            tv.setTextColor(getResources().getColor(R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_photo_row)).addView(tv, nameP);
        }
    }


    private void showUserBadge(List<UserBadgeResult.Data> badges) {
        int imageMarginRight = DisplayUtils.dpToPx(MARGIN_RIGHT);
        int imageWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
        // At most SHOW_MAX_COUNT badges are drawn; with ten badges only the first seven appear.
        int count = Math.min(badges.size(), SHOW_MAX_COUNT);
        ((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews();
        TableRow.LayoutParams badgeParams = new TableRow.LayoutParams(imageWidth, imageWidth);
        for (int i = 0; i < count; ++i) {
            ImageView imageView = new ImageView(this);
            // Awarded badges use the small picture, others the grey picture; both fall back to the
            // default badge drawable.
            if (badges.get(i).ismAward()) {
                ImageHelper.loadImage(imageView, badges.get(i).getmSmallPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
            } else {
                ImageHelper.loadImage(imageView, badges.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
            }
            imageView.invalidate();
            // All badge views share one LayoutParams instance, so this margin applies to every
            // child.
            badgeParams.setMargins(0, 0, imageMarginRight, 0);
            ((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(imageView, badgeParams);
        }
        // The listener is set on each badge response, replacing the earlier one; it opens the
        // badge screen for the star rather than the current user.
        findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myBadgeActivityIntent = new Intent(StarZoneActivity.this, UserBadgeActivity.class);
                myBadgeActivityIntent.putExtra("user_id", mBuilder.getStarId());
                myBadgeActivityIntent.putExtra("is_myself", false);
                startActivity(myBadgeActivityIntent);
            }
        });
    }

    private void showUserMount() {
        // Same quarter-width sizing as the photo row, but with no 40dp cap, so mounts can be wider
        // than photos on wide screens.
        int imageWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(200);
        int imageMarginRight = MARGIN_RIGHT;
        imageWidth >>= 2;
        // Only four mounts are drawn even if more match, but the empty text is tied to the full
        // list size.
        int count = Math.min(mMountList.size(), 4);
        ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).removeAllViews();

        TableRow.LayoutParams mountParams = new TableRow.LayoutParams(
                imageWidth, imageWidth);
        for (int i = 0; i < count; ++i) {
            ImageView imageView = new ImageView(this);
            ImageHelper.loadImage(imageView, mMountList.get(i), imageWidth,
                    imageWidth, R.drawable.default_img);
            imageView.invalidate();
            mountParams.setMargins(0, 0, imageMarginRight, 0);
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(imageView, mountParams);
        }
        if (mMountList.size() == 0) {
            TextView tv = new TextView(this);
            String tip = getBaseContext().getString(R.string.other_user_mount_empty);
            int textWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(170);
            TableRow.LayoutParams nameP = new TableRow.LayoutParams(textWidth, TableRow.LayoutParams.MATCH_PARENT);
            tv.setText(tip);
            tv.setTextColor(getResources().getColor(R.color.public_private_chat));
            ((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(tv, nameP);
        }
    }

    /**
     * The archive, photo and badge requests are all started at once and complete in any order,
     * each redrawing only its own section.
     */
    private void update() {
        UserRequests.getUserArchive(mBuilder.getStarId()).execute(
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        UserArchiveResult userArchiveResult = (UserArchiveResult) baseResult;
                        mUserArchiveInfo = userArchiveResult.getData();
                        // A success with null data leaves every archive-driven section unchanged,
                        // including the mount row.
                        if (mUserArchiveInfo != null) {
                            updateUserInfo(mUserArchiveInfo);
                            updateUserLocation(mUserArchiveInfo);
                            updateUserFamily(mUserArchiveInfo);
                            updateUserMotoring(mUserArchiveInfo);
                            updateUserHome(mUserArchiveInfo);
                        }
                    }

                    @Override
                    public void onFailure(BaseResult baseResult) {
                        // Only the archive failure shows a long toast here; photo and mount
                        // failures show their own short toast.
                        ToastUtil.show("信息加载失败！", Toast.LENGTH_LONG);
                    }
                });
        requestStarPhoto(mBuilder.getStarId());
        requestUserBadge(mBuilder.getStarId());
    }

    private void updateUserFamily(UserArchiveResult.Data mUserArchiveInfo) {
        Family family = mUserArchiveInfo.getFamily();
        // A family with a null badge name is treated the same as no family: placeholder text, a
        // different colour and no background.
        if (family != null && family.getBadgeName() != null) {
            mFamilyView.setText(family.getBadgeName());
            mFamilyView.setTextColor(getResources().getColor(R.color.white));
            mFamilyView.setBackgroundResource(R.drawable.family_badge_bg);
        } else {
            mFamilyView.setText("暂无家族");
            mFamilyView.setText(R.string.no_family);
            mFamilyView.setTextColor(getResources().getColor(R.color.chat_enter_room));
            mFamilyView.setBackgroundResource(0);
        }
    }

    /**
     * Builds the displayed home address from a fixed prefix and the archive id; the text is only
     * shown, not opened.
     */
    private void updateUserHome(UserArchiveResult.Data mUserArchiveInfo) {
        final String url = "www.liveshow.example/" + mUserArchiveInfo.getId();
        mHomePageView.setText(url);
    }

    private void updateUserInfo(UserArchiveResult.Data userArchiveInfo) {
        mUserNameView.setText(userArchiveInfo.getNickName());
        // The nickname is shown both in the body and as the action bar title.
        mActionBar.setTitle(userArchiveInfo.getNickName());
        mUserIdView.setText("ID:" + userArchiveInfo.getId());
        ImageView portrait = ((ImageView) findViewById(R.id.id_userinfo_portrait));
        ImageHelper.loadImage(portrait, userArchiveInfo.getPicUrl(), DisplayUtils.dpToPx(48),
                DisplayUtils.dpToPx(48), R.drawable.default_user_bg);
        ((ImageView) findViewById(R.id.id_userinfo_sex)).setImageResource(userArchiveInfo
                .getSex() == 0 ? R.drawable.icon_girl : R.drawable.icon_boy);

        // VipType NONE hides the icon; COMMON and TRIAL get their own icons, and any other value
        // falls through to the extreme icon.
        if (userArchiveInfo.getVipType() == StatKeys.VipType.NONE) {
            findViewById(R.id.id_userinfo_vip).setVisibility(View.GONE);
        } else if (userArchiveInfo.getVipType() == StatKeys.VipType.COMMON_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_vip_normal);
        } else if (userArchiveInfo.getVipType() == StatKeys.VipType.TRIAL_VIP) {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_trial_vip);
        } else {
            ((ImageView) findViewById(R.id.id_userinfo_vip)).setImageResource(R.drawable.img_vip_extreme);
        }

        Finance finance = userArchiveInfo.getFinance();
        // Missing finance data counts as zero totals, so both level lookups still return a level.
        long beanCountTotal = finance != null ? finance.getBeanCountTotal() : 0L;
        VipLevelUtil.LevelInfo starLevelInfo = VipLevelUtil.getSpendLevelInfo(beanCountTotal);
        // The star level icon is set only below the star level count; otherwise the view keeps its
        // current image.
        if (starLevelInfo.getLevel() < LevelConfig.LevelType.STAR_LEVEL.getLevelCount()) {
            ((ImageView) findViewById(R.id.id_userinfo_star_level_gif)).setImageResource(VipLevelUtil.getLevelThreshold
                    ((int) starLevelInfo.getLevel()));
        }
        long coinSpendTotal = finance != null ? finance.getCoinSpendTotal() : 0L;
        VipLevelUtil.LevelInfo level = VipLevelUtil.getVipLevel(coinSpendTotal);
        // User levels below the count map to their rank icon; a level at or above the count is
        // shown with the fixed top-rank icon.
        if (level.getLevel() < LevelConfig.LevelType.USER_LEVEL.getLevelCount()) {
            ((ImageView) findViewById(R.id.id_userinfo_user_level_gif)).setImageResource(VipLevelUtil.getLevelByRank((int) level.getLevel()));
        } else if (level.getLevel() >= LevelConfig.LevelType.USER_LEVEL.getLevelCount()) {
            ImageView userLevelView = (ImageView) findViewById(R.id.id_userinfo_user_level_gif);
            VipLevelUtil.maxLevel();
            // highest user rank icon
            userLevelView.setImageResource(VipLevelUtil.getLevelByRank(27));
        }

    }

    private void updateUserLocation(UserArchiveResult.Data userArchiveInfo) {
        // An empty or missing location shows a fixed placeholder text.
        if (StringUtils.isEmpty(userArchiveInfo.getLocation())) {
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(userArchiveInfo.getLocation());
        }
    }

    /**
     * Mount display needs a further request, so this only starts it; the row is drawn in that
     * request's callback.
     */
    private void updateUserMotoring(UserArchiveResult.Data userArchiveInfo) {
        requestMyMount(userArchiveInfo);
    }

    /**
     * Re-reads the intent and reloads every section each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getIntentData();
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_userinfo_fav_star: {
                // Guests are sent to the login screen and the follow state is left untouched.
                if (!LoginHelper.isLoggedIn()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (mIsFollowed) {
                        // Following stars go through a confirmation dialog before unfollowing;
                        // mIsFollowed is not changed here.
                        ConfirmDialog.showConfirm(this, mBuilder.getStarNickName(),
                                mBuilder.getStarId());
                        StatisticsHelper.recordEvent("anchor", "click", "cancel_attention", 0L);
                    } else {
                        // Passes this activity, which implements FavStarsListener, along with the
                        // star details from the intent.
                        GiftSender.addFollowing(mBuilder.getStarId(),
                                mBuilder.getStarNickName(),
                                mBuilder.getUnkeyedText(), "", false, this);
                        StatisticsHelper.recordEvent("anchor", "click", "add_attention", 0L);
                    }
                }
                break;
            }
            case R.id.id_user_info_goto_live_textview: {
                // When opened from a live room, no new room is started; finish() runs in both
                // cases.
                if (!mBuilder.isFromLiveRoom()) {
                    Intent intent = getIntent();
                    // The room is rebuilt from raw intent extras, with false, 0 or null for any
                    // extra that is absent.
                    StarRoomInfo room = new StarRoomInfo(intent.getBooleanExtra("is_live",
                            false), intent.getLongExtra("room_id", 0),
                            intent.getLongExtra("star_id", 0),
                            intent.getStringExtra("star_pic"),
                            intent.getStringExtra("room_cover"),
                            intent.getStringExtra("star_nick_name"),
                            intent.getIntExtra("star_constellation", 0),
                            intent.getIntExtra("star_sex", 0),
                            intent.getStringExtra("star_location"),
                            intent.getIntExtra("visitor_count_key", 0),
                            intent.getIntExtra("star_level", 0),
                            intent.getIntExtra("star_followers", 0));
                    AppHelper.startRoomActivity(this, room,
                            LiveActivity.class);
                    StatisticsHelper.recordEvent("anchor", "show", "live", 0L);
                }
                finish();
                break;
            }
            case R.id.id_photo_layout: {
                // The album opens only after a photo response with a non-zero total; before that,
                // or with no photos, the tap does nothing.
                if (mStarPhotoListResult != null && mStarPhotoListResult.getCount() != 0) {
                    Intent intent = new Intent(this, StarAlbumActivity.class);
                    intent.putExtra("star_id", mBuilder.getStarId());
                    intent.putExtra("star_photo_list", mStarPhotoListResult);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFavStarsChanged(final boolean success, final boolean isFollowOrUnfollow,
                                  final long starId) {
        // The toast reports the outcome of both follow and unfollow; the button changes only on
        // success.
        ToastUtil.show(success ? R.string.job_done : R.string.job_failed,
                Toast.LENGTH_SHORT);
        if (success) {
            // True means the star is now followed, which switches the button to the unfollow look;
            // false restores the follow look and text.
            if (isFollowOrUnfollow) {
                ((TextView) findViewById(R.id.id_userinfo_fav_star)).setText(R.string.remove_fav);
                mIsFollowed = true;
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setTextColor(0xFF888888);
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setBackgroundResource(R.drawable.xml_concel_focus_btn);
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_concel_focus_img, 0, 0, 0);

            } else {
                ((TextView) findViewById(R.id.id_userinfo_fav_star)).setText(R.string.add_fav);
                mIsFollowed = false;
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setTextColor(0xFFffffff);
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setBackgroundResource(R.drawable.xml_focus_btn);
                ((Button) findViewById(R.id.id_userinfo_fav_star)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_focus_img, 0, 0, 0);
            }
        }
    }
}
