/*
 * Builds a song-refused line: labelFrom in colorName, then labelCoin and the HTML-stripped song
 * name, both in colorDefault. A null model gives an empty song name, which leaves only the two
 * labels.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.AppHelper;

public final class SongRefuseMessage extends MessageBase {

	public SongRefuseMessage(Context context, Message.SongRefuseModel songRefuse) {
		super(context);
		String songName = "";
		if (null != songRefuse) {
			songName = AppHelper.stripHtml(songRefuse.getData().getSongName());
		}
		String from = labelFrom;
		String song = labelCoin + songName;
		SpannableStringBuilder spanText = new SpannableStringBuilder(from + song);
		int end = from.length();
		spanText.setSpan(new ForegroundColorSpan(colorName), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		end = end + labelCoin.length();
		spanText.setSpan(new ForegroundColorSpan(colorDefault), from.length(), end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The song name span is measured back from the end, so it covers exactly the song name
		// that sits right after labelCoin.
		end = spanText.length();
		spanText.setSpan(new ForegroundColorSpan(colorDefault), end - songName.length(), end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content = spanText;
	}
}
