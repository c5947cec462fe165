/*
 * Styles one plain chat text. Text that starts with the link prefix gets coloured runs and
 * tappable keywords. The first matching case wins: register plus upgrade, then the VIP keyword,
 * then the watch keyword. Any other text is passed to the emoticon helper, which styles the whole
 * text in the default colour with the emoticon array. The keywords and prefix are shared strings
 * loaded by the base class.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.EmoticonSpanUtils;
import com.brirovio.android.beauty.lib.widget.chat.span.LoginRequiredSpan;
import com.brirovio.android.beauty.lib.widget.chat.span.ProfileSpan;
import com.brirovio.android.beauty.lib.widget.chat.span.RegisterSpan;

/**
 * 普通消息（包含特殊链接）
 */
public final class SpecialTextMessage extends MessageBase {
    public SpecialTextMessage(String text, TextView view) {
        super(view.getContext());
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Link-prefixed text that matches none of the keyword cases gets only the prefix coloured.
        if (text.startsWith(linkPrefix)) {
            int index = 0;

            builder.setSpan(
                    new ForegroundColorSpan(colorLink),
                    index, index + linkPrefix.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both keywords must be present. The spans assume the register keyword comes before
            // the upgrade keyword and after the prefix; otherwise a span's start would pass its
            // end.
            if (text.contains(keywordRegister) && text.contains(keywordUpgrade)) {
                index = text.indexOf(keywordRegister);

                // Highlights the text between the prefix and the register keyword.
                builder.setSpan(
                        new ForegroundColorSpan(colorHighlight),
                        linkPrefix.length(), index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 注册
                builder.setSpan(
                        new RegisterSpan(context, colorName),
                        index, index + keywordRegister.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                index += keywordRegister.length();
                int upgradeIndex = text.indexOf(keywordUpgrade);
                // The highlight stops one character short of the upgrade keyword, leaving the
                // character just before it out of this span.
                builder.setSpan(
                        new ForegroundColorSpan(colorHighlight),
                        index, upgradeIndex - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = upgradeIndex;

                // 升级VIP
                builder.setSpan(
                        new LoginRequiredSpan(context, colorName),
                        index, index + keywordUpgrade.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                index += keywordUpgrade.length();
                // Highlights everything after the upgrade keyword to the end of the text.
                builder.setSpan(
                        new ForegroundColorSpan(colorHighlight),
                        index, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (text.contains(keywordVip)) {
                index = text.indexOf(keywordVip);

                builder.setSpan(
                        new ForegroundColorSpan(colorHighlight),
                        linkPrefix.length(), index,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The tap target covers only the first occurrence of the VIP keyword; inclusive
                // ends let text inserted at its edges join the span.
                builder.setSpan(
                        new ProfileSpan(context, colorName),
                        index, index + keywordVip.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                index += keywordVip.length();
                builder.setSpan(
                        new ForegroundColorSpan(colorHighlight),
                        index, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (text.contains(keywordWatch)) {
                // From the first watch keyword to the end the text uses the name colour, with no
                // tap action.
                index = text.indexOf(keywordWatch);

                builder.setSpan(
                        new ForegroundColorSpan(colorName),
                        index, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Text without the link prefix gets no link styling, only emoticon handling.
            EmoticonSpanUtils.applyEmoticons(context, view, builder, 0, builder.length(),
                    colorDefault, R.array.emoticons);
        }
        content = builder;
    }
}
