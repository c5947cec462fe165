/*
 * Turns a received chat model into the styled text stored in content, in one of three shapes. With
 * a recipient, the line is the sender, an action word, the recipient, labelRoom and a newline,
 * followed by the body in colorLink with emoticons. Without a recipient, it is the sender,
 * labelRoom, a newline and the body. Without a sender, content is empty. Super VIP senders get
 * their name and body in colorVip, and prefixes for each shown user are inserted only after all
 * spans are placed.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;
import com.brirovio.android.beauty.lib.widget.chat.span.ProfileSpan;

public final class ReceiveMessage extends MessageBase {

    public ReceiveMessage(Message.ReceiveModel receiveModel, TextView textView, boolean isPrivate) {
        super(textView.getContext());
        SpannableStringBuilder spanText = null;
        Message.From from = receiveModel.getFrom();
        if (null != from) {
            long fromId = from.getId();
            String nickName = from.getNickName();
            StatKeys.VipType vipType = from.getVipType();
            int type = from.getType();
            // The sender's level comes from receiveModel.getLevel(), not from the sender object,
            // and is passed as-is rather than mapped through VipLevelUtil.
            long finance = receiveModel.getLevel();
            ChatUserInfo fromUserInfo = new ChatUserInfo(fromId, nickName, vipType, type, finance, false);
            int namecolor;
            // namecolor is reused for the sender's name span and, for super VIP senders, for the
            // span over the body.
            if (from.getVipType() == StatKeys.VipType.SUPER_VIP) {
                namecolor = colorVip;
            } else {
                namecolor = colorName;
            }

            Message.To to = receiveModel.getTo();
            if (null != to) {
                // Only the displayed name changes here; fromUserInfo was already built with the
                // nickname from the model.
                if (selfUserId == fromId) {
                    nickName = selfNickName;
                }
                int tocolor;
                if (to.getVipType() == StatKeys.VipType.SUPER_VIP) {
                    tocolor = colorVip;
                } else {
                    tocolor = colorName;
                }
                long toId = to.getId();
                String toNickName = receiveModel.getTo().getNickName();
                if (selfUserId == to.getId()) {
                    toNickName = selfNickName;
                }
                StatKeys.VipType toVipType = to.getVipType();
                int toType = to.getType();
                // The recipient's level comes from to.getLevel(), unlike the sender's, which is
                // read from the model itself.
                long toFinance = to.getLevel();
                ChatUserInfo toUserInfo = new ChatUserInfo(toId, toNickName, toVipType, toType, toFinance, false);
                String toAction = labelSeen;
                // labelGift replaces labelSeen only when the recipient is flagged private and this
                // view is private; in every other case labelSeen is used.
                if ((receiveModel.getTo().getPrivate()) & isPrivate)// 私聊消息使用私聊的动作文案
                {
                    toAction = labelGift;
                }
                // The offsets below count only nickName, toAction and toNickName, so labelRoom and
                // the newline carry no span of their own.
                spanText = new SpannableStringBuilder(nickName + toAction + toNickName + labelRoom + "\n");
                int offset = nickName.length();
                spanText.setSpan(new ChatUserSpan(context, namecolor, fromUserInfo), 0, offset,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

                offset += toAction.length();
                // offset - toAction.length() equals nickName.length(), the start of the action
                // word.
                spanText.setSpan(new ForegroundColorSpan(colorDefault), offset - toAction.length(), offset,
                        SPAN_EXCLUSIVE_EXCLUSIVE);
                offset += toNickName.length();
                spanText.setSpan(new ChatUserSpan(context, tocolor, toUserInfo), offset - toNickName.length(), offset,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

                // The sender prefix goes in at 0 first, which shifts the recipient name, so the
                // toPrefix position is computed from the prefixed text: for example, prefix 2,
                // nickName "Bo" (2) and toAction 3 give 7, right before toNickName.
                SpannableStringBuilder prefix = buildPrefix(finance, type, vipType, fromId);
                spanText.insert(0, prefix);
                SpannableStringBuilder toPrefix = buildPrefix(toFinance, toType, toVipType, toId);
                spanText.insert((prefix + nickName + toAction).length(), toPrefix);

                String contentTemp = receiveModel.getContent();
                // The body is styled in its own builder so its spans start at 0; they are carried
                // into spanText when it is appended.
                SpannableStringBuilder ssb = new SpannableStringBuilder(contentTemp);
                ssb.setSpan(new ForegroundColorSpan(colorLink), 0, contentTemp.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                EmoticonSpanUtils.applyEmoticons(context, textView, ssb, 0, ssb.length(), colorLink, R.array.DEFAULT_SIZE);
                String keyword = keywordVip;
                // Only the first occurrence of keywordVip gets the ProfileSpan;
                // INCLUSIVE_EXCLUSIVE lets text inserted at its start join the span.
                if (contentTemp.contains(keyword)) {
                    int sIndex = contentTemp.indexOf(keyword);
                    int eIndex = sIndex + keyword.length();
                    ssb.setSpan(new ProfileSpan(context, context.getResources()
                                    .getColor(R.color.HIGHLIGHT)), sIndex, eIndex,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                spanText.insert(spanText.length(), ssb);
                // The span covers the last getContent().length() characters, which is the body
                // just appended, and makes them clickable as the sender in namecolor (colorVip
                // here).
                if (from.getVipType() == StatKeys.VipType.SUPER_VIP) {
                    int eIndex = spanText.length();
                    int sIndex = eIndex - receiveModel.getContent().length();
                    spanText.setSpan(new ChatUserSpan(context, namecolor, fromUserInfo), sIndex, eIndex,
                            SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else {
                // Without a recipient, the sender name is not replaced with selfNickName, and
                // emoticons are applied from the end of the name, covering labelRoom, the newline
                // and the body.
                spanText = new SpannableStringBuilder(nickName + labelRoom + "\n"
                        + receiveModel.getContent());
                int offset = 0;
                offset += nickName.length();
                spanText.setSpan(new ChatUserSpan(context, namecolor, fromUserInfo), 0, offset,
                        SPAN_EXCLUSIVE_EXCLUSIVE);

                EmoticonSpanUtils.applyEmoticons(context, textView, spanText, offset, spanText.length(),
                        colorLink, R.array.DEFAULT_SIZE);

                // 处理超级VIP用户聊天时的样式
                if (from.getVipType() == StatKeys.VipType.SUPER_VIP) {
                    int eIndex = spanText.length();
                    int sIndex = eIndex - receiveModel.getContent().length();
                    spanText.setSpan(new ChatUserSpan(context, namecolor, fromUserInfo), sIndex, eIndex,
                            SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The prefix is inserted last so the span offsets above need not allow for it; it
                // uses the same level, type, VIP type and id as fromUserInfo.
                SpannableStringBuilder prefix = buildPrefix(receiveModel.getLevel(), from.getType(), from.getVipType(), from.getId());
                spanText.insert(0, prefix);
            }
        } else {
            // With no sender, content is an empty builder, not null.
            spanText = new SpannableStringBuilder("");
        }
        content = spanText;
    }
}
