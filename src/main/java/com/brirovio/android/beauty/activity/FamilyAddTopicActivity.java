/*
 * Composes a new topic for the family given by the family_id extra. The options-menu confirm
 * action checks the title (1 to 100 characters) and the content (1 to 1000), then opens
 * AuthCodeInputDialog. onAuthCodeConfirmed shows a loading indicator and posts the topic. On
 * success while this screen is in front, it posts FAMILY_NEW_COMMENT_REPLY, increments the topic
 * count of the cached "my_family" entry and closes. The expression panel writes into the content
 * field under the same 1000-character limit.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

public class FamilyAddTopicActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Limit shared by checkValid and the expression panel on the content field.
     */
    private static final int MAX_CONTENT_LENGTH = 1000;

    private static final int MAX_TITLE_LENGTH = 100;

    private EditText mContentView;

    /**
     * Defaults to 0 when the family_id extra is absent, and is sent as-is to the server.
     */
    private long mFamilyId;

    private EditText mTitleView;

    /**
     * Checks, in order: title empty, title too long, content empty, content too long. Only the
     * first problem is toasted; an empty title with 2000 characters of content reports only
     * please_input_title.
     */
    private boolean checkValid() {
        boolean result = false;
        if (mTitleView.getText().length() == 0) {
            ToastUtil.show(R.string.please_input_title, 0);
        } else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
            ToastUtil.show(R.string.title_too_much, 0);
        } else if (mContentView.getText().length() == 0) {
            ToastUtil.show(R.string.please_input_content, 0);
        } else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
            ToastUtil.show(R.string.content_too_much, 0);
        } else {
            result = true;
        }
        return result;
    }

    private void commit(final String authCode) {
        String accessToken = UserInfoHelper.getAccessToken();
        long familyId = mFamilyId;
        String title = mTitleView.getText().toString();
        String content = mContentView.getText().toString();
        // The token and family id are positional arguments; title, content, auth code and the "f"
        // config value are named params.
        RequestBuilder request = new RequestBuilder<>(BaseResult.class, ApiUrls.getServerUrl(), "topicmg/add")
                .addArgument(accessToken).addArgument(Long.valueOf(familyId)).addParam("title", title)
                .addParam("content", content).addParam("auth_code", authCode)
                .addParam("qd", SdkInitializer.Config.getParams().get("f"));
        request.execute(new RequestCallback<BaseResult>() {
            @Override
            public final void onSuccess(BaseResult result) {
                // Everything that touches the UI or the cache runs only while this activity is
                // current. Loading dismissal and statistics run either way.
                if (ActivityStack.getInstance().isCurrentActivity(FamilyAddTopicActivity.this)) {
                    EventCenter.getInstance().post(EventType.FAMILY_NEW_COMMENT_REPLY);
                    // The cached family result is updated in place and put back, raising its topic
                    // count by one without a refetch, e.g. 12 becomes 13. This requires
                    // "my_family" to be present in the cache already.
                    FamilyInfoResult familyResult = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
                    familyResult.getData().setTopicCount(familyResult.getData().getTopicCount() + 1);
                    CacheUtils.getObjectCache().put("my_family", familyResult);
                    ToastUtil.show(R.string.commit_success, 0);
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                    finish();
                }
                ToastUtil.dismissLoading();
                StatisticsHelper.recordEvent("plaza", "issue", "submit_topic", 1L);
            }

            @Override
            public final void onFailure(BaseResult baseResult) {
                // 30419 gets auth_code_error and 30301 gets permission_denied, both regardless of
                // which screen is current. Any other code toasts internet_error only while this
                // screen is in front.
                if (baseResult.getCode() == 30419) {
                    ToastUtil.show(R.string.auth_code_error, 0);
                } else if (baseResult.getCode() == 30301) {
                    ToastUtil.show(R.string.permission_denied, 0);
                } else {
                    if (ActivityStack.getInstance().isCurrentActivity(FamilyAddTopicActivity.this)) {
                        ToastUtil.show(R.string.internet_error, 0);
                    }
                }

                ToastUtil.dismissLoading();
                StatisticsHelper.recordEvent("plaza", "issue", "submit_topic", 2L);
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard on every close, including after a successful post.
        super.finish();
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onAuthCodeConfirmed(final String authCode) {
        ToastUtil.showLoading(this, getString(R.string.committing));
        commit(authCode);
    }

    @Override
    public void onClick(final View view) {
        // Only the expression button is wired to this listener; submission goes through the
        // options menu instead.
        switch (view.getId()) {
            case R.id.expression_btn:
                View expressionPanel = findViewById(R.id.expression_layout);
                if (expressionPanel.getVisibility() == View.VISIBLE) {
                    expressionPanel.setVisibility(View.GONE);
                } else {
                    // Showing the panel hides the keyboard, so the two are not open together.
                    expressionPanel.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_topic);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.setEditText(mContentView);
        expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);
        mFamilyId = getIntent().getLongExtra("family_id", 0L);
    }

    /**
     * Inflates the shared right-title menu and relabels its confirm item as commit.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.right_title_button_action, menu);
        menu.findItem(R.id.action_confirm).setTitle(R.string.commit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_confirm:
                if (checkValid()) {
                    new AuthCodeInputDialog(this, this).setConfirmText().show();
                }
                // The confirm item counts as handled whether or not validation passed, so it never
                // reaches the base class handler.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
