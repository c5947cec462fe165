/*
 * Uses the same amount-entry layout as the Tenpay screen: a typed or preset amount sets
 * mSelectedMoney and a coin label at 100 coins per unit. tryPay checks login and a nonzero amount,
 * and requestOrderNumber asks unionpay/order for an order id. startPay hands that id to
 * UPPayAssistEx and offers to install the plugin when it reports the plugin missing or outdated.
 * The outcome returns through onActivityResult as a pay_result extra, which is shown in a dialog;
 * success also refreshes basic user info. onCreate also builds a styled prompt and loads the
 * first-recharge award banner.
 */
package com.brirovio.android.beauty.pay_platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.model.UnionpayOrderNumberResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.request.RechargeRequest;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.unionpay.UPPayAssistEx;

public class UPPayActivity extends BaseSlideClosableActivity implements TextWatcher,
        View.OnClickListener {

    private static final String LOG_TAG = "PayDemo";

    /**
     * Fixed at -1, so the custom parameter built in requestOrderNumber is always the bare user id.
     */
    private static final int INVALID_PROXY_ID = -1;

    /**
     * Together with PLUGIN_NEED_UPGRADE, these are the startPay return codes that trigger the
     * install prompt.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    private static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * The last highlighted preset button. onCreate seeds it with the decor view so the first
     * deselect has a target.
     */
    private View mPreviousView;

    private float mSelectedMoney;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No dialog is shown when no result intent comes back.
        if (null != data) {
            String msg = "";
            // 支付控件返回字符串 success、fail、cancel 分别代表支付成功，支付失败，支付取消
            String str = data.getExtras().getString("pay_result");
            // A pay_result other than the three listed leaves msg empty, but the dialog is still
            // shown.
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                // Only a successful payment refreshes basic user info.
                GiftSender.refreshBasicUserInfo(this);
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                tryPay();
                break;
            case R.id.select_other_recharge:
                finish();
                break;
            default:
                Object tag = v.getTag();
                if (null != tag) {
                    EditText inputMoney = (EditText) findViewById(R.id.input_money);
                    // setText fires onTextChanged, which parses the new amount and clears the old
                    // highlight before v is selected below.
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

        TextView textView = (TextView) findViewById(R.id.uppay_prompt);
        String str1 = getString(R.string.uppay_recharge_prompt_1);
        String str2 = getString(R.string.uppay_recharge_prompt_2);
        // The leading asterisk is at index 0, so spans from 1 to str1.length()+1 cover exactly
        // str1. With a 4-character str1, indices 1 to 4 are bold magenta and str2 stays plain.
        SpannableString ss = new SpannableString("*" + str1 + str2);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 1, str1.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.MAGENTA), 1, str1.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);

        findViewById(R.id.select_money1).setOnClickListener(this);
        findViewById(R.id.select_money2).setOnClickListener(this);
        findViewById(R.id.select_money3).setOnClickListener(this);
        findViewById(R.id.select_money4).setOnClickListener(this);
        findViewById(R.id.select_money5).setOnClickListener(this);
        findViewById(R.id.select_money6).setOnClickListener(this);

        EditText editText = (EditText) findViewById(R.id.input_money);
        editText.addTextChangedListener(this);

        // Gives the first deselect a non-null target before any preset is tapped.
        mPreviousView = getWindow().getDecorView();

        updateFirstRecharge();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input clears both the amount and the label. Unparseable text is treated as 0
        // below.
        if (0 == s.length()) {
            mSelectedMoney = 0;
            ((TextView) UPPayActivity.this.findViewById(R.id.recharge_star_coin))
                    .setText("");
        } else {
            try {
                mSelectedMoney = Float.parseFloat(s.toString());
            } catch (NumberFormatException e) {
                mSelectedMoney = 0;
            }
            ((TextView) UPPayActivity.this.findViewById(R.id.recharge_star_coin))
                    .setText(UPPayActivity.this.getString(
                            R.string.recharge_coin, computeRechargeCoin()));
        }
        // Any edit drops the highlight from the last preset button.
        mPreviousView.setSelected(false);
    }

    /**
     * Scales the amount by 100 and truncates, so 12.5 gives 1250. The same number is shown as
     * coins and sent as the order amount.
     */
    private int computeRechargeCoin() {
        final int RATE = 100;
        return (int) (mSelectedMoney * RATE);
    }

    private void requestOrderNumber() {
        // If no user info is cached, a login prompt is shown instead of sending a request.
        UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
        if (userInfoResult != null) {
            final long userId = userInfoResult.getData().getId();
            int totalPrice = computeRechargeCoin();
            // Sends the user id as _id, the scaled amount as amount, and custom. Because
            // INVALID_PROXY_ID is -1, the ternary always picks the plain user id, for example 42
            // rather than 42_-1.
            new RequestBuilder<UnionpayOrderNumberResult>(UnionpayOrderNumberResult.class, ApiUrls.getBaseUrl(), "unionpay/order").addParam("_id", Long.valueOf(userId)).addParam("amount", totalPrice).addParam("custom",
                    (-1 == INVALID_PROXY_ID) ? String.valueOf(userId) : userId + "_" + INVALID_PROXY_ID).execute(new RequestCallback() {

                @Override
                public final void onSuccess(BaseResult t) {
                    UnionpayOrderNumberResult result = (UnionpayOrderNumberResult) t;
                    // The order id is used only while this activity is still the current one.
                    if (ActivityStack.getInstance()
                            .isCurrentActivity(UPPayActivity.this)) {
                        ToastUtil.dismissLoading();
                        startPay(result.getOrderId());
                    }
                }

                @Override
                public final void onFailure(BaseResult t) {
                    ToastUtil.dismissLoading();
                    ToastUtil.show(R.string.request_order_number_fail,
                            0);
                }
            });
            // The loading toast is shown after the request is queued, and both callbacks dismiss
            // it.
            ToastUtil.showLoading(UPPayActivity.this,
                    getString(R.string.requesting_order_number));
        } else {
            ToastUtil.show(R.string.please_login, 0);
        }
    }

    private void startPay(String orderId) {
        // Only the two plugin codes lead to further action here; any other return value ends this
        // method.
        int ret = UPPayAssistEx.startPay(this, null, null, orderId, "00");
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            LogUtils.d(LOG_TAG, " plugin not found or need upgrade!!!");
            // 没安装或者需要升级
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The install call is bound to the negative button, labelled OK. The positive button,
            // labelled cancel, only dismisses the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(UPPayActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Login is checked first, then the amount. Only an exact zero is rejected here before the
     * order request.
     */
    private void tryPay() {
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(R.string.please_login, 0);
            startActivity(new Intent(this, LoginActivity.class));

        } else if (mSelectedMoney == 0) {
            ToastUtil.show(R.string.select_amount, 0);

        } else {
            requestOrderNumber();
        }
    }

    /**
     * Loads the first-recharge award with the cached AccessToken. The banner shows the joined info
     * strings when the flag is set and the array is non-empty; otherwise, and on failure, it is
     * hidden.
     */
    private void updateFirstRecharge() {
        RechargeRequest.getFirstRechargeAward((String) CacheUtils.getObjectCache().get("AccessToken"))
                .execute(new com.lansabex.android.sdk.lib.request.RequestCallback() {

            @Override
            public final void onSuccess(BaseResult t) {
                FirstRechargeAwardResult firstRechargeAwardResult = (FirstRechargeAwardResult) t;
                if (firstRechargeAwardResult.getData().ismFlag() && firstRechargeAwardResult.getData().getmInfo().length > 0) {
                    String strRechargeTip = "";
                    for (String rechargeTip : firstRechargeAwardResult.getData().getmInfo()) {
                        strRechargeTip += rechargeTip;
                    }
                    ((TextView) UPPayActivity.this.findViewById(R.id.first_recharge_award)).setText(strRechargeTip);
                    UPPayActivity.this.findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
                } else {
                    UPPayActivity.this.findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                }
            }

            @Override
            public final void onFailure(BaseResult failResult) {
                UPPayActivity.this.findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
            }
        });
    }
}
