/*
 * Builds the prize notice line: a winner name and a second user name joined by a separator, then
 * the award text and the coin amount, each run in its own colour. When the award user is the
 * logged-in user, the winner name becomes the localized "self" nickname. A null award user gives
 * an empty message.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.GodOfWealth;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * 中奖公告消息
 */
public final class GodOfWealthMessage extends MessageBase {

    public GodOfWealthMessage(Context c, GodOfWealth.AwardUser awardUser) {
        super(c);
        // Leaves content as an empty builder rather than null, so getContent callers always get a
        // builder.
        if (awardUser == null) {
            content = new SpannableStringBuilder();
        } else {
            String firstName = awardUser.getUser().getNickName(); // 第一个用户
            // Compares against the logged-in user's ID only when someone is logged in.
            if (LoginHelper.isLoggedIn() &&
                    awardUser.getUser().getId() == UserInfoHelper.getUserInfo().getData().getId()) {
                // 自己
                firstName = context.getString(R.string.self_nick_name);
            }

            String secondName = awardUser.getCurrentUser(); // 第二个用户

            String prefix = context.getString(R.string.god_of_wealth_award);
            String coinWord =
                    context.getString(R.string.god_of_wealth_coin, awardUser.getObtainCoin());

            // Spans are laid out on consecutive slices of this text. For lengths 2, 1, 3, 4 and 6
            // for the five parts, the slices are 0..2, 2..3, 3..6, 6..10, then 10..13 and 13..16
            // for the coin text.
            SpannableStringBuilder builder =
                    new SpannableStringBuilder(
                            firstName + nickSeparator + secondName + prefix + coinWord);

            builder.setSpan(
                    new ForegroundColorSpan(colorName),
                    0, firstName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int index = firstName.length();
            builder.setSpan(
                    new ForegroundColorSpan(colorDefault),
                    index, index + nickSeparator.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index += nickSeparator.length();
            builder.setSpan(
                    new ForegroundColorSpan(colorName),
                    index, index + secondName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index += secondName.length();
            builder.setSpan(
                    new ForegroundColorSpan(colorDefault),
                    index, index + prefix.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index += prefix.length();
            // The coin text is coloured in two spans split three characters before the end. This
            // assumes coinWord has at least three characters; otherwise the start would pass the
            // end.
            builder.setSpan(
                    new ForegroundColorSpan(colorAward),
                    index, builder.length() - 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index = builder.length() - 3;
            builder.setSpan(
                    new ForegroundColorSpan(colorAward),
                    index, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content = builder;
        }
    }
}
