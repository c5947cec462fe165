/*
 * Lets the user pick a recharge amount and pay for it, then credits coins locally once the payment
 * result passes a signature check. The steps run in order: onAmountSelected stores the price, and
 * the recharge button asks MainService for an order number. onOrderSucceeded then opens
 * PayProxyActivity for that order, and onActivityResult checks the returned signature with the
 * same key before adding selectedAmount to the cached Finance. selectedAmount is the state shared
 * by all these steps. onServiceBound fills in the nickname and coin labels, and onCreate toasts
 * any "message" extra from screens that send the user here.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pay.api.android.PayProxyActivity;
import com.fentenix.pay.api.android.b_2;
import com.fentenix.pay.api.android.c;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.service.MainService;
import com.brirovio.android.beauty.widget.AmountPickerDialog;

public class RechargeActivity extends BaseActivity implements
		View.OnClickListener, MainService.LoginListener,
		AmountPickerDialog.AmountSelectListener {

	/** 请求码. */
	private static final int REQUESTCODE = 199;
	/** 约定秘钥. */
	private static final String key = "Njc0ODg4NzVDRERENTQwM0E0QTUyRkVBOTk5RTFFQTVCNkU5NjgzMU1UYzFNVEExTkRjMk9EYzVNemMxTWpjNU5qRXJNalEwTURFNE9UUTBOamt5TURnMU56QTROekEzTVRJek5URXhOemt5TlRVMU5USTVOemd4";

	/** amount. */
	private int selectedAmount;

	/**
	 * 
	 * onOrderFailed: (请求订单错误)<br>
	 */
	@Override
	public final void onOrderFailed() {
		// Only reports the failure; without an order number the payment screen is never opened.
		Toast.makeText(this, R.string.request_order_number_fail,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 
	 * onAmountSelected: (选择金额)<br>
	 * @param dialog
	 * @param amount
	 * @param amountText
	 */
	@Override
	public final void onAmountSelected(AmountPickerDialog dialog, int amount,
			String amountText) {
		// The picked value is scaled by 100 before it is stored, so picking 5 makes selectedAmount
		// 500. That scaled value is both the order price and the number of coins credited on
		// success. It stays 0 until a pick is made, and onClick relies on that.
		selectedAmount = amount * 100;
		((TextView) findViewById(R.id.id_select_amount)).setText(amountText);
	}

	/**
	 * 
	 * onOrderSucceeded: (请求订单成功)<br>
	 * @param orderId
	 */
	@Override
	public final void onOrderSucceeded(String orderId) {
		// Closes the progress dialog that onClick opened when it requested the order.
		TTShowApplication.dismissProgressDialog();
		c payClient = new c(this);
		payClient.a("appid",
				(Object) "YOUR_APP_ID");
		payClient.a("waresid", 3);
		payClient.a("quantity", 1);
		// The order number from the service links this payment to the order MainService created.
		payClient.a("exorderno", (Object) orderId);
		// The price is the scaled selectedAmount, the same value later added to the coin count.
		payClient.a("price", selectedAmount);

		String payUrl = payClient.a(key);
		// The payment screen opens only for a non-empty string; otherwise nothing further happens.
		if (!TextUtils.isEmpty(payUrl)) {
			Intent intent = new Intent(this, PayProxyActivity.class);
			intent.putExtra("pay_url", payUrl);
			// Started for a result with REQUESTCODE, so the outcome returns to onActivityResult
			// below.
			startActivityForResult(intent, REQUESTCODE);
		}
	}

	/**
	 * 
	 * onServiceBound: (服务绑定成功)<br>
	 * 
	 * @see com.brirovio.android.beauty.ui.BaseActivity#onServiceBound()
	 */
	@Override
	protected final void onServiceBound() {
		MainService service = getService();
		// When the service holds no user info yet, the labels keep their layout defaults.
		if (service.hasUserInfo()) {
			UserInfoResult userInfo = service.getUserInfo();
			// 设置用户名
			((TextView) findViewById(R.id.id_username_textview)).setText(service
					.getUserInfo().getData().getNickName().toString());
			// 设置星币
			long curCoin = userInfo.getData().getFinance().getCoinCount();
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(curCoin
					+ getString(R.string.star_money));

		}
	}

	/**
	 * 
	 * onActivityResult: (回传)<br>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE:
			Log.e("xx", resultCode + " res");
			// Only result code 1001 with a non-null Intent reaches the signature check; 1001 with
			// null data falls to the generic failure toast.
			if (1001 == resultCode && null != data) {
				String signvalue = data.getStringExtra("signvalue");
				// 验证来自用户服务返回参数有无非法窜改,如果签名值都没有，那肯定非法
				if (null == signvalue) {
					// A missing signvalue is rejected at once, without calling c.a.
					TTShowApplication.showToast(R.string.recharge_tip_no_signature, Toast.LENGTH_SHORT);
				} else {
					// The returned signature is checked against the same key used for the pay
					// string; coins are credited only when c.a returns true.
					if (c.a(signvalue, key)) {
						TTShowApplication.showToast(R.string.recharge_tip_success, Toast.LENGTH_SHORT);
						UserInfoResult.Finance finance = getService().getUserInfo().getData().getFinance();
						if (finance != null) {
							// Credits the cached balance directly. For example, 200 coins plus a
							// selectedAmount of 1000 gives 1200.
							finance.setCoinCount(finance.getCoinCount() + selectedAmount);
						} else {
							// With no Finance object yet, a new one holding just the credited
							// amount is attached to the cached user data.
							finance = new UserInfoResult.Finance();
							finance.setCoinCount(selectedAmount);
							getService().getUserInfo().getData().setFinance(finance);
						}
					} else {
						TTShowApplication.showToast(R.string.recharge_tip_illegal_signature, Toast.LENGTH_SHORT);
					}
				}
			} else if (1003 == resultCode) {
				// 1003 shows the cancel toast; any other code, for example 0, shows the failure
				// toast.
				TTShowApplication.showToast(R.string.recharge_tip_cancel, Toast.LENGTH_SHORT);
			} else {
				TTShowApplication.showToast(R.string.recharge_tip_failure, Toast.LENGTH_SHORT);
			}
		// The case above has no break and falls into default, which only breaks.
		default:
			break;
		}
		// super runs for every request code, after this class's handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * onBackPressed: (按后退键)<br>
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The application gets the first chance at the back key; the activity handles it only when
		// interceptBackPressed returns false.
		if (!TTShowApplication.interceptBackPressed()) {
			super.onBackPressed();
		}
	}


	/**
	 * 
	 * onClick: (单击)<br>
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_left_btn:
			finish();
			break;
		case R.id.id_select_amount:
			// A new dialog is built on each click. Its labels and int values come from two
			// parallel array resources, and the picked value returns through onAmountSelected.
			AmountPickerDialog dia = new AmountPickerDialog(this, this);
			dia.setItemTexts(getResources().getStringArray(R.array.array_recharge_value_text));
			dia.setItemValues(getResources().getIntArray(R.array.array_recharge_value));
			dia.show();
			break;
		case R.id.id_recharge_btn:
			// 0 is the field's initial value, so it means no amount has been picked yet.
			if (selectedAmount == 0) {
				TTShowApplication.showToast(R.string.select_amount, Toast.LENGTH_SHORT);
			} else {
				// The order request goes out before the dialog shows; onOrderSucceeded later
				// dismisses that dialog.
				getService().requestPayOrder(selectedAmount);
				TTShowApplication.showProgressDialog(RechargeActivity.this, getString(R.string.recharge_tip_obtain_order_number));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * onCreate: (创建)<br>
	 * 
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b_2.a(this).a("YOUR_APP_ID");
		setContentView(R.layout.layout_main);
		// The page body is inflated on its own and added to id_page_content of the shared
		// layout_main frame, which supplies the title bar views used below.
		View contentView = getLayoutInflater().inflate(
				R.layout.layout_recharge, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) findViewById(R.id.id_page_content)).addView(contentView,
				lp);
		// This screen has no right-hand title action, so that button and its divider are hidden
		// but keep their space.
		findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.recharge);
		((ImageView) findViewById(R.id.id_top_left_btn))
				.setImageResource(R.drawable.img_back);
		findViewById(R.id.id_top_left_btn).setOnClickListener(this);
		findViewById(R.id.id_select_amount).setOnClickListener(this);
		findViewById(R.id.id_recharge_btn).setOnClickListener(this);
		// SendBroadcastActivity and SongOrderActivity pass a money_not_enough text here when coins
		// run short; it is toasted once on creation.
		String message = getIntent().getStringExtra("message");
		if (!TextUtils.isEmpty(message)) {
			TTShowApplication.showMessageToast(message, Toast.LENGTH_SHORT);
		}
	}
}
