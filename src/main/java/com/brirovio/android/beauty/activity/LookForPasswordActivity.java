/*
 * Runs the password-recovery screen: it takes an account name, prefilled from the USER_EMAIL
 * extra, and posts it as user_name to the find_pwd endpoint on the user host. The confirm button's
 * look follows LoginHelper.isValidNickname on every edit, and the click handler repeats the check
 * before sending. A successful reply swaps the input layout for the sent-email layout; a failure
 * shows a toast and leaves the form in place.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;

public class LookForPasswordActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_look_for_password);
        findViewById(R.id.id_sure).setOnClickListener(this);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.id_user_email)).setText(getIntent()
                .getStringExtra(LoginActivity.USER_EMAIL));
        // Builds the notice from the tip label, a full-width colon, a line break, then the hint
        // text.
        String send_email_hint = getString(R.string.tip)
                + "：\n"
                + getString(R.string.send_email_hint2);
        ((TextView) findViewById(R.id.id_send_email)).setText(send_email_hint);

        ((EditText) findViewById(R.id.id_user_email))
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        // Reads the new text from s directly: an empty field hides the delete
                        // button, and any text shows it.
                        if (s.toString().equals("")) {
                            findViewById(R.id.user_email_delete_btn)
                                    .setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.user_email_delete_btn)
                                    .setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        resetButtonStyle();
                    }
                });
        // Needed because the prefill above happens before the watcher is attached, so otherwise
        // the button style would not reflect the prefilled name until the first edit.
        resetButtonStyle();
    }

    /**
     * Only changes the look: a name valid under the non-reporting check gets the purple
     * background, anything else the disabled colour. The button still receives clicks.
     */
    private void resetButtonStyle() {
        String name = ((EditText) findViewById(R.id.id_user_email)).getText()
                .toString();
        if (LoginHelper.isValidNickname(name, false)) {
            ((Button) findViewById(R.id.id_sure))
                    .setBackgroundResource(R.drawable.xml_purple_btn);
        } else {
            ((Button) findViewById(R.id.id_sure))
                    .setBackgroundResource(R.color.btn_cannot_click);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_email_delete_btn:
                ((EditText) findViewById(R.id.id_user_email)).setText("");
                break;
            case R.id.id_sure:
                // The field is reread at click time rather than cached, so it reflects edits and
                // clearing.
                String name = ((EditText) findViewById(R.id.id_user_email)).getText()
                        .toString();
                // Unlike resetButtonStyle, this check passes true, and an invalid name sends
                // nothing.
                if (LoginHelper.isValidNickname(name, true)) {
                    // The response's content is not inspected; only which callback fires matters.
                    RequestBuilder<BaseResult> request = new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getUserHost(), "find_pwd");
                    request.addParam("user_name", name);
                    request.execute(new RequestCallback<BaseResult>(){

                        @Override
                        public final void onSuccess(BaseResult baseResult) {
                            // Success hides the form and reveals the sent-email layout, and this
                            // class has no path back to the form.
                            findViewById(R.id.id_look_for_password_layout).setVisibility(View.GONE);
                            findViewById(R.id.id_send_email_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public final void onFailure(BaseResult baseResult) {
                            // Failure keeps the form visible, so the name can be corrected and
                            // sent again.
                            ToastUtil.show(R.string.find_password_error, Toast.LENGTH_SHORT);
                        }
                    });

                    // The keyboard is hidden as soon as execute returns, without waiting for
                    // either callback.
                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                }
                break;
            default:
                break;
        }
    }

}
