/*
 * Lets a logged-in user pick or type a recharge amount and pays it through the Alipay SDK. Preset
 * buttons and typing both go through onTextChanged, which sets mSelectedMoney and the coin
 * preview. The recharge button checks login and amount, then asks the server for a signed order
 * string; only if this screen is still on top is that string handed to AliPay.pay on a worker
 * thread. The SDK's result string comes back through mHandler, which either toasts success and
 * refreshes the user info or shows the memo.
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

import com.alipay.android.app.sdk.AliPay;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.AlipayOrderNumberResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Same input flow as TenpayActivity. The server makes the order and its signed order string, which
 * goes to the Alipay SDK; its result string comes back through mHandler.
 */
public class AlipayActivity extends BaseSlideClosableActivity implements TextWatcher,
        View.OnClickListener {

    /**
     * The message code the worker thread posts; mHandler handles only this code.
     */
    private static final int MSG_PAY_RESULT = 1;

    /**
     * Coins per unit of money: an amount of 5 previews 500 coins, and the server is sent the same
     * product.
     */
    private static final int RATE = 100;

    /** resultStatus of a completed payment. */
    private static final String STATUS_PAID = "9000";

    private View mPreviousView;

    private float mSelectedMoney;

    /**
     * Created during field initialization on the UI thread, so handleMessage runs there and may
     * show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == MSG_PAY_RESULT) {
                String result = (String) message.obj;
                // Any other status, including a missing one, is reported by its memo text, which
                // may be empty.
                if (STATUS_PAID.equals(resultField(result, "resultStatus"))) {
                    ToastUtil.show(R.string.recharge_tip_success, 0);
                    GiftSender.refreshBasicUserInfo(AlipayActivity.this);
                } else {
                    ToastUtil.show(resultField(result, "memo"), 1);
                }
            }
        }
    };

    /** A field of the SDK's result string, e.g. resultStatus={9000};memo={...}. */
    private static String resultField(String result, String name) {
        // Takes the text between the braces after the name, e.g. "a={1};memo={x}" gives "x" for
        // memo; a null result or a missing field gives an empty string.
        Matcher matcher = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(result == null ? "" : result);
        return matcher.find() ? matcher.group(1) : "";
    }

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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit counts as a custom amount: empty or unparsable text gives 0, which startPay
        // rejects, and the previously picked preset is deselected.
        if (0 == s.length()) {
            mSelectedMoney = 0;
            ((TextView) findViewById(R.id.recharge_star_coin)).setText("");
        } else {
            try {
                mSelectedMoney = Float.parseFloat(s.toString());
            } catch (NumberFormatException e) {
                mSelectedMoney = 0;
            }
            ((TextView) findViewById(R.id.recharge_star_coin)).setText(
                    getString(R.string.recharge_coin, (int) (mSelectedMoney * RATE)));
        }
        mPreviousView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                startPay();
                break;
            case R.id.select_other_recharge:
                finish();
                break;
            default:
                // The remaining clicks come from the preset buttons, whose tag holds their amount;
                // views without a tag are ignored.
                Object tag = v.getTag();
                if (null != tag) {
                    EditText inputMoney = (EditText) findViewById(R.id.input_money);
                    // setText runs onTextChanged at once, which sets the amount and deselects
                    // mPreviousView while it still names the old preset; the new preset is
                    // selected only after that.
                    inputMoney.setText(tag.toString());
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

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);
        findViewById(R.id.select_money1).setOnClickListener(this);
        findViewById(R.id.select_money2).setOnClickListener(this);
        findViewById(R.id.select_money3).setOnClickListener(this);
        findViewById(R.id.select_money4).setOnClickListener(this);
        findViewById(R.id.select_money5).setOnClickListener(this);
        findViewById(R.id.select_money6).setOnClickListener(this);
        ((EditText) findViewById(R.id.input_money)).addTextChangedListener(this);
        // Starting with the decor view keeps mPreviousView non-null before any preset is picked.
        mPreviousView = getWindow().getDecorView();

        // Fills in or hides this layout's first-recharge tip once the server answers.
        FirstRechargeAward.update(this);
    }

    private void startPay() {
        // Login is checked first because requestOrderNumber reads the user id from the stored user
        // info.
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, 0);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (mSelectedMoney <= 0) {
            ToastUtil.show(R.string.select_amount, 0);
        } else {
            requestOrderNumber();
        }
    }

    private void requestOrderNumber() {
        ToastUtil.showLoading(this, getString(R.string.requesting_order_number));
        long userId = UserInfoHelper.getUserInfo().getData().getId();
        new RequestBuilder<AlipayOrderNumberResult>(AlipayOrderNumberResult.class, ApiUrls.getBaseUrl(),
                "alipay/order").addParam("_id", Long.valueOf(userId))
                .addParam("amount", (int) (mSelectedMoney * RATE))
                .execute(new RequestCallback<AlipayOrderNumberResult>() {
                    @Override
                    public void onSuccess(AlipayOrderNumberResult result) {
                        // The order is paid only if this screen is still the current one when the
                        // answer arrives.
                        if (ActivityStack.getInstance().isCurrentActivity(AlipayActivity.this)) {
                            ToastUtil.dismissLoading();
                            pay(result.getData().getOrderInfo());
                        }
                    }

                    @Override
                    public void onFailure(AlipayOrderNumberResult result) {
                        ToastUtil.dismissLoading();
                        ToastUtil.show(R.string.request_order_number_fail, 0);
                    }
                });
    }

    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AliPay.pay is called off the UI thread, and its result string is sent to
                // mHandler as MSG_PAY_RESULT.
                String result = new AliPay(AlipayActivity.this, mHandler).pay(orderInfo);
                mHandler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
            }
        }).start();
    }
}
