/*
 * A one-button notice dialog whose button only dismisses it. The button text and title can be
 * replaced, and empty values keep the text from the layout.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;

public final class NoticeDialog extends StyledDialog {

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            NoticeDialog.this.dismiss();
        }
    };

    public NoticeDialog(Context context) {

        super(context, R.layout.dialog_notice);
        findViewById(R.id.notice_button).setOnClickListener(closeListener);
    }

    public final void setButtonText(int resid) {

        // The resource is resolved first so an empty string can be skipped, as in setTitleText.
        String string = getContext().getResources().getString(resid);
        if (!StringUtils.isEmpty(string)) {
            ((TextView) findViewById(R.id.notice_button)).setText(string);
        }
    }

    public final void setTitleText(String text) {

        if (!StringUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.notice_title)).setText(text);
        }
    }
}
