/*
 * Builds a gift line: sender name, featherWord, recipient name, then the gift count, labelReward
 * and gift name. Both names are clickable ChatUserSpans, and everything after the recipient name
 * is in colorAward. Levels for both users are mapped from their finance values through
 * VipLevelUtil. Prefixes for the recipient and the sender are inserted after the spans are set,
 * and a win notice is appended when the model reports any win coin.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 赠送礼物类消息
 */
public final class SendGiftMessage extends MessageBase {
    private SpannableStringBuilder spanText;

    public SendGiftMessage(Message.SendGiftModel sendGiftModel, TextView textView) {
        super(textView.getContext());
        Message.From from = sendGiftModel.getData().getFrom();
        Message.To to = sendGiftModel.getData().getTo();

        long fromId = from.getId();
        String fromName = from.getNickName();
        long toId = to.getId();
        String toName = to.getNickName();
        String giftName = sendGiftModel.getData().getGift().getName();
        // The count goes in as plain digits directly after the recipient name, with no separator
        // between them.
        String giftCount = Long.toString(sendGiftModel.getData().getGift().getCount());
        ChatUserInfo fromInfo = new ChatUserInfo(fromId, fromName, from.getVipType(), from.getType(), VipLevelUtil.getVipLevelForFinance(from.getFinance()).getLevel(), false);
        ChatUserInfo toInfo = new ChatUserInfo(toId, toName, to.getVipType(), to.getType(), VipLevelUtil.getVipLevelForFinance(to.getFinance()).getLevel(), false);

        spanText = new SpannableStringBuilder(fromName + featherWord + toName + giftCount + labelReward + giftName);

        int offset = fromName.length();
        spanText.setSpan(new ChatUserSpan(context, colorName, fromInfo), 0,
                offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += featherWord.length();
        spanText.setSpan(new ForegroundColorSpan(colorDefault), fromName.length(), offset,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Here offset is the start of toName and toNameLength is its length.
        int toNameLength = toName.length();
        spanText.setSpan(new ChatUserSpan(context, colorName, toInfo), offset,
                offset + toNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        offset += toNameLength;
        // The award span runs from the end of toName to the end of the text, covering giftCount,
        // labelReward and giftName.
        spanText.setSpan(new ForegroundColorSpan(colorAward), offset,
                spanText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The receiver prefix goes in first, at toName's start (offset - toNameLength), while the offsets
        // still exclude the sender prefix. For example, fromName "Ann" (3) plus a 2-char
        // featherWord puts toName at 5.
        spanText.insert(offset - toNameLength, buildPrefix(toInfo.getLevel(), toInfo.getType(), toInfo.getVipType(), toId));
        // Inserting the sender prefix at 0 shifts every span, and the receiver prefix already
        // inserted, right by the prefix length, so the receiver's insertion point never had to
        // include it.
        spanText.insert(0, buildPrefix(fromInfo.getLevel(), fromInfo.getType(), fromInfo.getVipType(), fromId));

        // 有中奖金币时追加中奖提示
        if (sendGiftModel.getData().getWinCoin().length > 0) {
            String winInfo = String.format(labelPrivilege, sendGiftModel.getData().getWinCoin()[0]);
            // The notice is built in its own builder so its offsets start at 0: labelWin gets
            // colorDefault, then winInfo and labelSend get colorAward.
            SpannableStringBuilder spanTextWin = new SpannableStringBuilder(labelWin + winInfo + labelSend);
            offset = labelWin.length();
            spanTextWin.setSpan(new ForegroundColorSpan(colorDefault), 0, offset,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTextWin.setSpan(new ForegroundColorSpan(colorAward), offset,
                    spanTextWin.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Appending the separate builder carries its spans over, shifted by the current length
            // of spanText.
            spanText.insert(spanText.length(), spanTextWin);
        }
        content = spanText;
    }
}
