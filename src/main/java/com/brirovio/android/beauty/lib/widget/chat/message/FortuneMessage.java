/*
 * Builds the styled chat line for a fortune event: the sender's name as a clickable ChatUserSpan,
 * labelGod in the default colour, then labelAward and the formatted count. The award colour starts
 * after labelAward and runs to the end. A prefix built from the sender's level, type, VIP type and
 * id goes in front last, and the result is stored in content.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 祝福类消息
 */
public final class FortuneMessage extends MessageBase {
    private SpannableStringBuilder spanText;

    public FortuneMessage(Message.FortuneModel fortuneModel, TextView textView) {
        super(textView.getContext());
        Message.From from = fortuneModel.getData().getFrom();
        long fromId = from.getId();
        String fromName = from.getNickName();
        // The level stored in ChatUserInfo is the VIP level mapped from the sender's finance
        // value, not the raw finance number.
        ChatUserInfo fromInfo = new ChatUserInfo(fromId, fromName, from.getVipType(), from.getType(), VipLevelUtil.getVipLevelForFinance(from.getFinance()).getLevel(), false);
        String fortune = context.getString(R.string.FORTUNE_COUNT, fortuneModel.getData().getCount());
        spanText = new SpannableStringBuilder(fromName + labelGod + labelAward + fortune);
        int offset = fromName.length();
        spanText.setSpan(new ChatUserSpan(context, colorName, fromInfo), 0, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += labelGod.length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), fromName.length(), offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // labelAward itself gets no span; offset only skips past it so that colorAward covers just
        // the fortune count text.
        offset += labelAward.length();
        spanText.setSpan(new ForegroundColorSpan(colorAward), offset,
                spanText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Inserting at index 0 after all spans are set shifts every existing span right by the
        // prefix length, so the offsets above never need to count the prefix.
        spanText.insert(0, buildPrefix(fromInfo.getLevel(), fromInfo.getType(), fromInfo.getVipType(), fromId));
        content = spanText;
    }
}
