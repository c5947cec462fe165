/*
 * Acts as a go-between that turns a caller's "pay_url" extra into extras for PayActivity and hands
 * PayActivity's result back to the caller. onCreate first checks SdkState.state, and any value
 * other than 2 shows an error dialog instead of paying. Otherwise it splits pay_url on "&" and "="
 * into the params map. startPayActivity then copies that map, plus an optional "appuseseq" value,
 * into an intent launched with request code 200. For that request code, onActivityResult clears
 * the static paying flag, passes back the result code (and for 1001 the signvalue and resultinfo
 * extras), then finishes; the remaining lifecycle overrides only log.
 */
package com.fentenix.pay.api.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fentenix.pay.api.android.util.AppFlagReader;
import com.fentenix.pay.api.android.util.AppUseSeq;
import com.fentenix.pay.mobile.iapppaysecservice.activity.PayActivity;
import com.fentenix.pay.mobile.iapppaysecservice.ui.PayAlertDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 支付代理的Activity; 接收支付参数, 获取返回的结果
 */
public class PayProxyActivity extends Activity {
	/**
	 * Shared by every instance of this activity: set in onCreate just before a payment is launched
	 * and cleared at the top of onActivityResult, so while it is set each new instance only logs
	 * "Frequent operation" and finishes.
	 */
	private static boolean paying = false;
	/**
	 * Raw map of String keys to String values filled by onCreate from pay_url; startPayActivity
	 * casts each key and value back to String.
	 */
	private Map params;

	/**
	 * Copies each params entry into an extra of the same name, then reads the app_flag value and,
	 * if it is non-empty, parses it with AppUseSeq and adds its value field as the "appuseseq"
	 * extra.
	 */
	private void startPayActivity() {
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "startIntent()", "");
		Intent intent = new Intent(PayProxyActivity.this, PayActivity.class);
		Iterator ite = params.keySet().iterator();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			String value = (String) params.get(key);
			String logv = "key: " + key + " value: " + value;

			intent.putExtra(key, value);
		}
		// 加入组包序号
		String flag = AppFlagReader.read(this, "app_flag");
		// TextUtils.isEmpty is true for both null and "", so a missing flag simply leaves the
		// appuseseq extra off.
		if (!TextUtils.isEmpty(flag)) {
			AppUseSeq seq = new AppUseSeq();
			seq.parse(flag);
			String seqValue = seq.value;
			intent.putExtra("appuseseq", seqValue);
			String logv = "key: appuseseq value: " + seqValue;
		}
		// Request code 200 is the only one onActivityResult acts on; results for other codes leave
		// this activity open.
		startActivityForResult(intent, 200);
	}

	@Override
	public void finish() {
		super.finish();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "finish()", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onActivityResult()", "");
		// Cleared before the request code is checked, so any returning result, even an unrelated
		// one, allows the next payment.
		paying = false;
		if (requestCode == 200) {
			// For 1001 with data, only signvalue and resultinfo are copied into a fresh intent,
			// and an absent extra is carried over as null; any other code is returned bare with no
			// data.
			if (resultCode == 1001) {
				if (data == null) {
					com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
							"PayProxyActivity", "onActivityResult()",
							"Result = 1001");
					setResult(1001);
					finish();
				} else {
					String signValue = data.getStringExtra("signvalue");
					String resultInfo = data.getStringExtra("resultinfo");

					Intent rIntent = new Intent();
					rIntent.putExtra("signvalue", signValue);
					rIntent.putExtra("resultinfo", resultInfo);

					com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
							"PayProxyActivity", "onActivityResult()",
							"signValue = " + signValue);
					com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
							"PayProxyActivity", "onActivityResult()",
							"resultInfo = " + resultInfo);
					com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
							"PayProxyActivity", "onActivityResult()",
							"Result = 1001");

					setResult(1001, rIntent);
					finish();
				}
			} else {
				com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
						"PayProxyActivity", "onActivityResult()", "Result = "
								+ resultCode);

				setResult(resultCode);
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onConfigurationChanged()", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any state other than 2 blocks payment: state 1 selects the pay_warsid_error text, while
		// every other value, for example 0, keeps pay_init_error.
		if (SdkState.state != 2) {
			int id = ResourceUtil.getIdentifier(this, "string",
					"pay_init_error");
			if (SdkState.state == 1) {
				id = ResourceUtil.getIdentifier(this, "string",
						"pay_warsid_error");
			}
			// The dialog's dismissal is handed to DismissListener with this activity; paying is
			// not touched on this path.
			new PayAlertDialog(this)
					.setMessage(id)
					.setButton()
					.setOnDismissListener(
							new DismissListener(
									PayProxyActivity.this)).show();
		} else {
			com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
					"PayProxyActivity", "onCreate()", "");
			com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
					"PayProxyActivity", "onCreate()",
					"Service URL = http://service.example:8888/");
			if (!paying) {
				paying = true;
				Intent intent = getIntent();
				Map kv = new HashMap();
				if (intent.hasExtra("pay_url")) {
					String url = intent.getStringExtra("pay_url");

					// A null or blank pay_url leaves kv empty, and PayActivity is still started
					// with no parameter extras.
					if (url != null && !"".equals(url.trim())) {
						String tmp[] = url.split("&");

						for (int i = 0; i < tmp.length; i++) {
							if (tmp[i] == ""||tmp[i] == null)
								continue;

							// Only pieces that split into exactly two parts are kept. Example:
							// "a=1&b=&c=2=3&d=4" gives a->1 and d->4; "b=" splits to ["b"] because
							// split drops trailing empty strings, and "c=2=3" has three parts. A
							// repeated key keeps its last value.
							String tk[] = tmp[i].split("=");
							if (tk.length == 2) {
								kv.put(tk[0], tk[1]);
							}
						}
					}
				}
				// Must be assigned before startPayActivity, which reads this field.
				params = kv;
				startPayActivity();
			} else {
				com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
						"PayProxyActivity", "onCreate()", "Frequent operation");

				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onDestroy()", "");
	}

	/**
	 * The back key is always consumed here, so pressing back never closes the proxy; every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onPause()", "");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onRestart()", "");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onRestoreInstanceState()", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onResume()", "");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onSaveInstanceState()", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onStart()", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.fentenix.pay.mobile.iapppaysecservice.utils.Logger.log(
				"PayProxyActivity", "onStop()", "");
	}
}
