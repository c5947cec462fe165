/*
 * A prompt dialog whose confirm button closes the dialog and then notifies an optional listener.
 * Callers may replace the prompt and button text and make the button visible. Touching outside
 * cancels it.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class BuyVipPromptDialog extends StyledDialog {

    private OnSureListener listener;

    /**
     * This only ever sets the button visible, so its starting visibility comes from the layout.
     */
    public final void showSureButton() {
        findViewById(R.id.id_sure_btn).setVisibility(View.VISIBLE);
    }

    public BuyVipPromptDialog(final Context context, final OnSureListener listener) {
        super(context, R.layout.layout_buy_vip_prompt_dialog);
        this.listener = listener;
        this.setCanceledOnTouchOutside(true);
        findViewById(R.id.id_sure_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before the callback runs. With a null listener the tap
                // only closes the dialog.
                BuyVipPromptDialog.this.dismiss();
                if (BuyVipPromptDialog.this.listener != null) {
                    BuyVipPromptDialog.this.listener.onSure();
                }
            }
        });
    }

    public interface OnSureListener {
        void onSure();
    }

    /**
     * Null keeps the layout's current prompt. Empty text is still applied.
     */
    public final void setPromptText(final CharSequence promptText) {
        if (promptText != null) {
            ((TextView) findViewById(R.id.id_buying_prompt)).setText(promptText);
        }
    }

    /**
     * Null or empty text, as StringUtils.isEmpty judges it, keeps the button's current label.
     */
    public final void setSureText(final String sureText) {
        if (!StringUtils.isEmpty(sureText)) {
            ((Button) findViewById(R.id.id_sure_btn)).setText(sureText);
        }
    }
}
