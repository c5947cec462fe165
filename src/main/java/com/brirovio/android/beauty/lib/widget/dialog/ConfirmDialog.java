/*
 * A two-button dialog with a fixed message, where both buttons finish the host Activity. The
 * primary button finishes the Activity, runs an optional listener, then dismisses. The secondary
 * one runs its listener, dismisses, finishes the Activity, then sends the constructor's key and
 * value through CrashReporter.report and shows a toast with the outcome.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.core.crash.CrashReporter;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.ToastUtil;

public final class ConfirmDialog extends StyledDialog {

    /**
     * Cast to Activity in both click handlers, so the dialog must be built with an Activity
     * context or a click throws ClassCastException.
     */
    private Context context;

    private TextView confirmButton;

    private TextView cancelButton;

    private TextView messageView;

    private View.OnClickListener confirmListener;

    private View.OnClickListener cancelListener;

    public ConfirmDialog(final Context context, final String key, final String value) {

        super(context, R.layout.dialog_confirm);

        this.context = context;

        confirmButton = (TextView) findViewById(R.id.button_primary);
        cancelButton = (TextView) findViewById(R.id.button_secondary);
        messageView = (TextView) findViewById(R.id.dialog_title);
        messageView.setText(this.context.getString(R.string.confirm_dialog_message));
        messageView.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                ((Activity) ConfirmDialog.this.context).finish();
                // Optional hooks: each is called only when non-null.
                if (ConfirmDialog.this.confirmListener != null) {
                    ConfirmDialog.this.confirmListener.onClick(view);
                }

                ConfirmDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                if (ConfirmDialog.this.cancelListener != null) {
                    ConfirmDialog.this.cancelListener.onClick(view);
                }
                ConfirmDialog.this.dismiss();
                ((Activity) ConfirmDialog.this.context).finish();
                // The report is sent after the Activity is finished. Its callback shows
                // send_succeeded or send_failed depending on the success flag.
                CrashReporter.report(key, value, new CrashReporter.Callback() {
                    @Override
                    public final void onResult(boolean success) {
                        ToastUtil.show(success ? R.string.send_succeeded : R.string.send_failed, 0);
                    }
                });
            }
        });
    }
}
