/*
 * A GridView that measures to the full height of its content. onMeasure replaces the incoming
 * height spec with AT_MOST of a very large size, so the grid takes as much height as its rows need
 * instead of being limited by its parent's height.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 兼容模式的GridView。
 */
public class CompatibleGridView extends GridView {
    /**
     * 构造.
     * 
     * @param context
     *            Context
     */
    public CompatibleGridView(final Context context) {
        super(context);
    }

    /**
     * 构造.
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public CompatibleGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // CHECKSTYLE:OFF
    @Override
    public void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 bits MeasureSpec keeps
        // for the size, because its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
    // CHECKSTYLE:ON
}
