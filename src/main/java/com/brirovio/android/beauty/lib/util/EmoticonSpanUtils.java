/*
 * Styles a slice of a SpannableStringBuilder. Text between slashes is colored, and a slash segment
 * that begins with an entry of a string-array resource gets an animated GIF span for that entry's
 * index instead.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.brirovio.android.beauty.lib.widget.gif.GifSpan;

public final class EmoticonSpanUtils {

    public static void applyEmoticons(final Context context, final View mView, final SpannableStringBuilder builder, 
            final int start,
            final int end, final int textColor, final int levelId) {
        if (builder == null || start < 0 || start > end || mView == null) {
            throw new IllegalArgumentException("loadEmoticon Arguments error!");
        }
        
        final String[] levels = context.getResources().getStringArray(levelId);
        final String rawText = builder.subSequence(start, end).toString();
        // split removes the slashes, so each later segment gets its "/" back below to keep
        // positions aligned with the text. Trailing empty segments are dropped by split and
        // receive no span.
        final String[] items = rawText.split("/");
        if (items == null || items.length == 0) {
            return;
        }

        int position = start;
        final ForegroundColorSpan indentColorSpan = new ForegroundColorSpan(textColor);
        // Java evaluates arguments left to right, so the span runs from the old position to the
        // advanced one. The text before the first slash is always colored as plain text.
        builder.setSpan(indentColorSpan, position, position += items[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 1; i < items.length; i++) {
            final String item = "/" + items[i];
            boolean level = false;
            // Levels are tried in array order and the first prefix match wins. With levels [/a],
            // the text hi/abc colors hi, puts the GIF over /a and colors bc.
            for (int j = 0; j < levels.length; j++) {
                final String levelItem = levels[j];
                if (item.startsWith(levelItem)) {
                    final int targetDipSize = 24;
                    final int imageSize = (int) (targetDipSize
                            * context.getResources().getDisplayMetrics().density + 0.5F);
                    final GifSpan gifSpan = new GifSpan(context,
                            LevelConfig.getGif(context, j), mView, imageSize, imageSize);
                    builder.setSpan(gifSpan, position, position += levelItem.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (levelItem.length() < item.length()) {
                        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
                        builder.setSpan(colorSpan, position, position += item.length()
                                - levelItem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    level = true;
                    break;
                }
            }

            if (!level) {
                final ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
                builder.setSpan(colorSpan, position, position += item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
