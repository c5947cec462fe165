/*
 * Settings screen: each row's click flips its checkbox, and the checkbox listener then either
 * saves the choice to preferences (notify, broadcast, gift and enter-message switches) or sends it
 * to the server (VIP hiding). onCreate wires the listeners and restores the saved switch states,
 * and onResume sets row visibility from login state, email and VIP type on every return to the
 * screen. A flag set when the login row is tapped makes onResume jump back to MainActivity once
 * login has succeeded. A debug-only row cycles the stored theme and recreates open activities so
 * they pick it up.
 */
package com.brirovio.android.beauty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.ui.BaseActivity;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppConfig;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Set;

public class SettingsActivity extends BaseSlideClosableActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set only by the login row click and read in onResume; true means the user left this screen
     * to log in and has not yet come back logged in.
     */
    private Boolean mIsGoToLogin = false;
    private CheckBox mVipHidingCheckBox;
    private CheckBox mStarNotifyCheckBox;
    private CheckBox mBroadcastSwitherCheckBox;
    private CheckBox mGiftSwitherCheckBox;
    private CheckBox mEnterMessageSwitherCheckBox;

    /**
     * Extra key, set to true on the intent built in gotoMainActivity.
     */
    public static final String CLOSE_SLIDING_MENU = "close_sliding_menu";

    /**
     * CLEAR_TOP with SINGLE_TOP makes Android finish every activity above an existing
     * MainActivity, including this one, and hand the intent to that instance through onNewIntent
     * rather than creating a new MainActivity.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(CLOSE_SLIDING_MENU, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // 获取新用户信息
    private void requestUpdateUserInfo() {
        // Without a cached access token there is no user to ask about, so the checkbox keeps its
        // current state.
        if (!CacheUtils.getObjectCache().contains("AccessToken")) {
            return;
        }

        String token = (String) CacheUtils.getObjectCache().get("AccessToken");

        UserRequests.getUserInfo(token).execute(
                new RequestCallback<UserInfoResult>() {
                    @Override
                    public final void onSuccess(UserInfoResult t) {
                        // This only ever checks the box and never clears it. Because setChecked
                        // fires onCheckedChanged when the state changes, a change here also runs
                        // requestSetVipHidingState(true).
                        if (t.getData().isVipHiding()) {
                            mVipHidingCheckBox.setChecked(true);
                        }
                    }

                    @Override
                    public final void onFailure(UserInfoResult t) {
                    }
                });
    }

    /**
     * Called from onCheckedChanged with the new checkbox state. It does nothing when no access
     * token is cached.
     */
    public void requestSetVipHidingState(boolean hidingState) {
        if (!CacheUtils.getObjectCache().contains("AccessToken")) {
            return;
        }
        String token = (String) CacheUtils.getObjectCache().get("AccessToken");
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getApiHost(),
                "user/vip_hiding").addArgument(token)
                .addArgument(Integer.valueOf(hidingState ? 1 : 0))
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        // The refresh is skipped when another activity has come to the front while
                        // the request was in flight.
                        if (ActivityStack.getInstance().getCurrentActivity() instanceof SettingsActivity) {
                            GiftSender.refreshUserInfo(SettingsActivity.this, false, false,
                                    false, false, false, false);
                        }
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                    }

                });
    }

    /**
     * Asks for confirmation before logging out. Both buttons record the same setting-page event,
     * with value 1 for logout and 2 for cancel, so the two choices can be told apart.
     */
    private void showExitConfirmDialog() {
        CustomDialog exitConfirmLogout = new CustomDialog(this);
        exitConfirmLogout.setPrimaryText(R.string.logout);
        exitConfirmLogout.setTitleText(R.string.exit_confirm);
        exitConfirmLogout.setPrimaryListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The cached user data is cleared before this screen finishes.
                LoginHelper.clearUserCache();
                finish();
                StatisticsHelper.recordEvent("setting", "click", "setting-page", 1L);
            }
        });

        exitConfirmLogout.setSecondaryListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                StatisticsHelper.recordEvent("setting", "click", "setting-page", 2L);
            }
        });

        exitConfirmLogout.show();
    }

    /**
     * Runs both for direct taps on a checkbox and for the row clicks in onClick, which only flip
     * the checkbox. Every local switch writes under the same preference key that onCreate reads
     * back with a default of true, so renaming a key here means changing it there too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.id_settings_vip_hide_checkbox: {
                // VIP hiding is kept on the server rather than in preferences, and onResume reads
                // it back through requestUpdateUserInfo.
                requestSetVipHidingState(isChecked);
                break;
            }
            case R.id.id_settings_live_notify_checkbox: {
                ToastUtil.show(
                        isChecked ? R.string.favorite_stars_notify_opened
                                : R.string.favorite_stars_notify_closed, 0);

                PrefsHelper.getPreferences().edit()
                        .putBoolean("favorite_star_online_hint", isChecked).apply();

                break;
            }
            case R.id.settings_broadcast_checkbox: {
                // The broadcast and gift switches also update LiveRoomState in memory, so the
                // change takes effect without waiting for preferences to be read again.
                LiveRoomState.setShowBroadcastMarquee(isChecked);

                ToastUtil.show(
                        isChecked ? R.string.broadcast_opened
                                : R.string.broadcast_closed, 0);

                PrefsHelper.getPreferences().edit()
                        .putBoolean("show_broadcast_marquee", isChecked).apply();
                break;
            }
            case R.id.settings_gift_checkbox: {
                LiveRoomState.setShowGiftMarquee(isChecked);
                ToastUtil.show(
                        isChecked ? R.string.gift_opened
                                : R.string.gift_closed, 0);

                PrefsHelper.getPreferences().edit()
                        .putBoolean("show_gift_marquee", isChecked).apply();
                break;
            }
            case R.id.settings_enter_message_checkbox: {
                ToastUtil.show(
                        isChecked ? R.string.enter_message_opened
                                : R.string.enter_message_closed, 0);

                PrefsHelper.getPreferences().edit()
                        .putBoolean("show_enter_message", isChecked).apply();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each switch row only flips its checkbox, and the checkbox listener does the toast, the
        // save or the server call. The other rows open a screen or the logout dialog and send an
        // item-click event labelled by a ChatMenuItems.TrackItem.
        switch (v.getId()) {
            case R.id.id_settings_login_layout:
                StatisticsHelper.recordEvent("user", "click", "setting_login", 0L);
                // onResume checks this flag when the login screen returns.
                mIsGoToLogin = true;
                startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                break;
            case R.id.id_settings_modify_password_layout:
                startActivity(new Intent(this, SetPasswordActivity.class));
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.MODIFY_PASSWORD.getLabel());
                break;
            case R.id.id_settings_vip_hide_layout:
                mVipHidingCheckBox.setChecked(!mVipHidingCheckBox.isChecked());
                break;
            case R.id.id_settings_live_notify_layout:
                mStarNotifyCheckBox.setChecked(!mStarNotifyCheckBox.isChecked());
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.STAR_NOTIFY.getLabel());
                break;
            case R.id.settings_broadcast_switcher_layout:
                mBroadcastSwitherCheckBox.setChecked(!mBroadcastSwitherCheckBox.isChecked());
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.BROADCAST_TRACK.getLabel());
                break;
            case R.id.settings_gift_switcher_layout:
                mGiftSwitherCheckBox.setChecked(!mGiftSwitherCheckBox.isChecked());
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.GIFT_TRACK.getLabel());
                break;
            case R.id.settings_enter_message_switcher_layout:
                mEnterMessageSwitherCheckBox.setChecked(!mEnterMessageSwitherCheckBox.isChecked());
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.ENTERY_MESSAGE.getLabel());
                break;
            case R.id.id_settings_set_theme_layout: {
                // With no stored value, the cycle starts from the NORMAL ordinal.
                int currentTheme = PrefsHelper.getPreferences().getInt("theme",
                        StatKeys.Theme.NORMAL.ordinal());

                // Steps to the next Theme ordinal and wraps around: with N Theme values, the last
                // ordinal N-1 becomes (N-1+1) % N = 0.
                currentTheme = (currentTheme + 1) % StatKeys.Theme.values().length;

                // commit writes synchronously, unlike the apply calls used for the switches, so
                // the new value is saved before any activity is recreated below.
                PrefsHelper.getPreferences().edit().putInt("theme", currentTheme).commit();


                Set<Activity> activitys = ActivityStack.getInstance().getActivities();
                if (activitys != null) {
                    Iterator<Activity> iterator = activitys.iterator();
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        // Only BaseActivity instances report a theme resource. A value of -1 means
                        // the activity reports none and is left alone.
                        if (activity instanceof BaseActivity) {
                            int themeId = ((BaseActivity) activity).getThemeResID();
                            if (themeId != -1) {
                                for (StatKeys.Theme theme : StatKeys.Theme.values()) {
                                    if (theme.matchThemeRes(themeId) != -1) {
                                        // The break stops the Theme loop after the first match, so
                                        // each activity is recreated at most once.
                                        activity.recreate();
                                        break;
                                    }
                                }

                            }
                        }
                    }
                }
                break;
            }
            case R.id.id_settings_belle_clock_layout:
                startActivity(new Intent(this, BelleClockListActivity.class));
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.BEAUTY_CLOCK.getLabel());
                break;
            case R.id.id_settings_app_recommend_layout:
                startActivity(new Intent(this, RecommendAppActivity.class));
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.APP_RECOMMEND.getLabel());
                break;
            case R.id.id_settings_about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.ABOUT_TTXIU.getLabel());
                break;
            case R.id.id_settings_logout_layout:
                showExitConfirmDialog();
                MobclickAgent.onEvent(this,
                        "key_settings_page_item_click",
                        ChatMenuItems.TrackItem.LOGOUT.getLabel());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        // Each row sends its clicks to the shared onClick, which tells them apart by view id.
        findViewById(R.id.id_settings_login_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_vip_hide_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_live_notify_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_belle_clock_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_app_recommend_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_about_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_logout_layout).setOnClickListener(this);
        findViewById(R.id.settings_broadcast_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_gift_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_enter_message_switcher_layout).setOnClickListener(this);

        // The theme row gets its listener only in debug builds. Elsewhere its visibility is left
        // as the layout sets it.
        if (SdkInitializer.Config.isDebug()) {
            findViewById(R.id.id_settings_set_theme_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_settings_set_theme_layout).setOnClickListener(this);
        }
        // The VIP checkbox gets no stored state here. onResume fetches the server value for super
        // VIPs.
        mVipHidingCheckBox = (CheckBox) findViewById(R.id.id_settings_vip_hide_checkbox);
        mVipHidingCheckBox.setOnCheckedChangeListener(this);
        mStarNotifyCheckBox = (CheckBox) findViewById(R.id.id_settings_live_notify_checkbox);
        // Each stored state is restored before setOnCheckedChangeListener is called, so restoring
        // it does not show a toast or rewrite the preference. A key never saved reads as true, so
        // these switches start on.
        mStarNotifyCheckBox.setChecked(PrefsHelper.getPreferences().getBoolean(
                "favorite_star_online_hint", true));
        mStarNotifyCheckBox.setOnCheckedChangeListener(this);

        mBroadcastSwitherCheckBox = (CheckBox) findViewById(R.id.settings_broadcast_checkbox);
        mBroadcastSwitherCheckBox.setChecked(PrefsHelper.getPreferences().getBoolean(
                "show_broadcast_marquee", true));
        mBroadcastSwitherCheckBox.setOnCheckedChangeListener(this);

        mGiftSwitherCheckBox = (CheckBox) findViewById(R.id.settings_gift_checkbox);
        mGiftSwitherCheckBox.setChecked(PrefsHelper.getPreferences().getBoolean(
                "show_gift_marquee", true));
        mGiftSwitherCheckBox.setOnCheckedChangeListener(this);

        mEnterMessageSwitherCheckBox = (CheckBox) findViewById(R.id.settings_enter_message_checkbox);
        mEnterMessageSwitherCheckBox.setChecked(PrefsHelper.getPreferences().getBoolean(
                "show_enter_message", true));
        mEnterMessageSwitherCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the rows follow a login or logout done in
        // another activity.
        boolean isLogin = LoginHelper.isLoggedIn();

        findViewById(R.id.id_settings_login_layout)
                .setVisibility(isLogin ? View.GONE : View.VISIBLE
                );
        findViewById(R.id.id_settings_modify_password_layout)
                .setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_live_notify_layout)
                .setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_belle_clock_layout)
                .setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_logout_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_app_recommend_layout)
                .setVisibility(AppConfig.isRecommendEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_exit_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);

        if (isLogin) {
            // For a logged-in user, this overrides the modify-password visibility set above: the
            // row appears only when the user info holds a non-null email address, and the same
            // goes for the person-number row.
            boolean setEmail = UserInfoHelper.getUserInfo().getData().getEmailAddress() != null;
            findViewById(R.id.id_settings_modify_password_layout).setVisibility(setEmail?  View.VISIBLE:View.GONE);
            findViewById(R.id.id_person_no_layout).setVisibility(setEmail?View.VISIBLE:View.GONE);
        }

        // Short-circuit evaluation means the user info is read only when logged in. Any VIP type
        // other than SUPER_VIP hides both the VIP-hiding row and its checkbox.
        if (!isLogin || (UserInfoHelper.getUserInfo().getData().getVipType() != StatKeys.VipType.SUPER_VIP)) {
            findViewById(R.id.id_settings_vip_hide_layout).setVisibility(View.GONE);
            findViewById(R.id.id_settings_vip_hide_checkbox).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_settings_vip_hide_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_settings_vip_hide_checkbox).setVisibility(View.VISIBLE);
            requestUpdateUserInfo();
        }

        // The jump happens only after this screen itself started login and the login succeeded.
        // Returning without logging in clears the flag, so a later login made elsewhere does not
        // trigger it.
        if (mIsGoToLogin && LoginHelper.isLoggedIn()) {
            gotoMainActivity();
        } else {
            mIsGoToLogin = false;
        }


    }


}
