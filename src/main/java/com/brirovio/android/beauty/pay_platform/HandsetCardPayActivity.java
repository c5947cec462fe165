/*
 * Lets a user recharge with a phone top-up card: two spinners pick the card type and the
 * denomination, two text fields take the card number and password, and a recharge click submits
 * them. startPay sends the order and, once an order id comes back, queryOrder polls its status.
 * Each empty or failed poll goes through sendDelayMessage, which posts a delayed message to the
 * Handler, and the Handler calls queryOrder again. The delay grows with every retry, and
 * mEnableMessage, cleared in onDestroy, stops further posts. A final status is shown as a toast by
 * showStatus, and a separate request started in onCreate fills the first-recharge award banner.
 */
package com.brirovio.android.beauty.pay_platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.model.YeepayResult;
import com.brirovio.android.beauty.lib.model.YeepayStatusResult;
import com.brirovio.android.beauty.lib.request.RechargeRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/** 手机充值卡充值 */
public class HandsetCardPayActivity extends BaseSlideClosableActivity
		implements View.OnClickListener {
	/**
	 * Card-type labels for the first spinner. Their order must match NUMCARDS and the INDEX_
	 * constants, because the selected position becomes mIndex, and startPay uses mIndex to index
	 * NUMCARDS.
	 */
	private static final String[] CARDS = new String[] { "移动卡", "联通卡", "电信卡" };
	/**
	 * Card-type codes sent with the order, looked up by mIndex, so each position here goes with
	 * the same position in CARDS.
	 */
	private static final String[] NUMCARDS = new String[] { "SZX", "UNICOM",
			"TELECOM" };
	/**
	 * Denominations for INDEX_YIDONG. The money spinner's position is used directly as an index
	 * into whichever of these three arrays matches mIndex.
	 */
	private static final String[] MONEYYIDONG = new String[] { "10", "20",
			"30", "50", "100", "200", "300", "500", "1000" };
	private static final String[] MONEYLIANTONG = new String[] { "20", "30",
			"50", "100", "300", "500" };
	private static final String[] MONEYDIANXIN = new String[] { "50", "100" };
	private EditText mCardNo; // 卡號

	private EditText mCardPwd; // 密碼

	/**
	 * Set only by CardSpinnerListener. MoneySpinnerListener relies on it to pick the array that
	 * matches the adapter currently attached to the money spinner.
	 */
	private int mIndex; // 當前卡類型索引

	/**
	 * Parsed from the denomination strings, so "50" gives 50.0f. startPay sends this same value as
	 * both amount arguments.
	 */
	private float mSelectMoney; // 當前選擇的金額
	private Spinner mSpinnerCard;
	private Spinner mSpinnerMoney;
	private ArrayAdapter<String> mAdapterCard;
	private ArrayAdapter<String> mAdapterMoney;

	// 易宝支付，使用Handler 进行消息延时发送
	private Handler mHanler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == MESSAGE_QUERY_ORDER) {
				HandsetCardPayActivity.this.queryOrder((YeepayResult) msg.obj);
			}
		}
	};

	/**
	 * Delay before the next poll, in milliseconds. It starts at 0 and grows by
	 * MESSAGE_DELAY_ADD_TIME on each retry, and the shown code never resets it, so successive
	 * polls wait 1000, then 2000, then 3000 ms and so on.
	 */
	private int mMessageDelay;
	private static final int MESSAGE_DELAY_ADD_TIME = 1000;
	private static final int MESSAGE_QUERY_ORDER = 0;
	private static final int INVALID_PROXY_ID = -1;
	/**
	 * Cleared in onDestroy so that a request callback arriving after the activity is gone does not
	 * schedule another poll.
	 */
	private boolean mEnableMessage = true;

	// CardNo content Watcher
	private TextWatcher mCardNoWatcher = new TextWatcher() {

		@Override
		public final void afterTextChanged(Editable s) {
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!HandsetCardPayActivity.this.mCardNo.getText().toString()
					.equals("")) {
				HandsetCardPayActivity.this
						.findViewById(R.id.CardNo_delete_btn).setVisibility(
								View.VISIBLE);
			} else {
				HandsetCardPayActivity.this
						.findViewById(R.id.CardNo_delete_btn).setVisibility(
								View.INVISIBLE);
			}
		}
	};

	// CardPwd content Watcher
	private TextWatcher mCardPwdWatcher = new TextWatcher() {

		@Override
		public final void afterTextChanged(Editable s) {
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!HandsetCardPayActivity.this.mCardPwd.getText().toString()
					.equals("")) {
				HandsetCardPayActivity.this
						.findViewById(R.id.CardPwd_delete_btn).setVisibility(
								View.VISIBLE);
			} else {
				HandsetCardPayActivity.this
						.findViewById(R.id.CardPwd_delete_btn).setVisibility(
								View.INVISIBLE);
			}
		}
	};

	/**
	 * Positions in CARDS and NUMCARDS; mIndex always holds one of these three values.
	 */
	public static final int INDEX_YIDONG = 0;
	public static final int INDEX_LIANTONG = 1;
	public static final int INDEX_DIANXIN = 2;

	@Override
	protected void hideInputSoft() {
		KeyboardUtil.hideKeyboard(this.getCurrentFocus());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			this.startPay();
			break;
		case R.id.select_other_recharge:
			this.finish();
			break;
		case R.id.CardNo_delete_btn:
			this.mCardNo.setText("");
			break;
		case R.id.CardPwd_delete_btn:
			this.mCardPwd.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_recharge_handset_card);
		this.findViewById(R.id.recharge).setOnClickListener(this);
		this.findViewById(R.id.select_other_recharge).setOnClickListener(this);
		this.findViewById(R.id.CardNo_delete_btn).setOnClickListener(this);
		this.findViewById(R.id.CardPwd_delete_btn).setOnClickListener(this);
		// Both clear buttons start hidden because the fields start empty, and the watchers only
		// react to later edits.
		this.findViewById(R.id.CardNo_delete_btn).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.CardPwd_delete_btn).setVisibility(
				View.INVISIBLE);
		this.findViewById(R.id.layout_input_money).setVisibility(View.GONE);

		// select recharge card type
		this.mSpinnerCard = (Spinner) this.findViewById(R.id.spinner_card);
		this.mAdapterCard = new ArrayAdapter<String>(this,
				R.layout.handset_card_spinner_item, CARDS);
		this.mAdapterCard
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerCard.setAdapter(this.mAdapterCard);
		this.mSpinnerCard
				.setOnItemSelectedListener(new CardSpinnerListener());
		this.mSpinnerCard.setVisibility(View.VISIBLE);

		// select recharge money
		this.mSelectMoney = Float.parseFloat(MONEYYIDONG[0]);
		this.mSpinnerMoney = (Spinner) this.findViewById(R.id.spinner_money);
		this.mAdapterMoney = new ArrayAdapter<String>(this,
				R.layout.handset_card_spinner_item, MONEYYIDONG);
		this.mAdapterMoney
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerMoney.setAdapter(this.mAdapterMoney);
		this.mSpinnerMoney
				.setOnItemSelectedListener(new MoneySpinnerListener());
		this.mSpinnerMoney.setVisibility(View.VISIBLE);

		this.mCardNo = (EditText) this.findViewById(R.id.mCardNo);
		this.mCardNo.addTextChangedListener(this.mCardNoWatcher);
		this.mCardPwd = (EditText) this.findViewById(R.id.mCardPwd);
		this.mCardPwd.addTextChangedListener(this.mCardPwdWatcher);

		// 更新第一次充值活动
		this.updateFirstRecharge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll. A request already in flight can still call sendDelayMessage, so
		// clearing mEnableMessage below is what actually ends the loop.
		this.mHanler.removeMessages(MESSAGE_QUERY_ORDER);
		// 删除提示框，删除消息最后一条消息
		ToastUtil.dismissLoading();
		this.mEnableMessage = false;
	}

	// 选定卡种
	final class CardSpinnerListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Each card-type selection sets mIndex, resets the amount to that type's first
		 * denomination, and attaches a fresh adapter and listener to the money spinner. For
		 * example, choosing position 2 gives INDEX_DIANXIN, an amount of 50.0 and a two-item list.
		 * Any label other than the first two falls into the last branch.
		 */
		@Override
		public final void onItemSelected(
				final AdapterView<?> arg0, final View arg1, final int arg2,
				final long arg3) {
			// 显示面额
			if (CARDS[arg2].equals("移动卡")) {
				HandsetCardPayActivity.this.mIndex = INDEX_YIDONG;
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYYIDONG[0]);
				HandsetCardPayActivity.this.mAdapterMoney = new ArrayAdapter<String>(
						HandsetCardPayActivity.this,
						R.layout.handset_card_spinner_item, MONEYYIDONG);
			} else if (CARDS[arg2].equals("联通卡")) {
				HandsetCardPayActivity.this.mIndex = INDEX_LIANTONG;
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYLIANTONG[0]);
				HandsetCardPayActivity.this.mAdapterMoney = new ArrayAdapter<String>(
						HandsetCardPayActivity.this,
						R.layout.handset_card_spinner_item, MONEYLIANTONG);
			} else {
				HandsetCardPayActivity.this.mIndex = INDEX_DIANXIN;
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYDIANXIN[0]);
				HandsetCardPayActivity.this.mAdapterMoney = new ArrayAdapter<String>(
						HandsetCardPayActivity.this,
						R.layout.handset_card_spinner_item, MONEYDIANXIN);
			}

			HandsetCardPayActivity.this.mAdapterMoney
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			HandsetCardPayActivity.this.mSpinnerMoney
					.setAdapter(HandsetCardPayActivity.this.mAdapterMoney);
			HandsetCardPayActivity.this.mSpinnerMoney
					.setOnItemSelectedListener(new MoneySpinnerListener());
			HandsetCardPayActivity.this.mSpinnerMoney
					.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onNothingSelected(
				AdapterView<?> arg0) {
		}
	}

	// 选定面额
	final class MoneySpinnerListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Reads position arg2 from the array for the current mIndex and stores it as the amount.
		 * It then shows the coin figure as the amount times 100, truncated to int, so picking "30"
		 * gives 30.0 and 3000. The position is valid only for the array whose adapter is attached,
		 * which CardSpinnerListener keeps in step with mIndex.
		 */
		@Override
		public final void onItemSelected(
				AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (HandsetCardPayActivity.this.mIndex == INDEX_YIDONG) {
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYYIDONG[arg2]);
				((TextView) HandsetCardPayActivity.this
						.findViewById(R.id.id_money_to_coin))
						.setText(HandsetCardPayActivity.this
								.getString(R.string.recharge_coin,
										(int) (HandsetCardPayActivity.this
												.mSelectMoney * 100)));
			} else if (HandsetCardPayActivity.this.mIndex == INDEX_LIANTONG) {
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYLIANTONG[arg2]);
				((TextView) HandsetCardPayActivity.this
						.findViewById(R.id.id_money_to_coin))
						.setText(HandsetCardPayActivity.this
								.getString(R.string.recharge_coin,
										(int) (HandsetCardPayActivity.this
												.mSelectMoney * 100)));
			} else {
				HandsetCardPayActivity.this.mSelectMoney = Float
						.parseFloat(MONEYDIANXIN[arg2]);
				((TextView) HandsetCardPayActivity.this
						.findViewById(R.id.id_money_to_coin))
						.setText(HandsetCardPayActivity.this
								.getString(R.string.recharge_coin,
										(int) (HandsetCardPayActivity.this
												.mSelectMoney * 100)));
			}
		}

		@Override
		public final void onNothingSelected(
				AdapterView<?> arg0) {
		}

	}

	/**
	 * Asks for the status of the order id. A result whose data carries a callback is final, so the
	 * loading dialog closes and the card status is shown. A missing callback or a failed request
	 * schedules another poll with the same order result, so polling goes on until a final status
	 * arrives or the activity is destroyed.
	 */
	private void queryOrder(final YeepayResult yeepayResult) {
		RechargeRequest
				.yeepayOrderStatus(yeepayResult.getOrderId())
				.execute(new RequestCallback() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						if (((YeepayStatusResult) baseResult).getData()
								.getCallback() != null) {
							ToastUtil.dismissLoading();
							HandsetCardPayActivity.this
									.showStatus(((YeepayStatusResult) baseResult)
											.getData().getCallback()
											.getCardStatus());
						} else {
							// 尚无结果，稍后再查
							HandsetCardPayActivity.this
									.sendDelayMessage(yeepayResult);
						}
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						HandsetCardPayActivity.this.sendDelayMessage(yeepayResult);
					}
				});
	}

	/**
	 * Each call lengthens the wait by MESSAGE_DELAY_ADD_TIME before posting. Once the flag is
	 * cleared it posts nothing, which ends the poll loop.
	 */
	private void sendDelayMessage(YeepayResult yeepayResult) {
		if (this.mEnableMessage) {
			this.mMessageDelay += HandsetCardPayActivity.MESSAGE_DELAY_ADD_TIME;
			Message messageTimeTick = this.mHanler.obtainMessage(
					HandsetCardPayActivity.MESSAGE_QUERY_ORDER, yeepayResult);
			this.mHanler.sendMessageDelayed(messageTimeTick, this.mMessageDelay);
		}
	}

	/**
	 * Maps a card status code to a toast. Only "0" also clears both input fields, and any code not
	 * listed here falls through to the last message.
	 */
	private void showStatus(String status) {
		if (status.equals("0")) {
			ToastUtil.show("冲值成功！", 1);
			this.mCardNo.setText("");
			this.mCardPwd.setText("");
		} else if (status.equals("1"))
			ToastUtil.show("销卡成功，订单失败！", 1);
		else if (status.equals("7"))
			ToastUtil.show("卡号卡密不正确！", 1);
		else if (status.equals("1002"))
			ToastUtil.show("本张卡密您提交过于频繁，请您稍后再试！", 1);
		else if (status.equals("1003"))
			ToastUtil.show("不支持的卡类型！", 1);
		else if (status.equals("1004"))
			ToastUtil.show("密码错误或充值卡无效！", 1);
		else if (status.equals("1006"))
			ToastUtil.show("冲值卡无效！", 1);
		else if (status.equals("1007"))
			ToastUtil.show("卡内余额不足！", 1);
		else if (status.equals("1008"))
			ToastUtil.show("余额卡过期！", 1);
		else if (status.equals("1010"))
			ToastUtil.show("此卡正在处理中！", 1);
		else if (status.equals("2005"))
			ToastUtil.show("此卡已使用！", 1);
		else if (status.equals("2006"))
			ToastUtil.show("卡密在系统处理中！", 1);
		else if (status.equals("2007"))
			ToastUtil.show("该卡为假卡！", 1);
		else if (status.equals("2008"))
			ToastUtil.show("该卡种正在维护！", 1);
		else if (status.equals("2009"))
			ToastUtil.show("浙江省移动维护！", 1);
		else if (status.equals("2010"))
			ToastUtil.show("江苏省移动维护！", 1);
		else if (status.equals("2011"))
			ToastUtil.show("福建省移动维护！", 1);
		else if (status.equals("2012"))
			ToastUtil.show("辽宁省移动维护！", 1);
		else
			ToastUtil.show("未知错误！", 1);
	}

	/**
	 * Requires a logged-in user and a card number and password that are not blank after trimming,
	 * although the values sent are the untrimmed text. The card code comes from NUMCARDS[mIndex].
	 * A reply with an order id starts polling through queryOrder, while a reply without one closes
	 * the loading dialog and reports failure.
	 */
	private void startPay() {
		final UserInfoResult user = UserInfoHelper.getUserInfo();
		if (user != null) {
			if (this.mCardNo.getText().toString().trim().equals("")
					|| this.mCardPwd.getText().toString().trim().equals("")) {
				ToastUtil.show("卡号或密码不能为空", 0);
			} else {
				RechargeRequest.yeepayRecharge(user.getData().getId(),
						NUMCARDS[this.mIndex], this.mSelectMoney,
						this.mSelectMoney, this.mCardNo.getText().toString(),
						this.mCardPwd.getText().toString()).execute(new RequestCallback() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						final YeepayResult yeepayResult = (YeepayResult) baseResult;
						if (yeepayResult.getOrderId() != null) {
							HandsetCardPayActivity.this
									.queryOrder(yeepayResult);
						} else {
							ToastUtil.dismissLoading();
							ToastUtil.show("订单提交失败，请稍后再试！", 0);
						}
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						// The loading dialog opened below is closed here on submit failure, in
						// onSuccess when no order id is returned, or in queryOrder once a status arrives.
						ToastUtil.dismissLoading();
						ToastUtil.show("订单提交失败，请检查网络是否通畅！", 0);
					}
				});

				// The wait dialog opens right after the request is handed off and stays up across
				// all polls.
				ToastUtil.showLoading(this, "请耐心等待支付结果！");
			}
		} else {
			ToastUtil.show(R.string.please_login, 0);
		}

	}

	/**
	 * Fills the first-recharge award banner, using the token cached under "AccessToken".
	 */
	private void updateFirstRecharge() {
		final String token = (String) CacheUtils.getObjectCache().get("AccessToken");
		RechargeRequest.getFirstRechargeAward(token).execute(new RequestCallback() {

			@Override
			public void onFailure(BaseResult baseResult) {
				HandsetCardPayActivity.this.findViewById(
						R.id.first_recharge_award).setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(final BaseResult baseResult) {
				FirstRechargeAwardResult firstRecharge = (FirstRechargeAwardResult) baseResult;
				// The banner shows only when the flag is set and there is at least one info
				// string. The strings are joined with no separator, so {"a","b"} becomes "ab".
				// Otherwise, or when the request fails, the banner is removed from the layout.
				if ((firstRecharge.getData().ismFlag())
						&& (firstRecharge.getData().getmInfo().length > 0)) {
					String[] infos = firstRecharge.getData().getmInfo();
					String info = "";
					for (String s : infos) {
						info += s;
					}
					((TextView) HandsetCardPayActivity.this
							.findViewById(R.id.first_recharge_award))
							.setText(info);
					HandsetCardPayActivity.this.findViewById(
							R.id.first_recharge_award).setVisibility(
							View.VISIBLE);
				} else {
					HandsetCardPayActivity.this.findViewById(
							R.id.first_recharge_award)
							.setVisibility(View.GONE);
				}
			}
		});
	}
}
