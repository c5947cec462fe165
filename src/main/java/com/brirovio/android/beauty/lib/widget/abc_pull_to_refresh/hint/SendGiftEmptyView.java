/*
 * Empty state for sent-gift records: one line of text from R.string.send_gift_record_empty.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

/**
 * Shown when there are no sent-gift records.
 */
public class SendGiftEmptyView extends AbsHintView {

    public SendGiftEmptyView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.send_gift_record_empty);
        addView(text);
    }
}
