/*
 * Builds a song-accepted line: the nickname in colorLink, then labelStart, the song name wrapped
 * in "<<" and ">>", and labelFeather, all in colorDefault. A null model leaves both strings empty,
 * so only the labels and brackets appear.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.AppHelper;

public final class SongAgreeMessage extends MessageBase {

	public SongAgreeMessage(Context context, Message.SongAgreeModel agreeModel) {
		super(context);
		String agree = "";
		String other = "";
		if (null != agreeModel) {
			Message.SongAgreeModel.Data data = agreeModel.getData();
			// Only the song name passes through stripHtml; the nickname is used as received.
			agree = data.getNickName();
			other = AppHelper.stripHtml(data.getSongName());
		}
		SpannableStringBuilder spanText = new SpannableStringBuilder(agree + labelStart + "<<" + other
				+ ">>" + labelFeather);
		int end = agree.length();
		spanText.setSpan(new ForegroundColorSpan(colorLink), 0, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		end = spanText.length();
		// This single span starts right after the nickname and covers the whole rest of the line.
		spanText.setSpan(new ForegroundColorSpan(colorDefault), agree.length(), end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content = spanText;
	}
}
