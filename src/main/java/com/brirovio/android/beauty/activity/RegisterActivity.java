/*
 * Runs a registration screen where the user types a nickname, an email and a password, then starts
 * account creation. Three text watchers keep a clear button per field in step with that field's
 * content, and each edit calls resetButtonStyle to recolour the register button from the same
 * three LoginHelper checks that onClick runs. A register tap that passes the checks saves the
 * email to preferences, calls GiftSender.authorize and shows a progress toast. The outcome comes
 * back through the LoginListener callbacks: onLoginFinished picks its path from the GoMainActivity
 * intent flag, and onAuthorizeFailure hides the loading state.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.LoginListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseSlideClosableActivity implements View.OnClickListener, LoginListener {

    private EditText mNickNameView;
    private EditText mUserEmailView;
    private EditText mPasswordView;
    /**
     * Read once from the "GoMainActivity" extra, defaulting to false when absent. It decides
     * whether a finished login opens MainActivity or returns RESULT_OK to the caller.
     */
    private boolean mWillGoMainActivity = false;
    private Button mRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        mRegisterButton = (Button) findViewById(R.id.id_register_btn);
        mRegisterButton.setOnClickListener(this);
        Intent intent = getIntent();
        mWillGoMainActivity = intent.getBooleanExtra("GoMainActivity", false);

        mNickNameView = (EditText) findViewById(R.id.id_nickName);
        mUserEmailView = (EditText) findViewById(R.id.id_user_email);
        // The email and password fields can be prefilled from the "user_email" and "user_password"
        // extras.
        mUserEmailView.setText(intent.getStringExtra("user_email"));
        mPasswordView = (EditText) findViewById(R.id.id_user_password);
        mPasswordView.setText(intent.getStringExtra("user_password"));

        StatisticsHelper.recordEvent("user", "show", "register", 0);
        // Each of the three watchers follows one pattern. onTextChanged shows the field's clear
        // button only while its text is non-empty, and afterTextChanged restyles the register
        // button from all three fields.
        mNickNameView.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mNickNameView != null && mNickNameView.getText() != null
                        && mNickNameView.getText().toString().equals("")) {
                    findViewById(R.id.nickName_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.nickName_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });
        mUserEmailView.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUserEmailView != null && mUserEmailView.getText() != null
                        && mUserEmailView.getText().toString().equals("")) {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPasswordView != null && mPasswordView.getText() != null
                        && mPasswordView.getText().toString().equals("")) {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });
        // The clear buttons share onClick with the register button. Setting a field to "" there
        // fires its watcher, which hides the clear button and restyles the register button.
        findViewById(R.id.nickName_delete_btn).setOnClickListener(this);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
        findViewById(R.id.user_psw_delete_btn).setOnClickListener(this);

    }

    /**
     * Only changes how the register button looks; taps are still accepted and checked again in
     * onClick. It passes false to the LoginHelper checks, where onClick passes true.
     */
    private void resetButtonStyle() {
        if (mNickNameView.getText() != null && mUserEmailView.getText() != null
                && mPasswordView.getText() != null) {
            getBaseContext();
            if (LoginHelper.isTextAllowed(mNickNameView.getText().toString(),false)
                    && LoginHelper.isValidNickname(mUserEmailView.getText().toString(), false)
                    && LoginHelper.isValidPassword(mPasswordView.getText().toString(), false)) {
                mRegisterButton.setBackgroundResource(R.drawable.xml_purple_btn);
                // Padding is reset after each background change because setBackgroundResource can
                // apply the new drawable's own padding to the button.
                mRegisterButton.setPadding(0, 0, 0, 0);
            } else {
                mRegisterButton.setBackgroundResource(R.color.btn_cannot_click);
                mRegisterButton.setPadding(0, 0, 0, 0);
            }
        }
    }


    @Override
    public void onLoginFinished(BaseResult result) {
        // Both branches hand the result to LoginHelper.handleResult and act only when it returns
        // true, with a different third argument in each branch.
        if (mWillGoMainActivity) {
            // MainActivity opens only once the new account is logged in.
            if (LoginHelper.handleResult(result, this, true)) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }else{
            if(LoginHelper.handleResult(result, this, false)){
                // Tells an activity that started this screen for a result that registration
                // succeeded. The screen then closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onAuthorizeFailure() {
        // Only clears the loading state and toast. The typed fields stay as they are, so the user
        // can tap register again.
        LoginHelper.dismissLoadingAndToast();
    }

    @Override
    public void onClick(View view) {
        String nickName, userEmail, password;
        switch (view.getId()) {
            case R.id.id_register_btn:
                nickName = mNickNameView.getText().toString();
                userEmail = mUserEmailView.getText().toString();
                password = mPasswordView.getText().toString();
                // Every check must pass before anything is sent. The email field's text goes
                // through isValidNickname, and the nickname field's text goes through
                // isTextAllowed.
                if (LoginHelper.isTextAllowed(nickName, true) && LoginHelper.isValidNickname(userEmail, true) && LoginHelper.isValidPassword(password, true)) {
                    // The email is saved under "user_name" before authorize is called, so it is
                    // stored even if that request later fails.
                    PrefsHelper.getPreferences().edit().putString("user_name", userEmail).apply();
                    GiftSender.authorize(userEmail,password,nickName);
                    // The toast appears as soon as the request starts; the result comes later
                    // through onLoginFinished or onAuthorizeFailure.
                    ToastUtil.show(this,getString(R.string.doing_register));
                }
                break;
            case R.id.nickName_delete_btn:
                mNickNameView.setText("");
                break;
            case R.id.user_email_delete_btn:
                mUserEmailView.setText("");
                break;
            case R.id.user_psw_delete_btn:
                mPasswordView.setText("");
                break;
            default:
                break;
        }
    }

}
