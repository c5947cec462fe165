/*
 * Composes a reply to the topic named by the topic_id extra, with topic_title shown in the action
 * bar. The commit button checks for 1 to 500 characters, then opens AuthCodeInputDialog. The
 * dialog's confirmation returns through onAuthCodeConfirmed, which shows a loading indicator and
 * posts the comment. On success, if this screen is still in front, it posts
 * FAMILY_NEW_COMMENT_REPLY on EventCenter and closes. The expression panel inserts into the same
 * EditText under the same limit.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

public class FamilyAddCommentActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Shared by checkValid and the expression panel, so typed and inserted content obey the same
     * cap.
     */
    private static final int MAX_COMMENT_LENGTH = 500;

    private EditText mContentView;

    private String mTopicId;

    /**
     * Returns true only for 1 to 500 characters and toasts the reason otherwise; for example, 501
     * characters shows comment_too_much.
     */
    private boolean checkValid() {
        boolean result = false;
        if (mContentView.getText().length() == 0) {
            ToastUtil.show(R.string.please_input_content, 0);
        } else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
            ToastUtil.show(R.string.comment_too_much, 0);
        } else {
            result = true;
        }
        return result;
    }

    private void commit(final String authCode) {
        String accessToken = UserInfoHelper.getAccessToken();
        String topicId = mTopicId;
        String content = mContentView.getText().toString();
        // The token and topic id are positional arguments; content, auth code and the "f" config
        // value are named params.
        new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "comments/add").addArgument(accessToken)
                .addArgument(topicId).addParam("content", content).addParam("auth_code", authCode)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"))
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public final void onSuccess(BaseResult result) {
                        // Toasting, posting the event and finishing happen only if this activity
                        // is still the current one, so a reply that completes after the user moved
                        // elsewhere changes nothing on screen. The loading dismissal and
                        // statistics run either way.
                        if (ActivityStack.getInstance().isCurrentActivity(FamilyAddCommentActivity.this)) {
                            ToastUtil.show(R.string.commit_success, 0);
                            EventCenter.getInstance().post(EventType.FAMILY_NEW_COMMENT_REPLY);
                            finish();
                        }
                        ToastUtil.dismissLoading();
                        StatisticsHelper.recordEvent("plaza", "issue", "reply_topic", 1L);
                    }

                    @Override
                    public final void onFailure(BaseResult result) {
                        // Code 30419 gets the auth_code_error toast whichever screen is in front.
                        // Other failures toast only while this screen is current.
                        if (result.getCode() == 30419) {
                            ToastUtil.show(R.string.auth_code_error, 0);
                        } else if (ActivityStack.getInstance().isCurrentActivity(FamilyAddCommentActivity.this)) {
                            ToastUtil.show(R.string.internet_error, 0);
                        }
                        ToastUtil.dismissLoading();
                        StatisticsHelper.recordEvent("plaza", "issue", "reply_topic", 2L);
                    }
                });
    }

    @Override
    public void finish() {
        // Hides the keyboard on every close path, including the finish in the success callback.
        super.finish();
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onAuthCodeConfirmed(final String authCode) {
        // The loading indicator shown here is dismissed in both request callbacks.
        ToastUtil.showLoading(this, getString(R.string.committing));
        commit(authCode);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Toggles the expression panel. Showing it also hides the keyboard, so the panel and
            // the soft input are not open together.
            case R.id.expression_btn:
                View expressionPanel = findViewById(R.id.expression_layout);
                if (expressionPanel.getVisibility() == View.VISIBLE) {
                    expressionPanel.setVisibility(View.GONE);
                } else {
                    expressionPanel.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                }
                break;
            case R.id.btn_commit:
                // Invalid content stops at a toast; valid content asks for an auth code before
                // anything is sent.
                if (checkValid()) {
                    new AuthCodeInputDialog(this, this).setConfirmText().show();
                }
            default:
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_comment);

        // Read once here and used by commit for the request's topic argument.
        mTopicId = getIntent().getStringExtra("topic_id");
        String topicTitle = getIntent().getStringExtra("topic_title");
        mActionBar.setTitle(getString(R.string.reply) + " " + topicTitle);

        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.expression_btn).setOnClickListener(this);

        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.setEditText(mContentView);
        expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
    }
}
