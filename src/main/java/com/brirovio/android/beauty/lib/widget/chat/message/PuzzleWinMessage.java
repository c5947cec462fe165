/*
 * Builds the puzzle-win chat line: nickname, cost text, cost, step text, step and an ending word,
 * with the badge prefix put in front at the end. Only the nickname uses the name colour; every
 * later piece gets the default colour. A null model leaves every user field empty, so only the
 * fixed words and any badges remain.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.AppHelper;

/**
 * 拼图中奖消息
 */
public final class PuzzleWinMessage extends MessageBase {

    /**
     * The view is used only for its context.
     */
    public PuzzleWinMessage(Message.PuzzleWinModel model, TextView view) {
        super(view.getContext());
        final String costWord = context.getString(R.string.puzzle_cost);
        final String stepPrefix = context.getString(R.string.puzzle_step);
        final String endWord = context.getString(R.string.puzzle_end);
        long userId = 0L;
        int vipFlag = 0;
        int veteranFlag = 0;
        String nickName = "";
        String cost = "";
        String step = "";
        long level = 0L;

        if (model != null) {
            final Message.PuzzleWinModel.Data data = model.getData();

            userId = data.getUserId();
            // The privilege value fills the type argument of buildPrefix.
            veteranFlag = data.getPriv();
            vipFlag = data.getVip();
            level = data.getLevel();
            nickName = AppHelper.stripHtml(data.getUserNickName());
            cost = data.getCost();
            step = data.getStep();
        }

        // 设置单个VIP的状态
        // NONE when no type matches vipFlag.
        StatKeys.VipType type = StatKeys.VipType.fromValue(vipFlag);

        // index and nameEnd leapfrog through the parts. With lengths 3, 2, 2, 3, 1 and 1 the spans
        // cover 0..3, 3..5, 5..7, 7..10, 10..11 and 11..12.
        final SpannableStringBuilder builder =
                new SpannableStringBuilder(nickName + costWord + cost + stepPrefix + step + endWord);

        int index = nickName.length();

        builder.setSpan(
                new ForegroundColorSpan(colorName),
                0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int nameEnd = index + costWord.length();

        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                index, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = nameEnd + cost.length();
        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                nameEnd, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameEnd = index + stepPrefix.length();

        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                index, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = nameEnd + step.length();

        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                nameEnd, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameEnd = index + endWord.length();
        builder.setSpan(
                new ForegroundColorSpan(colorDefault),
                index, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Inserting the prefix at 0 moves every span above right by the prefix length, and the
        // result is stored directly as content.
        content = builder.insert(0, buildPrefix(level, veteranFlag, type, userId));
    }
}
