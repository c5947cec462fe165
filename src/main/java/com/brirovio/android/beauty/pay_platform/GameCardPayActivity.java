/*
 * Lets a signed-in user top up with a prepaid game card. A card-type spinner picks an index into
 * parallel tables of type codes and fixed face values. A second spinner or a free-text field then
 * sets the amount, and the recharge button submits the card number, password and amount. When the
 * submit returns an order id, the activity polls that order's status through a Handler, with a
 * growing delay, until a callback status arrives, then shows a message for it. The listeners write
 * mIndex and mSelectMoney, startPay reads them, and onDestroy stops the polling.
 */
package com.brirovio.android.beauty.pay_platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.model.YeepayResult;
import com.brirovio.android.beauty.lib.model.YeepayStatusResult;
import com.brirovio.android.beauty.lib.request.RechargeRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

public class GameCardPayActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {
    /**
     * Display names of the card types. A position here matches the same position in NUMCARDS and
     * the INDEX_ constants, so all three must keep the same order.
     */
    private static final String CARDS[] = { "\u5f81\u9014\u5361", "\u7f51\u6613\u5361", "\u76db\u5927\u5361",
            "\u9a8f\u7f51\u4e00\u5361\u901a" };
    /**
     * Card type codes sent with the recharge request; startPay picks one by mIndex.
     */
    private static final String NUMCARDS[] = { "ZHENGTU", "NETEASE",
            "SNDACARD", "JUNNET" };
    /**
     * Fixed face values for the card at INDEX_ZHENGTU, parsed to float by the money listener. The
     * first entry becomes the default amount whenever this card is chosen.
     */
    private static final String MONEYZHENGTU[] = { "5", "10", "15", "18", "20",
            "25", "30", "50", "60", "68", "100", "120", "180", "208", "250",
            "300", "468", "500" };
    /**
     * Face values for the card at INDEX_WANGYI; the first entry is its default amount.
     */
    private static final String MONEYWANGYI[] = { "10", "15", "20", "30", "50" };
    /**
     * Face values for the card at INDEX_SHENGDA; the first entry is its default amount.
     */
    private static final String MONEYSHENGDA[] = { "5", "10", "15", "25", "30",
            "35", "45", "50", "100", "350", "1000" };
    /**
     * Indices into CARDS and NUMCARDS. INDEX_JUNWANG has no value table; its amount comes from the
     * typed-amount field instead.
     */
    public static final int INDEX_ZHENGTU = 0;
    public static final int INDEX_WANGYI = 1;
    public static final int INDEX_SHENGDA = 2;
    public static final int INDEX_JUNWANG = 3;

    private ArrayAdapter<String> mAdapterCard;
    private ArrayAdapter<String> mAdapterMoney;
    /**
     * Selected card index. It starts at 0, which matches the MONEYZHENGTU adapter installed in
     * onCreate.
     */
    private int mIndex;

    /**
     * Amount sent with the order. Zero means no amount has been set, and startPay then refuses to
     * submit.
     */
    private float mSelectMoney;
    private Spinner mSpinnerCard;
    private Spinner mSpinnerMoney;
    private EditText mCardNo;
    private EditText mCardPwd;
    /**
     * Typed-amount field, shown only for the last card type; its watcher keeps mSelectMoney in
     * step with it.
     */
    private EditText mInputJunWangMoney;


    private static final int MESSAGE_QUERY_ORDER = 0;
    /**
     * Step added to the poll delay on each retry, in milliseconds.
     */
    private static final int MESSAGE_DELAY_ADD_TIME = 1000;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and each delayed message starts queryOrder there.
     */
    private Handler mHanler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MESSAGE_QUERY_ORDER) {
                // msg.obj carries the submit result whose order id is being polled.
                queryOrder((YeepayResult) msg.obj);
            }
        }
    };
    /**
     * Cleared in onDestroy so that callbacks still in flight stop scheduling new polls.
     */
    private boolean mEnableMessage = true;
    /**
     * Cumulative delay. It grows by 1000 ms per retry and is not reset, so successive retries wait
     * 1000, 2000, 3000 ms and so on.
     */
    private int mMessageDelay;

    /**
     * Asks the server for the order status. A non-null callback in the reply means the card has
     * been processed: the loading dialog is closed and the card status is shown. A reply without a
     * callback, or a failed request, schedules another poll. Polling therefore goes on until a
     * callback arrives or the activity is destroyed.
     */
    private void queryOrder(final YeepayResult result) {
        RechargeRequest.yeepayOrderStatus(result.getOrderId()).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult baseResult) {
                YeepayStatusResult statusResult = (YeepayStatusResult) baseResult;
                if (statusResult.getData().getCallback() != null) {
                    ToastUtil.dismissLoading();
                    showStatus(statusResult.getData().getCallback()
                            .getCardStatus());
                } else {
                    sendDelayMessage(result);
                }
            }

            @Override
            public final void onFailure(BaseResult baseResult) {
                sendDelayMessage(result);
            }
        });
    }

    // Polls the order status again, waiting a little longer each time.
    private void sendDelayMessage(YeepayResult result) {
        // Once onDestroy has run, nothing new is queued, which ends the poll loop.
        if (mEnableMessage) {
            // The delay is raised before sending, so the first retry waits 1000 ms rather than 0.
            mMessageDelay += MESSAGE_DELAY_ADD_TIME;
            mHanler.sendMessageDelayed(
                    mHanler.obtainMessage(MESSAGE_QUERY_ORDER, result),
                    mMessageDelay);
        }
    }

    /**
     * Maps the card status code from the order callback to a toast. Only the "0" branch also
     * clears the card number and password fields.
     */
    private void showStatus(String status) {
        if (status.equals("0")) {
            ToastUtil.show("\u51b2\u503c\u6210\u529f\uff01", 1);
            mCardNo.setText("");
            mCardPwd.setText("");
        } else if (status.equals("1")) {
            ToastUtil.show("\u9500\u5361\u6210\u529f\uff0c\u8ba2\u5355\u5931\u8d25\uff01", 1);
        } else if (status.equals("7")) {
            ToastUtil.show("\u5361\u53f7\u5361\u5bc6\u4e0d\u6b63\u786e\uff01", 1);
        } else if (status.equals("1002")) {
            ToastUtil.show("\u672c\u5f20\u5361\u5bc6\u60a8\u63d0\u4ea4\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5\uff01", 1);
        } else if (status.equals("1003")) {
            ToastUtil.show("\u4e0d\u652f\u6301\u7684\u5361\u7c7b\u578b\uff01", 1);
        } else if (status.equals("1004")) {
            ToastUtil.show("\u5bc6\u7801\u9519\u8bef\u6216\u5145\u503c\u5361\u65e0\u6548\uff01", 1);
        } else if (status.equals("1006")) {
            ToastUtil.show("\u51b2\u503c\u5361\u65e0\u6548\uff01", 1);
        } else if (status.equals("1007")) {
            ToastUtil.show("\u5361\u5185\u4f59\u989d\u4e0d\u8db3\uff01", 1);
        } else if (status.equals("1008")) {
            ToastUtil.show("\u4f59\u989d\u5361\u8fc7\u671f\uff01", 1);
        } else if (status.equals("1010")) {
            ToastUtil.show("\u6b64\u5361\u6b63\u5728\u5904\u7406\u4e2d\uff01", 1);
        } else if (status.equals("2005")) {
            ToastUtil.show("\u6b64\u5361\u5df2\u4f7f\u7528\uff01", 1);
        } else if (status.equals("2006")) {
            ToastUtil.show("\u5361\u5bc6\u5728\u7cfb\u7edf\u5904\u7406\u4e2d\uff01", 1);
        } else if (status.equals("2007")) {
            ToastUtil.show("\u8be5\u5361\u4e3a\u5047\u5361\uff01", 1);
        } else if (status.equals("2008")) {
            ToastUtil.show("\u8be5\u5361\u79cd\u6b63\u5728\u7ef4\u62a4\uff01", 1);
        } else if (status.equals("2009")) {
            ToastUtil.show("\u6d59\u6c5f\u7701\u79fb\u52a8\u7ef4\u62a4\uff01", 1);
        } else if (status.equals("2010")) {
            ToastUtil.show("\u6c5f\u82cf\u7701\u79fb\u52a8\u7ef4\u62a4\uff01", 1);
        } else if (status.equals("2011")) {
            ToastUtil.show("\u798f\u5efa\u7701\u79fb\u52a8\u7ef4\u62a4\uff01", 1);
        } else if (status.equals("2012")) {
            ToastUtil.show("\u8fbd\u5b81\u7701\u79fb\u52a8\u7ef4\u62a4\uff01", 1);
        } else {
            ToastUtil.show("\u672a\u77e5\u9519\u8bef\uff01", 1);
        }
    }

    private static final int INVALID_PROXY_ID = -1;

    /**
     * Checks login, then amount, then the card fields, stopping at the first failure with a toast,
     * and only then submits the recharge. The loading dialog opened at the end stays up through
     * the submit and every poll. It closes only when a final status arrives, or when the submit
     * fails or returns no order id.
     */
    private void startPay() {
        UserInfoResult userInfo = UserInfoHelper.getUserInfo();

        if (userInfo == null) {
            ToastUtil.show(R.string.please_login, 0);
            return;
        }

        if (mSelectMoney == 0) {
            ToastUtil.show("\u8bf7\u8f93\u5165\u91d1\u989d\uff01", 0);
            return;
        }

        // Blank or whitespace-only values are rejected, but the values actually sent are the
        // untrimmed field texts.
        if (mCardNo.getText().toString().trim().equals("")
                || mCardPwd.getText().toString().trim().equals("")) {
            ToastUtil.show("\u5361\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 0);
        } else {

            // mIndex selects the card type code, and the same amount is passed as both amount
            // arguments of the request.
            RechargeRequest.yeepayRecharge(userInfo.getData().getId(), NUMCARDS[mIndex],
                    mSelectMoney, mSelectMoney, mCardNo.getText().toString(),
                    mCardPwd.getText().toString()).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult baseResult) {
                    YeepayResult result = (YeepayResult) baseResult;
                    // Without an order id there is nothing to poll, so the loading dialog is
                    // closed here instead of in queryOrder.
                    if (result.getOrderId() != null) {
                        queryOrder(result);
                    } else {
                        ToastUtil.dismissLoading();
                        ToastUtil.show("\u8ba2\u5355\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545\uff01",
                                0);
                    }
                }

                @Override
                public final void onFailure(BaseResult baseResult) {
                    ToastUtil.dismissLoading();
                    ToastUtil.show("\u8ba2\u5355\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545\uff01",
                            0);
                }
            });

            // Shown after the request has been started; the callbacks above and the polling path
            // dismiss it.
            ToastUtil.showLoading(this, "\u8bf7\u8010\u5fc3\u7b49\u5f85\u652f\u4ed8\u7ed3\u679c\uff01");
        }

    }

    /**
     * Used only for the typed-amount card type. An empty field gives 0, so startPay asks for an
     * amount instead of submitting.
     */
    private TextWatcher mInputMoneyWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (mInputJunWangMoney.getText().toString().equals("")) {
                mSelectMoney = 0;
            } else {
                mSelectMoney = Float.parseFloat(mInputJunWangMoney.getText()
                        .toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Shows the clear button for the card number only while the field holds text. Clearing through
     * onClick empties the field, which hides the button again.
     */
    private TextWatcher mCardNoWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (!mCardNo.getText().toString().equals("")) {
                findViewById(R.id.CardNo_delete_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.CardNo_delete_btn).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };
    /**
     * Same rule for the password field and its clear button.
     */
    private TextWatcher mCardPwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (!mCardPwd.getText().toString().equals("")) {
                findViewById(R.id.CardPwd_delete_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.CardPwd_delete_btn).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Builds the form in the state for the first card type. The typed-amount field is hidden, the
     * money spinner is filled from MONEYZHENGTU, and the clear buttons stay hidden until their
     * fields get text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_recharge_handset_card);
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);
        findViewById(R.id.CardNo_delete_btn).setOnClickListener(this);
        findViewById(R.id.CardPwd_delete_btn).setOnClickListener(this);
        findViewById(R.id.CardNo_delete_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.CardPwd_delete_btn).setVisibility(View.INVISIBLE);

        findViewById(R.id.layout_input_money).setVisibility(View.GONE);
        mInputJunWangMoney = (EditText) findViewById(R.id.input_junwang_money);
        mInputJunWangMoney.addTextChangedListener(mInputMoneyWatcher);
        mSpinnerCard = (Spinner) findViewById(R.id.spinner_card);
        mAdapterCard = new ArrayAdapter<String>(this,
                R.layout.handset_card_spinner_item, CARDS);

        mAdapterCard
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCard.setAdapter(mAdapterCard);
        mSpinnerCard.setOnItemSelectedListener(new CardSelectListener());
        mSpinnerCard.setVisibility(View.VISIBLE);

        // Matches the money spinner's initial position 0, so an amount is set even before any
        // selection event fires.
        mSelectMoney = Float.parseFloat(MONEYZHENGTU[0]);
        mSpinnerMoney = (Spinner) findViewById(R.id.spinner_money);
        mAdapterMoney = new ArrayAdapter<String>(this,
                R.layout.handset_card_spinner_item, MONEYZHENGTU);
        mAdapterMoney
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMoney.setAdapter(mAdapterMoney);
        mSpinnerMoney.setOnItemSelectedListener(new MoneySelectListener());
        mSpinnerMoney.setVisibility(View.VISIBLE);

        mCardNo = (EditText) findViewById(R.id.mCardNo);
        mCardNo.addTextChangedListener(mCardNoWatcher);
        mCardPwd = (EditText) findViewById(R.id.mCardPwd);
        mCardPwd.addTextChangedListener(mCardPwdWatcher);
        // Starts the request that shows or hides the first-recharge award banner.
        updateFirstRecharge();
    }

    /**
     * Drops queued polls and blocks new ones. A poll request already sent can still call back, but
     * sendDelayMessage then does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHanler.removeMessages(MESSAGE_QUERY_ORDER);
        ToastUtil.dismissLoading();
        mEnableMessage = false;
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus.
     */
    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    /**
     * Switches the form to the chosen card. For the fixed-value cards it sets mIndex and the
     * default amount, swaps the money spinner's list and shows the coin text. The last card type
     * instead shows the typed-amount field and resets the amount to 0 until the user types one.
     * The match is on display name, so any position not equal to the first three names falls to
     * the last branch.
     */
    final class CardSelectListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View views, int pos,
                long id) {
            if (CARDS[pos].equals("\u5f81\u9014\u5361")) {
                mIndex = INDEX_ZHENGTU;
                mSelectMoney = Float.parseFloat(MONEYZHENGTU[0]);
                findViewById(R.id.layout_input_money).setVisibility(View.GONE);
                findViewById(R.id.layout_select_money).setVisibility(View.VISIBLE);
                findViewById(R.id.id_money_to_coin).setVisibility(View.VISIBLE);
                mAdapterMoney = new ArrayAdapter<String>(
                        GameCardPayActivity.this,
                        R.layout.handset_card_spinner_item, MONEYZHENGTU);

            } else if (CARDS[pos].equals("\u7f51\u6613\u5361")) {
                mIndex = INDEX_WANGYI;
                mSelectMoney = Float.parseFloat(MONEYWANGYI[0]);
                findViewById(R.id.layout_input_money).setVisibility(View.GONE);
                findViewById(R.id.layout_select_money).setVisibility(View.VISIBLE);
                findViewById(R.id.id_money_to_coin).setVisibility(View.VISIBLE);
                mAdapterMoney = new ArrayAdapter<String>(
                        GameCardPayActivity.this,
                        R.layout.handset_card_spinner_item, MONEYWANGYI);
            } else if (CARDS[pos].equals("\u76db\u5927\u5361")) {
                mIndex = INDEX_SHENGDA;
                mSelectMoney = Float.parseFloat(MONEYSHENGDA[0]);
                findViewById(R.id.layout_input_money).setVisibility(View.GONE);
                findViewById(R.id.layout_select_money).setVisibility(View.VISIBLE);
                findViewById(R.id.id_money_to_coin).setVisibility(View.VISIBLE);
                mAdapterMoney = new ArrayAdapter<String>(
                        GameCardPayActivity.this,
                        R.layout.handset_card_spinner_item, MONEYSHENGDA);
            } else {
                mIndex = INDEX_JUNWANG;
                mSelectMoney = 0;
                findViewById(R.id.layout_input_money)
                        .setVisibility(View.VISIBLE);
                findViewById(R.id.layout_select_money).setVisibility(View.GONE);
                findViewById(R.id.id_money_to_coin).setVisibility(View.GONE);
            }

            // Runs for every card type. For the last type the previous adapter is set again, while
            // the money spinner's layout stays hidden.
            mAdapterMoney
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMoney.setAdapter(mAdapterMoney);
            mSpinnerMoney.setOnItemSelectedListener(new MoneySelectListener());
            mSpinnerMoney.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Reads the chosen face value from the current card's table and shows the coin figure: the
     * amount times 100, truncated to int. Choosing 18 gives 1800. Any mIndex other than the first
     * two reads MONEYSHENGDA.
     */
    final class MoneySelectListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            if (mIndex == INDEX_ZHENGTU) {
                mSelectMoney = Float.parseFloat(MONEYZHENGTU[pos]);
                ((TextView) findViewById(R.id.id_money_to_coin)).setText(
                    getString(R.string.recharge_coin,
                        (int) (mSelectMoney * 100)));
            } else if (mIndex == INDEX_WANGYI) {
                mSelectMoney = Float.parseFloat(MONEYWANGYI[pos]);
                ((TextView) findViewById(R.id.id_money_to_coin)).setText(
                    getString(R.string.recharge_coin,
                        (int) (mSelectMoney * 100)));
            } else {
                mSelectMoney = Float.parseFloat(MONEYSHENGDA[pos]);
                ((TextView) findViewById(R.id.id_money_to_coin)).setText(
                    getString(R.string.recharge_coin,
                        (int) (mSelectMoney * 100)));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fetches the first-recharge award, using the access token stored in the object cache under
     * "AccessToken". The banner is shown only when the flag is set and at least one info string
     * exists; otherwise, or on failure, it is hidden.
     */
    private void updateFirstRecharge() {
        RechargeRequest.getFirstRechargeAward((String) CacheUtils.getObjectCache().get(
                "AccessToken")).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult baseResult) {
                FirstRechargeAwardResult result = (FirstRechargeAwardResult) baseResult;
                if (result.getData().ismFlag()
                        && result.getData().getmInfo().length > 0) {
                    // The pieces are joined with no separator, so {"a", "b"} gives "ab".
                    String str = "";
                    String[] strings = result.getData().getmInfo();
                    for (String s : strings) {
                        str += s;
                    }
                    ((TextView) findViewById(R.id.first_recharge_award))
                            .setText(str);
                    findViewById(R.id.first_recharge_award).setVisibility(
                            View.VISIBLE);
                } else {
                    findViewById(R.id.first_recharge_award).setVisibility(
                            View.GONE);
                }
            }

            @Override
            public final void onFailure(BaseResult baseResult) {
                findViewById(R.id.first_recharge_award)
                        .setVisibility(View.GONE);
            }
        });
    }

    /**
     * Recharge submits the order and the other-recharge button closes this screen. The two clear
     * buttons empty their fields, and the watchers then hide those buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.recharge:
            startPay();
            break;
        case R.id.select_other_recharge:
            finish();
            break;
        case R.id.CardNo_delete_btn:
            mCardNo.setText("");
            break;
        case R.id.CardPwd_delete_btn:
            mCardPwd.setText("");
            break;
        default:
            break;
        }
    }

}
