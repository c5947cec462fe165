/*
 * Collects a family name and a badge name, posts a family-creation application to the user API,
 * and turns each known failure code into a toast or dialog. A button click hides the keyboard and
 * calls preparCreateFamily, which checks both fields before requestCreateFamily sends them. When
 * the server answers with code 30443, the dialog's primary button starts a chain:
 * requestFamilyApplyRecord looks for a pending record, requestDisapplyFamily cancels it, and
 * either path ends in preparCreateFamily, which reads the fields again and resubmits.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FamilyApplyRecordResult;
import com.brirovio.android.beauty.lib.request.FamilyRequests;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;
import com.brirovio.android.beauty.lib.widget.dialog.NoticeDialog;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public class FamilyCreateDetailsActivity extends
		BaseSlideClosableActivity {
	/**
	 * This value and the next are only shown as numbers in the length hints; preparCreateFamily
	 * never compares field lengths against them.
	 */
	private static final int MAX_FAMILY_NAME_COUNT = 10;
	private static final int MAX_BADGE_COUNT = 2;
	/**
	 * A record with this status value is the one requestFamilyApplyRecord cancels before
	 * resubmitting.
	 */
	private static final int STATUS_APPLYING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mActionBar.setTitle(R.string.build_family);

		setContentView(R.layout.layout_create_family_details_view);

		initView();

	}

	private void initView() {

		TextView nameLenText = (TextView) findViewById(R.id.name_edit_length_hint);
		// The same format string receives 10 here and 2 below, so both hints follow the constants.
		nameLenText.setText(getString(R.string.family_hint_txt_count_limit, MAX_FAMILY_NAME_COUNT));

		TextView badageLenText = (TextView) findViewById(R.id.badage_edit_length_hint);
		badageLenText.setText(getString(R.string.family_hint_txt_count_limit, MAX_BADGE_COUNT));

		findViewById(R.id.id_create_family_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The keyboard is hidden for each field in turn, so it closes whichever
						// field had focus.
						KeyboardUtil.hideKeyboard(findViewById(R.id.id_family_name_edit));
						KeyboardUtil.hideKeyboard(findViewById(R.id.id_family_badage_name));

						preparCreateFamily();
					}
				});

	}

	private void preparCreateFamily() {
		EditText famnameEdit = (EditText) findViewById(R.id.id_family_name_edit);
		String famName = famnameEdit.getText().toString();

		// The badge is checked only after the name passes, so a click shows at most one error
		// toast.
		if (StringUtils.isEmpty(famName)) {
			ToastUtil
					.show(getString(R.string.input_family_name_wrong), Toast.LENGTH_SHORT);

			((EditText) findViewById(R.id.id_family_name_edit)).setText("");
			return;
		}
		EditText badageEdit = (EditText) findViewById(R.id.id_family_badage_name);
		String famBadage = badageEdit.getText().toString();

		if (StringUtils.isEmpty(famBadage)) {
			ToastUtil.show(getString(R.string.input_badge_name_wrong),
					Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.id_family_badage_name)).setText("");
			return;
		}

		requestCreateFamily(famName, famBadage);
	}

	/**
	 * The loading indicator shown first is dismissed by both callbacks; famName is final because
	 * the failure callback passes it to showFamilyAlreadyCreatedDialog.
	 */
	private void requestCreateFamily(final String famName, String famBadage) {
		ToastUtil.showLoading(this, getString(R.string.apply_create_family_waiting));

		String token = UserInfoHelper.getAccessToken();
		if (null == token) {
			return;
		}
		// The token is part of the path rather than a parameter, giving user/family_apply/
		// followed by the token.
		RequestBuilder<BaseResult> getRequest = new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getUserApiUrl(),
				"user/family_apply/" + token);

		getRequest.addParam("family_name", famName);
		getRequest.addParam("badge_name", famBadage);
		// Picture and notice are the same fixed values on every application; only name and badge
		// come from the user.
		getRequest.addParam("family_pic",
				"http://img.example/7/7/1383227235399.jpg");
		getRequest.addParam("family_notice", "星光家族");

		getRequest.execute(new RequestCallback<BaseResult>() {

			@Override
			public void onSuccess(BaseResult model) {
				// The family data is refreshed through GiftSender before finish() closes this
				// screen.
				GiftSender.refreshFamily(FamilyCreateDetailsActivity.this);
				ToastUtil.dismissLoading();
				ToastUtil.show(getString(R.string.verify_created_family_waiting),
						Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			public void onFailure(BaseResult model) {

				ToastUtil.dismissLoading();
				// Codes are tested in order: 30443 opens the cancel-and-retry dialog with an empty
				// name, 30442 shows a notice containing the name the user typed, 30413 and 30412
				// each show their own string resource, and any other code gets the generic failure
				// toast.
				if (model.getCode() == 30443) {// 当前已经申请建立家族，请等待审核。
					showDisapplyToCreateFamily("");
				} else if (model.getCode() == 30442) {// 家族已经建立
					showFamilyAlreadyCreatedDialog(famName);
				} else if (model.getCode() == 30413) {
					showPromptDialog(getString(R.string.fail_to_create_family_not_star));
				} else if (model.getCode() == 30412) {// 建族资金不足
					showPromptDialog(getString(R.string.fail_to_create_family_not_enough_money));
				} else {
					ToastUtil.show(
							getString(R.string.fail_to_create_family),
							Toast.LENGTH_SHORT);
				}
			}

		});

	}

	/**
	 * On success it shows the cancellation toast and calls preparCreateFamily, which reads both
	 * fields again, so the resubmission sends whatever they hold at that moment.
	 */
	private void requestDisapplyFamily(String recordId) {
		FamilyRequests.cancelFamilyApply(UserInfoHelper.getAccessToken(), recordId).execute(
				new RequestCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult result) {
						ToastUtil.dismissLoading();
						ToastUtil.show(
								getString(R.string.success_to_disaplly_family),
								Toast.LENGTH_SHORT);

						preparCreateFamily();
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtil.dismissLoading();
						ToastUtil.show(getString(R.string.fail_to_create_family), Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * The loading text set here stays up through requestDisapplyFamily, because the matching
	 * branch below returns without dismissing it.
	 */
	private void requestFamilyApplyRecord() {
		ToastUtil.showLoading(this, getString(R.string.cancel_apply_family_wating));
		String token = UserInfoHelper.getAccessToken();
		if (null == token) {
			return;
		}

		FamilyRequests.getFamilyApplyRecords(token).execute(
				new RequestCallback() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						FamilyApplyRecordResult result = (FamilyApplyRecordResult) baseResult;
						if (null != result && null != result.getDataList()) {

							// Only the first record whose status equals STATUS_APPLYING is
							// cancelled; for example, statuses [1, 3, 3] cancel index 1 and leave
							// index 2 alone.
							for (int i = 0; i < result.getDataList().size(); i++) {
								if (result.getDataList().get(i).getStatus() == STATUS_APPLYING) {
									requestDisapplyFamily(result.getDataList().get(i)
											.getRecordId());
									return;
								}
							}
						}
						// Reached when the result or its list is null or no record is pending; the
						// cancellation toast still shows and the form is resubmitted.
						ToastUtil.dismissLoading();
						ToastUtil.show(
								getString(R.string.success_to_disaplly_family),
								Toast.LENGTH_SHORT);

						preparCreateFamily();
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtil.dismissLoading();
						ToastUtil.show(getString(R.string.fail_to_create_family), Toast.LENGTH_SHORT);
					}
				});
	}

	private void showDisapplyToCreateFamily(String familyName) {

		CustomDialog dialog = new CustomDialog(this);
		// A null name becomes empty so the format argument is never printed as "null".
		familyName = (familyName == null ? "" : familyName);
		dialog.setSubtitle(getResources().getString(R.string.disapply_to_create_family, familyName));
		dialog.setPrimaryText(R.string.forward_to_create_family);
		dialog.setSecondaryText(R.string.cancle_text);
		dialog.setPrimaryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// to disapply previous application for creating a family.
				requestFamilyApplyRecord();

			}
		});
		showDialog(dialog);
	}

	/**
	 * Tells the user the typed family name already exists; it has only one acknowledge button and
	 * starts no request.
	 */
	private void showFamilyAlreadyCreatedDialog(String familyName) {

		NoticeDialog dialog = new NoticeDialog(this);
		familyName = (familyName == null ? "" : familyName);
		dialog.setTitleText(getResources().getString(R.string.family_created_prompt, familyName));
		dialog.setButtonText(R.string.just_know_about_text);
		showDialog(dialog);

	}

	private void showPromptDialog(String prompt) {

		NoticeDialog dialog = new NoticeDialog(this);
		prompt = ((prompt == null) ? "" : prompt);
		dialog.setTitleText(prompt);
		dialog.setButtonText(R.string.just_know_about_text);
		showDialog(dialog);

	}

	/**
	 * If the dialog already reports that it is showing, it is dismissed first and then shown
	 * again; every dialog helper in this class goes through here.
	 */
	private void showDialog(StyledDialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}

}
