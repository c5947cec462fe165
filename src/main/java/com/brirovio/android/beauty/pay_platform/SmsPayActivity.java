/*
 * Lets a logged-in user request an order from the sms/order_id endpoint for one of five preset
 * amounts. Each amount button carries its amount as a string tag, and the label shows 50 coins per
 * unit of the chosen amount. The recharge button sends the amount and user id, then passes the
 * returned URL to d.a with a callback. mPreviousView and mSelectedMoney hold the current selection
 * between clicks, so onCreate must set both before any click arrives.
 */
package com.brirovio.android.beauty.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.SmsOrderIdResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.pay_platform.pricing.PayAmounts;
import com.vsofo.vpaysmszf.c;
import com.vsofo.vpaysmszf.d;

public class SmsPayActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * The preset button that is currently highlighted. onCreate seeds it with select_money_5, so
     * the first tap always has a button to deselect.
     */
    private View mPreviousView;
    private TextView mRechargeCoinsTextView;
    /**
     * The amount sent as mz on recharge. It starts at the FIVE denomination to match the button
     * that onCreate preselects.
     */
    private int mSelectedMoney = PayAmounts.Denomination.FIVE.getValue();

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {
        // Only btn_recharge is matched by id. Every other registered view is treated as an amount
        // button whose tag holds the amount.
        switch (v.getId()) {
            case R.id.btn_recharge:
                startPay(mSelectedMoney);
                break;
            default:
                Object tag = v.getTag();
                if (null != tag) {
                    try {
                        // A tag of "15" sets mSelectedMoney to 15 and the label to 750 coins. A
                        // non-numeric tag throws here before any state changes, so the old
                        // selection stays.
                        mSelectedMoney = Integer.valueOf((String) tag);
                        // The old button is deselected before the new one is selected, so only one
                        // stays highlighted.
                        mPreviousView.setSelected(false);
                        v.setSelected(true);
                        mPreviousView = v;
                        mRechargeCoinsTextView.setText(getString(R.string.exchange_output_number,
                                mSelectedMoney * 50));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_use_phone);

        mPreviousView = findViewById(R.id.select_money_5);
        mPreviousView.setSelected(true);
        mRechargeCoinsTextView = (TextView) findViewById(R.id.recharge_star_coin);
        // Shows the default amount at 50 coins per unit before any tap.
        mRechargeCoinsTextView.setText(getString(R.string.exchange_output_number,
                mSelectedMoney * 50));

        findViewById(R.id.select_money_5).setOnClickListener(this);
        findViewById(R.id.select_money_10).setOnClickListener(this);
        findViewById(R.id.select_money_15).setOnClickListener(this);
        findViewById(R.id.select_money_20).setOnClickListener(this);
        findViewById(R.id.select_money_30).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);

        FirstRechargeAward.update(this);
    }

    private void startPay(int totalPrice) {
        // Without a login no order is requested. The user is sent to LoginActivity and has to tap
        // recharge again afterwards.
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, 0);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        ToastUtil.showLoading(this, R.string.requesting_order_number);
        // The same user id is sent both as _id and as custom.
        long userId = UserInfoHelper.getUserInfo().getData().getId();
        new RequestBuilder<SmsOrderIdResult>(SmsOrderIdResult.class, ApiUrls.getBaseUrl(), "sms/order_id")
                .addParam("_id", Long.valueOf(userId))
                .addParam("mz", totalPrice)
                .addParam("custom", userId)
                .execute(new com.lansabex.android.sdk.lib.request.RequestCallback() {
                    @Override
                    public final void onSuccess(BaseResult t) {
                        SmsOrderIdResult result = (SmsOrderIdResult) t;
                        ToastUtil.dismissLoading();
                        // The order URL from the response goes to d.a. The callback shows whatever
                        // message it receives, and a code of 100 also refreshes the user's basic
                        // info.
                        d.a(SmsPayActivity.this, result.getData().getUrl(), "示例科技", new c() {
                            @Override
                            public final void a(int i, String s) {
                                ToastUtil.show(s, 0);
                                if (100 == i) {
                                    GiftSender.refreshBasicUserInfo(SmsPayActivity.this);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onFailure(BaseResult t) {
                        // Both outcomes dismiss the loading toast shown before the request.
                        ToastUtil.dismissLoading();
                        ToastUtil.show(R.string.request_order_number_fail, 0);
                    }
                });
    }
}
