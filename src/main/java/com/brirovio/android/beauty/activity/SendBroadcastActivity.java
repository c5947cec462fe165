/*
 * Lets a logged-in viewer post a broadcast message to a room, paid from a horn count fetched from
 * the server or else from the coin balance. onCreate wires the input box, length counter,
 * expression panel and buttons. onResume fetches the horn count into mHornCount. A send click runs
 * the no-argument sendBroadcast, which checks the text, the login and the funds before the
 * one-argument overload posts to room/broadcast. mHornCount links the fetch and the send check,
 * and it stays 0 until a fetch succeeds, so sends before that take the coin path.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.HornResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;

public class SendBroadcastActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    /**
     * Intent extra key for the target room id; onCreate reads it with a default of -1 when the
     * extra is absent.
     */
    public static final String ROOM_ID = "room_id";
    /**
     * 发送一条广播的花费
     */
    private static final int COST_PRE_BROADCAST = 500;
    /**
     * 最大的广播长度
     */
    private static final int MAX_BROADCAST_CONTENT_LEN = 50;
    private EditText mInputMessageEditText;
    private long mRoomId;
    /**
     * Horns available to the user, set only by the horn_info response; nothing here lowers it
     * after a send.
     */
    private long mHornCount;

    /**
     * The keyboard bound to the input box is hidden on every close, including the finish calls
     * that follow a send.
     */
    @Override
    public void finish() {
        super.finish();
        KeyboardUtil.hideKeyboard(mInputMessageEditText);
    }

    /**
     * Checks run in order: empty text shows a prompt, a logged-out user is sent to LoginActivity,
     * then horns are used if any, else coins. Only the two funded paths send and close the screen.
     */
    private void sendBroadcast() {
        String broadcastMsg = mInputMessageEditText.getText().toString();
        if (StringUtils.isEmpty(broadcastMsg)) {
            ToastUtil.show(R.string.pls_input_broadcast_content, 0);
        } else if (LoginHelper.isLoggedIn()) {
            // 先看是否有广播次数，如果有广播次数进行广播逻辑
            if (mHornCount > 0) {
                sendBroadcast(broadcastMsg);
                KeyboardUtil.hideKeyboard(mInputMessageEditText);
                finish();
            }
            // 如果没有广播次数，进行广播花费星币逻辑
            else {
                // Reads the cached user finance record; the writes below change this same object,
                // so the local balance drops before the server replies.
                Finance finance = UserInfoHelper.getUserInfo().getData().getFinance();
                long coinCount = finance.getCoinCount();
                // 如果金额足够，扣除星币，发送广播
                if (coinCount > COST_PRE_BROADCAST) {
                    sendBroadcast(broadcastMsg);
                    // The deduction happens right after the request is queued, whatever its
                    // outcome; both callbacks then reload user info.
                    finance.setCoinCount(coinCount - COST_PRE_BROADCAST);
                    finance.setCoinSpendTotal(finance.getCoinSpendTotal() + COST_PRE_BROADCAST, true);
                    KeyboardUtil.hideKeyboard(mInputMessageEditText);
                    finish();
                }
                // 余额不足
                else {
                    ToastUtil.show(R.string.money_not_enough, 0);
                    // After the toast the pay screen opens, and this screen stays open with the
                    // typed text kept.
                    AppHelper.startPayActivity(this);
                }
            }
        } else {
            ToastUtil.show(R.string.please_login, 0);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Sends the access token and room id as arguments, with the content, a horn flag of 1 and the
     * qd value from the SDK config as parameters. The reply only triggers a user-info reload and a
     * statistics event whose last value is 1 on success and 2 on failure.
     */
    private void sendBroadcast(String broadcastMsg) {
        String accessToken = UserInfoHelper.getAccessToken();
        long broadcastRoomId = mRoomId;
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getApiHost(), "room/broadcast")
                .addArgument(accessToken)
                .addArgument(Long.valueOf(broadcastRoomId))
                .addParam("content", broadcastMsg)
                .addParam("horn", 1)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public final void onSuccess(BaseResult baseResult) {
                        GiftSender.refreshUserInfo(SendBroadcastActivity.this, true, false, false, false, false, false);
                        StatisticsHelper.recordEvent("live", "issue", "broadcast", 1L);
                    }

                    @Override
                    public final void onFailure(BaseResult baseResult) {
                        // Reloads the balance that was lowered before the request was sent.
                        GiftSender.refreshUserInfo(SendBroadcastActivity.this, true, false, false, false, false, false);
                        StatisticsHelper.recordEvent("live", "issue", "broadcast", 2L);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.id_send_btn:
                sendBroadcast();
                break;
            case R.id.expression_btn:
                // The panel's own visibility is the toggle state, so each tap flips it between
                // VISIBLE and GONE.
                View expressionLayout = findViewById(R.id.id_broadcast_expression_layout);
                if (expressionLayout.getVisibility() == View.VISIBLE) {
                    expressionLayout.setVisibility(View.GONE);
                } else {
                    expressionLayout.setVisibility(View.VISIBLE);
                    // show表情view的时候，键盘要缩起来
                    KeyboardUtil.hideKeyboard(mInputMessageEditText);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_broadcast);
        // A missing extra leaves -1, which is sent as-is as the room argument.
        mRoomId = getIntent().getLongExtra(ROOM_ID, -1);

        mInputMessageEditText = (EditText) findViewById(R.id.input_box);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                TextView lengthHint = (TextView) findViewById(R.id.length_hint);
                // Counts down from 50 as the text changes: 12 characters show 38. The watcher only
                // updates the hint.
                lengthHint.setText(getString(R.string.length_hint, MAX_BROADCAST_CONTENT_LEN - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The counter starts at the full 50 before any edit.
        TextView lengthHint = (TextView) findViewById(R.id.length_hint);
        lengthHint.setText(getString(R.string.length_hint, MAX_BROADCAST_CONTENT_LEN));
        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(R.id.id_send_btn).setOnClickListener(this);
        TextView hornNumberText = (TextView) findViewById(R.id.id_broadcast_num);
        // The horn count shows 0 until the request in onResume succeeds.
        hornNumberText.setText(getString(R.string.broadcast_hint, 0));

        // The expression panel writes into the same input box and gets the same 50 limit.
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.id_broadcast_expression_layout);
        expressionPanel.setEditText(mInputMessageEditText);
        expressionPanel.setMaxLength(MAX_BROADCAST_CONTENT_LEN);
        StatisticsHelper.recordEvent("live", "show", "broadcast", 0L);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read from the object cache rather than UserInfoHelper. With no token no
        // request is made, and mHornCount keeps its last value.
        String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
        if (accessToken != null) {
            // Runs on every resume, so returning from the pay or login screen fetches the count
            // again.
            new RequestBuilder<HornResult>(HornResult.class, ApiUrls.getApiHost(), "/user/horn_info")
                    .addArgument(accessToken)
                    .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                    .execute(new RequestCallback() {
                        @Override
                        public final void onSuccess(BaseResult result) {
                            // The raw callback receives a BaseResult, so it is cast to the
                            // HornResult class the builder was created with.
                            HornResult r = (HornResult) result;
                            mHornCount = r.getData().getHorn();
                            TextView hornNumberText = (TextView) findViewById(R.id.id_broadcast_num);
                            hornNumberText.setText(getString(R.string.broadcast_hint, mHornCount));
                        }

                        // A failed fetch leaves both the count and its label unchanged.
                        @Override
                        public final void onFailure(BaseResult result) {
                        }
                    });
        }
    }
}
