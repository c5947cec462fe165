/*
 * Builds a mute notice: the to-user's name, nickSeparator, the from-user's name, two spaces,
 * labelRank, the mute time value and labelOnline. Both names are ChatUserSpans with VIP type NONE
 * and level 0, and every other piece gets colorDefault. With a null model, ids and time are 0 and
 * names are empty, so the line still builds from the labels alone.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 被禁言类消息
 */
public final class ShutUpMessage extends MessageBase {

    public ShutUpMessage(Message.ShutUpModel shutUpModel, TextView textView) {
        super(textView.getContext());
        long fromId = 0l;
        String fromName = "";
        long toId = 0l;
        String toName = "";
        long forbid = 0l;
        if (null != shutUpModel) {
            Message.ShutUpModel.Data data = shutUpModel.getData();
            fromId = data.getFromId();
            // Names pass through AppHelper.stripHtml before use, so all span lengths are measured
            // on the stripped text.
            fromName = AppHelper.stripHtml(data.getFromName());
            toId = data.getToId();
            toName = AppHelper.stripHtml(data.getToName());
            forbid = data.getTime();
        }
        ChatUserInfo toUserInfo = new ChatUserInfo(toId, toName, StatKeys.VipType.NONE, 0, 0l, false);
        ChatUserInfo fromUserInfo = new ChatUserInfo(fromId, fromName, StatKeys.VipType.NONE, 0, 0l, false);
        SpannableStringBuilder spanText = new SpannableStringBuilder(toName + nickSeparator + fromName + "  " + labelRank + forbid + labelOnline);
        int offset = 0;
        offset += toName.length();
        spanText.setSpan(new ChatUserSpan(context, colorName, toUserInfo), 0, offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += nickSeparator.length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), toName.length(), offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += fromName.length();
        spanText.setSpan(new ChatUserSpan(context, colorName, fromUserInfo), offset - fromName.length(), offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 2 is the two literal spaces after fromName; they fall inside the next colorDefault
        // span along with labelRank.
        offset += 2;
        offset += labelRank.length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), offset - labelRank.length() - 2, offset, // Same color for labelRank
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // forbid is added to the text by string concatenation, so String.valueOf yields the same
        // digits and length; for example, 30 adds 2.
        offset += String.valueOf(forbid).length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), offset - String.valueOf(forbid).length(),
                offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Taking spanText.length() anchors the labelOnline span to the end of the text rather than
        // to the running offset.
        offset = spanText.length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), offset - labelOnline.length(), offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both prefixes use level 0, type 0 and NONE, and differ only by id.
        SpannableStringBuilder prefix = buildPrefix(0l, 0, StatKeys.VipType.NONE, toId);
        spanText.insert(0, prefix);
        SpannableStringBuilder fromPrefix = buildPrefix(0l, 0, StatKeys.VipType.NONE, fromId);
        // The from prefix lands right before fromName, after the first prefix, toName and
        // nickSeparator; for example, prefix 3, toName 4 and separator 1 give position 8.
        spanText.insert((toName + nickSeparator).length() + prefix.length(), fromPrefix);
        content = spanText;

    }
}
