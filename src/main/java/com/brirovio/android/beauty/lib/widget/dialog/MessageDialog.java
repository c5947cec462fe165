/*
 * Shows one piece of text, including any spans since it takes a CharSequence, in the
 * dialog_message layout; MuteDialog uses it to report results.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

public final class MessageDialog extends StyledDialog {

    public MessageDialog(Context context, CharSequence content) {

        super(context, R.layout.dialog_message);

        TextView messageTextView = (TextView) findViewById(R.id.message_text);
        messageTextView.setText(content);
    }
}
