/*
 * Lets a logged-in user buy or renew a normal or extreme VIP membership for one of four month
 * options, paid in coins. A boolean intent extra picks the mode once in onCreate. That mode then
 * decides the title, the option and note texts, which coin-price array is read, and which purchase
 * path onClick takes. onClick keeps mSelectedMonth and the four radio states in step; the buy
 * button checks login, then the coin balance, then the current VIP type and the user level before
 * sending one of four shop requests. Each request shows a loading toast, refreshes user info on
 * success and reports through showPromptionDialog, which shows a dialog only while this activity
 * is current.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.widget.BuyVipPromptDialog;

public class BuyVipActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Intent extra read in onCreate; when it is absent it defaults to false, which gives the
     * normal VIP mode.
     */
    public final static String IS_UPGRADE_EXTREME_VIP = "is_upgrade_extreme_vip";

    /** 购买普通会员最小等级 */
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 4;

    /** 购买超级会员最小等级 */
    private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;

    /** vip 选择时的那个月 */
    private StatKeys.VipMonth mSelectedMonth = StatKeys.VipMonth.ONE;

    /** 最高特权,购买最高特权需要的魅币数据 */
    private int[] mExtremeVipCoinTextArray;

    /** 是否升级最高特权 */
    private boolean mIsUpgradeExtremeVip;

    /** 节约的文字填充 */
    private String[] mSaveTextArray;

    /** 备注的文字填充 */
    private String[] mSaveNoteTxtArray;

    /** 普通VIP,购买普通VIP需要的魅币数据 */
    private int[] mNormalVipCoinTextArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buy_vip);
        mIsUpgradeExtremeVip = getIntent().getBooleanExtra(IS_UPGRADE_EXTREME_VIP, false);
        initTitle();
        // Each text array must hold at least four entries, one per option row and in row order; a
        // shorter array throws ArrayIndexOutOfBoundsException here.
        mSaveTextArray = getResources()
                .getStringArray(mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month
                        : R.array.buy_normal_vip_select_month);
        ((TextView) findViewById(R.id.id_item_one_value)).setText(mSaveTextArray[0]);
        ((TextView) findViewById(R.id.id_item_two_value)).setText(mSaveTextArray[1]);
        ((TextView) findViewById(R.id.id_item_three_value)).setText(mSaveTextArray[2]);
        ((TextView) findViewById(R.id.id_item_four_value)).setText(mSaveTextArray[3]);
        mSaveNoteTxtArray = getResources().getStringArray(
                mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month_note
                        : R.array.buy_normal_vip_select_month_note);
        ((TextView) findViewById(R.id.id_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
        ((TextView) findViewById(R.id.id_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
        ((TextView) findViewById(R.id.id_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
        ((TextView) findViewById(R.id.id_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
        // checkIsEnoughMoney indexes these price arrays by VipMonth ordinal. They must list prices
        // in the enum's declaration order and have an entry for every month that onClick can
        // select.
        mNormalVipCoinTextArray = getResources().getIntArray(R.array.array_normal_vip_coin_save);
        mExtremeVipCoinTextArray = getResources().getIntArray(R.array.array_extreme_vip_coin_save);
        // All four radios are cleared before the first one is selected, which matches the default
        // mSelectedMonth of ONE.
        clearSelect();
        findViewById(R.id.id_item_one_view).setOnClickListener(this);
        findViewById(R.id.id_item_two_view).setOnClickListener(this);
        findViewById(R.id.id_item_three_view).setOnClickListener(this);
        findViewById(R.id.id_item_four_view).setOnClickListener(this);
        findViewById(R.id.id_buy_vip_btn).setOnClickListener(this);
        findViewById(R.id.id_item_one_radio_btn).setSelected(true);
    }

    private void clearSelect() {
        findViewById(R.id.id_item_one_radio_btn).setSelected(false);
        findViewById(R.id.id_item_two_radio_btn).setSelected(false);
        findViewById(R.id.id_item_three_radio_btn).setSelected(false);
        findViewById(R.id.id_item_four_radio_btn).setSelected(false);
    }

    private void initTitle() {
        mActionBar.setTitle(mIsUpgradeExtremeVip ? R.string.buy_extreme_vip_title
                : R.string.buy_normal_vip_title);
    }

    /**
     * 检测用户的魅币是否满足与需要金币数量
     *
     * @return 可以兑换返回true, 否则返回false
     */
    private boolean checkIsEnoughMoney() {
        // The comparison is strict: with 100 coins and a price of 100 the check fails and the
        // recharge prompt appears. The price comes from the extreme or normal array, chosen by
        // mode, at the selected month's ordinal.
        return UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount() > (mIsUpgradeExtremeVip
                ? mExtremeVipCoinTextArray[mSelectedMonth.ordinal()]
                : mNormalVipCoinTextArray[mSelectedMonth.ordinal()]);
    }

    @Override
    public void onClick(View v) {
        // Each of the four row clicks resets every radio, then selects its own and stores its
        // month (rows one to four map to ONE, THREE, SIX, TWELVE), so exactly one of the four
        // radios ends up selected.
        switch (v.getId()) {
            case R.id.id_item_one_view:
                clearSelect();
                mSelectedMonth = StatKeys.VipMonth.ONE;
                findViewById(R.id.id_item_one_radio_btn).setSelected(true);
                break;
            case R.id.id_item_two_view:
                clearSelect();
                mSelectedMonth = StatKeys.VipMonth.THREE;
                findViewById(R.id.id_item_two_radio_btn).setSelected(true);
                break;
            case R.id.id_item_three_view:
                clearSelect();
                mSelectedMonth = StatKeys.VipMonth.SIX;
                findViewById(R.id.id_item_three_radio_btn).setSelected(true);
                break;
            case R.id.id_item_four_view:
                clearSelect();
                mSelectedMonth = StatKeys.VipMonth.TWELVE;
                findViewById(R.id.id_item_four_radio_btn).setSelected(true);
                break;
            case R.id.id_buy_vip_btn:
                // A logged-out user is sent to LoginActivity and none of the purchase checks run.
                if (LoginHelper.isLoggedIn()) {
                    StatKeys.VipType vipType = UserInfoHelper.getUserInfo().getData().getVipType();
                    // The balance is checked before the VIP type and level, so a user who is short
                    // of coins sees the recharge prompt even when the level check would also fail.
                    if (checkIsEnoughMoney()) {
                        if (mIsUpgradeExtremeVip) {
                            progressExtremeVip(vipType);
                        } else {
                            progressNormalVip(vipType);
                        }
                    } else {
                        // The dialog's confirm button opens the pay screen; the purchase is not
                        // resumed afterwards.
                        showPromptionDialog(R.string.money_not_enough,
                                R.string.send_gift_recharge, new BuyVipPromptDialog.OnSureListener() {

                                    @Override
                                    public void onSure() {
                                        AppHelper.startPayActivity(BuyVipActivity.this);
                                    }
                                });
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    private int getUserLevel() {
        // The level is derived from the total coins ever spent, mapped through VipLevelUtil and
        // narrowed to int; it is compared against the two minimum-level constants.
        return (int) VipLevelUtil
                .getVipLevel(UserInfoHelper.getUserInfo().getData().getFinance()
                        .getCoinSpendTotal()).getLevel();
    }

    /**
     * 处理购买普通vip
     */
    private void progressNormalVip(final StatKeys.VipType vipType) {
        // A common VIP always renews, whatever the level, and a super VIP is refused. Anyone else
        // buys new only at level 4 or above, so a level 3 user gets the level prompt.
        if (vipType == StatKeys.VipType.COMMON_VIP) {
            // 续费普通会员
            requestRenewNormalVip(mSelectedMonth);
            return;
        } else if (vipType == StatKeys.VipType.SUPER_VIP) {
            // 超级vip不能购买普通vip
            showPromptionDialog(R.string.already_extreme_vip, R.string.confirm, null);
            return;
        }
        // 新购买普通会员
        if (getUserLevel() >= MIN_BUY_NORMAL_VIP_LEVEL) {
            requestBuyNormalVip(mSelectedMonth);
        } else {
            showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip, R.string.confirm, null);
        }
    }

    /**
     * 处理超级vip购买
     */
    private void progressExtremeVip(StatKeys.VipType vipType) {
        // Only a super VIP renews here. A common VIP counts as a new buyer and, like a non-VIP,
        // needs level 10 or above, so a level 9 common VIP gets the level prompt.
        if (vipType == StatKeys.VipType.SUPER_VIP) {
            // 之前是超级VIP，这个流程是一个续费流程
            requestRenewExtremeVip(mSelectedMonth);
        } else {
            if (getUserLevel() >= MIN_BUY_SUPER_VIP_LEVEL) {
                requestBuyExtremeVip(mSelectedMonth);
            } else {
                showPromptionDialog(R.string.level_not_enough_to_buy_super_vip, R.string.confirm, null);
            }
        }
    }

    /**
     * 续费普通VIP
     *
     * @param selectedMonth 续费月数
     */
    private void requestRenewNormalVip(final StatKeys.VipMonth selectedMonth) {
        // All four request methods share this shape. They show a loading toast, pass the token and
        // the month count as arguments, and send the room id from the launching intent (0 when
        // absent) plus the SDK config value under "f" as "qd".
        ToastUtil.showLoading(BuyVipActivity.this,
                getResources().getString(R.string.buying_vip_services_prompt));
        String accessToken = UserInfoHelper.getAccessToken();
        long roomId = getIntent().getLongExtra("room_id", 0);
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/renew_vip")
                .addArgument(accessToken).addArgument(selectedMonth.getMonths())
                .addParam("room_id", roomId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult commonEntity) {
                        // User info is refreshed before the loading toast is dismissed and the
                        // success dialog is shown; the dialog appears only if this activity is
                        // still current.
                        GiftSender.refreshUserInfo(BuyVipActivity.this, true, false, true, false, true, false);
                        ToastUtil.dismissLoading();
                        showPromptionDialog(R.string.renew_vip_success, R.string.confirm,
                                null);
                    }

                    @Override
                    public void onFailure(BaseResult commonEntity) {
                        ToastUtil.dismissLoading();
                        // Once the user has left this screen a failure is silent. Otherwise only
                        // an unreachable-server result gets a toast, and other failures show
                        // nothing.
                        if (!ActivityStack.getInstance().isCurrentActivity(BuyVipActivity.this)) {
                            return;
                        }
                        if (commonEntity.isUnableConnectServer()) {
                            ToastUtil.show(R.string.internet_error,
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 续费最高特权
     *
     * @param month 续费月数
     */
    private void requestRenewExtremeVip(final StatKeys.VipMonth month) {
        ToastUtil.showLoading(BuyVipActivity.this,
                getResources().getString(R.string.buying_vip_services_prompt));
        String accessToken = UserInfoHelper.getAccessToken();
        long roomId = getIntent().getLongExtra("room_id", 0);
        // Same flow as requestRenewNormalVip, but against the renew_vip2 path.
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/renew_vip2")
                .addArgument(accessToken).addArgument(month.getMonths())
                .addParam("room_id", roomId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult commonEntity) {
                        GiftSender.refreshUserInfo(BuyVipActivity.this, true, false, true, false, true, false);
                        ToastUtil.dismissLoading();
                        showPromptionDialog(R.string.renew_vip_success, R.string.confirm,
                                null);
                    }

                    @Override
                    public void onFailure(BaseResult commonEntity) {
                        ToastUtil.dismissLoading();
                        if (!ActivityStack.getInstance().isCurrentActivity(BuyVipActivity.this)) {
                            return;
                        }
                        if (commonEntity.isUnableConnectServer()) {
                            ToastUtil.show(R.string.internet_error,
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    private void requestBuyNormalVip(final StatKeys.VipMonth selectedMonth) {
        ToastUtil.showLoading(BuyVipActivity.this,
                getResources().getString(R.string.buying_vip_services_prompt));
        String accessToken = UserInfoHelper.getAccessToken();
        long roomId = getIntent().getLongExtra("room_id", 0);
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/buy_vip")
                .addArgument(accessToken).addArgument(selectedMonth.getMonths())
                .addParam("room_id", roomId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult commonEntity) {
                        GiftSender.refreshUserInfo(BuyVipActivity.this, true, false, true, false, true, false);
                        ToastUtil.dismissLoading();
                        showPromptionDialog(R.string.upgrade_vip_succeed_prompt, R.string.confirm,
                                null);
                        // Setting the cached VIP type at once means a second buy click on this
                        // screen routes to renewal in progressNormalVip rather than to a new
                        // purchase.
                        UserInfoHelper.getUserInfo().getData().setVipType(StatKeys.VipType.COMMON_VIP);
                        // Success is logged with the month count read from mSelectedMonth and
                        // value 1; the failure branch logs value 2.
                        StatisticsHelper.recordEventWithValue("livemenu", "issue",
                                "store-page-vip-buy", mSelectedMonth.getMonths(), 1L);
                    }

                    @Override
                    public void onFailure(BaseResult commonEntity) {
                        ToastUtil.dismissLoading();
                        // This failure path also maps result code 30413 to the permission-denied
                        // toast, and it records the failure event even when this activity is no
                        // longer current.
                        if (ActivityStack.getInstance().isCurrentActivity(BuyVipActivity.this)) {
                            if (commonEntity.isUnableConnectServer()) {
                                ToastUtil.show(R.string.internet_error,
                                        Toast.LENGTH_LONG);
                            } else if (commonEntity.getCode() == 30413) {
                                ToastUtil.show(R.string.permission_denied,
                                        Toast.LENGTH_LONG);
                            }
                        }
                        StatisticsHelper.recordEvent("livemenu", "issue",
                                "store-page-vip-buy", 2L);
                    }
                });
    }

    private void requestBuyExtremeVip(final StatKeys.VipMonth month) {
        ToastUtil.showLoading(BuyVipActivity.this,
                getResources().getString(R.string.buying_vip_services_prompt));
        String accessToken = UserInfoHelper.getAccessToken();
        long roomId = getIntent().getLongExtra("room_id", 0);
        // Mirrors requestBuyNormalVip against the buy_vip2 path; on success it marks the cached
        // type as SUPER_VIP.
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "shop/buy_vip2")
                .addArgument(accessToken).addArgument(month.getMonths()).addParam("room_id", roomId)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult commonEntity) {
                        GiftSender.refreshUserInfo(BuyVipActivity.this, true, false, true, false, true, false);
                        ToastUtil.dismissLoading();
                        showPromptionDialog(R.string.upgrade_extreme_vip_succeed_prompt,
                                R.string.confirm, null);
                        UserInfoHelper.getUserInfo().getData().setVipType(StatKeys.VipType.SUPER_VIP);
                        StatisticsHelper.recordEventWithValue("livemenu", "issue", "store-page-vip-buy",
                                mSelectedMonth.getMonths(), 1L);
                    }

                    @Override
                    public void onFailure(BaseResult commonEntity) {
                        ToastUtil.dismissLoading();
                        if (ActivityStack.getInstance().isCurrentActivity(BuyVipActivity.this)) {
                            if (commonEntity.isUnableConnectServer()) {
                                ToastUtil.show(R.string.internet_error,
                                        Toast.LENGTH_LONG);
                            } else if (commonEntity.getCode() == 30413) {
                                ToastUtil.show(R.string.permission_denied,
                                        Toast.LENGTH_LONG);
                            }
                        }
                        StatisticsHelper.recordEvent("livemenu", "issue", "store-page-vip-buy", 2L);
                    }
                });
    }

    private void showPromptionDialog(int textId, int btnId, BuyVipPromptDialog.OnSureListener listener) {
        // Dialogs open only while ActivityStack reports this activity as current, so a request
        // callback that arrives after the user left opens nothing.
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            BuyVipPromptDialog promptionDialog = new BuyVipPromptDialog(this,
                    listener);
            promptionDialog.showSureButton();
            promptionDialog.setPromptText(getResources().getString(textId));
            promptionDialog.setSureText(getResources().getString(btnId));
            promptionDialog.show();
        }
    }
}
