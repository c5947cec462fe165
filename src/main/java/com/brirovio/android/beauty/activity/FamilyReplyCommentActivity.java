/*
 * Lets the user write a reply to one family comment, identified by the "comment_id" extra, with
 * the title naming the "reply_user" extra. Pressing commit validates the text, then opens an auth
 * code dialog. When a code is confirmed, onAuthCodeConfirmed shows a loading indicator and commit
 * posts the reply with the token, comment id, content and code. Server results change the UI only
 * while this activity is still the current one, except for the auth code error.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

/**
 * @category 家族留言评论界面
 */
public class FamilyReplyCommentActivity
		extends BaseSlideClosableActivity
		implements View.OnClickListener {

	/* 评论留言最大字数 */
	private static final int MAX_COMMENT_LENGTH = 500;
	/* 留言ID */
	private String mCommentId;
	/* 留言内容 */
	private EditText mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_comment);
		mCommentId = getIntent().getStringExtra("comment_id");
		String replyUser = getIntent().getStringExtra("reply_user");
		mActionBar.setTitle(getString(R.string.reply) + " " + replyUser);
		mContentView = (EditText) findViewById(R.id.content);
		findViewById(R.id.expression_btn).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		// The expression panel is given the same edit text and the same 500 limit that checkValid
		// enforces before submitting.
		final ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		expressionPanel.setEditText(mContentView);
		expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.expression_btn:
			View expression_layout = findViewById(R.id.expression_layout);
			if (expression_layout.getVisibility() != View.VISIBLE) {
				expression_layout.setVisibility(View.VISIBLE);
				// Showing the panel hides the soft keyboard so the two are not open together;
				// hiding the panel leaves the keyboard as it is.
				KeyboardUtil.hideKeyboard(getCurrentFocus());
			} else {
				expression_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_commit:
			if (checkValid()) {
				new AuthCodeInputDialog(this, this).setConfirmText().show();
			}
			break;
		}
	}

	private boolean checkValid() {
		boolean bResult = false;
		// Uses the raw length with no trimming, so text of only spaces passes; a length of exactly
		// 500 is accepted, while 501 shows the too-long toast.
		if (mContentView.getText().length() == 0) {
			ToastUtil.show(R.string.please_input_content, 0);
		} else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
			ToastUtil.show(R.string.comment_too_much, 0);
		} else {
			bResult = true;
		}
		return bResult;
	}

	@Override
	public void onAuthCodeConfirmed(String sAuthCode) {
		ToastUtil.showLoading(FamilyReplyCommentActivity.this, getString(R.string.committing));
		// The dialog text is read again inside commit, so the content sent is whatever the edit
		// text holds when the code is confirmed.
		commit(sAuthCode);
	}

	private void commit(String sAuthCode) {
		String sUserToken = UserInfoHelper.getAccessToken();
		String sCommentId = mCommentId;
		String sContent = mContentView.getText().toString();

		new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getBaseUrl(), "comments/reply")
			.addArgument(sUserToken)
			.addArgument(sCommentId)
			.addParam("content", sContent)
			.addParam("auth_code", sAuthCode)
			.addParam("qd", SdkInitializer.Config.getParams().get("f"))
			.execute(new RequestCallback<BaseResult>() {

				@Override
				public void onSuccess(BaseResult baseResult) {
					// If the user has left this screen before the reply comes back, no toast,
					// event or finish happens, but the loading indicator is still dismissed below.
					if (ActivityStack.getInstance().isCurrentActivity(FamilyReplyCommentActivity.this)) {
						ToastUtil.show(R.string.commit_success, 0);
						// Tells EventCenter listeners about the new reply before this screen
						// closes; this is posted only on a successful request.
						EventCenter.getInstance().post(EventType.FAMILY_NEW_COMMENT_REPLY);
						finish();
					}
					ToastUtil.dismissLoading();
				}

				@Override
				public void onFailure(BaseResult baseResult) {
					// A failure code of 30419 shows the auth code error even when this activity is
					// no longer current; any other failure shows the network error only while it
					// is.
					if (baseResult.getCode() == 30419) {
						ToastUtil.show(R.string.auth_code_error, 0);
					} else if (ActivityStack.getInstance().isCurrentActivity(FamilyReplyCommentActivity.this)) {
						ToastUtil.show(R.string.internet_error, 0);
					}
					ToastUtil.dismissLoading();
				}
			});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish and uses whatever view still has focus, so the keyboard does not
		// stay open once the screen closes.
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}
}
