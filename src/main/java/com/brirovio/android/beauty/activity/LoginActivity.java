/*
 * Runs the login screen, which offers email-and-password login, QQ and Sina sign-in, and links to
 * password recovery and registration. Typed credentials are checked with LoginHelper, and the user
 * name is saved to preferences so that onCreate can prefill it next time. The login itself is
 * handed to FastLogin, and results reported through the LoginListener methods are checked by
 * LoginHelper. Sina sign-in and registration run as child activities whose results return through
 * onActivityResult, while QQ sign-in completes inside a Tencent SDK listener. The GoMainActivity
 * flag, read once in onCreate, decides whether a successful login also opens MainActivity and
 * whether registration is awaited for a result.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.FastLogin;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.ui.LoginListener;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends BaseSlideClosableActivity implements LoginListener{

	private Button mLoginButton;
	private Button mRegisterButton;
	private EditText mUserEmailView;
	private EditText mPasswordView;
	/**
	 * Copied from the GoMainActivity extra in onCreate. When true, QQ, Sina and listener-reported
	 * logins open MainActivity, and registration is launched with the flag forwarded instead of
	 * for a result.
	 */
	private boolean mWillGoMainActivity = false;

	/**
	 * Codes 0 and 1 also pick the statistics source in getUserFrom: 0 maps to 2 and 1 maps to 3.
	 */
	private static final short REQUEST_CODE_QQ_LOGIN = 0;
	private static final short REQUEST_CODE_SINA_LOGIN = 1;
	public static final String USER_EMAIL = "user_email";
	public static final String USER_PASSWORD = "user_password";
	/**
	 * Results for 60 and 61 only close this screen on RESULT_OK, and both fall into getUserFrom's
	 * default source of 1.
	 */
	private static final int LOGIN_REQUEST_CODE = 60;
	private static final int REGISTER_REQUEST_CODE = 61;
	private FastLogin mFastLogin;

	/**
	 * One listener serves every view registered in onCreate and dispatches on the view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 登陆
			case R.id.id_login_btn:
				String name = mUserEmailView.getText().toString();
				String psw = mPasswordView.getText().toString();
				// Both checks pass true, unlike resetButtonStyle. The name is stored and the login
				// started only when both pass; otherwise nothing is sent.
				if (LoginHelper.isValidUsername(name, true)
						&& LoginHelper.isValidPassword(psw, true)) {
					// The stored name is what onCreate reads back into the email field on the next
					// launch.
					PrefsHelper.getPreferences().edit()
							.putString("user_name", name).apply();
					GiftSender.loginWithCredentials(name, psw);
					ToastUtil.showLoading(LoginActivity.this,getString(R.string.doing_login));
					mFastLogin.login(name, psw);
				}
				break;
			// 清除用户邮箱
			case R.id.user_email_delete_btn:
				// Clearing fires the watcher, which hides this delete button and restyles the
				// login button.
				mUserEmailView.setText("");
				break;
			// 清除密码
			case R.id.user_psw_delete_btn:
				mPasswordView.setText("");
				break;
			// 找回密码
			case R.id.id_forget_password:
				Intent intent_login = new Intent(LoginActivity.this,
						LookForPasswordActivity.class);
				// The current field text travels as USER_EMAIL so that LookForPasswordActivity can
				// prefill its own field.
				intent_login.putExtra(USER_EMAIL, mUserEmailView.getText()
						.toString());
				startActivity(intent_login);
				// This screen finishes 1000 ms after the recovery screen is started, not at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginActivity.this.finish();
					}
				}, 1000);
				break;
			// 注册
			case R.id.id_register_btn:
				// With the flag set, registration gets it forwarded and no result is awaited.
				// Otherwise code 61 lets onActivityResult close this screen once registration
				// returns RESULT_OK.
				if (mWillGoMainActivity) {
					Intent register = new Intent(LoginActivity.this,
							RegisterActivity.class);
					register.putExtra("GoMainActivity", true);
					LoginActivity.this.startActivity(register);
				} else {
					Intent fork = new Intent(LoginActivity.this,
							RegisterActivity.class);
					LoginActivity.this.startActivityForResult(fork,
							REGISTER_REQUEST_CODE);
				}
				break;
			//QQ登陆
			case R.id.id_qq_login_button:
				// The last value, 2 here and 3 for Sina, matches the source numbers that
				// getUserFrom assigns to the QQ and Sina request codes.
				StatisticsHelper.recordEventWithValue("user", "click", "login", 0, 2);
				loginUseQQ();
				break;
			case R.id.id_sina_login_button:
				StatisticsHelper.recordEventWithValue("user", "click", "login", 0, 3);
				Intent intent = new Intent(LoginActivity.this,
						AuthorizeActivity.class);
				// The reply is handled in onActivityResult under REQUEST_CODE_SINA_LOGIN.
				intent.putExtra("Authorize_Key", 2);
				startActivityForResult(intent, REQUEST_CODE_SINA_LOGIN);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records value 1 for a successful login or 2 for a failed one, tagged with the source from
	 * getUserFrom; for example, a failed Sina result logs 2 with source 3.
	 */
	private void addLoginStatistic(int requestCode,boolean isSuccess) {
		long from  = getUserFrom(requestCode);
		if(isSuccess){
			StatisticsHelper.recordEventWithValue("user", "issue", "login", 1, from);
		}else{
			StatisticsHelper.recordEventWithValue("user", "issue", "login", 2, from);
		}
	}

	/**
	 * Maps a request code to a login source: 0 gives 2, 1 gives 3, and anything else, including 60
	 * and 61, gives 1.
	 */
	private long getUserFrom(int requestCode){
		long from;
		switch (requestCode){
		case REQUEST_CODE_QQ_LOGIN:
			from = 2;
			break;
		case REQUEST_CODE_SINA_LOGIN:
			from = 3;
			break;
		default :
			from = 1;
			break;
		}
		return from;
	}

	private void loginUseQQ(){
		final String QQ_APP_ID = "YOUR_QQ_APP_ID";
		// A new Tencent instance is made on each click, and logout runs first so any earlier
		// session is cleared before login is requested with scope "all".
		Tencent mTencent = Tencent.createInstance(QQ_APP_ID, this);
		mTencent.logout(this);
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError error) {
			}
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(JSONObject json) {
				// optString yields "" when a key is absent, so GiftSender.login can receive
				// empty strings.
				String token = json.optString("access_token");
				String openId = json.optString("openid");
				GiftSender.login(LoginActivity.this, openId, token,
						QQ_APP_ID);
				// Without the flag this screen stays open after a QQ login; with it, MainActivity
				// starts and this screen finishes 1000 ms later.
				if (mWillGoMainActivity) {
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LoginActivity.this.finish();
						}
					}, 1000);
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		//设置邮箱编辑框为上次输入的账号
		mUserEmailView = ((EditText) findViewById(R.id.id_user_email));
		// Prefills the name saved at the last login click, or an empty string if none was saved.
		mUserEmailView.setText(PrefsHelper.getPreferences().getString("user_name", ""));
		// The watcher below is attached after this setText, so it never sees the prefill; the
		// delete button is shown here by hand instead.
		if (!mUserEmailView.getText().toString().equals("")) {
			findViewById(R.id.user_email_delete_btn).setVisibility(
					View.VISIBLE);
		}
		mWillGoMainActivity = getIntent().getBooleanExtra("GoMainActivity",false);

		mPasswordView = ((EditText) findViewById(R.id.id_user_password));
		mRegisterButton = (Button) findViewById(R.id.id_register_btn);
		mLoginButton = (Button) findViewById(R.id.id_login_btn);

		// Shows or hides the delete button by whether the field is empty, and restyles the login
		// button after each edit.
		mUserEmailView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mUserEmailView.getText().toString().equals("")) {
					findViewById(R.id.user_email_delete_btn).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.user_email_delete_btn).setVisibility(
							View.VISIBLE);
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

		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mPasswordView.getText().toString().equals("")) {
					findViewById(R.id.user_psw_delete_btn).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.user_psw_delete_btn).setVisibility(
							View.VISIBLE);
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



		findViewById(R.id.id_register_btn).setOnClickListener(mClickListener);
		findViewById(R.id.id_login_btn).setOnClickListener(mClickListener);
		findViewById(R.id.user_email_delete_btn).setOnClickListener(
				mClickListener);
		findViewById(R.id.user_psw_delete_btn).setOnClickListener(
				mClickListener);
		findViewById(R.id.id_forget_password).setOnClickListener(
				mClickListener);
		findViewById(R.id.id_qq_login_button).setOnClickListener(mClickListener);
		findViewById(R.id.id_sina_login_button).setOnClickListener(mClickListener);

		// FastLogin is built last, once all views are bound; clicks can only reach
		// mFastLogin.login after onCreate returns.
		mFastLogin = new FastLogin(mUserEmailView, mPasswordView, mLoginButton);
		//登陆界面显示次数
		StatisticsHelper.recordEvent("user", "show", "login", 0);
	}

	/**
	 * Only changes the button's look: both fields valid under the non-reporting checks give the
	 * purple background, otherwise the disabled colour. The button stays clickable, and the click
	 * handler validates again.
	 */
	private void resetButtonStyle() {
		if (LoginHelper.isValidUsername(mUserEmailView.getText().toString(), false)
				&& LoginHelper.isValidPassword(mPasswordView.getText().toString(), false)) {
			mLoginButton.setBackgroundResource(R.drawable.xml_purple_btn);
			// Padding is zeroed after each setBackgroundResource, since a new background can bring
			// its own padding.
			mLoginButton.setPadding(0, 0, 0, 0);
		} else {
			mLoginButton.setBackgroundResource(R.color.btn_cannot_click);
			mLoginButton.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 60 and 61 close this screen on RESULT_OK and otherwise leave it open.
		if (requestCode == LOGIN_REQUEST_CODE
				|| requestCode == REGISTER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_SINA_LOGIN:
				// On success, MainActivity starts only if flagged, then the loading toast is
				// dismissed and this screen closes. A failure shows login_fail and keeps the
				// screen open.
				if (LoginHelper.handleAuthorizeResult(data,this)) {
					if (mWillGoMainActivity) {
						startActivity(new Intent(this, MainActivity.class));
					}
					ToastUtil.dismissLoading();
					finish();
				} else {
					ToastUtil.show(R.string.login_fail, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
		// Runs for every request code. Success is judged only by the result Intent carrying
		// extras, regardless of resultCode or the branch taken above.
		addLoginStatistic(requestCode, data != null && data.getExtras() != null);
	}

	@Override
	public void onLoginFinished(BaseResult result) {
		// MainActivity opens only once the login has succeeded; a failed one keeps this screen.
		if (LoginHelper.handleResult(result,this,true) && mWillGoMainActivity) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onAuthorizeFailure() {
		LoginHelper.dismissLoadingAndToast();
	}
}
