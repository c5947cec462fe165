/*
 * Builds a user line from a chat entry by filling one of two format strings, chosen by the pinned
 * flag, with the nickname and an ID. The nickname is made tappable to open a user card, and the
 * badge prefix is inserted just before the name.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.widget.chat.ChatEntry;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 用户消息
 *
 */
public final class UserLevelMessage extends MessageBase {
    public UserLevelMessage(ChatEntry entry, final TextView view) {
        super(view.getContext());

        final String nickName = entry.getText();
        final StatKeys.VipType vipType = entry.getType();
        final long userId = entry.getUserId();
        final long targetId = entry.getTimestamp();
        final long vipId = entry.getId();
        final boolean vipHideFlag = entry.isDeleted();
        final boolean isCancelBan = entry.isPinned();
        // A pinned entry fills the format with the entry's timestamp value; any other entry uses
        // its user ID.
        String name = context.getString(
                isCancelBan ?
                        R.string.chat_user_pinned_format :
                        R.string.chat_user_format, nickName, isCancelBan ? targetId : userId);
        SpannableStringBuilder builder = new SpannableStringBuilder(name);

        // Fixed offsets: the nickname is expected to start at character 5 in the pinned format and
        // at 4 in the other.
        int nameStart = isCancelBan ? 5 : 4;
        int nameEnd = nameStart + nickName.length();
        // The card info uses the entry's id, with the timestamp value as its target, and only
        // SUPER_VIP gets the VIP colour.
        ChatUserSpan span = new ChatUserSpan(context, vipType == StatKeys.VipType.SUPER_VIP ? colorVip : colorName,
                new ChatUserInfo(vipId, nickName, vipType, 0, targetId, vipHideFlag));

        builder.setSpan(span, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The entry's user ID goes into buildPrefix's level slot, so a value above 0 shows as a
        // level badge. Inserting at the span's start pushes the name span right rather than
        // widening it.
        builder.insert(nameStart, buildPrefix(userId, 0, vipType, vipId));

        content = builder;
    }
}
