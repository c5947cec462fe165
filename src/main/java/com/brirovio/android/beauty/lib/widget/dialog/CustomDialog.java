/*
 * A general two-button dialog over the dialog_confirm layout, with a title, an optional subtitle
 * and a container whose content can be replaced. Callers set texts and listeners after
 * construction. A primary click runs the primary listener and then dismisses, unless
 * disableAutoDismiss was called. A secondary click runs its listener and always dismisses.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

public class CustomDialog extends StyledDialog {

    private TextView primaryButton;

    private TextView secondaryButton;

    private TextView titleView;

    private TextView subtitleView;

    private ViewGroup contentContainer;

    private View.OnClickListener primaryListener;

    private View.OnClickListener secondaryListener;

    /**
     * Read at click time, so disableAutoDismiss takes effect even after the dialog is shown.
     */
    private boolean autoDismiss = true;

    public CustomDialog(Context context) {

        super(context, R.layout.dialog_confirm);
        primaryButton = (TextView) findViewById(R.id.button_primary);
        secondaryButton = (TextView) findViewById(R.id.button_secondary);
        contentContainer = (ViewGroup) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.dialog_title);
        subtitleView = (TextView) findViewById(R.id.dialog_subtitle);

        // Set up button listeners
        findViewById(R.id.button_primary).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {

                        // Listeners are read from the fields at click time, so setters called
                        // after construction still apply. A null listener is skipped, and the
                        // dismiss rule below still runs.
                        if (CustomDialog.this.primaryListener != null) {
                            CustomDialog.this.primaryListener.onClick(view);
                        }
                        if (CustomDialog.this.autoDismiss) {
                            CustomDialog.this.dismiss();
                        }
                    }
                });
        findViewById(R.id.button_secondary).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {

                        if (CustomDialog.this.secondaryListener != null) {
                            CustomDialog.this.secondaryListener.onClick(view);
                        }
                        // The secondary button ignores autoDismiss and always closes the dialog.
                        CustomDialog.this.dismiss();
                    }
                });
    }

    /***
     * Call this method if you don't want the dialog automatically dismiss when the primary button is clicked.
     */
    public final void disableAutoDismiss() {

        autoDismiss = false;
    }

    public final void setPrimaryText(int resid) {

        primaryButton.setText(resid);
    }

    public final void setPrimaryListener(View.OnClickListener listener) {

        primaryListener = listener;
    }

    public final void setContent(View content) {

        // Clears what the container held before, so repeated calls replace the content instead of
        // stacking it.
        contentContainer.removeAllViews();
        contentContainer.addView(content);
    }

    public final void setTitleText(CharSequence title) {

        titleView.setText(title);
    }

    public final void setPrimaryText(String text) {

        primaryButton.setText(text);
    }

    public final void setSecondaryText(int resid) {

        secondaryButton.setText(resid);
    }

    public final void setSecondaryListener(View.OnClickListener listener) {

        secondaryListener = listener;
    }

    public final void setSecondaryText(String text) {

        secondaryButton.setText(text);
    }

    public final void setTitleText(int resid) {

        titleView.setText(resid);
    }

    public final void setTitleText(String text) {

        titleView.setText(text);
    }

    public final void setSubtitle(String text) {

        // The subtitle is made visible only here. Without this call it keeps the visibility the
        // layout gives it.
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(text);
    }
}
