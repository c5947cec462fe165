/*
 * Screen for changing the nickname, prefilled from the cached user info. A text watcher keeps the
 * clear button and the save button's background in step with whether the box is empty. A save
 * click validates the name, writes it into the cached user info, starts the upload and closes the
 * screen. mUploading links onClick, onDestroy and onDataChanged: once it is set, the listener
 * stays registered after onDestroy and removes itself on the first result event.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * Edits the nickname. The change is uploaded in the background, and its outcome arrives as
 * EventType events.
 */
public class SetNickNameActivity extends BaseSlideClosableActivity implements View.OnClickListener,DataListener {
	
	/**
	 * Used only to prefill the box; a save writes through UserInfoHelper instead.
	 */
	private UserInfoResult.Data mUserInfoData;
	/**
	 * True once an upload has been started from this screen.
	 */
	private boolean mUploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_nickname);
        mUserInfoData = UserInfoHelper.getUserInfo().getData();
        EditText nickNameEditText = (EditText)findViewById(R.id.id_nickname_edittext);
        nickNameEditText.setText(mUserInfoData.getNickName());
        findViewById(R.id.id_set_nickname_btn).setOnClickListener(this);
        findViewById(R.id.user_nickname_delete_btn).setOnClickListener(this);
        
        nickNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is hidden while the box is empty and shown otherwise.
				if(s.toString().equals("")){
					findViewById(R.id.user_nickname_delete_btn).setVisibility(View.GONE);
				}else{
					findViewById(R.id.user_nickname_delete_btn).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				setButtonStyle();
			}
		});
        
        // Applies the button style for the prefilled text, because the watcher was added after
        // setText and only runs on later edits.
        setButtonStyle();
        
        // Both events are registered here and unregistered in onDestroy, or after the result of
        // an upload this screen sent, so that result still shows its toast once the screen is gone.
        EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
        EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
	}
	
	/**
	 * Only the background changes; the button stays clickable with empty text, and the validation
	 * in onClick decides.
	 */
	private void setButtonStyle(){
		EditText nickNameEditText = (EditText)findViewById(R.id.id_nickname_edittext);
		if(nickNameEditText.getText().toString().equals("")){
			View btn = findViewById(R.id.id_set_nickname_btn);
			btn.setBackgroundResource(R.color.btn_cannot_click);
		}else{
			View btn = findViewById(R.id.id_set_nickname_btn);
			btn.setBackgroundResource(R.drawable.xml_purple_btn);
		}
	}
	
	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}

    @Override
    public void onClick(View v) {
    	int viewId = v.getId();
    	switch (viewId) {
			case R.id.id_set_nickname_btn:
				EditText nickNameEditText = (EditText)findViewById(R.id.id_nickname_edittext);
				String nickName = nickNameEditText.getText().toString();
				// Saving needs isValidNickname to pass and isConnected to return true; otherwise
				// the click does nothing here.
				if(LoginHelper.isValidNickname(nickName, true) && isConnected()){
					// The new name goes into the cached user info before the upload, and nothing
					// shown here puts it back if the upload fails.
					UserInfoHelper.getUserInfo().getData().setNickName(nickName);
					GiftSender.uploadUserInfo(UserInfoHelper.getUserInfo(), 0);
					mUploading = true;
					finish();
				}
				break;
			case R.id.user_nickname_delete_btn:
				((EditText)findViewById(R.id.id_nickname_edittext)).setText("");
				break;
			default:
				break;
		}
    }    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (!mUploading) {
    		EventCenter.getInstance().unregister(this);
    	}
    }

	@Override
	public void onDataChanged(EventType type, Object data) {
		if(type.equals(EventType.UPLOAD_USER_INFO_SUCCESS)){
			ToastUtil.show(R.string.modify_nick_name_success, 0);
			// A successful change also reloads the mission list.
			GiftSender.loadMissionList(this);
		}else if(type.equals(EventType.UPLOAD_USER_INFO_FAIL)){
			ToastUtil.show(R.string.modify_nick_name_fail, 0);
		}
		if (mUploading) {
			EventCenter.getInstance().unregister(this);
		}
	}

}
