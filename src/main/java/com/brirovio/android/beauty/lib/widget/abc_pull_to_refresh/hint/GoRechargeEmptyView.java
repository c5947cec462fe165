/*
 * Empty state for recharge records: a text line and a button that opens the pay screen through
 * AppHelper.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.AppHelper;

/**
 * Shown when there are no recharge records: a line of text and a button that opens the pay screen.
 */
public class GoRechargeEmptyView extends AbsHintView {

    public GoRechargeEmptyView(final Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.recharge_record_empty);
        addView(text);
        Button button = new Button(context);
        button.setText(R.string.go_recharge);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context given at construction, which the listener holds.
                AppHelper.startPayActivity(context);
            }
        });
        addView(button);
    }
}
