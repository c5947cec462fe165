/*
 * Lets the user write a short room broadcast, optionally with expressions, and sends it for a
 * fixed 500 coins. The EditText is the shared state: the expression panel's insert and delete
 * listeners rewrite its text and caret. After every change, MessageTextWatcher reapplies
 * expression spans and updates the length hint. onClick sends through MainService when the service
 * is bound and the cached balance is above 500, deducting locally; otherwise it opens
 * RechargeActivity with a shortfall message. onHeightChanged hides the expression panel when the
 * monitored layout shrinks.
 */
package com.brirovio.android.beauty.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.ExpressionData;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.widget.ExpressionView;
import com.brirovio.android.beauty.widget.MonitorSizeRelativeLayout;

public class SendBroadcastActivity extends BaseActivity implements
		View.OnClickListener, MonitorSizeRelativeLayout.OnHeightChangedListener {

	/** 房间ID. */
	private long roomId;
	/** 消息编辑框. */
	private EditText messageEdit;

	/**
	 * 
	 * onHeightChanged: (高度改变)<br>
	 * @param height
	 */
	@Override
	public final void onHeightChanged(int height) {
		// Integer math: with heightPixels 1920 the threshold is 1920 * 7 / 10 = 1344, so any
		// layout height below 1344 hides the panel. Growing taller never shows the panel again;
		// only the expression button does.
		if (height < getResources().getDisplayMetrics().heightPixels * 7 / 10) {
			findViewById(R.id.id_expression_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * onClick: (单击)<br>
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_top_left_btn:
			finish();
			break;
		case R.id.id_top_right_btn:
			String broadcast = messageEdit.getText().toString();
			// An empty message shows a toast and nothing is sent.
			if (TextUtils.isEmpty(broadcast)) {
				TTShowApplication.showToast(R.string.pls_input_broadcast_content,
						Toast.LENGTH_SHORT);
			} else if (isServiceBound()) {
				// The cost check reads the cached coin count; when the service is not bound, this
				// click does nothing at all.
				long curCoin = getService().getUserInfo().getData().getFinance().getCoinCount();
				// The test is strict, so a user with exactly 500 coins is sent to recharge
				// instead.
				if (curCoin > 500) {
					getService().broadcastMessage(roomId, broadcast);
					// The 500 coins come off the cached Finance right after the send call, without
					// waiting for any reply.
					getService().getUserInfo().getData().getFinance().setCoinCount(curCoin - 500);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					finish();
				} else {
					// RechargeActivity toasts this message extra in its onCreate; this screen
					// stays open beneath it.
					Intent intent = new Intent(this, RechargeActivity.class);
					intent.putExtra("message", getString(R.string.money_not_enough));
					startActivity(intent);
				}
			}
			break;
		case R.id.id_expression_btn:
			// Shows the panel and hides the soft keyboard; onHeightChanged hides the panel again
			// when the layout shrinks.
			findViewById(R.id.id_expression_layout).setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * expressionInsertListener
	 */
	private ExpressionView.OnExpressionSelectListener expressionInsertListener = new ExpressionView.OnExpressionSelectListener() {

		@Override
		public void onExpressionSelected(String expressionText) {
			// The limit of 50 matches the "/50" hint written by MessageTextWatcher.
			final int maxInputNumber = 50;
			String originalText = messageEdit.getText().toString();
			// The insert is dropped silently when the total would exceed 50. For example, 48
			// characters plus a 4-character expression text gives 52.
			if (originalText.length() + expressionText.length() <= maxInputNumber) {
				// The expression replaces the text between selection start and end. With "abcd"
				// and the caret at 2, inserting "XY" gives "abXYcd".
				String beforeSelectionText = originalText.substring(0,
						messageEdit.getSelectionStart());
				String afterSelectionText = originalText.substring(
						messageEdit.getSelectionEnd(), originalText.length());
				messageEdit.setText(beforeSelectionText + expressionText
						+ afterSelectionText);
				// The caret moves to just after the inserted text: 2 + 2 = 4 in that example.
				messageEdit.setSelection(beforeSelectionText.length()
						+ expressionText.length());
			}
		}
	};
	/**
	 * expressionDeleteListener
	 */
	private ExpressionView.OnDeleteListener expressionDeleteListener = new ExpressionView.OnDeleteListener() {

		@Override
		public void onDelete() {
			String originalText = messageEdit.getText().toString();
			// Start and end are read before setText, which would reset them.
			int start = messageEdit.getSelectionStart();
			int end = messageEdit.getSelectionEnd();
			String beforeSelectionText = originalText.substring(0, start);
			String afterSelectionText = originalText.substring(end,
					originalText.length());
			// With a bare caret, the text before the caret is shortened by
			// ExpressionData.removeLastExpression. With a selected range, only that range is
			// removed.
			if (start == end) {
				// At the very start of the text nothing is deleted, and the caret is simply set to
				// 0.
				if (beforeSelectionText.length() > 0) {
					beforeSelectionText = ExpressionData
							.removeLastExpression(beforeSelectionText);
					SpannableStringBuilder spannableText = new SpannableStringBuilder(
							beforeSelectionText + afterSelectionText);
					// Spans are reapplied over the whole new text with the value -13421773. The
					// setText below also fires MessageTextWatcher, which spans the text again with
					// R.color.broadcast_content.
					ExpressionData.applyExpressionSpans(SendBroadcastActivity.this,
							messageEdit, spannableText,
							0, spannableText.length(),
							-13421773);
					messageEdit.setText(spannableText, TextView.BufferType.SPANNABLE);
				}
			} else {
				messageEdit.setText(beforeSelectionText
						+ afterSelectionText);
			}
			// The caret lands where the removed text began, which is the length of the remaining
			// prefix in both branches.
			messageEdit.setSelection(beforeSelectionText.length());
		}
	};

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
		setContentView(R.layout.layout_main);
		View contentView = getLayoutInflater().inflate(
				R.layout.layout_send_broadcast, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) findViewById(R.id.id_page_content)).addView(contentView,
				lp);
		((TextView) findViewById(R.id.title)).setText(R.string.send_broadcast);
		((ImageView) findViewById(R.id.id_top_left_btn))
				.setImageResource(R.drawable.img_back);
		((ImageView) findViewById(R.id.id_top_right_btn))
				.setImageResource(R.drawable.img_release);
		findViewById(R.id.id_top_left_btn).setOnClickListener(this);
		findViewById(R.id.id_top_right_btn).setOnClickListener(this);
		messageEdit = (EditText) findViewById(R.id.id_input_message_edittext);
		// The watcher also sees the listeners' programmatic edits, so every change gets spans and
		// an updated hint.
		messageEdit.addTextChangedListener(new MessageTextWatcher());
		((MonitorSizeRelativeLayout) findViewById(R.id.id_monitor_size))
				.setOnHeightChangedListener(this);
		ExpressionView expressionView = (ExpressionView) findViewById(R.id.id_expression_layout);
		expressionView.setOnExpressionSelectListener(expressionInsertListener);
		expressionView.setOnDeleteListener(expressionDeleteListener);
		// The panel starts hidden until the expression button is pressed.
		expressionView.setVisibility(View.GONE);
		findViewById(R.id.id_expression_btn).setOnClickListener(this);
		// 房间ID
		roomId = getIntent().getLongExtra("room_id", -1);
	}

	/**
	 * 消息输入框监听器.
	 */
	private final class MessageTextWatcher implements TextWatcher {

		/** 输入框文字. */
		private String previousText;

		/**
		 * 
		 * afterTextChanged: (改变后)<br>
		 * 
		 * @param s
		 */
		@Override
		public final void afterTextChanged(Editable s) {
			// The setText below fires this watcher again. Comparing against previousText turns
			// that nested call into a no-op and stops endless recursion.
			if (!StringUtils.isEqual(s.toString(), previousText)) {
				// The selection is saved first because replacing the text moves the caret.
				int start = messageEdit.getSelectionStart();
				int end = messageEdit.getSelectionEnd();
				previousText = s.toString();
				SpannableStringBuilder spannableText = new SpannableStringBuilder(
						previousText);
				ExpressionData.applyExpressionSpans(SendBroadcastActivity.this,
						messageEdit, spannableText, 0,
						previousText.length(),
						getResources().getColor(R.color.broadcast_content));
				messageEdit.setText(spannableText, TextView.BufferType.SPANNABLE);
				// Restores the saved caret; the text itself is unchanged, so the old positions
				// stay valid. The hint then reads "count/50", for example "12/50" for 12
				// characters, or just "50" when the text is empty.
				messageEdit.setSelection(start, end);
				((TextView) findViewById(R.id.id_edit_length_hint))
						.setText((s.length() > 0 ? (s.length() + "/") : "")
								+ "50");
			}
		}

		/**
		 * 
		 * beforeTextChanged: (改变前)<br>
		 * @param s
		 * @param start
		 * @param count
		 * @param after
		 */
		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		/**
		 * 
		 * onTextChanged: (改变时)<br>
		 * @param s
		 * @param start
		 * @param before
		 * @param count
		 */
		@Override
		public final void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}
	}
}
