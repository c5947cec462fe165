/*
 * Collects a recharge amount, typed into input_money or filled in by six preset buttons, and keeps
 * it as a float in mSelectedMoney. It shows the coin count at RATE coins per unit. Paying checks
 * login, a positive amount and whether the Tenpay service is installed. It then requests an order
 * from tenpay/order_mobile with the amount times RATE and passes the returned token and bargainor
 * ids to TenpayServiceHelper.pay. The result comes back as a MSG_PAY_RESULT message on mHandler,
 * which parses its JSON and reports success or the returned info text. onCreate also loads a
 * first-recharge award banner.
 */
package com.brirovio.android.beauty.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.model.TenpayOrderResult;
import com.brirovio.android.beauty.lib.request.RechargeRequest;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.tenpay.android.service.TenpayServiceHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayActivity extends BaseSlideClosableActivity implements TextWatcher,
        View.OnClickListener {

    private static final String LOG_TAG = TenpayActivity.class.getSimpleName();

    private View mPreviousView;

    /**
     * The amount in currency units as typed. It is 0 when the field is empty or cannot be parsed.
     */
    private float mSelectedMoney;

    private TenpayServiceHelper mTenpayHelper;

    /**
     * The message code given to TenpayServiceHelper.pay and matched again in mHandler, so the pay
     * result reaches the right branch.
     */
    private static final int MSG_PAY_RESULT = 100;

    /**
     * Multiplier used both for the coins shown and for the amount sent with the order: 12.5 gives
     * 1250.
     */
    private static final int RATE = 100;

    private static final int INVALID_PROXY_ID = -1;

    /**
     * Built while the activity is constructed, so it uses that thread's looper and can update
     * views and show toasts directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PAY_RESULT:
                    String resultString = (String) message.obj;
                    String info = null, statusCode = null;
                    try {
                        JSONObject jsonObj = new JSONObject(resultString);
                        // statusCode and info are read before result. The value of result is
                        // unused, but a missing key still throws after the first two are already
                        // set.
                        statusCode = jsonObj.getString("statusCode");
                        info = jsonObj.getString("info");
                        jsonObj.getString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If parsing failed before statusCode was read, it stays null and this check
                    // takes the failure branch.
                    if ("0".equals(statusCode)) {
                        ToastUtil.show(R.string.recharge_tip_success, 0);
                        GiftSender.refreshBasicUserInfo(TenpayActivity.this);
                    } else {
                        ToastUtil.show(info, 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        // select_other_recharge just closes this screen. Any other view with a tag is a preset
        // amount button.
        switch (v.getId()) {
            case R.id.recharge:
                startPay();
                break;

            case R.id.select_other_recharge:
                finish();
                break;

            default:
                Object tag = v.getTag();
                if (null != tag) {
                    EditText inputMoney = (EditText) findViewById(R.id.input_money);
                    // Setting the text fires onTextChanged synchronously, which parses the amount
                    // and clears the old highlight. The lines below then highlight v.
                    inputMoney.setText(tag.toString());
                    // Moves the cursor to the end so further typing appends to the preset value.
                    inputMoney.setSelection(inputMoney.length());
                    mPreviousView.setSelected(false);
                    v.setSelected(true);
                    mPreviousView = v;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_alipay);

        mTenpayHelper = new TenpayServiceHelper(this);

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);

        findViewById(R.id.select_money1).setOnClickListener(this);
        findViewById(R.id.select_money2).setOnClickListener(this);
        findViewById(R.id.select_money3).setOnClickListener(this);
        findViewById(R.id.select_money4).setOnClickListener(this);
        findViewById(R.id.select_money5).setOnClickListener(this);
        findViewById(R.id.select_money6).setOnClickListener(this);

        EditText editText = (EditText) findViewById(R.id.input_money);
        editText.addTextChangedListener(this);

        // The decor view gives the first deselect a non-null target before any preset has been
        // tapped.
        mPreviousView = getWindow().getDecorView();

        updateFirstRecharge();
    }

    private void startPay() {
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, 0);
            startActivity(new Intent(this, LoginActivity.class));

        } else if (mSelectedMoney <= 0) {
            ToastUtil.show(R.string.select_amount, 0);

        } else {
            // If the service check fails, the install helper is called with a file under the app's
            // storage directory and no order is requested. The user must tap recharge again.
            if (!mTenpayHelper.isTenpayServiceInstalled(9)) {
                // 安装财付通支付控件
                mTenpayHelper.installTenpayService(null, ApiUrls.getStorageDirectory() + File.separator + ApiUrls.getTenpayServiceFileName());
                return;
            }

            requestOrderNumber();
        }
    }

    private void requestOrderNumber() {
        ToastUtil.showLoading(this);
        long userId = UserInfoHelper.getUserInfo().getData().getId();
        // The cast truncates after scaling: an input of 12.5 becomes a total_fee of 1250.
        int total_fee = (int) (mSelectedMoney * RATE);
        new RequestBuilder<TenpayOrderResult>(TenpayOrderResult.class, ApiUrls.getBaseUrl(),
                "tenpay/order_mobile").addParam("_id", Long.valueOf(userId)).addParam("amount", total_fee).execute(
                new com.lansabex.android.sdk.lib.request.RequestCallback() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        TenpayOrderResult tenpaySign = (TenpayOrderResult) result;
                        // The payment is started only while this activity is still the current
                        // one.
                        if (ActivityStack.getInstance().isCurrentActivity(TenpayActivity.this)) {
                            ToastUtil.dismissLoading();
                            HashMap<String, String> payInfo = new HashMap<String, String>();
                            // Only token_id and bargainor_id from the order response are passed to
                            // pay. mHandler and MSG_PAY_RESULT tell it where to post the result.
                            payInfo.put("token_id", tenpaySign.getData().getTokenId());
                            payInfo.put("bargainor_id", tenpaySign.getData().getBargainorId());
                            mTenpayHelper.pay(payInfo, mHandler, MSG_PAY_RESULT);
                        }
                    }

                    @Override
                    public final void onFailure(BaseResult failResult) {
                        ToastUtil.dismissLoading();
                        ToastUtil.show(R.string.request_order_number_fail,
                                0);
                    }
                });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field resets the amount to 0 and blanks the coin label.
        if (0 == s.length()) {
            mSelectedMoney = 0;
            ((TextView) TenpayActivity.this.findViewById(R.id.recharge_star_coin))
                    .setText("");
        } else {
            try {
                mSelectedMoney = Float.parseFloat(s.toString());
            } catch (NumberFormatException e) {
                mSelectedMoney = 0;
            }
            ((TextView) TenpayActivity.this.findViewById(R.id.recharge_star_coin))
                    .setText(TenpayActivity.this.getString(
                            R.string.recharge_coin, (int) (mSelectedMoney * RATE)));
        }
        // Any edit, typed or set by a preset button, removes the highlight from the last preset
        // button.
        mPreviousView.setSelected(false);
    }

    /**
     * Fetches the first-recharge award with the cached AccessToken. The banner is shown only when
     * the flag is set and the info array is non-empty, with its strings joined without separators.
     * Otherwise, or on failure, it is hidden.
     */
    private void updateFirstRecharge() {
        RechargeRequest
                .getFirstRechargeAward((String) CacheUtils.getObjectCache().get("AccessToken"))
                .execute(new com.lansabex.android.sdk.lib.request.RequestCallback() {
            @Override
            public final void onSuccess(BaseResult t) {
                FirstRechargeAwardResult firstRechargeAwardResult = (FirstRechargeAwardResult) t;
                if (firstRechargeAwardResult.getData().ismFlag()
                        && firstRechargeAwardResult.getData().getmInfo().length > 0) {
                    String strRechargeTip = "";
                    for (String rechargeTip : firstRechargeAwardResult.getData().getmInfo()) {
                        strRechargeTip += rechargeTip;
                    }
                    ((TextView) findViewById(R.id.first_recharge_award))
                            .setText(strRechargeTip);
                    findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                }
            }

            @Override
            public final void onFailure(BaseResult failResult) {
                findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
            }
        });
    }
}
