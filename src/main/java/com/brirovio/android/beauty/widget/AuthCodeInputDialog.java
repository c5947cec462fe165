/*
 * Shows a dialog where the user types the code from a verification image, and passes a non-empty
 * code to the AuthCodeListener after closing the dialog. The constructor loads the image from the
 * auth-code URL with the cached "AccessToken" appended. It then wires the confirm button, the
 * optional change and later views, and the Enter key. The Enter key and the confirm button share
 * the same empty check and confirm path, and the change view reloads the image. setConfirmText
 * relabels the confirm button and returns the dialog for chaining.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.AuthCodeListener;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;
import com.lansabex.android.sdk.lib.util.StringUtils;

public final class AuthCodeInputDialog extends StyledDialog {
	private AuthCodeListener authCodeListener;

	public AuthCodeInputDialog(Context context, AuthCodeListener listener) {
		super(context, R.layout.layout_auth_code_input_dialog);
		// The check runs before any view setup, so a null listener throws before the image request
		// is made.
		if (listener == null) {
			throw new IllegalArgumentException("dataProvider and listener and authCodeConfirmListener must not be null");
		}
		setCanceledOnTouchOutside(true);
		// The first load passes 0 as the last argument, while the change view's reload passes a
		// transparent color resource.
		ImageHelper.refreshImage((ImageView) findViewById(R.id.id_auth_code_imageview),
				ApiUrls.getAuthCodeUrl() + (String) CacheUtils.getObjectCache().get("AccessToken"),
				DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), 0);
		findViewById(R.id.id_positive_button).setOnClickListener(clickListener);
		// The change and later views may be missing from the layout, so each is wired only when
		// findViewById finds it.
		if (findViewById(R.id.id_change_textview) != null) {
			findViewById(R.id.id_change_textview).setOnClickListener(clickListener);
		}
		if (findViewById(R.id.id_later_get) != null) {
			findViewById(R.id.id_later_get).setOnClickListener(clickListener);
		}
		// Pressing Enter acts like the confirm button: empty text only shows a toast and keeps the
		// dialog open.
		findViewById(R.id.id_auth_code_edittext).setOnKeyListener(new KeyboardUtil.EnterKeyListener() {
			@Override
			public void onEnterPressed(View v) {
				String authCode = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
				if (StringUtils.isEmpty(authCode)) {
					ToastUtil.show(R.string.auth_code_empty_hint, 0);
				} else {
					// The dialog is dismissed before the listener is told, so the listener runs
					// with the dialog already closed.
					dismiss();
					if (authCodeListener != null) {
						authCodeListener.onAuthCodeConfirmed(authCode);
					}
				}
			}
		});
		// This is assigned after the key listener is registered; that is enough, because callbacks
		// only read it later, on user input.
		authCodeListener = listener;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.id_change_textview:
					ImageHelper.refreshImage((ImageView) findViewById(R.id.id_auth_code_imageview),
							ApiUrls.getAuthCodeUrl() + (String) CacheUtils.getObjectCache().get("AccessToken"),
							DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48),
							R.color.transparent);
					break;
				case R.id.id_positive_button:
					String authCode = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
					if (StringUtils.isEmpty(authCode)) {
						ToastUtil.show(R.string.auth_code_empty_hint, 0);
					} else {
						dismiss();
						if (authCodeListener != null) {
							authCodeListener.onAuthCodeConfirmed(authCode);
						}
					}
					break;
				case R.id.id_later_get:
					dismiss();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * If the layout has no confirm button this does nothing, but it still returns the dialog.
	 */
	public final AuthCodeInputDialog setConfirmText() {
		TextView button = (TextView) findViewById(R.id.id_positive_button);
		if (button != null) {
			button.setText(R.string.sure);
		}
		return this;
	}
}
