/*
 * A hint dialog built from its layout, whose positive button only closes it. Its message text
 * comes entirely from the layout, since nothing here sets it.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class HintDialog extends StyledDialog {

    public HintDialog(final Context context) {
        super(context, R.layout.layout_hint);
        findViewById(R.id.id_positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                HintDialog.this.dismiss();
            }
        });
    }
}
