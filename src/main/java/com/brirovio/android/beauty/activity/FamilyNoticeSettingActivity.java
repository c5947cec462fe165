/*
 * Shows the family notice from the cached family info and lets the user submit an edited one.
 * onCreate loads the cached "my_family" object before building the view. The button listener trims
 * and checks the text, and requestEditFamilyNotice sends it to the server. On success the same
 * cached object is changed in place and stored back under "my_family" before the screen closes, so
 * screens that reread that cache see the new notice.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * @category 家族公告设置界面
 */
public class FamilyNoticeSettingActivity
		extends BaseSlideClosableActivity {

	private EditText mFamilyNoticeEditText;
	/* 家族信息 */
	private FamilyInfoResult mFamilyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the notice is copied into the edit text, because that step reads
		// mFamilyInfo; a missing cache entry throws here and stops onCreate.
		initData();
		setContentView(R.layout.family_notice_setting);
		mFamilyNoticeEditText = (EditText) findViewById(R.id.edt_family_notice);
		mFamilyNoticeEditText.setText(mFamilyInfo.getData().getFamilyNotice());
		findViewById(R.id.btn_modify_family_notice).setOnClickListener(mOnClickListener);
	}

	/**
	 * @category 加载缓存数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		mFamilyInfo = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
		if (mFamilyInfo == null) {
			throw new IllegalArgumentException("family cache info cannot be null!");
		}
	}

	/** 监听点击事件 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The text is trimmed, so input made only of spaces counts as empty and gets the toast
			// instead of being sent.
			String familyNotice = mFamilyNoticeEditText.getText().toString().trim();
			if (StringUtils.isEmpty(familyNotice)) {
				ToastUtil.show(getString(R.string.pls_input_family_notice), 0);
				return;
			}
			requestEditFamilyNotice(familyNotice);
		}
	};

	/**
	 * @category 请求编辑家族公告
	 */
	private void requestEditFamilyNotice(final String familyNotice) {
		// Despite its name, this holds the access token; when it is empty nothing is sent, no
		// loading indicator appears and the click has no visible effect.
		final String userId = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(userId)) {
			ToastUtil.showLoading(this, R.string.requesting);
			new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "family/edit_notices")
				.addArgument(userId)
				.addParam("family_notice", familyNotice)
				.addParam("qd", SdkInitializer.Config.getParams().get("f"))
				.execute(new RequestCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						ToastUtil.dismissLoading();
						// The local model changes only after the server accepts the edit, so a
						// failed request leaves the cached notice as it was and keeps the screen
						// open for another try.
						mFamilyInfo.getData().setFamilyNotice(familyNotice);
						CacheUtils.getObjectCache().put("my_family", mFamilyInfo);
						ToastUtil.show(getString(R.string.edit_family_notice_success), 0);
						finish(); // 返回上一界面
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtil.dismissLoading();
						ToastUtil.show(getString(R.string.edit_family_notice_failed), 0);
					}
				});
		}
	}
}
