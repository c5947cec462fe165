/*
 * Family management screen that shows the cached family cover and notice, and lets the user change
 * them when they are the family's leader id or in its leaders list. Each onResume calls the
 * picker's deliverResult and then rereads "my_family" from the cache, so a notice saved in
 * FamilyNoticeSettingActivity shows on return. A picked image arrives in onSuccess and is uploaded
 * on a background thread. The result goes through mMessageHandler back to the main thread, which
 * then calls family/edit_pic with the uploaded URL. Both rows are hidden from every other user, so
 * their clicks cannot happen for them.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.http.HttpClient;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.PortraitPicker;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * @category 家族管理，包括上传封面、修改公告
 */
public class FamilySettingsActivity
		extends BaseSlideClosableActivity
		implements View.OnClickListener, PortraitPicker.PortraitCallback {

	private static final String PHOTO_DISPLAY_NAME = "family_pic_beauty";
	private static final int MSG_UPLOAD_PIC_SUCCESS = 1;
	private static final int MSG_UPLOAD_PIC_FAILURE = 2;

	/* 家族封面 */
	private ImageView mFamilyCoverImageView;
	/* 家族公告 */
	private TextView mFamilyNoticeTextView;
	/* 家族封面栏目 */
	private View mFamilyCoverLayout;
	/* 家族公告栏目 */
	private View mFamilyNoticeLayout;
	/* 家族信息 */
	private FamilyInfoResult mFamilyInfo;
	/* 拍照封装 */
	private PortraitPicker mTakePhotoAttacher;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_settings);
		// The picker gets this activity both as its host and as the callback whose onSuccess
		// receives the chosen image stream.
		mTakePhotoAttacher = new PortraitPicker(this, this, PHOTO_DISPLAY_NAME);
		mFamilyCoverImageView = (ImageView) findViewById(R.id.img_setting_family_cover);
		mFamilyNoticeTextView = (TextView) findViewById(R.id.txt_setting_family_notice);
		mFamilyCoverLayout = findViewById(R.id.layout_setting_family_cover);
		mFamilyNoticeLayout = findViewById(R.id.layout_setting_family_notice);
		mFamilyCoverLayout.setOnClickListener(this);
		mFamilyNoticeLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTakePhotoAttacher.deliverResult();
		// Rereading on every resume picks up cache changes made while another screen was on top; a
		// missing "my_family" entry throws from getCacheData.
		update();
	}

	/**
	 * @category 加载缓存数据
	 */
	@SuppressWarnings("unchecked")
	private void getCacheData() {
		mFamilyInfo = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
		if (mFamilyInfo == null) {
			throw new IllegalArgumentException("family cache info cannot be null!");
		}
	}

	/**
	 * @category  是否族长
	 */
	private boolean isBigLeader() {
		// The leader id is read before the login check, so mFamilyInfo must already be loaded; a
		// logged-out user is never treated as the leader.
		long familyLeaderId = mFamilyInfo.getData().getLeaderId();
		if (LoginHelper.isLoggedIn()) {
			long userId = UserInfoHelper.getUserInfo().getData().getId();
			return userId == familyLeaderId;
		}
		return false;
	}

	/**
	 * @category 是否管理员
	 */
	private boolean isLeader() {
		List<FamilyMemberData> listLeaders = mFamilyInfo.getData().getLeaders();
		// A null leaders list or a logged-out user gives false; otherwise the first member whose
		// id equals the current user id returns true.
		if (LoginHelper.isLoggedIn() && listLeaders != null) {
			long userId = UserInfoHelper.getUserInfo().getData().getId();
			for (FamilyMemberData leader : listLeaders) {
				if (leader.getId() == userId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @category 更新数据
	 */
	private void update() {
		getCacheData();
		updateFamilyCover();
		updateFamilyNotice();
		updateValidItem();
	}

	/**
	 * @category 更新家族封面
	 */
	private void updateFamilyCover() {
		ImageHelper.loadImage(mFamilyCoverImageView, mFamilyInfo.getData().getFamilyPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.app_icon);
	}

	/**
	 * @category 更新家族公告
	 */
	private void updateFamilyNotice() {
		mFamilyNoticeTextView.setText(mFamilyInfo.getData().getFamilyNotice());
	}

	/**
	 * @category 更新有效栏目
	 */
	private void updateValidItem() {
		// A user who matches either check sees both rows and anyone else sees neither, so the
		// cover and notice cannot be edited from here by other users.
		boolean isValidUser = isBigLeader() || isLeader();
		mFamilyCoverLayout.setVisibility(isValidUser ? View.VISIBLE : View.GONE);
		mFamilyNoticeLayout.setVisibility(isValidUser ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes straight to the picker; nothing else in this screen handles
		// one.
		mTakePhotoAttacher.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_setting_family_cover:
			mTakePhotoAttacher.showPicker();
			break;
		case R.id.layout_setting_family_notice:
			Intent familyNoticeInfoIntent = new Intent(this, FamilyNoticeSettingActivity.class);
			familyNoticeInfoIntent.putExtra("family_id", mFamilyInfo.getData().getId());
			startActivity(familyNoticeInfoIntent);
			break;
		}
	}

	@Override
	public void onSuccess(InputStream inputStream) {
		final String userToken = UserInfoHelper.getAccessToken();
		// With no access token the picked image is dropped and nothing is uploaded.
		if (!StringUtils.isEmpty(userToken)) {
			uploadFamilyPic(userToken, inputStream);
		}
	}

	/**
	 * @category 上传家族图标文件
	 */
	private void uploadFamilyPic(final String token, final InputStream inputStream) {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; the outcome reaches the UI only through
				// mMessageHandler.
				HttpClient.Response result = HttpClient.upload(ApiUrls.getBaseUrl() + "/user/android_pic/" + token
						+ "/3", inputStream);
				if (null != result) {
					try {
						String json = StringUtils.readString(result.getBody());
						JSONObject jsonResult = new JSONObject(json);
						int resultCode = jsonResult.optInt("code");
						// Success needs both code 1 and a data value, and then data.pic_url
						// becomes the message object. Any other code, a null response or a parse
						// exception falls through to the failure message.
						if (resultCode == 1 && jsonResult.opt("data") != null) {
							mMessageHandler.sendMessage(Message.obtain(mMessageHandler, MSG_UPLOAD_PIC_SUCCESS,
									jsonResult.optJSONObject("data").opt("pic_url")));
							// Returning here skips the failure message after the try block, so
							// each upload sends exactly one message, success or failure.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mMessageHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILURE);
			};
		}.start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there even
	 * though messages are sent from the upload thread.
	 */
	private final Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Messages that arrive after the user has left this screen are dropped entirely,
			// including the failure toast.
			if (ActivityStack.getInstance().isCurrentActivity(FamilySettingsActivity.this)) {
				if (msg.what == MSG_UPLOAD_PIC_SUCCESS) {
					final String picUrl = (String) msg.obj;
					requestEditFamilyPic(picUrl);
				} else if (msg.what == MSG_UPLOAD_PIC_FAILURE) {
					ToastUtil.dismissLoading();
					ToastUtil.show(getString(R.string.upload_pic_failed), 0);
				}
			}
		}
	};

	/**
	 * @category 请求修改家族封面
	 */
	private void requestEditFamilyPic(final String picUrl) {
		// Named userId but holds the access token; with none, the uploaded picture is never set as
		// the family cover.
		final String userId = UserInfoHelper.getAccessToken();
		if (!StringUtils.isEmpty(userId)) {
			new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "family/edit_pic")
				.addArgument(userId)
				.addParam("family_pic", picUrl)
				.addParam("qd", SdkInitializer.Config.getParams().get("f"))
				.execute(new RequestCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						ToastUtil.dismissLoading();
						// The cache and the image view change only after the server accepts the
						// new URL, and updateFamilyCover then loads from the updated model.
						mFamilyInfo.getData().setFamilyPic(picUrl);
						CacheUtils.getObjectCache().put("my_family", mFamilyInfo);
						updateFamilyCover();
						ToastUtil.show(R.string.upload_pic_success, 0);
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtil.dismissLoading();
						ToastUtil.show(getString(R.string.upload_pic_failed), 0);
					}
				});
		}
	}
}
