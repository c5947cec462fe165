/*
 * Screen for changing the password. The button click checks the three fields in order and, when
 * they pass, posts the old and new passwords to alter_pwd with the cached access token. On success
 * a toast shows and the screen closes. On failure the server's message picks between a mismatch
 * toast and a general failure toast.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.PostRequest;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.R;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;

public class SetPasswordActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	/**
	 * Exact server message that marks a wrong old password.
	 */
	private static final String PASSWORD_NOT_MATCH = "password mismatch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_password);
		findViewById(R.id.id_set_password_btn).setOnClickListener(this);
	}

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

	@Override
	public void onClick(final View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.id_set_password_btn:
			boolean isValid = true;
			String oldPassword = ((EditText) findViewById(R.id.id_old_password)).getText().toString();
			String newPassword = ((EditText) findViewById(R.id.id_new_password)).getText().toString();
			String newPasswordRepeat = ((EditText) findViewById(R.id.id_repeat_new_password)).getText().toString();
			// Checks stop at the first failure, each with its own toast: old password empty, new
			// password empty, new password rejected by isValidPassword, repeat empty, repeat
			// different. The isValidPassword branch shows no toast here.
			if (StringUtils.isEmpty(oldPassword)) {
				isValid = false;
				ToastUtil.show(R.string.old_password_empty, 0);
			} else if (StringUtils.isEmpty(newPassword)) {
				isValid = false;
				ToastUtil.show(R.string.new_password_empty, 0);
			} else if (LoginHelper.isValidPassword(newPassword, true)) {
				if (StringUtils.isEmpty(newPasswordRepeat)) {
					isValid = false;
					ToastUtil.show(R.string.repeat_password_empty, 0);
				} else if (!StringUtils.isEqual(newPasswordRepeat, newPassword)) {
					isValid = false;
					ToastUtil.show(R.string.password_not_same, 0);
				}
			} else {
				isValid = false;
			}

			// The fields are read again for the request; they hold the same text that was just
			// checked.
			if (isValid)
				requestSetPassword(((EditText) findViewById(R.id.id_old_password)).getText().toString(),
						((EditText) findViewById(R.id.id_new_password)).getText().toString());
			break;
		default:
			break;
		}
	}

	public void requestSetPassword(String oldPassword, String newPassword) {
		// Without a cached access token the request is skipped and no message is shown.
		if (CacheUtils.getObjectCache().contains("AccessToken")) {
			String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
			new PostRequest<BaseResult>(BaseResult.class, ApiUrls.getUserHost(), "alter_pwd")
					.addUrlParam("access_token", accessToken).addParam("old_password", oldPassword)
					.addParam("password", newPassword).execute(new RequestCallback<BaseResult>() {
						@Override
						public final void onSuccess(final BaseResult baseResult) {
							ToastUtil.show(R.string.set_password_success, 0);
							SetPasswordActivity.this.finish();
						}

						@Override
						public final void onFailure(final BaseResult baseResult) {
							// Any other failure message shows the general failure toast.
							if (StringUtils.isEqual(PASSWORD_NOT_MATCH, baseResult.getMessage())) {
								ToastUtil.show(R.string.password_not_match, 0);
							} else {
								ToastUtil.show(R.string.set_password_fail, 0);
							}
						}
					});
		}
	}
}
