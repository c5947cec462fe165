/*
 * Lets a viewer order a song in a live room for a coin price. The view shows a price hint and the
 * user's coin balance, opens a dialog to type a song name, and sends a "song/order" request. Song
 * names come either from SongOrderDialog or from the EventCenter SONG_ORDER_REQUEST event, and
 * both go through requestSong. onFinishInflate must run before refresh or setOrderInfo, because it
 * assigns presetSongList; setOrderInfo supplies the price, order key and playing flag that
 * requestSong checks. Once an order is accepted locally, the cached Finance balance is lowered at
 * once, and a failed request reloads user info from the server.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

/**
 * 点唱请求页面
 */
public class SongOrderRequestView extends LinearLayout implements View.OnClickListener, Refreshable, DataListener {
	/**
	 * Assigned in onFinishInflate; refresh and setOrderInfo call it directly, so they throw if
	 * called before inflation finishes.
	 */
	private PresetSongListView presetSongList;
	/**
	 * requestSong refuses every order while this is false.
	 */
	private boolean roomPlaying;
	/**
	 * Compared with the user's balance and then subtracted from it when an order is placed.
	 */
	private long coinPrice;
	/**
	 * Sent as the second path argument of the order request.
	 */
	private String orderKey;

	public SongOrderRequestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void refresh() {
		presetSongList.refresh();
	}

	public final void setOrderInfo(long songListId, long price, String orderKey, boolean roomPlaying) {
		presetSongList.setSongListId(songListId);
		String requestHint = getContext().getString(R.string.query_song_hint, price);
		// Both strings must occur in the formatted hint, or indexOf yields -1 and setSpan rejects
		// the range. For example, price label at 4 gives start 6; with the currency text at 9,
		// characters 6 to 8 turn red and 1.5 times larger.
		int start = requestHint.indexOf(getContext().getString(R.string.preset_song_price)) + 2;
		int end = requestHint.indexOf(getContext().getString(R.string.star_money));
		SpannableString coloredPrice = new SpannableString(requestHint);
		coloredPrice.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		coloredPrice.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.id_query_song_hint)).setText(coloredPrice);
		this.orderKey = orderKey;
		this.roomPlaying = roomPlaying;
		this.coinPrice = price;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_order_song_free:
				// The free button lets the user type a song name; the recharge button opens the
				// payment screen.
				new SongOrderDialog(getContext()).show();
				break;
			case R.id.id_order_song_recharge:
				AppHelper.startPayActivity(getContext());
				break;
			default:
				break;
		}
	}

	@Override
	public void onDataChanged(EventType type, Object data) {
		if (EventType.SONG_ORDER_REQUEST.equals(type)) {
			// The event payload must be the song name as a String.
			requestSong((String) data);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		presetSongList = (PresetSongListView) findViewById(R.id.preset_song_list);
		final UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
		long coinCount = 0;
		// The balance falls back to 0 when there is no user info or no Finance object; getData()
		// itself is assumed non-null.
		if (userInfoResult != null && userInfoResult.getData().getFinance() != null) {
			coinCount = userInfoResult.getData().getFinance().getCoinCount();
		}
		TextView idOrderSongUserCoin = ((TextView) findViewById(R.id.id_order_song_user_coin));
		idOrderSongUserCoin.setText(getResources().getString(R.string.surplus_wealth) + coinCount + getResources().getString(R.string.star_money));
		findViewById(R.id.id_order_song_recharge).setOnClickListener(this);
		findViewById(R.id.id_order_song_free).setOnClickListener(this);
		// Registering here lets other components order songs through this view by posting
		// SONG_ORDER_REQUEST.
		EventCenter.getInstance().register(EventType.SONG_ORDER_REQUEST, this, EventData.getDefault());
	}

	/**
	 * Checks run in this order: the room is playing, the user is logged in, the balance covers the
	 * price, and an access token exists.
	 */
	private void requestSong(String key) {
		if (roomPlaying) {
			if (LoginHelper.isLoggedIn()) {
				UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
				long coinCount = 0;
				if (userInfoResult != null && userInfoResult.getData().getFinance() != null) {
					coinCount = userInfoResult.getData().getFinance().getCoinCount();
				}
				// For example, a balance of 50 against a price of 100 shows a toast and opens the
				// payment screen; no request is sent and nothing is deducted.
				if (coinCount < coinPrice) {
					ToastUtil.show(R.string.money_not_enough, 0);
					AppHelper.startPayActivity(getContext());
				} else {
					// Login is checked again together with a non-empty access token; otherwise the
					// login dialog is shown instead of a request.
					if (LoginHelper.isLoggedIn() && !StringUtils.isEmpty(UserInfoHelper.getAccessToken())) {
						String accessToken = UserInfoHelper.getAccessToken();
						// Path arguments are the access token, then orderKey; query parameters are
						// the song name and "qd", taken from the SDK config's "f" entry.
						new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "song/order")
								.addArgument(accessToken).addArgument(orderKey).addParam("song_name", key)
								.addParam("qd", SdkInitializer.Config.getParams().get("f"))
								.execute(new RequestCallback<BaseResult>() {
									@Override
									public void onSuccess(BaseResult baseResult) {
										// Toasts appear only while the view is still on screen.
										if (isShown()) {
											ToastUtil.show(R.string.query_song_succeed, 0);
										}
									}

									@Override
									public void onFailure(BaseResult baseResult) {
										// Reloads the balance that was charged when the song was ordered.
										GiftSender.refreshUserInfo(getContext(), true, false, false, false, false, false);
										if (isShown()) {
											ToastUtil.show(R.string.query_song_failed, 0);
										}
									}
								});
					} else {
						AppHelper.showLoginDialog(getContext());
					}
					// The deduction runs right after the request is started (or the login dialog
					// shown), not on success. For example, a balance of 150 and price of 100 shows
					// 50 at once.
					Finance finance = userInfoResult != null ? userInfoResult.getData().getFinance() : null;
					if (finance != null) {
						finance.setCoinCount(coinCount - coinPrice);
						finance.setCoinSpendTotal(finance.getCoinSpendTotal() + coinPrice, true);
						final TextView idOrderSongUserCoin = ((TextView) findViewById(R.id.id_order_song_user_coin));
						idOrderSongUserCoin.setText(getResources().getString(R.string.surplus_wealth) +
								userInfoResult.getData().getFinance().getCoinCount());
					}
				}
			} else {
				AppHelper.showLoginDialog(getContext());
			}
		} else {
			ToastUtil.show(R.string.room_not_play, 0);
		}
	}

	/**
	 * Both the button and the Enter key dismiss the dialog first and then pass its text to the
	 * outer view's requestSong, with no empty check here.
	 */
	final class SongOrderDialog extends StyledDialog {
		public SongOrderDialog(Context context) {
			super(context, R.layout.layout_live_order_song_dialog);
			setCanceledOnTouchOutside(true);
			findViewById(R.id.id_order_song_free_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SongOrderDialog.this.dismiss();
					requestSong(((EditText) SongOrderDialog.this.findViewById(R.id.id_order_song_edittext)).getText().toString());
				}
			});
			findViewById(R.id.id_order_song_edittext).setOnKeyListener(new KeyboardUtil.EnterKeyListener() {
				@Override
				public void onEnterPressed(View v) {
					SongOrderDialog.this.dismiss();
					requestSong(((EditText) v).getText().toString());
				}
			});
		}
	}
}
