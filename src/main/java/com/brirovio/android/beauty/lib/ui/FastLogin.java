/*
 * Remembers the last login pair in the preferences and pre-fills the password field with it. The
 * object must be built after the name field holds its text, because the constructor checks that
 * name once, and the password is filled only into an empty field. The login screen must call login
 * on each attempt so that the pair is stored for next time.
 */
package com.brirovio.android.beauty.lib.ui;

import android.widget.Button;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.util.EncryptUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;

/**
 * Fast login on the login screen: the password of the account last used to log in on this device
 * is kept (encrypted), and filled in again when the name field shows that account, so one tap on
 * the login button logs in.
 */
public final class FastLogin {

	private final EditText mPasswordView;

	private final Button mLoginButton;

	public FastLogin(EditText userView, EditText passwordView, Button loginButton) {
		mPasswordView = passwordView;
		mLoginButton = loginButton;
		// Only the name present at construction is checked; later edits to the name field do not
		// refill the password.
		fill(userView.getText().toString());
	}

	/**
	 * Keeps the account being logged in with for the next visit.
	 */
	public void login(String name, String password) {
		// Each call replaces the previous pair, and apply writes asynchronously. fill decrypts
		// with the same EncryptUtils.cipher, so both sides must use the same cipher.
		PrefsHelper.getPreferences().edit().putString("fast_login_name", name)
				.putString("fast_login_password", EncryptUtils.cipher.encrypt(password)).apply();
	}

	private void fill(String name) {
		String savedName = PrefsHelper.getPreferences().getString("fast_login_name", "");
		String savedPassword = PrefsHelper.getPreferences().getString("fast_login_password", "");
		// The password is filled only when the name equals the saved one exactly and a saved
		// password exists, and text already in the password field is never overwritten. For
		// example, a saved "anna" does not fill for a typed "Anna".
		if (!StringUtils.isEmpty(name) && name.equals(savedName) && !StringUtils.isEmpty(savedPassword)
				&& mPasswordView.getText().length() == 0) {
			mPasswordView.setText(EncryptUtils.cipher.decrypt(savedPassword));
			// Focus moves to the login button so that a single tap logs in.
			mLoginButton.requestFocus();
		}
	}
}
