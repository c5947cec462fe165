/*
 * Builds the line shown when a user sends feathers to the room's star: sender name, the feather
 * wording, the star's nickname from the live room state, then the feather label. The names are in
 * the name colour, the feather wording in the default colour, and the label in the award colour.
 * If the sender is the logged-in user, the shared "self" nickname replaces the sender's name.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * 送羽毛的消息
 */
public final class SendFeatherMessage extends MessageBase {

    /**
     * The model and its data are read without a null check.
     */
    public SendFeatherMessage(Message.SendFeatherModel model, TextView view) {
        super(view.getContext());

        String nickName = model.getData().getNickName();

        long userId = model.getData().getId();
        if (LoginHelper.isLoggedIn() &&
                UserInfoHelper.getUserInfo().getData().getId() == userId) {
            // 自己
            nickName = selfNickName;
        }

        // The local variable has the same name as the shared field, so it reads the field through
        // the class name.
        String featherWord =
                SendFeatherMessage.featherWord;
        String starName = LiveRoomState.getStarNickName();

        String secondWord = labelFeather;

        // With lengths 3, 2, 4 and 2 the spans cover 0..3, 3..5, 5..9 and 9..11.
        SpannableStringBuilder builder =
                new SpannableStringBuilder(nickName + featherWord + starName + secondWord);

        // 发送者的昵称
        int index = nickName.length();
        builder.setSpan(
                new ForegroundColorSpan(colorName),
                0, index,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 羽毛几个字
        int nameEnd = index + featherWord.length();
        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                index, nameEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 对方的昵称
        index = nameEnd + starName.length();
        builder.setSpan(
                new ForegroundColorSpan(colorName),
                nameEnd, index,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameEnd = index + secondWord.length();
        builder.setSpan(
                new ForegroundColorSpan(colorAward),
                index, nameEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        content = builder;
    }
}
