/*
 * Builds a system notice from the SYSTEM_NOTICE_LABEL string followed by the HTML-stripped notice
 * text, with emoticons applied across the whole line in colorLink. No colour or user spans are
 * set, and a null model leaves only the label.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;

public final class SystemNoticeMessage extends MessageBase {

	public SystemNoticeMessage(Message.SystemNoticeModel systemNoticeModel, TextView textView) {
		super(textView.getContext());
		String systemNotice = "";
		if (null != systemNoticeModel) {
			systemNotice = AppHelper.stripHtml(systemNoticeModel.getData().getMessage());
		}
		String labelSystemNotice = context.getString(R.string.SYSTEM_NOTICE_LABEL);
		labelSystemNotice = labelSystemNotice + systemNotice;
		SpannableStringBuilder spanText = new SpannableStringBuilder(labelSystemNotice);
		// Emoticons are applied from index 0, so the label is scanned as well as the notice text.
		EmoticonSpanUtils.applyEmoticons(context, textView, spanText, 0, spanText.length(),
				colorLink, R.array.DEFAULT_SIZE);
		content = spanText;
	}
}
