/*
 * Login screen that signs in or registers with an email and password through the bound
 * MainService, or runs a third-party authorization through the SDK's AuthorizeActivity and passes
 * its result to the service. A single click listener dispatches on the view id. Each request first
 * shows a progress dialog, and the AuthorizeListener callbacks dismiss it. The activity finishes
 * once a UserInfoResult with code 1 arrives. The last user name entered is stored in preferences
 * under "user_name" and prefilled on the next visit.
 */
package com.brirovio.android.beauty.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.core.usersystem.AuthorizeActivity;
import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.service.MainService;

public class LoginActivity extends BaseActivity implements MainService.AuthorizeListener {
    
    private EditText usernameEdit;
    private EditText passwordEdit;
    
    /**
     * Dispatches on view id. Any id other than back and the two third-party buttons falls into the
     * form branch, which serves both the login and register buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.id_top_left_btn) {
                finish();
            } else if (id == R.id.id_qq_login_button) {
                Intent intent = new Intent(LoginActivity.this, AuthorizeActivity.class);
                // The Authorize_Key value (1 here, 2 below) selects which provider
                // AuthorizeActivity uses. The request code reuses the button's resource id, but
                // onActivityResult does not check it.
                intent.putExtra("Authorize_Key", 1);
                startActivityForResult(intent, R.id.id_qq_login_button);
            } else if (id == R.id.id_sina_login_button) {
                Intent intent = new Intent(LoginActivity.this, AuthorizeActivity.class);
                intent.putExtra("Authorize_Key", 2);
                startActivityForResult(intent, R.id.id_sina_login_button);
            } else {
                // Checks run in order and only the first failure is shown. For example, "a@b" with
                // password "12345" passes the '@' check, then fails the six-character minimum.
                if (!usernameEdit.getText().toString().contains("@")) {
                    TTShowApplication.showToast(R.string.username_must_be_email, Toast.LENGTH_SHORT);
                } else if (passwordEdit.getText().length() < 6){
                    TTShowApplication.showToast(R.string.password_len_more_than_6, Toast.LENGTH_SHORT);
                } else {
                    // Saved before the request is sent, so the name is prefilled next time even if
                    // the login fails.
                    TTShowApplication.getPreferences().edit().putString("user_name", usernameEdit.getText().toString()).commit();
                    // The login button logs in; any other id reaching this point, which is the
                    // register button, registers.
                    if (id == R.id.id_login_btn) {
                        getService().login(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                        TTShowApplication.showProgressDialog(LoginActivity.this, getString(R.string.doing_login));
                    } else {
                        getService().register(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                        TTShowApplication.showProgressDialog(LoginActivity.this, getString(R.string.doing_register));
                    }
                }
            }
        }
    };
    
    @Override
    public void onAuthorizeResult(BaseResult result) {
    	// Dismissed first, so the dialog closes for every result, including null or unrecognised
    	// ones.
    	TTShowApplication.dismissProgressDialog();
        if (result != null) {
            if (result instanceof AuthorizeResult) {
                int code = ((AuthorizeResult) result).getCode();
                // A failed login and a generic failure share one message. Any other
                // AuthorizeResult code produces no toast.
                if (code == AuthorizeResult.CODE_USERNAME_PASSWORD_ERROR || code == AuthorizeResult.CODE_FAIL) {
                    TTShowApplication.showToastMessage(getString(R.string.username_password_error), Toast.LENGTH_SHORT);
                } else if (code == AuthorizeResult.CODE_USERNAME_ALREADY_EXISTED) {
                    TTShowApplication.showToastMessage(getString(R.string.username_already_existed), Toast.LENGTH_SHORT);
                }
            } else if (result instanceof UserInfoResult) {
                // Only code 1 counts as success. The keyboard is hidden before finishing. Other
                // codes leave the screen open without a message.
                if (result.getCode() == 1) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getCurrentFocus();
                    // getCurrentFocus can return null when no view has focus, so the keyboard is
                    // hidden only if one does.
                    if (focused != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    public void onAuthorizeFailed() {
    	TTShowApplication.dismissProgressDialog();
        // Network failure shows a fixed message after the dialog is closed.
        TTShowApplication.showToast(R.string.internet_error, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If authorization returns no intent or no extras, nothing is sent and no dialog is shown.
        if (data != null && data.getExtras() != null) {
            // If the service is not bound, the authorization result is dropped.
            if (getService() != null) {
                // Read from the "Authorize_Result_Key" extra and handed to the service as it is,
                // even if it is absent.
                AuthorizeResult _result = data.getExtras().getParcelable("Authorize_Result_Key");
                getService().onAuthorized(_result);
                // 显示转圈UI
                TTShowApplication.showProgressDialog(LoginActivity.this, getString(R.string.doing_login));
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		
		// The shared layout_main shell hosts this screen; the login form is inflated and added
		// into id_page_content.
		View loginView = getLayoutInflater().inflate(R.layout.layout_login, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup)findViewById(R.id.id_page_content)).addView(loginView, params);
		
        // This screen uses only the left back button of the title bar.
        findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title)).setText(R.string.welcome_login);
        ((ImageView)findViewById(R.id.id_top_left_btn)).setImageResource(R.drawable.img_back);
		// The back button shares the click listener and is handled by its first branch.
		findViewById(R.id.id_top_left_btn).setOnClickListener(clickListener);
		
		usernameEdit = (EditText) findViewById(R.id.id_username_edittext);
		// Prefilled from preferences, falling back to an empty field.
		usernameEdit.setText(TTShowApplication.getPreferences().getString("user_name", ""));
		passwordEdit = (EditText) findViewById(R.id.id_password_edittext);
		
		findViewById(R.id.id_login_btn).setOnClickListener(clickListener);
		findViewById(R.id.id_register_btn).setOnClickListener(clickListener);
		
		// Both third-party buttons start AuthorizeActivity for a result, and onActivityResult
		// receives it.
		findViewById(R.id.id_qq_login_button).setOnClickListener(clickListener);
        findViewById(R.id.id_sina_login_button).setOnClickListener(clickListener);
	}
	
}
