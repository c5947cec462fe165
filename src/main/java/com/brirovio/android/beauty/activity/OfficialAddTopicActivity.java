/*
 * Lets a user write an official topic with a title, a body and one of five labels, then submits it
 * to the topicmg/add_official endpoint. The label buttons act as a single-choice group: onClick
 * updates the selected view and mLabel together, and mLabel starts as the feedback label to match
 * the button selected in onCreate. Tapping the menu's confirm item runs checkValid first and then
 * opens an AuthCodeInputDialog. onAuthCodeConfirmed passes the code on to commit, which sends the
 * request and closes the activity on success. An expression panel can be toggled to insert into
 * the content field.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

/**
 * 发表迷言
 */
public class OfficialAddTopicActivity extends BaseSlideClosableActivity implements View.OnClickListener{

    private EditText mTitleView;
    private EditText mContentView;
    /**
     * Label text sent with the request. It is always one of the five label strings, kept in step
     * with whichever label view is selected.
     */
    private String mLabel;
    
    /**
     * Lengths are counted with Editable.length() and checkValid rejects anything above these
     * limits, so a 100-character title passes and a 101-character one does not.
     */
    private static final int MAX_TITLE_LENGTH = 100;
    private static final int MAX_CONTENT_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_add_topic);
        findViewById(R.id.label_feedback).setOnClickListener(this);
        findViewById(R.id.label_product).setOnClickListener(this);
        findViewById(R.id.label_tucao).setOnClickListener(this);
        findViewById(R.id.label_action).setOnClickListener(this);
        findViewById(R.id.label_star).setOnClickListener(this);
        findViewById(R.id.label_feedback).setSelected(true);
        mLabel = getString(R.string.feedback1);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.expression_btn).setOnClickListener(this);
        ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
        expressionPanel.setEditText(mContentView);
        // The panel gets the same content cap that checkValid enforces on the content field.
        expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.right_title_button_action, menu);
        // The menu resource is shared, so the confirm item is retitled to read as a commit action
        // on this screen.
        menu.findItem(R.id.action_confirm).setTitle(R.string.commit);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true even when validation fails, so the tap is consumed and only a toast
        // appears. The auth-code dialog opens only for valid input.
        if (item.getItemId() == R.id.action_confirm) {
            if (checkValid()) {
                new AuthCodeInputDialog(this, this).setConfirmText().show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Runs the checks in order (title empty, title too long, content empty, content too long) and
     * stops at the first failure, so at most one toast appears. For example, an empty title with
     * empty content reports only the missing title.
     */
    private boolean checkValid() {
        if (mTitleView.getText().length() == 0) {
            ToastUtil.show(R.string.please_input_title, Toast.LENGTH_SHORT);
            return false;
        } else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
            ToastUtil.show(R.string.title_too_much, Toast.LENGTH_SHORT);
            return false;
        } else if (mContentView.getText().length() == 0) {
            ToastUtil.show(R.string.please_input_content, Toast.LENGTH_SHORT);
            return false;
        } else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
            ToastUtil.show(R.string.content_too_much, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard from whatever view holds focus as the activity closes.
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.label_feedback:
            setSelection(v);
            mLabel = getString(R.string.feedback1);
            break;
        case R.id.label_product:
            setSelection(v);
            mLabel = getString(R.string.product);
            break;
        case R.id.label_tucao:
            setSelection(v);
            mLabel = getString(R.string.tucao);
            break;
        case R.id.label_action:
            setSelection(v);
            mLabel = getString(R.string.action);
            break;
        case R.id.label_star:
            setSelection(v);
            mLabel = getString(R.string.star);
            break;

        // Showing the panel also hides the soft keyboard so the two do not stack. Hiding the panel
        // leaves the keyboard as it is.
        case R.id.expression_btn:
            View expressionPanel = findViewById(R.id.expression_layout);
            if (expressionPanel.getVisibility() != View.VISIBLE) {
                expressionPanel.setVisibility(View.VISIBLE);
                KeyboardUtil.hideKeyboard(getCurrentFocus());
            } else {
                expressionPanel.setVisibility(View.GONE);
            }
            break;
        }
    }
    
    /**
     * Clears all five label views before selecting v, which keeps exactly one label highlighted.
     */
    private void setSelection(View v) {
        findViewById(R.id.label_feedback).setSelected(false);
        findViewById(R.id.label_product).setSelected(false);
        findViewById(R.id.label_tucao).setSelected(false);
        findViewById(R.id.label_action).setSelected(false);
        findViewById(R.id.label_star).setSelected(false);
        v.setSelected(true);
    }

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        // The loading indicator goes up before the request starts, and the request callbacks
        // dismiss it.
        ToastUtil.showLoading(this, getString(R.string.committing));
        commit(authCode);
    }
    
    private void commit(String authCode) {
        // Without an access token nothing is sent; the user only gets a login prompt toast.
        if (UserInfoHelper.getAccessToken() == null) {
            ToastUtil.show(R.string.please_login, Toast.LENGTH_SHORT);
            return;
        }

        String token = UserInfoHelper.getAccessToken();
        String title = mTitleView.getText().toString();
        String content = mContentView.getText().toString();
        String label = mLabel;

        // The token is added as a request argument and the form fields as named params. qd is
        // taken from the SDK config's "f" entry.
        new RequestBuilder<>(BaseResult.class, ApiUrls.getBaseUrl(), "topicmg/add_official")
            .addArgument(token)
            .addParam("title", title)
            .addParam("content", content)
            .addParam("label", label)
            .addParam("auth_code", authCode)
            .addParam("qd", SdkInitializer.Config.getParams().get("f"))
            .execute(new RequestCallback<BaseResult>() {
                @Override
                public final void onSuccess(BaseResult result) {
                    // Success feedback and finish() happen only if this activity is still the
                    // current one. A response that arrives after the user has moved on changes
                    // nothing on screen, but the loading indicator is dismissed either way.
                    if (ActivityStack.getInstance().isCurrentActivity(OfficialAddTopicActivity.this)) {
                        ToastUtil.show(R.string.commit_success, Toast.LENGTH_SHORT);
                        KeyboardUtil.hideKeyboard(getCurrentFocus());
                        finish();
                    }
                    ToastUtil.dismissLoading();
                }

                @Override
                public final void onFailure(BaseResult result) {
                    // A failure code of 30419 shows the auth-code error toast whether or not this
                    // activity is current. Any other failure shows the network error, but only
                    // while this activity is current.
                    if (result.getCode() == 30419) {
                        ToastUtil.show(R.string.auth_code_error, Toast.LENGTH_SHORT);
                    } else if (ActivityStack.getInstance().isCurrentActivity(OfficialAddTopicActivity.this)) {
                        ToastUtil.show(R.string.internet_error, Toast.LENGTH_SHORT);
                    }
                    ToastUtil.dismissLoading();
                }
            });
    }
}
