/*
 * Asks the user to confirm an upgrade with Cancel and Sure buttons. Sure closes the dialog and
 * passes the data object given at construction, unchanged, to an optional listener. Callers can
 * replace the coin message and the Sure label, and touching outside cancels.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class UpgradeVipDialog extends StyledDialog {

    private OnUpgradeListener upgradeListener;

    public UpgradeVipDialog(final Context context, final Object data, final OnUpgradeListener upgradeListener) {
        super(context, R.layout.layout_upgrade_vip_dialog);
        this.upgradeListener = upgradeListener;
        this.setCanceledOnTouchOutside(true);
        // Cancel only dismisses, and the listener is never told.
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                UpgradeVipDialog.this.dismiss();
            }
        });
        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // data is captured from the constructor argument, so every Sure tap reports that
                // same object. The dialog is dismissed before the callback runs.
                UpgradeVipDialog.this.dismiss();
                if (UpgradeVipDialog.this.upgradeListener != null) {
                    UpgradeVipDialog.this.upgradeListener.onUpgrade(data);
                }
            }
        });
    }

    /**
     * Null keeps the layout's text. Empty text is still applied.
     */
    public final void setCoinText(final CharSequence dialogMessage) {
        if (dialogMessage != null) {
            ((TextView) findViewById(R.id.id_pay_coin)).setText(dialogMessage);
        }
    }

    /**
     * Null or empty labels, as StringUtils.isEmpty judges them, keep the existing button text.
     */
    public final void setSureText(final String sureText) {
        if (!StringUtils.isEmpty(sureText)) {
            ((Button) findViewById(R.id.id_sure)).setText(sureText);
        }
    }

    public interface OnUpgradeListener {
        void onUpgrade(Object data);
    }
}
