/*
 * Lets the user convert a bean balance into coins, one coin per bean. The balance arrives as a
 * string extra and lives only in the bean_count TextView, which every later check and update
 * parses. The input field previews the coin amount as the user types. The exchange button checks
 * the amount against the balance and opens AuthCodeInputDialog, whose confirmation comes back
 * through onAuthCodeConfirmed into requestExchange. On success, the shown balance and the cached
 * user Finance drop by the amount and user info is refreshed. requestExchangeRecordList separately
 * loads exchange history into mExchangeRecordList.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.ExchangeRecordListResult;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ExchangeActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private static final String BEAN_COUNT = "bean_count";

    private static final int PAGE_SIZE = 50;

    /**
     * End index for the substring taken from the 16-character "yyyy/MM/dd HH:mm" output. Starting
     * at TIME_START_INDEX skips the four-digit year and its slash.
     */
    private static final int TIME_END_SIZE = 16;

    private static final int TIME_START_INDEX = 5;

    /**
     * Each entry is {time, coin, coin}, built by requestExchangeRecordList. The list is cleared
     * and refilled for each non-empty page.
     */
    private List<String[]> mExchangeRecordList = new ArrayList<String[]>();

    private EditText mEditText;

    private TextView mTextView;

    /**
     * Called by AuthCodeInputDialog once a code is entered. It parses the current input field
     * again, which onClick already checked against the balance.
     */
    @Override
    public void onAuthCodeConfirmed(final String authCode) {
        requestExchange(Integer.parseInt(mEditText.getText().toString()), authCode);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.bt_exchange:
                // Empty input, or an amount above the displayed balance, stops here with a toast;
                // only a valid amount opens the auth-code dialog. Both numbers are parsed from
                // view text, so the balance TextView must hold a plain integer.
                if (StringUtils.isEmpty(mEditText.getText().toString())) {
                    ToastUtil.show(R.string.exchange_input_null, 0);
                } else {
                    if (Integer.parseInt(mEditText.getText().toString())
                            > Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString())) {
                        ToastUtil.show(R.string.exchange_coin_lack, 0);
                    } else {
                        new AuthCodeInputDialog(this, this).show();
                    }
                }
            default:
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exchange_coin);
        findViewById(R.id.bt_exchange).setOnClickListener(this);
        // The balance is kept nowhere but this TextView, which serves as the source for every
        // later comparison and update.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.bean_count)).setText(intent.getStringExtra("bean_count"));

        mEditText = (EditText) findViewById(R.id.id_input_num);
        // A number-only input restricts the field to digits. The NumberFormatException caught in
        // afterTextChanged therefore comes from values beyond the int range or from an unparsable
        // balance.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mTextView = (TextView) findViewById(R.id.id_output_num);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void afterTextChanged(Editable editable) {
                try {
                    if (StringUtils.isEmpty(editable.toString())) {
                        ToastUtil.show(R.string.exchange_input_null, 0);
                        mTextView.setText("可获得0星币");
                    } else {
                        if (Integer.parseInt(mEditText.getText().toString())
                                > Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString())) {
                            ToastUtil.show(R.string.exchange_coin_lack, 0);
                            mTextView.setText("可获得0星币");
                        } else {
                            mTextView.setText("可获得" + editable + "星币");
                        }
                    }
                } catch (NumberFormatException e) {
                    ToastUtil.show(R.string.exchange_coin_lack, 0);
                    mEditText.setText("");
                }
            }
        });

    }

    /**
     * Does nothing, with no feedback, unless an AccessToken is cached. The token and count go in
     * as positional arguments; the auth code and the "f" config value go in as named params.
     */
    public void requestExchange(final int count, final String authCode) {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "user/exchange").addArgument(accessToken)
                    .addArgument(Integer.valueOf(count)).addParam("auth_code", authCode)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback<BaseResult>() {
                        @Override
                        public final void onSuccess(BaseResult result) {
                            ToastUtil.show(R.string.exchange_success, 0);
                            ((TextView) findViewById(R.id.bean_count)).setText(String.valueOf(Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString()) - Integer.parseInt(mEditText.getText().toString())));
                            // Mirrors the new balance into the cached user info, creating a
                            // Finance object when none exists, so UserInfoHelper.getUserInfo
                            // returns the reduced balance before the refresh completes.
                            UserInfoResult tempUserInfoResult = UserInfoHelper.getUserInfo();
                            Finance tempFinance = tempUserInfoResult.getData().getFinance();
                            if (tempFinance != null) {
                                tempFinance.setBeanCount(Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString()));
                            } else {
                                Finance newFinance = new Finance();
                                newFinance.setBeanCount(Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString()));
                                tempUserInfoResult.getData().setFinance(newFinance);
                            }
                            GiftSender.refreshUserInfo(ExchangeActivity.this, false, false, false, false, false, false);
                            // Event value 1 marks a successful exchange; onFailure records 2.
                            StatisticsHelper.recordEvent("right-menu", "click", "right-menu-exchange-page", 1L);
                        }

                        @Override
                        public final void onFailure(BaseResult result) {
                            StatisticsHelper.recordEvent("right-menu", "click", "right-menu-exchange-page", 2L);
                            ToastUtil.show(R.string.exchange_faile, 0);
                        }
                    });
        }
    }

    /**
     * Fetches one page of exchange history by page number and size. Like requestExchange, it does
     * nothing without a cached AccessToken, and failures are ignored.
     */
    public void requestExchangeRecordList(int page, int size) {
        if (CacheUtils.getObjectCache().contains("AccessToken")) {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            new RequestBuilder<>(ExchangeRecordListResult.class, ApiUrls.getServerUrl(), "user/exchange_log")
                    .addParam("access_token", accessToken).addParam("page", page).addParam("size", size)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback() {
                        @Override
                        public final void onSuccess(BaseResult result) {
                            // An empty page shows the zero-records view and leaves the previous
                            // list untouched. A non-empty page hides that view and replaces the
                            // list.
                            List cacheList = ((ExchangeRecordListResult) result).getDataList();
                            if (cacheList.size() == 0) {
                                findViewById(R.id.id_exchange_zero_view).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.id_exchange_zero_view).setVisibility(View.GONE);
                                mExchangeRecordList.clear();
                                Iterator iterator = cacheList.iterator();
                                while (iterator.hasNext()) {
                                    ExchangeRecordListResult.Data currentData = (ExchangeRecordListResult.Data) iterator
                                            .next();
                                    // Show the timestamp as "MM/dd HH:mm"
                                    if (currentData.getTimestamp() != null) {
                                        // The server timestamp is parsed as epoch milliseconds and
                                        // the shortened text is written back into the record,
                                        // replacing the raw value.
                                        currentData.setTimestamp(new SimpleDateFormat("yyyy/MM/dd HH:mm")
                                                .format(new Date(Long.parseLong(currentData.getTimestamp())))
                                                .substring(TIME_START_INDEX, TIME_END_SIZE));
                                    }
                                    // Records without a timestamp get an empty time column instead
                                    // of null.
                                    String timestamp = currentData.getTimestamp() == null ? ""
                                            : currentData.getTimestamp();
                                    // The coin value fills both the second and the third column.
                                    mExchangeRecordList.add(new String[]{timestamp,
                                            String.valueOf(currentData.getmCoin()),
                                            String.valueOf(currentData.getmCoin())});
                                }
                            }
                        }

                        @Override
                        public final void onFailure(BaseResult result) {
                        }
                    });
        }
    }
}
